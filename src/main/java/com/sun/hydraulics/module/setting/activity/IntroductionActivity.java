/*
 * Shows the company logo and introduction text, using the static CompanyInfoModel fields as a
 * cache shared with the settings screen. On create, refreshViews shows cached values when both
 * logo and desc are present. Otherwise reqIntroductionInfo fetches the site info on a ThreadPool
 * worker, writes all five fields, and calls its listener with null. Both screens read the fields
 * back after that callback.
 */
package com.sun.hydraulics.module.setting.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListener;
import com.sun.hydraulics.module.setting.model.CompanyInfoModel;
import com.sun.hydraulics.tool.LanguageManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 公司简介
 */
public class IntroductionActivity extends BaseActivity {

    private TextView text;
    private ImageView logoIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        text = (TextView) findViewById(R.id.text);
        // The resource text shows until cached or fetched content replaces it.
        text.setText(getResources().getString(R.string.text_introduction));
        logoIV = (ImageView) findViewById(R.id.img_logo);
        boolean hasCache = refreshViews();
        // A request is made only when the cache is incomplete. Cached values are never refreshed
        // from this screen.
        if (hasCache == false) {
            // the listener is called on a worker thread
            reqIntroductionInfo(data -> runOnUiThread(() -> {
                // The update is skipped once the activity is destroyed, because the callback can
                // arrive after the screen has closed.
                if (isDestroyed()) return;
                if (!TextUtils.isEmpty(CompanyInfoModel.logo)) {
                    Glide.with(IntroductionActivity.this).load(CompanyInfoModel.logo).into(logoIV);
                }
                if (!TextUtils.isEmpty(CompanyInfoModel.desc)) {
                    text.setText(Html.fromHtml(CompanyInfoModel.content).toString());
                }
            }));
        }
    }

    /**
     * Returns true only when logo and desc are both non-empty. In that case it shows the logo and
     * the content field as plain text, with Html.fromHtml removing the markup.
     */
    private boolean refreshViews() {
        if (!TextUtils.isEmpty(CompanyInfoModel.logo) && !TextUtils.isEmpty(CompanyInfoModel.desc)) {
            Glide.with(this).load(CompanyInfoModel.logo).into(logoIV);
            text.setText(Html.fromHtml(CompanyInfoModel.content).toString());
            return true;
        }
        return false;
    }

    /**
     * listener may be null. It is called only after every field is assigned. A failed request or a
     * missing key is only printed, so the listener is never called. Fields assigned before a
     * missing key keep their new values.
     */
    public static void reqIntroductionInfo(IHttpDataListener<String> listener) {
        ThreadPool.execute(() -> {
            // The URL is the base URL plus "?service=App.Site.Index&lang=" and the current
            // language, so each language has its own texts.
            String url = InterfaceManager.baseURL + "?service=App" +
                    ".Site.Index&lang=" + LanguageManager.getCurrentLanguage();
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            String response = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = EntityUtils.toString(httpEntity, "utf-8");
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject siteinfo = data.getJSONObject("siteinfo");
                CompanyInfoModel.logo = siteinfo.getString("logo");
                CompanyInfoModel.phone = siteinfo.getString("phone");
                CompanyInfoModel.url_link = siteinfo.getString("url_link");
                CompanyInfoModel.content = siteinfo.getString("content");
                CompanyInfoModel.desc = siteinfo.getString("desc");
                if (listener != null) {
                    // The argument is always null here. Callers read the static CompanyInfoModel
                    // fields instead.
                    listener.onData(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
