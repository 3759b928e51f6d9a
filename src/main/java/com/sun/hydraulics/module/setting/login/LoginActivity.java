/*
 * Runs the login screen, which has two modes held in type: email plus password, and phone plus SMS
 * code. The mode tabs only appear under Chinese locales. onClick is the single click router: it
 * switches modes by re-skinning the same two input fields, validates input, and starts requests
 * through LoginServer. A shared text watcher enables the login button only when both fields hold
 * text. Each login path ends the same way on success: it saves the user through SunUserCenter,
 * sets RESULT_OK and finishes. A successful registration started from here is forwarded the same
 * way in onActivityResult.
 */
package com.sun.hydraulics.module.setting.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.setting.login.tool.CountDownTimerUtils;
import com.sun.hydraulics.module.setting.network.LoginServer;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.RegularTool;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final int TYPE_EMAIL = 0;
    private static final int TYPE_VERIFICODE = 1;
    /**
     * Read by the login branch of onClick to pick between the email and code flows. It changes
     * only when a mode tab is clicked.
     */
    private int type = TYPE_EMAIL;

    /**
     * editEmail and editPassword are reused in both modes: in code mode they hold the phone number
     * and the SMS code.
     */
    private TextView fogotPassword, loginByEmail, loginByVerifCode,
            registerBtn, loginBtn, getVerifyCodeText;
    private EditText editEmail, editPassword;
    private TextView tvErrorEmail, tvErrorPswd;
    private ImageView imgShowPassowrd;
    private ImageView leftEmail, leftPassword;

    public static final int REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        bindListener();
    }


    private void initView() {
        fogotPassword = (TextView) findViewById(R.id.fogotpswd);
        loginByEmail = (TextView) findViewById(R.id.login_account_text);
        loginByVerifCode = (TextView) findViewById(R.id.login_verification_code);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        loginBtn = (TextView) findViewById(R.id.loginBtn);

        editEmail = (EditText) findViewById(R.id.edit_email);
        editPassword = (EditText) findViewById(R.id.edit_password);
        tvErrorEmail = (TextView) findViewById(R.id.tv_email_error);
        tvErrorPswd = (TextView) findViewById(R.id.tv_pswd_error);
        getVerifyCodeText = (TextView) findViewById(R.id.getVerifyCodeText);
        imgShowPassowrd = (ImageView) findViewById(R.id.img_show_password);

        leftEmail = (ImageView) findViewById(R.id.img_left_email);
        leftPassword = (ImageView) findViewById(R.id.img_left_password);
    }

    private void initData() {
        // Locale.equals needs an exact language and country match, so zh, zh_CN and zh_TW show the
        // mode tabs, while a locale such as zh_HK does not; for those locales the layout's own
        // visibility stays in force.
        if (getResources().getConfiguration().locale.equals(Locale.CHINA)
                || getResources().getConfiguration().locale.equals(Locale.CHINESE)
                || getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)
                || getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE)) {
            findViewById(R.id.layout_choose_login_type).setVisibility(View.VISIBLE);
        }
    }

    private void bindListener() {
        fogotPassword.setOnClickListener(this);
        loginByEmail.setOnClickListener(this);
        loginByVerifCode.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        getVerifyCodeText.setOnClickListener(this);
        editEmail.addTextChangedListener(editWatcher);
        editPassword.addTextChangedListener(editWatcher);
        imgShowPassowrd.setOnClickListener(this);
    }

    /**
     * One watcher is attached to both fields, so it reads both fields directly instead of the
     * changed CharSequence.
     */
    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String email = editEmail.getText().toString().trim();
            String pswd = editPassword.getText().toString().trim();
            // Fields are trimmed first, so whitespace-only input keeps the button disabled and
            // gray.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pswd)) {
                loginBtn.setEnabled(false);
                loginBtn.setBackgroundResource(R.drawable.bg_corner_10dp_gray);
            } else {
                loginBtn.setEnabled(true);
                loginBtn.setBackgroundResource(R.drawable.bg_title_color_corner_10dp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v == registerBtn) {
            // Launched for a result so that onActivityResult can close this screen when
            // registration succeeds.
            startActivityForResult(new Intent(this, RegisterActivity.class), RegisterActivity.REQUEST_CODE);
        } else if (v == loginByEmail) {
            type = TYPE_EMAIL;
            loginByEmail.setTextColor(getResources().getColor(R.color.title_bg_color));
            loginByVerifCode.setTextColor(getResources().getColor(R.color.font_color_black));
            leftEmail.setImageResource(R.drawable.icon_login_email);
            leftPassword.setImageResource(R.drawable.icon_login_password);
            editEmail.setHint("请输入邮箱");
            editEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            editPassword.setHint("请输入密码");
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            getVerifyCodeText.setVisibility(View.GONE);
            imgShowPassowrd.setVisibility(View.VISIBLE);
            fogotPassword.setVisibility(View.VISIBLE);
        } else if (v == loginByVerifCode) {
            type = TYPE_VERIFICODE;
            loginByEmail.setTextColor(getResources().getColor(R.color.font_color_black));
            loginByVerifCode.setTextColor(getResources().getColor(R.color.title_bg_color));
            leftEmail.setImageResource(R.drawable.icon_login_phone);
            leftPassword.setImageResource(R.drawable.icon_login_verification);
            editEmail.setHint("请输入手机号");
            editEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Clearing the code field fires editWatcher, which disables the login button until a
            // code is typed. Switching back to email mode does not clear the field, so a typed
            // code remains as the password text.
            editPassword.setText("");
            editPassword.setHint("请输入验证码");
            editPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            getVerifyCodeText.setVisibility(View.VISIBLE);
            imgShowPassowrd.setVisibility(View.GONE);
            fogotPassword.setVisibility(View.GONE);
        } else if (v == getVerifyCodeText) {
            //获取验证码
            sendCode();
        } else if (v == fogotPassword) {
            toActivity(ForgotPasswordActivity.class);
        } else if (v == loginBtn) {
            // Old error messages are cleared first, so only the first failing check below shows a
            // message.
            tvErrorEmail.setText("");
            tvErrorPswd.setText("");
            if (type == TYPE_EMAIL) {
                String email = editEmail.getEditableText().toString().trim();
                String pswd = editPassword.getEditableText().toString().trim();
                // Accepts trimmed emails of 1 to 50 characters, so a 51-character address is
                // rejected before any request.
                if (TextUtils.isEmpty(email) || email.length() < 1 || email.length() > 50) {
                    tvErrorEmail.setText(getResources().getString(R.string.invalid_email));
                    return;
                }
                // The password needs at least 8 characters after trimming; e.g. "1234567 " trims
                // to 7 and fails.
                if (TextUtils.isEmpty(pswd) || pswd.length() < 8) {
                    tvErrorPswd.setText(getResources().getString(R.string.invalid_password));
                    return;
                }
                loginWithEmail(email, pswd);
            } else {
                // The phone number is passed to RegularTool.isPhone untrimmed, while the code is
                // trimmed.
                String phone = editEmail.getEditableText().toString();
                String verifyCode = editPassword.getEditableText().toString().trim();
                if (!RegularTool.isPhone(phone)) {
                    tvErrorEmail.setText("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    tvErrorPswd.setText("验证码未输入");
                    return;
                } else if (verifyCode.length() > 10) {
                    tvErrorPswd.setText("验证码格式错误");
                    return;
                }
                loginWithCode(phone, verifyCode);
            }
        } else if (v == imgShowPassowrd) {
            // The tag records the visibility state because the input type alone is not checked. A
            // null tag, before the first tap, falls to the else branch, so the first tap sets the
            // field to hidden and tags it "invisible"; the second tap shows the text.
            if (editPassword.getTag() != null && editPassword.getTag().equals("invisible")) {
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editPassword.setTag("visible");
                // Moves the caret back to the end of the text after the input type changes.
                editPassword.setSelection(editPassword.getText().length());
                imgShowPassowrd.setImageResource(R.drawable.icon_login_password_invisible);
            } else {
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editPassword.setTag("invisible");
                editPassword.setSelection(editPassword.getText().length());
                imgShowPassowrd.setImageResource(R.drawable.icon_login_password_visible);
            }
        }
    }

    /**
     * The phone number is validated again here because the code can be requested before the login
     * button is ever pressed.
     */
    private void sendCode() {
        String phone = editEmail.getEditableText().toString();
        if (!RegularTool.isPhone(phone)) {
            tvErrorEmail.setText("请输入正确的手机号码");
            return;
        }
        // The dialog shown here is closed first thing in the callback, on both the success and
        // failure paths.
        showProgressDialog("正在发送短信...");
        LoginServer.sendCode(phone, resp -> {
            closeProgressDialog();
            if (resp == null) {
                ToastTool.showToast("发送短信失败");
                return;
            }
            if (resp.data != null && resp.data.status == 1) {
                ToastTool.showToast("短信发送成功");
                // Starts a 60000 ms countdown on the get-code label with 1000 ms ticks, which is
                // 60 ticks; it starts only after the server reports status 1.
                new CountDownTimerUtils(getVerifyCodeText, 60000, 1000).start();
            } else {
                ToastTool.showToast(resp.msg);
            }
        });
    }

    private void loginWithEmail(String email, String pswd) {
        // A null response returns silently with no message. Unlike code login, success also stores
        // the plain password through SunUserCenter.saveUserPwd.
        LoginServer.login(email, pswd, getDevides(), resp -> {
            closeProgressDialog();
            if (resp == null)
                return;
            if (resp.data != null && resp.data.status == 1) {
                SunUserCenter.saveUserStatus(resp.data.data);
                SunUserCenter.saveUserPwd(pswd);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastTool.showToast(resp.msg);
            }
        });
    }

    private void loginWithCode(String phone, String verifyCode) {
        LoginServer.codeLogin(phone, verifyCode, resp -> {
            closeProgressDialog();
            if (resp == null)
                return;
            if (resp.data != null && resp.data.status == 1) {
                SunUserCenter.saveUserStatus(resp.data.data);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastTool.showToast(resp.msg);
            }
        });
    }

    private void toActivity(Class target) {
        Intent intent = new Intent(this, target);
        startActivity(intent);
    }

    /**
     * Builds a device tag from the brand and SDK level, and prefixes "android_" when the result is
     * shorter than 6 characters. For example, brand "google" with SDK 33 gives "google33" (8
     * chars, kept), while "LG" with 28 gives "LG28" (4 chars), which becomes "android_LG28".
     */
    public String getDevides() {
        String brand = Build.BRAND;
        int sdkInt = Build.VERSION.SDK_INT;
        String str = brand + sdkInt;
        if (str.length() < 6) {
            str = "android_" + str;
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration also counts as a login: this screen passes RESULT_OK to its
        // own caller and closes.
        if (requestCode == RegisterActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
