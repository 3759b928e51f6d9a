/*
 * Shows one technology topic: its title, publish time, thumbnail and body, with a favorite toggle
 * and a login prompt. onCreate picks the source from the intent. A local topic is read by index
 * from the static list in TechTopicsFragment and drawn at once. Otherwise the "id" extra is sent
 * to the topic detail endpoint, and refreshView runs when the reply succeeds. The shared model
 * field is read by refreshView, resetFavIm and the favorite click, and each of them does nothing
 * until it is set. Login state is checked again whenever a MessageModel event is posted on the
 * EventBus.
 */
package com.sun.hydraulics.module.technology;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.x6.X5WebView;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.technology.manager.FavoriteManger;
import com.sun.hydraulics.module.technology.model.TopicDetailReq;
import com.sun.hydraulics.module.technology.model.TopicDetailResp;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopicDetailActivity extends BaseActivity {
    /**
     * Boolean intent extra. When it is true, the topic comes from TechTopicsFragment's in-memory
     * list at the "index" extra, and the favorite button is hidden.
     */
    public static final String TOPIC_FROM_LOCAL_DATA = "TopicFromLocalData";

    /**
     * Server id of the topic, taken from the "id" extra. It stays null for local topics, whose
     * favorite button is hidden.
     */
    private String id;
    /**
     * Topic being shown. It is null until a local entry is found or the server reply succeeds, and
     * it is replaced by the reply's data.
     */
    private TopicIndexModel model;
    private TextView titleTV, contentTV, timeTV, loginTV;
    private ImageView thumbnailIV, favoIV;
    private X5WebView mWebView;
    /**
     * Image viewer, created on the first thumbnail tap and reused afterwards; config is rebuilt on
     * every tap.
     */
    private Transferee transferee;
    private TransferConfig config;
    private boolean isLocal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        initView();
        isLocal = getIntent().getBooleanExtra(TOPIC_FROM_LOCAL_DATA, false);
        if (isLocal) {
            // A missing "index" gives -1, which the bounds check below rejects and leaves the
            // screen empty. An index of 3 with a list of 3 items also returns, because valid
            // positions run from 0 to 2.
            int position = getIntent().getIntExtra("index", -1);
            if (TechTopicsFragment.loaclTopicData == null || position < 0 || position >= TechTopicsFragment.loaclTopicData.size()) {
                return;
            }
            model = TechTopicsFragment.loaclTopicData.get(position);
            refreshView();
        } else {
            id = getIntent().getStringExtra("id");
            // An empty or missing id leaves only the back buttons and login prompt that initView
            // set up.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            reqData();
        }
        // Reached only when a topic was drawn or requested. Either early return above skips
        // registration, so in that case no login events arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel msg) {
        // The event's content is not read; any MessageModel post re-runs checkLogin.
        checkLogin();
    }

    private void checkLogin() {
        if (SunUserCenter.isLogin()) {
            loginTV.setVisibility(View.GONE);
        } else {
            loginTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views and wires the back, favorite and login clicks. It runs before the intent is
     * read, so these controls work even when no topic loads. The web view is looked up later, in
     * refreshView.
     */
    private void initView() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        findViewById(R.id.tvBack).setOnClickListener(v -> finish());
        titleTV = findViewById(R.id.topic_title);
        contentTV = findViewById(R.id.content);
        timeTV = findViewById(R.id.time);
        thumbnailIV = findViewById(R.id.thumbnail);
        favoIV = findViewById(R.id.favor_im);
        favoIV.setOnClickListener(v -> {
            if (model == null) {
                return;
            }
            // The id from the intent is sent outside English; in English the model's aid is sent
            // instead.
            String aid = id;
            if (LanguageManager.isEnglish()) {
                aid = model.aid;
            }
            // The requested state is the opposite of the current one: a collected topic asks for
            // removal, and an uncollected one asks to be added.
            FavoriteManger.getInstance().
                    toTopicFavorite(!model.isCollect()
                            , this
                            , SunUserCenter.getUserId()
                            , aid,
                            new FavoriteManger.FavoriteListener() {
                                @Override
                                public void favResult(int code, String text) {
                                    if (code == 1) {
                                        // The local flag flips only on success code 1: 1 becomes 0
                                        // and any other value becomes 1. The icon update is posted
                                        // to the UI thread, so the view is changed there whichever
                                        // thread calls the listener.
                                        model.is_collect = (model.is_collect == 1 ? 0 : 1);
                                        runOnUiThread(() -> resetFavIm());
                                    }
                                }
                            }
                    );
        });
        loginTV = findViewById(R.id.login);
        loginTV.setOnClickListener(v -> {
            Intent intent = new Intent(TopicDetailActivity.this, LoginActivity.class);
            // The prompt is hidden again through checkLogin when a
            // MessageModel event arrives.
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });
        checkLogin();
    }

    private void reqData() {
        // A new Retrofit instance is built for each request. The method name, user id, topic id
        // and current language are passed to TopicDetailReq.get.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        TopicDetailReq req = retrofit.create(TopicDetailReq.class);
        Call<TopicDetailResp> call = req.get("App.Topic.TopicDetail",
                SunUserCenter.getUserId(), id, LanguageManager.getCurrentLanguage());
        call.enqueue(new Callback<TopicDetailResp>() {
            @Override
            public void onResponse(Call<TopicDetailResp> call, Response<TopicDetailResp> response) {
                // A null body or null data throws here and, like a refusal, is shown as a failure.
                try {
                    // Only status 1 counts as success; its nested data becomes the model and the
                    // whole view is redrawn.
                    if (response.body().data.status == 1) {
                        model = response.body().data.data;
                        refreshView();
                    } else {
                        ToastTool.showToast("Failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastTool.showToast("Failed");
                }
            }

            @Override
            public void onFailure(Call<TopicDetailResp> call, Throwable t) {
                // Network failures are only logged, and no toast is shown, unlike a refused reply.
                t.printStackTrace();
            }
        });
    }

    /**
     * Redraws only the favorite icon after a toggle. It mirrors the icon branch in refreshView, so
     * both must be changed together.
     */
    private void resetFavIm() {
        if (model == null) {
            return;
        }
        if (isLocal) {
            favoIV.setVisibility(View.GONE);
        } else {
            favoIV.setVisibility(View.VISIBLE);
            if (model.isCollect()) {
                favoIV.setBackgroundResource(R.drawable.favorite_success);
            } else {
                favoIV.setBackgroundResource(R.drawable.to_favorite);
            }
        }
    }

    private void refreshView() {
        if (model == null) {
            return;
        }
        // The title is decoded as HTML, so entities and tags in post_title show as formatted text.
        titleTV.setText(Html.fromHtml(model.post_title));
        timeTV.setText(model.published_time);
        Glide.with(TopicDetailActivity.this).load(model.thumbnail).into(thumbnailIV);
        if (isLocal) {
            favoIV.setVisibility(View.GONE);
        } else {
            favoIV.setVisibility(View.VISIBLE);
            if (model.isCollect()) {
                favoIV.setBackgroundResource(R.drawable.favorite_success);
            } else {
                favoIV.setBackgroundResource(R.drawable.to_favorite);
            }
        }

        // The web view is found here and not in initView, so mWebView stays null until a topic is
        // drawn.
        mWebView = findViewById(R.id.web);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            // Each URL the page navigates to is handed to an outside app as ACTION_VIEW. Returning
            // true keeps the web view from loading it itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so the page stays as it is.
                }
                return true;
            }
        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // TEXT_AUTOSIZING exists from KitKat on; older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // A body holding both "<img" and "src=" goes to the web view, and any other body goes to
        // the plain TextView. For example, "<p>Valve</p>" is shown as text, while "<p><img
        // src=\"a.png\"></p>" is loaded as HTML.
        if (model.post_content.contains("<img")
                && model.post_content.contains("src=")) {
            mWebView.loadDataWithBaseURL(null, model.post_content, "text/html", "utf-8", null);
        } else {
            mWebView.setVisibility(View.GONE);
            contentTV.setText(Html.fromHtml(model.post_content));
            contentTV.setVisibility(View.VISIBLE);
        }
        // Tapping the thumbnail opens it full screen in Transferee with a number index, a 200 ms
        // animation and a white background, bound to the current model's thumbnail URL.
        thumbnailIV.setOnClickListener(v -> {
            if (transferee == null) {
                transferee = Transferee.getDefault(this);
            }
            // 展示加载进度的方式
            config = TransferConfig.build()
                    .setProgressIndicator(new ProgressBarIndicator())
                    .setIndexIndicator(new NumberIndexIndicator())
                    .setJustLoadHitImage(true)
                    .setDuration(200)
                    .setBackgroundColor(Color.WHITE)
                    .bindImageView(thumbnailIV, model.thumbnail);
            transferee.apply(config).show();
        });

    }
}
