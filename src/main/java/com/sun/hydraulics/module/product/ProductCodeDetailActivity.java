/*
 * Shows the detail screen for one product code in English or Chinese. The model arrives as a
 * serialized intent extra, and if it has no option groups the full model is first loaded through
 * ProductLocalParser. init rebuilds the layout: refreshView fills the name, images, feature list,
 * technical data rows, a sample code line and one collapsible block per distinct option group, and
 * bindListener wires the clicks. enableExpand registers each collapsible section after layout and
 * stores its measured height as a tag, and expandAll clicks the registered headers whose state
 * differs from the target. Switching language loads the other-language model once on a worker
 * thread, caches it in detailModelCn or detailModelEn, and reruns init.
 */
package com.sun.hydraulics.module.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.view.anim.ViewExpandAnimation;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.product.cache.ProductLocalParser;
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.product.view.NoScrollGridView;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the language toggle and the web link; every other view gets a
 * lambda in initView or bindListener.
 */
public class ProductCodeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView productName;
    private TextView languageText;
    /**
     * The model being shown. It points at detailModelCn or detailModelEn, and is replaced by the
     * parsed result when the incoming model has to be completed.
     */
    private ProductCodeDetailModel detailModel;
    private LinearLayout expandAllLayout;
    private TextView expandAllText;
    private ImageView expandAllImg;
    private LinearLayout goto_web;
    /**
     * Created lazily by the first preview and then reused. config is rebuilt for every preview
     * because each one binds a different source view and image list.
     */
    private Transferee transferee;
    private TransferConfig config;
    private NoScrollGridView noScrollGridView;
    private LinearLayout code_option_layout;
    /**
     * 该类控件高度为1
     */
    private static final int MIN_HEIGHT = 1;
    private ImageAdapter curveAdapter;
    /**
     * Section headers registered by enableExpand, each tagged with the content view it collapses;
     * expandAll iterates this list. refreshView clears it before the option rows are rebuilt.
     */
    private List<View> expandableLayoutList = new ArrayList<>();

    /**
     * Label for the buy link; initData chooses one of the two by language.
     */
    private static final String TO_BUY_CN = "跳转网页";
    private static final String TO_BUY_EN = "To Buy";

    /**
     * Passes the model under the key "model", which onCreate reads back with getSerializable.
     */
    public static void toActivity(ProductCodeDetailModel model, Activity activity) {
        Intent intent = new Intent(activity, ProductCodeDetailActivity.class);
        intent.putExtra("model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is fixed here for the first render. The model goes into the matching cache
        // slot, so switching back to this language later reuses it without parsing again.
        boolean english = LanguageManager.isEnglish();
        if (english) {
            detailModelEn = (ProductCodeDetailModel) getIntent().getExtras().getSerializable("model");
            detailModel = detailModelEn;
        } else {
            detailModelCn = (ProductCodeDetailModel) getIntent().getExtras().getSerializable("model");
            detailModel = detailModelCn;
        }
        init(english);

        // The guard keeps the activity from being registered twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Order matters: initView sets a new content view and looks up every view, initData fills
     * those views, and bindListener attaches listeners to them. A language switch calls this
     * again, so all view fields and listeners are replaced together.
     */
    private void init(boolean english) {
        initView();
        initData(english);
        bindListener(english);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no further MessageModel events reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted MessageModel triggers a login recheck, delivered on the main thread because the
     * handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel entity) {
        checkLogin();
    }

    /**
     * The login link is visible only while no user is logged in.
     */
    private void checkLogin() {
        if (SunUserCenter.isLogin()) {
            loginTV.setVisibility(View.GONE);
        } else {
            loginTV.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Replaces the whole layout on every init call, discarding the views and listeners built
        // for the previous language.
        setContentView(R.layout.activity_product_code_info);
        productName = findViewById(R.id.product_name);
        languageText = findViewById(R.id.language);
        expandAllLayout = findViewById(R.id.expand_all_layout);
        expandAllText = findViewById(R.id.expand_all_text);
        expandAllImg = findViewById(R.id.expand_all_img);
        description = findViewById(R.id.description);
        imgUs = findViewById(R.id.img_us);
        img_code_view1 = findViewById(R.id.img_code_view1);
        img_code_view2 = findViewById(R.id.img_code_view2);
        seemore = findViewById(R.id.seemore);
        seemore_text = findViewById(R.id.seemore_text);
        seemore_layout = findViewById(R.id.seemore_layout);
        featureTitle = findViewById(R.id.feature_text);
        dataTitle = findViewById(R.id.data_text);
        curveTitle = findViewById(R.id.curve_text);
        noScrollGridView = findViewById(R.id.grid);
        curveGridView = findViewById(R.id.grid_curve);
        features = findViewById(R.id.features);
        goto_web = findViewById(R.id.goto_web);
        tvToBuy = findViewById(R.id.to_buy);
        layoutTechData = findViewById(R.id.tech_data_layout);
        code_option_layout = findViewById(R.id.code_option_layout);
        loginTV = findViewById(R.id.login);
        // Opens the login screen; login-state changes are picked up later through the EventBus
        // handler calling checkLogin.
        loginTV.setOnClickListener((v) -> {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });
        // Sets the initial login link visibility for the new layout.
        checkLogin();
    }

    /**
     * Parallel arrays with the same order: 0 to 2 are section titles, 3 is the sample code prefix,
     * 4 collapse all, 5 expand all, 6 see more, 7 pack up.
     */
    private static String titleTextCn[] = {"技术特性", "技术数据", "技术曲线", "产品型号示例：", "全部收起", "全部展开", "查看更多", "收起"};
    private static String titleTextEn[] = {"Technical Feature", "Technical Data", "Performance curve", "Product Code Sample:", "Collapse All", "Expand All", "See more", "Pack up"};
    /**
     * languageText shows the language the user can switch to: CHINESE while the screen is in
     * English, ENGLISH while it is in Chinese. onClick reads this text to decide the direction.
     */
    private static final String CHINESE = "中文";
    private static final String ENGLISH = "English";
    /**
     * Per-language model caches. Each stays null until that language is first shown or loaded.
     */
    private ProductCodeDetailModel detailModelCn;
    private ProductCodeDetailModel detailModelEn;
    private TextView loginTV;

    private void initData(boolean english) {
        // New adapters on every init because setContentView has replaced the grids.
        curveAdapter = new ImageAdapter();
        curveGridView.setAdapter(curveAdapter);
        symbolAdapter = new ImageAdapter();
        noScrollGridView.setAdapter(symbolAdapter);

        ((TextView) findViewById(R.id.tvTitle)).setText(detailModel.code);
        // An empty option group list means the model holds only basic fields. getCategoryInfo runs
        // synchronously here and returns a completed model, a String message to show, or null. On
        // either failure refreshView is skipped and the sections keep their layout defaults.
        if (detailModel.optionGroups.size() == 0) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            Object categoryInfoObj = ProductLocalParser.getCategoryInfo(detailModel, ProductCodeDetailActivity.this);
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (categoryInfoObj == null) {
                ToastTool.showToast("error");
            } else if (categoryInfoObj instanceof String) {
                ToastTool.showToast((String) categoryInfoObj);
            } else {
                detailModel = (ProductCodeDetailModel) categoryInfoObj;
                refreshView(english);
            }
        } else {
            refreshView(english);
        }

        // Only the titles are set here; refreshView has already set the language-dependent
        // content.
        if (english) {
            languageText.setText(CHINESE);
            featureTitle.setText(titleTextEn[0]);
            dataTitle.setText(titleTextEn[1]);
            curveTitle.setText(titleTextEn[2]);
            // Starts with the pack-up label because the symbol grid starts visible.
            seemore_text.setText(titleTextEn[7]);
            tvToBuy.setText(TO_BUY_EN);
        } else {
            languageText.setText(ENGLISH);
            featureTitle.setText(titleTextCn[0]);
            dataTitle.setText(titleTextCn[1]);
            curveTitle.setText(titleTextCn[2]);
            seemore_text.setText(titleTextCn[7]);
            tvToBuy.setText(TO_BUY_CN);
        }
    }

    /**
     * Fills every section from detailModel and registers the collapsible sections; the english
     * flag picks the labels and which value field the technical rows use.
     */
    private void refreshView(boolean english) {
        productName.setText(detailModel.productname);
        description.setText(detailModel.description);
        // Only the first product image is shown, with a placeholder while Glide loads it.
        if (detailModel.img_us != null && detailModel.img_us.size() > 0) {
            Glide.with(this).load(detailModel.img_us.get(0)).placeholder(R.drawable.hold_im).into(imgUs);
        }
        // Start offset 0, so the curve grid shows every curve image.
        curveAdapter.setData(detailModel.performance_curve, 0);
        curveAdapter.notifyDataSetChanged();

        // The branches depend on the symbol count. With 0 the symbol row, grid and see-more link
        // are hidden, and the product image gets 45 dp side margins. With 1 the second image is
        // hidden. With 2 only the grid is hidden. With 3 or more the first two go into the image
        // views and the rest into the grid.
        if (detailModel.symbol_main.size() == 0) {
            ((ViewGroup) img_code_view1.getParent()).setVisibility(View.GONE);
            noScrollGridView.setVisibility(View.GONE);
            seemore_layout.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgUs.getLayoutParams();
            // Only the params object is changed; the margins take effect at the next layout pass.
            layoutParams.setMargins(DisplayUtil.dip2px(45), 0, DisplayUtil.dip2px(45), 0);
        } else if (detailModel.symbol_main.size() == 1) {
            Glide.with(this).load(detailModel.symbol_main.get(0)).into(img_code_view1);
            img_code_view2.setVisibility(View.GONE);
            noScrollGridView.setVisibility(View.GONE);
            seemore_layout.setVisibility(View.GONE);
        } else if (detailModel.symbol_main.size() == 2) {
            Glide.with(this).load(detailModel.symbol_main.get(0)).into(img_code_view1);
            Glide.with(this).load(detailModel.symbol_main.get(1)).into(img_code_view2);
            noScrollGridView.setVisibility(View.GONE);
            seemore_layout.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(detailModel.symbol_main.get(0)).into(img_code_view1);
            Glide.with(this).load(detailModel.symbol_main.get(1)).into(img_code_view2);
            // Offset 2 skips the two symbols already shown above. With 5 symbols the grid shows 3
            // items, and grid position 0 maps to symbol_main.get(2).
            symbolAdapter.setData(detailModel.symbol_main, 2);
            symbolAdapter.notifyDataSetChanged();
            // Posted so the grid has been measured. Its height is kept as a tag on seemore_layout
            // so each toggle adds or removes the same amount.
            noScrollGridView.post(() -> {
                seemore_layout.setTag(noScrollGridView.getHeight());
                seemore_layout.setOnClickListener(v -> {
                    int noScrollGridViewHeight = (int) seemore_layout.getTag();
                    ImageView imageView = findViewById(R.id.img_feature);
                    View layout_feature = findViewById(R.id.layout_feature);
                    // This reads the height that enableExpand stored on img_feature. Before that
                    // post has run there is no tag yet, and the section's laid-out height stands in.
                    int featureLayoutHeight = imageView.getTag() == null ? layout_feature.getHeight() : (int) imageView.getTag();
                    // Visibility is toggled first; the branch below then follows the new state.
                    noScrollGridView.setVisibility(noScrollGridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (noScrollGridView.getVisibility() == View.GONE) {
                        seemore.setImageResource(R.drawable.icon_productdetail_see_more);
                        if (english) {
                            seemore_text.setText(titleTextEn[6]);
                        } else {
                            seemore_text.setText(titleTextCn[6]);
                        }
                        // Hiding the grid shrinks the feature section by the grid height. For
                        // example, 800 minus 300 gives 500. The new value goes back into the
                        // img_feature tag so the header's expand animation targets 500.
                        featureLayoutHeight -= noScrollGridViewHeight;
                        imageView.setTag(featureLayoutHeight);
                        ViewGroup.LayoutParams lp = layout_feature.getLayoutParams();
                        lp.height = featureLayoutHeight;
                        layout_feature.requestLayout();
                    } else {
                        seemore.setImageResource(R.drawable.icon_productdetail_pack_up);
                        if (english) {
                            seemore_text.setText(titleTextEn[7]);
                        } else {
                            seemore_text.setText(titleTextCn[7]);
                        }
                        // Showing the grid restores the height. For example, 500 plus 300 gives
                        // 800, stored the same way.
                        featureLayoutHeight += noScrollGridViewHeight;
                        imageView.setTag(featureLayoutHeight);
                        ViewGroup.LayoutParams lp = layout_feature.getLayoutParams();
                        lp.height = featureLayoutHeight;
                        layout_feature.requestLayout();
                    }
                });

            });
        }
        // Each feature gets a " · " prefix, with a blank line between items and none after the
        // last. ["A","B"] becomes " · A\n\n · B", and an empty list gives empty text.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < detailModel.features.size(); ++i) {
            sb.append(" · " + detailModel.features.get(i));
            if (i != detailModel.features.size() - 1) {
                sb.append("\n\n");
            }
        }
        features.setText(sb.toString());
        // Old rows are removed first, because a language switch calls this method again on the
        // same data container.
        layoutTechData.removeAllViews();
        for (int i = 0; i < detailModel.techData.size(); ++i) {
            View view = LayoutInflater.from(this).inflate(R.layout.code_operation_layout, null);
            layoutTechData.addView(view);
            TextView nameTV = view.findViewById(R.id.code);
            TextView optionText = view.findViewById(R.id.operation);
            nameTV.setText(detailModel.techData.get(i).name);
            // English always uses value. Chinese uses altvalue when it is present and falls back
            // to value. Both are interpreted as HTML.
            if (english || TextUtils.isEmpty(detailModel.techData.get(i).altvalue)) {
                optionText.setText(Html.fromHtml(detailModel.techData.get(i).value));
            } else {
                optionText.setText(Html.fromHtml(detailModel.techData.get(i).altvalue));
            }
            // Both columns are capped at two thirds of the screen width so long text wraps.
            nameTV.setMaxWidth(CommonData.screenWidth * 2 / 3);
            optionText.setMaxWidth(CommonData.screenWidth * 2 / 3);
        }

        // This sample-code line is appended after the data rows, so it is always the last child of
        // the technical data section.
        TextView codeTextTV = new TextView(this);
        codeTextTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        codeTextTV.setTextColor(getResources().getColor(R.color.title_bg_color));
        codeTextTV.setPadding(DisplayUtil.dip2px(20), DisplayUtil.dip2px(10), 0, DisplayUtil.dip2px(10));
        // type_code wins when present. Otherwise the line is the prefix plus the code plus the
        // first pair code of each group. It skips the two named groups and any group without
        // pairs. For code "X" and groups whose first codes are "1", (none), "2", the line is
        // prefix + "X12".
        if (!TextUtils.isEmpty(detailModel.type_code)) {
            codeTextTV.setText(detailModel.type_code);
        } else {
            StringBuffer codeText = new StringBuffer();
            if (english) {
                codeText.append(titleTextEn[3]);
            } else {
                codeText.append(titleTextCn[3]);
            }
            codeText.append(detailModel.code);
            for (int i = 0; i < detailModel.optionGroups.size(); ++i) {
                if (detailModel.optionGroups.get(i).name.equals("Material/Coating")) {
                } else if (detailModel.optionGroups.get(i).name.equals("线圈")) {
                } else if (detailModel.optionGroups.get(i).pairs.size() == 0) {
                } else {

                    codeText.append(detailModel.optionGroups.get(i).pairs.get(0).code);
                }
            }
            codeTextTV.setText(codeText);
        }
        layoutTechData.addView(codeTextTV);
        // Names already shown are collected here so only the first group with a given name is
        // rendered.
        List<String> category = new ArrayList<>();
        code_option_layout.removeAllViews();
        expandableLayoutList.clear();
        for (int i = 0; i < detailModel.optionGroups.size(); ++i) {
            ProductCodeDetailModel.CodeOptionGroup optionModel = detailModel.optionGroups.get(i);
            // A group without pairs gets no block at all.
            if (optionModel.pairs.size() == 0) {
                continue;
            }
            if (category.contains(optionModel.name)) {
                continue;
            }
            category.add(optionModel.name);
            View view = LayoutInflater.from(this).inflate(R.layout.item_product_code_option, null);
            code_option_layout.addView(view);
            TextView label = view.findViewById(R.id.text);
            label.setText(optionModel.name);
            fillData(view.findViewById(R.id.text_layout), view.findViewById(R.id.value_layout), optionModel.pairs);
            // Each option block starts expanded and is registered for expandAll once it has been
            // laid out.
            enableExpand(view.findViewById(R.id.img), view.findViewById(R.id.value_layout), true);
        }
        // The feature section is measured 500 ms later than the others. Its height is stored only
        // then, and the see-more handler keeps that stored height in step with the grid.
        layoutTechData.postDelayed(() -> {
            enableExpand(findViewById(R.id.img_feature), findViewById(R.id.layout_feature), true);
        }, 500);
        // The technical data and curve sections are measured on the next layout pass, after the
        // rows added above.
        enableExpand(findViewById(R.id.img_tech), findViewById(R.id.tech_data_layout), true);
        enableExpand(findViewById(R.id.img_curve), findViewById(R.id.curve_layout), true);

        // The button starts as collapse-all because every section starts expanded.
        if (english) {
            expandAllText.setText(titleTextEn[4]);
        } else {
            expandAllText.setText(titleTextCn[4]);
        }
    }

    /**
     * Posted so the content view has a real height. The header is taken to be the image's parent;
     * it is tagged with the content view and added to expandableLayoutList. The full height is
     * stored on the image for the click animation.
     */
    private void enableExpand(ImageView imageView, View view, boolean expand) {
        view.post(() -> {
            ViewGroup layout = (ViewGroup) imageView.getParent();
            layout.setTag(view);
            expandableLayoutList.add(layout);
            imageView.setTag(view.getHeight());
            layout.setOnClickListener(v -> {
                // The height is read at click time, so changes made by the see-more handler are
                // used by the next animation.
                int viewHeight = (int) imageView.getTag();
                // Animates between MIN_HEIGHT and the stored height. expandAll tells collapsed
                // from expanded by MIN_HEIGHT.
                ViewExpandAnimation expandAnimation = new ViewExpandAnimation(view, MIN_HEIGHT, viewHeight);
                view.startAnimation(expandAnimation);
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // An animation ending at the full height means the section is now open, so
                        // the collapse icon is shown; otherwise the expand icon is shown.
                        if (expandAnimation.getEnd() == viewHeight) {
                            imageView.setImageResource(R.drawable.icon_product_collapse);
                        } else {
                            imageView.setImageResource(R.drawable.icon_product_expand);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            });
            // The collapsed height must be MIN_HEIGHT for expandAll to work.
            if (!expand) {
                imageView.setImageResource(R.drawable.icon_product_expand);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = MIN_HEIGHT;
                view.requestLayout();
            }
        });
    }

    /**
     * Renders one row per pair: code in the left column, option text in the right. An empty list
     * hides both the label and the value area and adds nothing.
     */
    private void fillData(View textLayout, LinearLayout linearLayout, List<ProductCodeDetailModel.CodeOptionPair> pairs) {
        if (pairs.size() == 0) {
            linearLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            return;
        }
        textLayout.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        // Clears earlier rows so a repeated call does not append duplicates.
        linearLayout.removeAllViews();
        for (int i = 0; i < pairs.size(); ++i) {
            View view = LayoutInflater.from(this).inflate(R.layout.code_operation_layout, null);
            linearLayout.addView(view);
            TextView nameTV = view.findViewById(R.id.code);
            TextView optionText = view.findViewById(R.id.operation);
            nameTV.setMaxWidth(CommonData.screenWidth * 2 / 3);
            optionText.setMaxWidth(CommonData.screenWidth * 2 / 3);
            nameTV.setText(pairs.get(i).code);
            optionText.setText(pairs.get(i).optionText);

        }
    }

    private ImageView img_code_view1;
    private ImageView img_code_view2;

    private ImageAdapter symbolAdapter;
    private ImageView seemore;
    private TextView seemore_text;
    private LinearLayout seemore_layout;
    private ImageView imgUs;
    private TextView description;
    private LinearLayout layoutTechData;
    private TextView features;
    private TextView featureTitle;
    private TextView dataTitle;
    private TextView curveTitle;
    private NoScrollGridView curveGridView;
    private TextView tvToBuy;

    /**
     * The english flag is captured by the expand-all listener so it sets labels in the current
     * language.
     */
    private void bindListener(boolean english) {
        languageText.setOnClickListener(this);
        goto_web.setOnClickListener(this);
        // symbol_main holds at least one entry when this image is visible, because refreshView
        // hides its row when the list is empty.
        img_code_view1.setOnClickListener(v -> {
            showPreView(img_code_view1, detailModel.symbol_main.get(0));
        });
        // Clickable only while visible, which refreshView allows only with two or more symbols.
        img_code_view2.setOnClickListener(v -> {
            showPreView(img_code_view2, detailModel.symbol_main.get(1));
        });
        // The adapter's start offset maps the grid position back to the full symbol list, so the
        // preview shows the tapped symbol.
        noScrollGridView.setOnItemClickListener((parent, v, position, id) -> {
            showPreView(v.findViewById(R.id.img), symbolAdapter.getItem(position));
        });
        curveGridView.setOnItemClickListener((parent, v, position, id) -> {
            // The curve adapter has no offset, so the whole list and the raw position open the
            // preview on the tapped curve.
            showPreView(curveGridView, detailModel.performance_curve, position);
        });
        expandAllLayout.setOnClickListener(v -> {
            // The current label decides the action. If it is not collapse-all in either language,
            // the button is in its expand-all state, so everything is expanded and the label
            // becomes collapse-all. Otherwise everything is collapsed and the label becomes
            // expand-all.
            if (!expandAllText.getText().equals(titleTextCn[4]) && !expandAllText.getText().equals(titleTextEn[4])) {
                if (english) {
                    expandAllText.setText(titleTextEn[4]);
                } else {
                    expandAllText.setText(titleTextCn[4]);
                }
                expandAllImg.setImageResource(R.drawable.icon_product_collapse_all);
                expandAll(true);
            } else {
                if (english) {
                    expandAllText.setText(titleTextEn[5]);
                } else {
                    expandAllText.setText(titleTextCn[5]);
                }
                expandAllImg.setImageResource(R.drawable.icon_product_expand_all);
                expandAll(false);
            }
        });
        imgUs.setOnClickListener(v -> {
            // A product without a picture shows only the placeholder, so there is nothing to open.
            if (detailModel.img_us.size() == 0) {
                return;
            }
            // Reuses the viewer made by an earlier preview.
            if (transferee == null) {
                transferee = Transferee.getDefault(this);
            }

            // Only the first product image is offered, matching what refreshView displays.
            config = TransferConfig.build()
                    .setProgressIndicator(new ProgressBarIndicator())
                    .setIndexIndicator(new NumberIndexIndicator())
                    .setJustLoadHitImage(true)
                    .setDuration(200)
                    .setBackgroundColor(Color.WHITE)
                    .bindImageView(imgUs, detailModel.img_us.get(0));
            transferee.apply(config)
                    .show();
        });
    }

    /**
     * A section counts as collapsed when its layout height equals MIN_HEIGHT. Only headers in the
     * opposite state are clicked, so sections already in the target state are left alone. Headers
     * whose posted registration has not run yet are not in the list.
     */
    private void expandAll(boolean expand) {
        for (int i = 0; i < expandableLayoutList.size(); ++i) {
            View view = expandableLayoutList.get(i);
            View contentView = (View) view.getTag();
            if (expand && contentView.getLayoutParams().height == MIN_HEIGHT) {
                view.performClick();
            } else {
                if (!expand && contentView.getLayoutParams().height != MIN_HEIGHT) {
                    view.performClick();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A stored online URL takes precedence; otherwise the link is the product URL base
        // followed by the product code.
        if (v == goto_web) {
            Uri uri;
            if (!TextUtils.isEmpty(detailModel.online_url)) {
                uri = Uri.parse(detailModel.online_url);
            } else {
                uri = Uri.parse(InterfaceManager.productUrl + detailModel.code);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v == languageText) {
            // CHINESE on the label means the screen is in English, so this branch switches to
            // Chinese.
            if (languageText.getText().toString().equals(CHINESE)) {
                languageText.setText(ENGLISH);
                // refresh
                if (detailModelCn == null) {
                    detailModelCn = new ProductCodeDetailModel();
                    detailModelCn.code = detailModel.code;
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    ThreadPool.execute(() -> {
                        // The flag false requests the Chinese data, matching the true passed for
                        // English below.
                        Object categoryInfoObj = ProductLocalParser.getCategoryInfo(detailModelCn, false, ProductCodeDetailActivity.this);
                        AppContext.runOnUiThread(() -> {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            if (categoryInfoObj == null) {
                                ToastTool.showToast("error");
                            } else if (categoryInfoObj instanceof String) {
                                ToastTool.showToast((String) categoryInfoObj);
                            } else {
                                detailModelCn = (ProductCodeDetailModel) categoryInfoObj;
                                detailModel = detailModelCn;
                                // init rebuilds the whole screen, which resets every section to
                                // expanded.
                                init(false);
                            }
                        });
                    });
                } else {
                    detailModel = detailModelCn;
                    init(false);
                }
            } else {
                // The reverse case: the label said ENGLISH, so the screen switches to English
                // using the same load-once pattern.
                languageText.setText(CHINESE);
                if (detailModelEn == null) {
                    detailModelEn = new ProductCodeDetailModel();
                    detailModelEn.code = detailModel.code;
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    ThreadPool.execute(() -> {
                        Object categoryInfoObj = ProductLocalParser.getCategoryInfo(detailModelEn, true, ProductCodeDetailActivity.this);
                        AppContext.runOnUiThread(() -> {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            if (categoryInfoObj == null) {
                                ToastTool.showToast("error");
                            } else if (categoryInfoObj instanceof String) {
                                ToastTool.showToast((String) categoryInfoObj);
                            } else {
                                detailModelEn = (ProductCodeDetailModel) categoryInfoObj;
                                detailModel = detailModelEn;
                                init(true);
                            }
                        });
                    });
                } else {
                    detailModel = detailModelEn;
                    init(true);
                }
            }
        }

    }

    /**
     * Binds the viewer to the grid's item views under R.id.img, so thumbnails come from the grid
     * cells, and opens at the tapped position.
     */
    private void showPreView(NoScrollGridView v, List imgList, int position) {

        if (transferee == null) {
            transferee = Transferee.getDefault(this);
        }

        config = TransferConfig.build()
                .setSourceImageList(imgList)
                .setProgressIndicator(new ProgressBarIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setJustLoadHitImage(true)
                .setDuration(200)
                .bindListView(v, R.id.img);
        config.setNowThumbnailIndex(position);
        transferee.apply(config)
                .show();
    }

    /**
     * Wraps the single URL in a one-item list so the same list-based viewer config can be used,
     * starting at index 0.
     */
    private void showPreView(ImageView imageView, String str) {
        if (transferee == null) {
            transferee = Transferee.getDefault(this);
        }
        List<String> list = new ArrayList<>();
        list.add(str);
        config = TransferConfig.build()
                .setProgressIndicator(new ProgressBarIndicator())
                .setIndexIndicator(new NumberIndexIndicator())
                .setJustLoadHitImage(true)
                .setDuration(200)
                .bindImageView(imageView, list);
        config.setNowThumbnailIndex(0);
        transferee.apply(config)
                .show();
    }

    /**
     * Grid adapter over image URLs that can skip a leading part of the list; startPosition is
     * added to every position.
     */
    private static class ImageAdapter extends BaseAdapter {

        private List<String> data;

        private int startPosition = 0;

        /**
         * Only stores the list reference; callers must call notifyDataSetChanged afterwards for
         * the grid to update.
         */
        public void setData(List<String> data, int startPostion) {
            this.data = data;
            this.startPosition = startPostion;
        }

        @Override
        public int getCount() {
            // With no list, or fewer items than the offset, the count is 0. For example, 1 item
            // with offset 2 gives 0 instead of a negative count.
            if (data == null) {
                return 0;
            }
            if (data.size() - startPosition < 0) {
                return 0;
            }
            return data.size() - startPosition;
        }

        @Override
        public String getItem(int position) {
            // Adds the offset, so position 0 with offset 2 returns the list's third entry.
            return data.get(position + startPosition);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click listeners here use the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its layout, and Glide loads the image for the new position
            // into it on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_performace_img, null);
            }
            ImageView image = convertView.findViewById(R.id.img);
            Glide.with(parent.getContext()).load(getItem(position)).into(image);
            return convertView;
        }
    }

}
