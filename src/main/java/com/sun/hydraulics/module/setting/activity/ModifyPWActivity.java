/*
 * Screen for changing the signed-in user's password. Pressing confirm checks the old, new and
 * repeated passwords in that order and shows only the hint under the first field that fails. It
 * then hides the keyboard and sends the change on a ThreadPool worker. The server's JSON reply is
 * read from its "data" object: its message is shown as a toast, and a status of 1 closes the
 * screen with RESULT_OK.
 */
package com.sun.hydraulics.module.setting.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.Arrays;

public class ModifyPWActivity extends BaseActivity {
    public static final int REQUEST_CODE = 20001;

    private EditText oldPwET, newPwET, confirmET;
    private TextView oldPwdCKHintTV, newPwdCKHintTV, confirmPwdCKHintTV;
    private TextView confirmTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initViews();
    }

    private void initViews() {
        oldPwET = (EditText) findViewById(R.id.old_pw);
        newPwET = (EditText) findViewById(R.id.new_pw);
        confirmET = (EditText) findViewById(R.id.confirm_pw);
        oldPwdCKHintTV = (TextView) findViewById(R.id.old_pwd_ck_hint);
        newPwdCKHintTV = (TextView) findViewById(R.id.new_pwd_ck_hint);
        confirmPwdCKHintTV = (TextView) findViewById(R.id.confirm_pwd_ck_hint);
        confirmTV = (TextView) findViewById(R.id.confirm);

        confirmTV.setOnClickListener(v -> onResetPW());
    }

    private void onResetPW() {
        final String userName = SunUserCenter.getUserName();
        final String oldPw = oldPwET.getText().toString();
        final String newPw = newPwET.getText().toString();
        final String confirmPw = confirmET.getText().toString();

        // Hints from an earlier attempt are cleared first, so at most one is visible after this
        // check.
        oldPwdCKHintTV.setVisibility(View.GONE);
        newPwdCKHintTV.setVisibility(View.GONE);
        confirmPwdCKHintTV.setVisibility(View.GONE);

        if (!checkInput(oldPw, 20, 8)) {
            oldPwdCKHintTV.setVisibility(View.VISIBLE);
            return;
        }

        if (!checkInput(newPw, 20, 8)) {
            newPwdCKHintTV.setVisibility(View.VISIBLE);
            return;
        }

        // The repeat must both pass the length rule and equal the new password exactly; either
        // failure shows the same hint.
        if (!checkInput(confirmPw, 20, 8)
                || !confirmPw.equals(newPw)) {
            confirmPwdCKHintTV.setVisibility(View.VISIBLE);
            return;
        }

        //隐藏键盘
        InputMethodManager input = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        // Any view's window token serves here; the hint view is used.
        input.hideSoftInputFromWindow(confirmPwdCKHintTV.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        ThreadPool.execute(() -> {
            // Only the user name, URL-encoded, and the current language go in the query string.
            final String ModifyPWUrl = InterfaceManager.baseURL + "?service=App.User.UpdatePwd" +
                    "&username=" + Uri.encode(userName) +
                    "&lang=" + LanguageManager.getCurrentLanguage();
            // The passwords go form-encoded in the body, not in the address.
            HttpPost httpPost = new HttpPost(ModifyPWUrl);

            HttpClient httpClient = HttpClientHelper.getHttpClient();

            try {
                // The three passwords go as form fields, encoded as UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("oldpassword", oldPw),
                        new BasicNameValuePair("newpassword", newPw), new BasicNameValuePair("repassword", confirmPw)), "utf-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String resultStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                JSONObject resultObj = new JSONObject(resultStr);
                // getJSONObject and getInt throw if "data" or "status" is absent, which lands in
                // the catch below.
                JSONObject dataObj = resultObj.getJSONObject("data");
                int status = dataObj.getInt("status");

                String message = "";

                // The text is taken from "message", else "msg", else left empty, and it is shown
                // whether or not the change succeeded.
                if (dataObj.has("message")) {
                    message = dataObj.getString("message");
                } else if (dataObj.has("msg")) {
                    message = dataObj.getString("msg");
                }
                ToastTool.showToast(message);
                if (status == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastTool.showToast(e.toString());
            }
        });
    }

    /**
     * True when the input is non-empty and its length lies in [minLen, maxLen). With 8 and 20, an
     * 8-character password passes and a 20-character one fails.
     */
    private boolean checkInput(String input, int maxLen, int minLen) {

        return !TextUtils.isEmpty(input)
                && input.length() < maxLen
                && input.length() >= minLen;
    }
}
