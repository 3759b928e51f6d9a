/*
 * Static entry points that fetch news asynchronously: either one page of articles or one article
 * by id. Each call builds its own Retrofit client on the shared base URL with a Gson converter,
 * and sends a service name and the current language as query parameters. Results reach the given
 * listener through Retrofit's callback, which on Android runs on the main thread. Errors are never
 * thrown to the caller. The page call passes the error together with a null list, while the detail
 * call passes only null.
 */
package com.sun.hydraulics.module.news.network;

import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListListener;
import com.sun.hydraulics.listener.IHttpDataListener;
import com.sun.hydraulics.module.news.model.NewsModel;
import com.sun.hydraulics.module.news.net.NewsDetailReq;
import com.sun.hydraulics.module.news.net.NewsDetailResp;
import com.sun.hydraulics.module.news.net.NewsReq;
import com.sun.hydraulics.module.news.net.NewsResp;
import com.sun.hydraulics.tool.LanguageManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewsServer {
    /**
     * pagesize and pageIndex are sent unchanged as the pagesize and page query parameters.
     */
    public static void getNewsByPage(int pagesize, int pageIndex, final IHttpDataListListener<NewsModel> listListener) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL) // 设置请求的基础的URL
                .addConverterFactory(GsonConverterFactory.create()) // 设置数据解析器
                .build();
        NewsReq apiServer = retrofit.create(NewsReq.class);
        // enqueue returns at once, so the listener is called later and never inside this method.
        apiServer.get("App.Article.Index", pagesize, pageIndex, LanguageManager.getCurrentLanguage()).enqueue(new Callback<NewsResp>() {
            @Override
            public void onResponse(Call<NewsResp> call, Response<NewsResp> response) {
                // Retrofit leaves the body null for non-2xx responses, and a missing data field is
                // also possible. Either case makes the dereference throw, and the catch turns that
                // into onData(null, e).
                try {
                    NewsResp newsResp = response.body();
                    listListener.onData(newsResp.data.data, null);
                } catch (Exception e) {
                    listListener.onData(null, e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NewsResp> call, Throwable t) {
                // Network and conversion errors arrive here, and the throwable is passed on with a
                // null list.
                listListener.onData(null, t);
            }
        });
    }

    public static void getNewsDetail(String id, final IHttpDataListener<NewsModel> listener) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL) // 设置请求的基础的URL
                .addConverterFactory(GsonConverterFactory.create()) // 设置数据解析器
                .build();
        NewsDetailReq apiServer = retrofit.create(NewsDetailReq.class);

        apiServer.get("App.Article.PortalDetail", id, LanguageManager.getCurrentLanguage()).enqueue(new Callback<NewsDetailResp>() {
            @Override
            public void onResponse(Call<NewsDetailResp> call, Response<NewsDetailResp> response) {
                try {
                    NewsDetailResp detailResp = response.body();
                    // The listener receives only the inner article, not the envelope.
                    listener.onData(detailResp.data.data);
                } catch (Exception e) {
                    // Unlike the page call, the cause is dropped here, so a null result does not
                    // tell the caller why the request failed.
                    listener.onData(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<NewsDetailResp> call, Throwable t) {
                // Transport failures also reach the listener only as null.
                listener.onData(null);
            }
        });
    }

}
