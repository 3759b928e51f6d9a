/*
 * Shows a web page whose address and optional title arrive as intent extras under URL_KEY and
 * TITLE.
 */
package com.sun.hydraulics.module.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;

public class WebActivity extends BaseActivity {

    public static final String URL_KEY = "urlKey";
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_buy);

        TextView tvTitle = findViewById(R.id.tvTitle);
        // The title is blanked first, so a missing extra leaves no text from the layout.
        tvTitle.setText("");
        final String title = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        final String url = getIntent().getStringExtra(URL_KEY);
        // With no address, the web view is left empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        WebView buyWebView = findViewById(R.id.buy_webview);

        buyWebView.loadUrl(url);
    }
}
