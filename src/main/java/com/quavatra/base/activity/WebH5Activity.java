/*
 * Shows one web page in an X5WebView, with the url and title read from intent extras; a missing
 * url closes the screen at once. While a page loads the view is held one pixel tall and a progress
 * bar runs. After the page finishes, the view is stretched to fill the space below the top bar,
 * unless another load has started in the meantime. Payment links are opened in outside apps, and
 * network failures switch to an error panel whose button reloads. At full progress the page text
 * is pulled through a JavaScript bridge into content, and the back key walks web history first.
 */
package com.quavatra.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.R;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.util.ToastTool;
import com.quavatra.base.x6.X5WebView;
import com.umeng.analytics.MobclickAgent;

public class WebH5Activity extends BaseSwipeBackActivity {

    private X5WebView webView;
    private TextView tvTitle, right;
    private ImageView imgBack, imgMenu;
    private ProgressBar progressBar;
    private LinearLayout   detail_webview_error;
    private Button         detail_error_refresh;

    /**
     * Written by InJavaScriptLocalObj.showSource, which the WebView calls on its JavaScript bridge
     * thread, not the main thread.
     */
    private String content = "";

    private MyClickListener       listener       = new MyClickListener();
    /**
     * Cleared by onPageStarted and set by onPageFinished; the delayed resize reads it to tell
     * whether a newer load has begun.
     */
    private boolean               finished = false;
    private String detailUrl;
    private String title;

    /**
     * Extras are read before the layout is inflated, so a missing url finishes without building
     * views. initHolder must run before initData and bindListener, which use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(detailUrl)) {
            finish();
            return;
        }
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_h5);
        initHolder();
        initData();
        bindListener();
    }


    /**
     * Finds the views and hides the right text and the menu icon, so only the back button and
     * title show.
     */
    private void initHolder() {
        webView = (X5WebView) findViewById(R.id.x5StarsDetailwebView);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        right = (TextView) findViewById(R.id.right);
        right.setVisibility(View.GONE);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        detail_webview_error = (LinearLayout) findViewById(R.id.detail_webview_error);
        detail_error_refresh = (Button) findViewById(R.id.detail_error_refresh);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imgBack.setVisibility(View.VISIBLE);
        tvTitle.setText(title);

        // Appends a fixed token to the user agent so pages can detect this app. For example,
        // "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... xuanbao"; an empty agent becomes the token
        // alone.
        String ua = webView.getSettings().getUserAgentString();
        ua = !TextUtils.isEmpty(ua) ? (ua + " xuanbao") : "xuanbao";
        webView.getSettings().setUserAgentString(ua);

        // Returning true consumes the long press, so the WebView's own long-press handling never
        // starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        buildWebview();
    }

    /**
     * Runs on every progress tick, so the hiding script is applied again as the page builds up.
     */
    protected void hideBottom() {
        H5JsHelper.loadHideJs(webView);
    }

    /**
     * 绑定监听器
     */
    private void bindListener() {
        imgBack.setOnClickListener(listener);
        imgMenu.setOnClickListener(listener);
    }


    /**
     * Used both for the first load and for the error panel's refresh. It resets the view to
     * visible and one pixel tall, hides the error panel and loads detailUrl again.
     */
    private void buildWebview() {
        webView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.BELOW, R.id.layoutTop);
        webView.setLayoutParams(params);
        detail_webview_error.setVisibility(View.GONE);

        // Cached copies are used even if expired; the network is used only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(detailUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                hideBottom();
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The order matters: first declare a global content, then fill it with the
                    // body's innerHTML, then pass it to the bridge, which reads that global.
                    view.loadUrl("javascript:var content = '';");
                    view.loadUrl("javascript:(function(){var classobj= new Array();"
                            + "var classint=0;var tags=document.body;content=tags.innerHTML;})()");
                    // 通过注入的接口,把页面content传回本地
                    view.loadUrl("javascript:window.local_obj.showSource(content);");
                }
            }
        });

        webView.setWebViewClient(new MyWebViewClient());
        // The name "local_obj" must match window.local_obj in the injected script, or showSource
        // is never reached.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    }

    /**
     * Hides the page and shows the error panel; the refresh listener is reattached on each error,
     * replacing the earlier one.
     */
    private void showErrorWebview() {
        webView.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        detail_error_refresh.setVisibility(View.VISIBLE);
        detail_error_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildWebview();
            }
        });
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String cont) {
            // Strips markup, then drops all whitespace. For example, "<p>Hi <b>you</b></p>"
            // becomes "Hi you" and then "Hiyou".
            String text = cont.replaceAll("</?[^<]+>", "").trim();
            content = text.replaceAll("\\s*|\t", "");
            // The fixed text is matched in its whitespace-free form because the step above has
            // already joined it up.
            content = content.replace("varwrite_sceen_time=(+newDate());", "");
        }
    }

    /**
     * The analytics agent needs the resume and pause pair on each screen to measure time spent on
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate closed the screen for a missing url.
        if (webView != null) {
            // Taken out of the layout first, as WebView.destroy asks.
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * The framework's default passes the request's URL to the String overload below, so both
         * paths share the payment checks.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Returning true keeps the WebView from loading the URL itself, because it is sent to an
         * outside app through ACTION_VIEW. If no app can take it, the exception message is shown
         * in a toast.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("https://mclient.alipay.com/h") || url.startsWith("alipays://")) {//拦截支付宝支付
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url); // url为支付宝支付地址
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastTool.showToast("支付失败：" + e.getMessage());
                }
                return true;
            }

            if (url.contains("weixin://wap/pay")) {
                //拦截微信支付,交给外部应用处理
                try {
                    // Closes the inherited progress dialog before leaving the page for the payment
                    // app.
                    closeProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastTool.showToast("支付失败：" + e.getMessage());
                }
                return true;
            }

            return super.shouldOverrideUrlLoading(webView, url);
        }


        /**
         * A 600 ms delay before resizing: if onPageStarted fires within that time, finished is
         * false again and the view stays one pixel tall for the new load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            finished = true;
            BaseApplication.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if(finished) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.BELOW, R.id.layoutTop);
                        webView.setLayoutParams(params);
                    }
                }
            }, 600);
        }

        /**
         * Each new navigation shrinks the view back to one pixel, so half-loaded pages stay hidden
         * behind the progress bar.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            finished = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.addRule(RelativeLayout.BELOW, R.id.layoutTop);
            webView.setLayoutParams(params);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only host lookup, connect and timeout errors show the error view;
            // other errors leave the page as it is.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT) {
                showErrorWebview();
            }
        }
    }

    /**
     * Back steps through web history while there is any, except on one fixed page, where it falls
     * through and closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !webView.getUrl().equals("https://fuli.bianxianmao.com/product/mall/AINDEX/index.html")) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件
     */
    private class MyClickListener extends NoDoubleViewClickListener {
        /**
         * 有效点击
         */
        @Override
        public void onNoDoubleClick(View v) {
            // Only the back icon acts; clicks on imgMenu, which is also bound, do nothing here.
            if (v == imgBack) {
                onBackPressed();
            }
        }
    }

}
