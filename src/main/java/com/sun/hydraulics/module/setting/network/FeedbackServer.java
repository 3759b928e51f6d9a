/*
 * Sends user feedback to the server. uploadFile posts a JPEG as multipart form data and yields the
 * stored file's URL. sendFeedBack submits a user id, the text and an image value by GET. Both
 * methods run on ThreadPool and report a single string through the listener, or null on failure.
 */
package com.sun.hydraulics.module.setting.network;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListener;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FeedbackServer {
    /**
     * Only content is URL-encoded; uid and img go into the address as given. The listener gets the
     * localized success text when ret is 200, the server's msg for any other ret, or null if
     * anything throws, in every case on the UI thread.
     */
    public static void sendFeedBack(final String uid, final String content, final String img, final IHttpDataListener<String> listener) {
        ThreadPool.execute(() -> {
            try {
                // 反馈内容需编码，避免空格或 & 破坏请求地址
                final String encodedContent = content == null ? null : URLEncoder.encode(content, "utf-8");
                // A null content is joined into the address as the text "null".
                final String url = InterfaceManager.baseURL + "?service=App.Feedback.InfoSubmit&uid=" + uid + "&content=" + encodedContent + "&img=" + img;
                HttpGet get = new HttpGet(url);
                HttpClient httpClient = HttpClientHelper.getHttpClient();
                HttpResponse response = httpClient.execute(get);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jsonObject = new JSONObject(result);
                // The reply must contain both ret and msg; if either is missing, a getter throws
                // and the listener gets null.
                final int ret = jsonObject.getInt("ret");
                final String message = jsonObject.getString("msg");
                AppContext.runOnUiThread(() -> {
                    if (ret == 200) {
                        listener.onData(AppContext.applicationContext.getString(R.string.feedback_success));
                    } else {
                        listener.onData(message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.runOnUiThread(() -> {
                    listener.onData(null);
                });
            }
        });

    }

    /**
     * Computed once at class initialization from the value baseURL holds at that moment.
     */
    private static final String UPLOAD_URL = InterfaceManager.baseURL + "?service=App.Feedback.UploadFile";

    /**
     * Unlike sendFeedBack, this method calls the listener directly on the worker thread, so the
     * listener must switch to the UI thread before it touches views. The listener gets the
     * uploaded file's url on success, otherwise null.
     */
    public static void uploadFile(File file, IHttpDataListener<String> listener) {
        ThreadPool.execute(() -> {
            try {
                // A new OkHttp client is created for each upload instead of using
                // HttpClientHelper's client.
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", "feeback.jpeg",
                                RequestBody.create(MediaType.parse("image/jpeg"), file))
                        .build();
                Request request = new Request.Builder()
                        .url(UPLOAD_URL)
                        .post(requestBody)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // The body is closed before throwing because it is never read; the catch then
                    // reports null.
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                JSONObject data = new JSONObject(response.body().string());
                // Success needs ret 200 and a data object holding url. A 200 reply without data
                // yields null; a data object without url throws and also yields null.
                if (data.getInt("ret") == 200 && data.has("data")) {
                    listener.onData(data.getJSONObject("data").getString("url"));
                } else {
                    listener.onData(null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onData(null);
            }
        });
    }
}
