/*
 * A panel that slides in from the right to show one third-level category's product and the code
 * detail of the row picked in its side list. show stores the model and starts a 300 ms slide; only
 * when the slide ends does getProductInfo fill the header from threeModel.productInfo and load row
 * 0 through requestCodeDetail. Each detail load runs in ThreadPool through ProductLocalParser and
 * posts its result back to the UI thread, where stale results are dropped. The isAnimation flag
 * makes show and dismiss ignore calls while either slide runs. The more link opens the full code
 * detail screen for the selected row.
 */
package com.sun.hydraulics.module.product.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.product.ProductCodeDetailActivity;
import com.sun.hydraulics.module.product.adapter.LeftProductAdapter;
import com.sun.hydraulics.module.product.cache.ProductLocalParser;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.product.model.ProductInfo;
import com.sun.hydraulics.tool.LanguageManager;

public class ProductDetailView extends LinearLayout implements View.OnClickListener {

  private ListView leftList;
  private TextView more;
  private TextView name,description,code_detail_text;
  private ImageView img,product_code_img;

  /**
   * Set by show and read only once its slide has ended.
   */
  private CategoryThreeModel threeModel;
  /**
   * Taken from threeModel when the slide ends; row indexes from the list and from the more link
   * all index its list.
   */
  private ProductInfo productInfo;
  /**
   * The last code detail that loaded successfully.
   */
  private ProductCodeDetailModel codeInfo;

  private LeftProductAdapter leftProductAdapter;
  /**
   * Field initializers run after the super constructor, so getContext already returns the context
   * passed in.
   */
  private Transferee transferee = Transferee.getDefault(getContext());

  /**
   * True from the start of a slide until its onAnimationEnd; show and dismiss return early while
   * it is set.
   */
  private boolean isAnimation = false;
  private int position;

  /**
   * The context must be an Activity, since it is cast for BaseActivity.setColor. The layout is
   * inflated into this view first because initView looks up its children, and initData and
   * bindListener use the fields that initView sets.
   */
  public ProductDetailView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.layout_category_info,this);
    BaseActivity.setColor((Activity) getContext(),this);

    initView();
    initData();
    bindListener();
  }

  private void initView() {
    img = (ImageView) findViewById(R.id.img);
    product_code_img = (ImageView) findViewById(R.id.product_code_img);
    code_detail_text = (TextView) findViewById(R.id.code_detail_text);
    name = (TextView) findViewById(R.id.name);
    description = (TextView) findViewById(R.id.description);
    leftList = (ListView) findViewById(R.id.leftList);
    more = (TextView) findViewById(R.id.more);
  }

  private void initData() {
    leftProductAdapter = new LeftProductAdapter();
    leftList.setAdapter(leftProductAdapter);
  }

  private void bindListener() {
    more.setOnClickListener(this);
    // Tapping a row loads that row's detail; the adapter's selection moves at once, before the
    // load finishes.
    leftList.setOnItemClickListener((parent, view, position1, id) -> {
      requestCodeDetail(position1);
    });
  }

  /**
   * Opens a full-screen preview of the image source bound to the given ImageView, with a 200 ms
   * transition and the given background color.
   */
  private void showPreView(String img, int color, ImageView imageView) {
    TransferConfig transConfig = TransferConfig.build()
            .setProgressIndicator(new ProgressBarIndicator())
            .setIndexIndicator(new NumberIndexIndicator())
            .setJustLoadHitImage(true)
            .setBackgroundColor(color)
            .setDuration(200)
            .bindImageView(imageView,img);
    transferee.apply(transConfig)
            .show();
  }

  /**
   * Ignored while a slide runs, so a second show during the slide-in keeps the first model. The
   * slide starts one full width of this view to the right and ends at x 0.
   */
  public void show(CategoryThreeModel model){
    if(isAnimation){
      return;
    }
    threeModel = model;
    // The loading indicator and the hidden more link cover the 300 ms before any data is filled
    // in.
    findViewById(R.id.loading).setVisibility(View.VISIBLE);
    more.setVisibility(GONE);
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,
            0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
    animation.setDuration(300);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The fill happens here, so a call to show displays the product only about 300 ms later;
        // the flag clears after the fill.
        getProductInfo();
        isAnimation = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    isAnimation = true;
    startAnimation(animation);
    setVisibility(View.VISIBLE);
  }

  /**
   * Slides the panel out by one width to the right over 300 ms and sets it GONE at the end;
   * ignored while any slide runs.
   */
  public void dismiss(){
    if(isAnimation){
      return;
    }
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,
            1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
    animation.setDuration(300);
    isAnimation = true;
    startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        isAnimation = false;
        setVisibility(GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  @Override
  public void onClick(View v) {
    // more stays GONE until a detail load succeeds, so productInfo is already set whenever it can
    // be tapped.
    if(v == more){
      ProductCodeDetailActivity.toActivity(productInfo.list.get(leftProductAdapter.getSelect()),(Activity)getContext());
    }
  }

  /**
   * Requires threeModel.productInfo to be non-null and its list to hold at least one entry, since
   * row 0 is loaded right away. Sets the name, description and product image and refreshes the
   * adapter before requesting row 0.
   */
  public void getProductInfo(){
    more.setVisibility(GONE);
    productInfo = threeModel.productInfo;

    name.setText(productInfo.name);
    // Lets a long product name scroll inside its TextView.
    name.setMovementMethod(ScrollingMovementMethod.getInstance());
    description.setText(productInfo.description);
    leftProductAdapter.setProduct(productInfo);
    leftProductAdapter.notifyDataSetChanged();
    Glide.with(getContext()).load(productInfo.data_img).into(img);

    requestCodeDetail(0);
  }

  /**
   * position indexes productInfo.list. The selection is set before the background load so the
   * UI-thread check below can tell which load is still current.
   */
  private void requestCodeDetail(int position){
    findViewById(R.id.loading).setVisibility(View.VISIBLE);
    more.setVisibility(GONE);

    leftProductAdapter.setSelect(position);
    leftProductAdapter.notifyDataSetChanged();

    ThreadPool.execute(()->{
      // getCategoryInfo yields null, a String message or a ProductCodeDetailModel, and each of
      // these cases is handled below.
      Object data = ProductLocalParser.getCategoryInfo(productInfo.list.get(position),getContext());
      AppContext.runOnUiThread(()->{
        // A later tap has moved the selection on; that row's own load shows instead.
        if(leftProductAdapter.getSelect() != position){
          // Tapping the same row twice lets both results through, and the later one overwrites the
          // earlier.
          return;
        }
        // The loading indicator is hidden for every current result; on the two error paths, more
        // stays hidden from requestCodeDetail.
        findViewById(R.id.loading).setVisibility(GONE);
        if(data == null){
          ToastTool.showToast("error");
        }else if(data instanceof String){
          ToastTool.showToast((String)data);
        }else{
          codeInfo = (ProductCodeDetailModel) data;
          // Only the first product image is shown; with none, the image and its divider are hidden
          // so no empty slot remains.
          if(codeInfo.img_us.size()>0) {
            product_code_img.setVisibility(VISIBLE);
            findViewById(R.id.img_divider).setVisibility(VISIBLE);
            Glide.with(getContext()).load(codeInfo.img_us.get(0)).into(product_code_img);
          }else{
            product_code_img.setVisibility(GONE);
            findViewById(R.id.img_divider).setVisibility(GONE);
          }

          // show at most the first three tech data entries
          StringBuffer techDatas = new StringBuffer();
          techDatas.append(getContext().getString(R.string.tech_feature) + "：\n");
          int num = 0;
          // num rises with i and the loop stops once num passes 2, so 5 entries give three lines
          // and 2 entries give two.
          for (int i = 0;i<codeInfo.techData.size()&&num <= 2;i++,num++){
            techDatas.append("—");
            techDatas.append(codeInfo.techData.get(i).name + ":  ");
            // English always shows value; other languages show altvalue when it is non-empty.
            // Example: with altvalue empty, value is shown in every language.
            if(LanguageManager.isEnglish() || TextUtils.isEmpty(codeInfo.techData.get(i).altvalue)){
              techDatas.append(codeInfo.techData.get(i).value + "\n");
            }else{
              techDatas.append(codeInfo.techData.get(i).altvalue + "\n");
            }
          }
          code_detail_text.setText(techDatas.toString());
          more.setVisibility(VISIBLE);
          // The code's own product name and description replace the header text set in
          // getProductInfo.
          name.setText(codeInfo.productname);
          description.setText(codeInfo.description);
          // position is stored only when a load succeeds.
          this.position = position;
        }
      });
    });
  }
}
