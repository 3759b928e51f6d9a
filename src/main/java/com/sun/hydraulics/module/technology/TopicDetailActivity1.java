/*
 * Shows a topic page by loading the "url" extra straight into the web view, then fetches the same
 * topic's details by its "id" only to learn and show its favorite state. onCreate needs both
 * extras, and if either is empty it stops before EventBus registration, the page load and the
 * request. The model field is filled by the reply and read by resetFavIm and the favorite click,
 * which flips its is_collect after a successful toggle. Login state is shown by checkLogin at
 * start and checked again on each MessageModel event.
 */
package com.sun.hydraulics.module.technology;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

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

public class TopicDetailActivity1 extends BaseActivity {

    /**
     * Topic id, alternate id and page address from the intent; aid is the id sent for favorites
     * when the language is English.
     */
    private String id, aid, url;
    /**
     * Set only by a successful detail reply. It supplies the favorite flag, not the page content.
     */
    private TopicIndexModel model;
    private ImageView favoIV;
    private TextView loginTV;
    private X5WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail_1);
        // Views and click handlers are bound first, so back and login work even when the extras
        // below are missing.
        initView();
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // aid may be absent; it is read only when a favorite is toggled in English.
        aid = getIntent().getStringExtra("aid");
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The page starts loading before the detail request is sent, so it shows whether or not
        // that request succeeds.
        refreshView(url);
        reqData();
    }

    private void reqData() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        TopicDetailReq req = retrofit.create(TopicDetailReq.class);
        Call<TopicDetailResp> call = req.get("App.Topic.TopicDetail",
                SunUserCenter.getUserId(), id, LanguageManager.getCurrentLanguage());
        call.enqueue(new Callback<TopicDetailResp>() {
            @Override
            public void onResponse(Call<TopicDetailResp> call, Response<TopicDetailResp> response) {
                try {
                    // On status 1 the model is stored and the favorite icon is drawn. Any other
                    // status, a null body, or a network failure leaves the icon untouched and
                    // shows no message.
                    if (response.body().data.status == 1) {
                        model = response.body().data.data;
                        resetFavIm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<TopicDetailResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel msg) {
        checkLogin();
    }

    private void checkLogin() {
        if (SunUserCenter.isLogin()) {
            loginTV.setVisibility(View.GONE);
        } else {
            loginTV.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        findViewById(R.id.imgBack).setOnClickListener(v -> finish());
        findViewById(R.id.tvBack).setOnClickListener(v -> finish());
        mWebView = findViewById(R.id.web);
        favoIV = findViewById(R.id.favor_im);
        favoIV.setOnClickListener(v -> {
            // The topic id is used outside English and the aid extra in English. The request asks
            // for the opposite of the current collected state.
            String topicId = id;
            if (LanguageManager.isEnglish()) {
                topicId = aid;
            }
            FavoriteManger.getInstance().
                    toTopicFavorite(!model.isCollect()
                            , this
                            , SunUserCenter.getUserId()
                            , topicId,
                            new FavoriteManger.FavoriteListener() {
                                @Override
                                public void favResult(int code, String text) {
                                    if (code == 1) {
                                        // On success code 1 the flag flips, 1 to 0 and anything
                                        // else to 1, and the icon is redrawn on the UI thread.
                                        model.is_collect = (model.is_collect == 1 ? 0 : 1);
                                        runOnUiThread(() -> resetFavIm());
                                    }
                                }
                            }
                    );
        });
        loginTV = findViewById(R.id.login);
        loginTV.setOnClickListener(v -> {
            Intent intent = new Intent(TopicDetailActivity1.this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });
        checkLogin();
    }

    /**
     * Makes the favorite button visible and picks its icon from the model's collected flag. It is
     * called after a reply or a toggle has set model.
     */
    private void resetFavIm() {
        favoIV.setVisibility(View.VISIBLE);
        if (model.isCollect()) {
            favoIV.setBackgroundResource(R.drawable.favorite_success);
        } else {
            favoIV.setBackgroundResource(R.drawable.to_favorite);
        }
    }

    /**
     * Starts loading the page, then applies the view settings. Navigations the page starts are
     * sent to an outside app, JavaScript is enabled, and the layout algorithm depends on the
     * Android version.
     */
    private void refreshView(String url) {
        mWebView.loadUrl(url);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so the page stays as it is.
                }
                // Returning true marks the navigation as handled, so the web view does not load
                // the URL itself.
                return true;
            }
        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // TEXT_AUTOSIZING is available from KitKat; earlier versions use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }
}
