/*
 * Shows the contact entries from the server in a list, with a footer that opens the official
 * website. onCreate gives the list an empty adapter and calls reqContactList, which fetches and
 * parses the entries on a ThreadPool worker into the data field. refreshView then hands that same
 * list to the adapter on the UI thread.
 */
package com.sun.hydraulics.module.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.setting.activity.adapter.ContactAdapter;
import com.sun.hydraulics.module.setting.model.ContactInfoModel;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactActivity extends BaseActivity {

    /**
     * The worker appends to this list and the adapter is given the same list. Each reqContactList
     * call adds entries without clearing earlier ones.
     */
    private List<ContactInfoModel> data = new ArrayList<ContactInfoModel>();
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ListView listView = (ListView) findViewById(R.id.contact_lv);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        // The footer is inflated with a null root, so no parent layout params are applied to it.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_goto_office_website,
                null);
        footerView.findViewById(R.id.to_official_website).setOnClickListener(
                v -> gotoOfficialWebsite());
        // The footer is added after setAdapter and stays below the contact rows.
        listView.addFooterView(footerView);
        reqContactList();
    }

    /**
     * 前往官网
     */
    private void gotoOfficialWebsite() {
        Uri uri = Uri.parse(InterfaceManager.Office_website_Url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void initData() {
        List<ContactInfoModel> list = new ArrayList<ContactInfoModel>();
        ContactInfoModel m = new ContactInfoModel();
        m.country = "中国";
        m.phone = "+86 000 0000 0000";
        m.email = "info@company.example";
        list.add(m);

        ContactInfoModel m2 = new ContactInfoModel();
        m2.country = "美国";
        m2.phone = "+1 000-000-0000";
        m2.email = "请点击通过网页联系";
        list.add(m2);

        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    private void reqContactList() {
        ThreadPool.execute(() -> {
            // The request URL is the base URL plus "?service=App.Site.ContactList&lang=" and the
            // current language code, for example ending in "lang=en".
            String url = InterfaceManager.baseURL + "?service=App" +
                    ".Site.ContactList&lang=" + LanguageManager.getCurrentLanguage();
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            String response = null;
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = EntityUtils.toString(httpEntity, "utf-8");
                JSONObject jsonObject = new JSONObject(response);
                // The entries are expected under data.phoneList. A response without either key
                // throws straight to the catch block, and the list stays empty.
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray list = data.getJSONArray("phoneList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject temp = list.getJSONObject(i);
                    ContactInfoModel model = new ContactInfoModel();
                    // The name falls back to country_en when "country" is absent. If neither key
                    // exists, getString throws and parsing stops at this entry.
                    if(temp.has("country")){
                        model.country = temp.getString("country");
                    }else{
                        model.country = temp.getString("country_en");
                    }
                    // phone, email and link are all required. A missing one throws, so only the
                    // entries before it are kept.
                    model.phone = temp.getString("phone");
                    model.email = temp.getString("email");
                    model.link = temp.getString("link");
                    this.data.add(model);
                }
                // This is reached only when every entry parsed. On any exception the rows already
                // added to data are shown.
                refreshView();
            } catch (Exception e) {
                e.printStackTrace();
                refreshView();
            }
        });
    }

    private void refreshView() {
        // The list was filled on a worker thread, so the adapter is updated on the UI thread.
        runOnUiThread(() -> {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        });
    }
}
