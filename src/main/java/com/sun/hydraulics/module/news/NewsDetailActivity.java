/*
 * Shows one news item. toActivity passes a Serializable NewsModel under "news"; onCreate reads its
 * id, and initData fetches the full item from NewsServer and builds a list header with title,
 * date, thumbnail and body. The body goes into a web view when it holds an image tag with src,
 * otherwise into a TextView as rendered HTML. A login prompt is visible only while no user is
 * logged in, and it is rechecked on every EventBus MessageModel once the activity has registered.
 * Links tapped in the web view are handed to an external app.
 */
package com.sun.hydraulics.module.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.news.adapter.NewsDetailAdapter;
import com.sun.hydraulics.module.news.model.NewsModel;
import com.sun.hydraulics.module.news.network.NewsServer;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDetailActivity extends BaseActivity {

    private NewsModel newsModel;

    private ListView listView;
    private TextView title, date, content,loginTV;
    private ImageView img_thumb;
    private X5WebView mWebView;
    private NewsDetailAdapter adapter;
    private TransferConfig config;
    private Transferee transferee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "news" extra there is nothing to load, so the activity finishes with a toast
        // and returns before setContentView, so no view lookup or EventBus registration runs.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getSerializable("news") == null) {
            finish();
            ToastTool.showToast("错误的新闻ID");
            return;
        }
        // Only the id of this passed model is used; initData replaces it with the server's full
        // copy.
        newsModel = (NewsModel) getIntent().getExtras().getSerializable("news");
        setContentView(R.layout.activity_news_detail);
        initView();
        initData();
        bindListener();
        // The check avoids a second register call, which EventBus rejects with an exception.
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
    public void onReceiveMsg(MessageModel messageModel) {
        checkLogin();
    }

    private void checkLogin() {
        if(SunUserCenter.isLogin()){
            loginTV.setVisibility(View.GONE);
        }else{
            loginTV.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list);
        loginTV = (TextView) findViewById(R.id.login);
        loginTV.setOnClickListener(view -> {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });
        // Sets the prompt's initial state before any EventBus message arrives.
        checkLogin();
    }

    private void initData() {
        // The lambda parameter shadows the field; a null result leaves the list with no header and
        // no adapter, so only the login prompt shows.
        NewsServer.getNewsDetail(newsModel.id, newsModel -> {
            if (newsModel != null) {
                this.newsModel = newsModel;
                View header = LayoutInflater.from(this).inflate(R.layout.adapter_news_header, null);
                // The header is added before setAdapter, because older ListView versions throw if
                // a header is added after an adapter is set.
                listView.addHeaderView(header);
                adapter = new NewsDetailAdapter();
                listView.setAdapter(adapter);

                title = (TextView) header.findViewById(R.id.title);
                date = (TextView) header.findViewById(R.id.date);
                content = (TextView) header.findViewById(R.id.content);
                img_thumb = (ImageView) header.findViewById(R.id.img_thumb);
                title.setText(newsModel.post_title);
                date.setText(newsModel.published_time);
                Glide.with(this).load(newsModel.thumbnail).into(img_thumb);
                // The viewer is created on the first tap and reused; the config is rebuilt on
                // every tap, bound to this thumbnail view and its URL.
                img_thumb.setOnClickListener(view -> {
                    if (transferee == null) {
                        transferee = Transferee.getDefault(this);
                    }
                    config = TransferConfig.build()
                            .setProgressIndicator(new ProgressBarIndicator())
                            .setIndexIndicator(new NumberIndexIndicator())
                            .setJustLoadHitImage(true)
                            .setDuration(200)
                            .setBackgroundColor(Color.WHITE)
                            .bindImageView(img_thumb, newsModel.thumbnail);
                    transferee.apply(config).show();
                });

                // The web view lives inside the list header, so it scrolls together with the list.
                mWebView = (X5WebView) header.findViewById(R.id.web);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setLoadWithOverviewMode(true);

                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.setWebViewClient(new MyWebViewClient());
                // Wide viewport together with overview mode scales the page to fit the view width.
                webSettings.setUseWideViewPort(true);
                // TEXT_AUTOSIZING is only available from KITKAT on, so older versions fall back to
                // NORMAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                mWebView.getSettings().setJavaScriptEnabled(true);

                // Content with images is rendered in the web view, plain text in the TextView
                if (newsModel.post_content.contains("<img")&&newsModel.post_content.contains("src=")) {
                    // Both substrings must appear: "<p>hi</p><img src='a.png'>" loads here, while
                    // "<img>" without src= goes to the TextView. With a null base URL, relative
                    // src paths have no base to resolve against.
                    mWebView.loadDataWithBaseURL(null, newsModel.post_content, "text/html", "utf-8", null);
                } else {
                    mWebView.setVisibility(View.GONE);
                    content.setText(Html.fromHtml(newsModel.post_content));
                    content.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Every link is sent to the system as ACTION_VIEW; returning true keeps the web view from
     * loading it itself, even when no app can open it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app opens this link, so the page stays as it is.
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Pass the model as a Serializable extra, because onCreate reads "news" with getSerializable
     * and casts it back to NewsModel.
     */
    public static void toActivity(Activity activity, NewsModel m) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("news", m);
        activity.startActivity(intent);
    }

    private void bindListener() {
    }

}
