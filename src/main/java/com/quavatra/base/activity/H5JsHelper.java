package com.quavatra.base.activity;

import android.webkit.WebView;

/**
 * Scripts run on the pages WebH5Activity shows.
 */
public class H5JsHelper {
    /**
     * Hides the page's bottom bar: every element fixed to the bottom edge of the window.
     */
    public static void loadHideJs(WebView webView) {
        webView.loadUrl("javascript:(function(){var all=document.getElementsByTagName('*');"
                + "for(var i=0;i<all.length;i++){var s=window.getComputedStyle(all[i]);"
                + "if(s.position=='fixed'&&s.bottom=='0px'){all[i].style.display='none';}}})()");
    }
}
