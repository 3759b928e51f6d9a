/*
 * Runs the account calls against the shared API base address: password login, code sending, code
 * login, registration and logout. Each method does its network work on ThreadPool. All except
 * logout read the JSON envelope's ret and msg, build a response object and hand it to the listener
 * on the UI thread, or hand over null when any step throws. When ret is 200, data.status decides
 * between reading user details and replacing msg with data.message. The two login paths record
 * which one succeeded under the loginType key.
 */
package com.sun.hydraulics.module.setting.network;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.http.BaseObjectModel;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.listener.IHttpDataListener;
import com.sun.hydraulics.module.setting.login.model.LoginResp;
import com.sun.hydraulics.module.setting.login.model.RegisterResp;
import com.sun.hydraulics.module.setting.login.model.SendCodeResp;
import com.sun.hydraulics.module.setting.login.model.UserInfo;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginServer {
    /**
     * Sends the name and password by POST; devices and the current language travel in the query.
     * The listener receives a LoginResp whose data.data is filled only when ret is 200 and status
     * is 1. In every other parsed case data.data stays unset and msg carries the server text.
     */
    public static void login(final String username, final String pwd, final String devices, final IHttpDataListener<LoginResp> listener) {
        ThreadPool.execute(() -> {
            try {
                String url = InterfaceManager.baseURL + "?service=App.User.Login"
                        + "&devices=" + devices + "&lang=" + LanguageManager.getCurrentLanguage();
                URL originUrl = new URL(url);
                // The multi-argument URI constructor quotes characters that are illegal in a
                // query, so a devices value such as "a b" is sent as a%20b instead of failing. An
                // & inside a value still splits the query, because & is legal there.
                URI uri = new URI(originUrl.getProtocol(), null, originUrl.getHost(), originUrl.getPort(), originUrl.getPath(), originUrl.getQuery(), null);
                // The name and password go form-encoded in the body, not in the address.
                HttpPost post = new HttpPost(uri);
                // With utf-8 as the charset, non-ASCII characters in the name and password are
                // percent-encoded as UTF-8 bytes.
                post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", pwd)), "utf-8"));
                HttpClient httpClient = HttpClientHelper.getHttpClient();
                HttpResponse response = httpClient.execute(post);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                // A body that is not JSON, or that lacks ret or msg, throws here and the listener
                // gets null.
                JSONObject jsonObject = new JSONObject(result);
                LoginResp loginResp = new LoginResp();
                loginResp.ret = jsonObject.getInt("ret");
                loginResp.msg = jsonObject.getString("msg");

                // data is created before the ret check, so listeners can read data.status without
                // a null test even when ret is not 200; in that case status keeps the model's
                // default.
                loginResp.data = new BaseObjectModel<>();
                if (loginResp.ret == 200) {
                    // getJSONObject and getInt throw when data or status is missing, so a ret of
                    // 200 with an incomplete body ends in the catch with a null result.
                    loginResp.data.status = jsonObject.getJSONObject("data").getInt("status");
                    //登陆成功
                    if (loginResp.data.status == 1) {
                        loginResp.data.data = new UserInfo();
                        // username, user_id and country are all required. If any is absent,
                        // getString throws and an otherwise successful login ends as a null
                        // result.
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("data").getJSONObject("userinfo");
                        loginResp.data.data.username = jsonObjectUser.getString("username");
                        loginResp.data.data.user_id = jsonObjectUser.getString("user_id");
                        loginResp.data.data.country = jsonObjectUser.getString("country");
                        // Records that the session came from a password login; codeLogin writes
                        // "1" under the same key.
                        RhythmUtil.saveValue("loginType", "0");
                    } else {
                        // When present, the nested message replaces the top-level msg, so the
                        // listener shows the server's failure reason.
                        if (jsonObject.getJSONObject("data").has("message")) {
                            loginResp.msg = jsonObject.getJSONObject("data").getString("message");
                        }
                    }
                }


                // loginResp is effectively final, so the lambda can capture it and deliver it on
                // the UI thread.
                AppContext.runOnUiThread(() -> listener.onData(loginResp));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, null is posted to the UI thread and the exception text is then shown
                // as a toast, called from the worker thread.
                AppContext.runOnUiThread(() -> listener.onData(null));
                ToastTool.showToast(e.toString());
            }
        });

    }

    // 退出
    public static void cancellationAccount() {
        // The address is built on the calling thread, so the request uses the user id that is
        // current when logout is requested, not when it runs.
        String url = InterfaceManager.baseURL + "?service=App.User.Logout&uid=" + SunUserCenter.getUserId();
        ThreadPool.execute(() -> {
            try {
                URL originUrl = new URL(url);
                URI uri = new URI(originUrl.getProtocol(), null, originUrl.getHost(), originUrl.getPort(), originUrl.getPath(), originUrl.getQuery(), null);
                HttpGet get = new HttpGet(uri);
                HttpClient httpClient = HttpClientHelper.getHttpClient();
                HttpResponse response = httpClient.execute(get);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                // The parsed object is discarded. Parsing only makes a non-JSON reply throw, so
                // the catch shows it as a toast. There is no listener, so callers never learn the
                // outcome.
                new JSONObject(result);

            } catch (Exception e) {
                e.printStackTrace();
                ToastTool.showToast(e.toString());
            }
        });

    }

    /**
     * Asks the server to send a verification code to mobile. Unlike the login paths, the address
     * goes straight into HttpGet without the URI rebuild, so characters illegal in a URI are not
     * quoted and make the request fail into the null result.
     */
    public static void sendCode(final String mobile, final IHttpDataListener<SendCodeResp> listener) {
        ThreadPool.execute(() -> {
            try {
                String url = InterfaceManager.baseURL + "?service=App.User.SendCode"
                        + "&mobile=" + mobile + "&lang=" + LanguageManager.getCurrentLanguage();
                HttpGet get = new HttpGet(url);
                HttpClient httpClient = HttpClientHelper.getHttpClient();

                HttpResponse response = httpClient.execute(get);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jsonObject = new JSONObject(result);
                SendCodeResp reqResp = new SendCodeResp();
                reqResp.ret = jsonObject.getInt("ret");
                reqResp.msg = jsonObject.getString("msg");

                reqResp.data = new BaseObjectModel<>();
                if (reqResp.ret == 200) {
                    reqResp.data.status = jsonObject.getJSONObject("data").getInt("status");
                    // Status 0 marks a refused send, and only then does data.message replace msg.
                    // Any other status keeps the top-level msg.
                    if (reqResp.data.status == 0) {
                        if (jsonObject.getJSONObject("data").has("message")) {
                            reqResp.msg = jsonObject.getJSONObject("data").getString("message");
                        }
                    }
                }

                AppContext.runOnUiThread(() -> listener.onData(reqResp));
            } catch (Exception e) {
                // Failure reports null but, unlike the login and register paths, shows no toast.
                e.printStackTrace();
                AppContext.runOnUiThread(() -> listener.onData(null));
            }
        });

    }

    /**
     * Logs in with a mobile number and a code received through sendCode. Both go in the query of a
     * GET, which is rebuilt through URI as in login, so illegal characters are quoted.
     */
    public static void codeLogin(final String mobile, final String code, final IHttpDataListener<LoginResp> listener) {
        ThreadPool.execute(() -> {
            try {
                String url = InterfaceManager.baseURL + "?service=App.User.Codelogin&mobile=" + mobile
                        + "&code=" + code + "&lang=" + LanguageManager.getCurrentLanguage();
                URL originUrl = new URL(url);
                URI uri = new URI(originUrl.getProtocol(), null, originUrl.getHost(), originUrl.getPort(), originUrl.getPath(), originUrl.getQuery(), null);
                HttpGet get = new HttpGet(uri);
                HttpClient httpClient = HttpClientHelper.getHttpClient();
                HttpResponse response = httpClient.execute(get);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jsonObject = new JSONObject(result);
                LoginResp loginResp = new LoginResp();
                loginResp.ret = jsonObject.getInt("ret");
                loginResp.msg = jsonObject.getString("msg");

                loginResp.data = new BaseObjectModel<>();
                if (loginResp.ret == 200) {
                    loginResp.data.status = jsonObject.getJSONObject("data").getInt("status");
                    //登陆成功
                    if (loginResp.data.status == 1) {
                        loginResp.data.data = new UserInfo();
                        // The userinfo object is looked up again for each field; if any field is
                        // missing, getString throws and the listener gets null.
                        loginResp.data.data.username = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("username");
                        loginResp.data.data.user_id = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("user_id");
                        loginResp.data.data.country = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("country");
                        // Marks the session as a code login, the counterpart of the "0" that login
                        // writes.
                        RhythmUtil.saveValue("loginType", "1");
                    } else {
                        if (jsonObject.getJSONObject("data").has("message")) {
                            loginResp.msg = jsonObject.getJSONObject("data").getString("message");
                        }
                    }
                }


                AppContext.runOnUiThread(() -> listener.onData(loginResp));
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.runOnUiThread(() -> listener.onData(null));
                ToastTool.showToast(e.toString());
            }
        });
    }


    /**
     * Registers an account, with the country (taken from region) and the language in the query and
     * the three credential fields form-encoded in the POST body. Nothing here checks that password
     * and repassword match; the server's reply decides.
     */
    public static void register(final String username, final String password, final String repassword, final String region, final IHttpDataListener<RegisterResp> listener) {
        ThreadPool.execute(() -> {
            try {
                String url = InterfaceManager.baseURL + "?service=App.User.Register"
                        + "&country=" + region + "&lang=" + LanguageManager.getCurrentLanguage();
                URL originUrl = new URL(url);
                URI uri = new URI(originUrl.getProtocol(), null, originUrl.getHost(), originUrl.getPort(), originUrl.getPath(), originUrl.getQuery(), null);
                // The name and passwords go form-encoded in the body, not in the address.
                HttpPost post = new HttpPost(uri);
                post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", username),
                        new BasicNameValuePair("password", password), new BasicNameValuePair("repassword", repassword)), "utf-8"));
                HttpClient httpClient = HttpClientHelper.getHttpClient();
                HttpResponse response = httpClient.execute(post);
                final String result = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jsonObject = new JSONObject(result);
                RegisterResp registerResp = new RegisterResp();
                registerResp.ret = jsonObject.getInt("ret");
                registerResp.msg = jsonObject.getString("msg");

                registerResp.data = new BaseObjectModel<>();
                if (registerResp.ret == 200) {
                    registerResp.data.status = jsonObject.getJSONObject("data").getInt("status");
                    //注册成功
                    if (registerResp.data.status == 1) {
                        registerResp.data.data = new UserInfo();
                        registerResp.data.data.username = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("username");
                        registerResp.data.data.user_id = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("user_id");
                        registerResp.data.data.country = jsonObject.getJSONObject("data").getJSONObject("userinfo").getString("country");
                    } else {
                        if (jsonObject.getJSONObject("data").has("message")) {
                            registerResp.msg = jsonObject.getJSONObject("data").getString("message");
                        }
                    }
                }

                AppContext.runOnUiThread(() -> listener.onData(registerResp));
            } catch (Exception e) {
                e.printStackTrace();
                // As in login, null goes to the UI thread and the exception text is shown as a
                // toast.
                AppContext.runOnUiThread(() -> listener.onData(null));
                ToastTool.showToast(e.toString());
            }
        });
    }
}
