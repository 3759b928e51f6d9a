/*
 * Opens the fixed InterfaceManager.whereToBuyUrl in the web view of the same layout WebActivity
 * uses, with no title or extras.
 */
package com.sun.hydraulics.module.setting.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;

@Deprecated
public class WhereBuyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_buy);

        WebView buyWebView = findViewById(R.id.buy_webview);

        buyWebView.loadUrl(InterfaceManager.whereToBuyUrl);
    }
}
