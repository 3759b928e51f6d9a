/*
 * Runs the password-reset screen: an email field, a send button and a hint label below the field.
 * A text watcher keeps emailStr current and tints the send button gray while the field is empty.
 * Tapping send calls sendEmail. sendEmail does a blocking HTTP GET to the reset service on
 * ThreadPool and parses the JSON reply. It then either shows a toast and closes the screen, or
 * writes the failure text to the hint label through setText, which hops back to the UI thread.
 */
package com.sun.hydraulics.module.setting.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.tool.LanguageManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

public class ForgotPasswordActivity extends BaseActivity{

    private EditText emailET;
    private TextView sendTV;
    private TextView checkHintTV;

    private String emailStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailET= findViewById(R.id.email);
        sendTV= findViewById(R.id.sendtv);
        checkHintTV= findViewById(R.id.ck_hint);

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // emailStr is the only value sendEmail reads, so it must be refreshed on every
                // edit; it is not trimmed, so a field holding only spaces counts as non-empty.
                emailStr=s.toString();
                if(TextUtils.isEmpty(emailStr)){
                    sendTV.setBackgroundResource(R.drawable.bg_corner_10dp_gray);
                }else{
                    sendTV.setBackgroundResource(R.drawable.bg_title_color_corner_10dp);
                }
            }
        });

        sendTV.setOnClickListener(v->{
            sendEmail();
        });

    }

    private void sendEmail(){
        // Guards against taps while the field is empty; the button is only recolored, never
        // disabled, so clicks still arrive here.
        if(TextUtils.isEmpty(emailStr)){
            return;
        }
        ThreadPool.execute(()->{
            try {
                String url = InterfaceManager.baseURL + "?service=App.User.ResetPwd&email="+URLEncoder.encode(emailStr, "utf-8")+"&lang="+ LanguageManager.getCurrentLanguage();
                HttpGet httpGet = new HttpGet(url);
                HttpClient client = HttpClientHelper.getHttpClient();
                HttpResponse httpResponse = client.execute(httpGet);
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                JSONObject object = new JSONObject(strResult);
                JSONObject data = object.getJSONObject("data");
                int status = data.getInt("status");
                // A server "message" overrides the default success or failure string; when absent
                // the hint stays empty and the local resource text is used.
                String hint = "";
                if(data.has("message")){
                    hint = data.getString("message");
                }

                // Only status 1 counts as success; any other value leaves the screen open with the
                // failure text.
                if(status==1){
                    ToastTool.showToast(TextUtils.isEmpty(hint)?getResources().getString(R.string.email_send_success):hint);
                    finish();
                }else {
                    setText(TextUtils.isEmpty(hint)?getResources().getString(R.string.email_send_fail):hint);
                }
            }catch (Exception e){
                // Network errors, bad JSON, or a missing "data" or "status" key end here; the
                // failure text is shown below the field.
                e.printStackTrace();
                setText(getResources().getString(R.string.email_send_fail));
            }
        });
    }

    /**
     * Runs the label update on the UI thread because sendEmail calls this from the worker thread.
     */
    private void setText(String content){
        runOnUiThread(()->{
            checkHintTV.setText(content);
        });
    }
}
