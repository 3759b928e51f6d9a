/*
 * Fetches the current data package's title and path from the App.Databag.Download service on a
 * ThreadPool worker and passes the result to the listener on the UI thread. The listener gets a
 * DatabagModel when every step succeeds, or null when the request, the read or any JSON lookup
 * throws.
 */
package com.sun.hydraulics.module.setting.network;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListener;
import com.sun.hydraulics.module.setting.model.DatabagModel;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DatabagServer {

    public static void getDatabagInfo(final IHttpDataListener<DatabagModel> listener) {
        ThreadPool.execute(() -> {
            String url = InterfaceManager.baseURL + "?service=App.Databag.Download";
            HttpGet get = new HttpGet(url);
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            try {
                HttpResponse response = httpClient.execute(get);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jsonObject = new JSONObject(result);
                // The payload is nested two levels deep, as in
                // {"data":{"data":{"title":..,"path":..}}}. If either data level, title or path is
                // missing, a getter throws and the catch reports null.
                jsonObject = jsonObject.getJSONObject("data");
                final String title = jsonObject.getJSONObject("data").getString("title");
                final String path = jsonObject.getJSONObject("data").getString("path");
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onData(new DatabagModel(title, path));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onData(null);
                    }
                });
            }
        });

    }
}
