/*
 * Tests the login screen in its two modes: email with password, and phone with an SMS code after
 * login_verification_code is clicked. The code tests run under zh-rCN, so they match Chinese
 * strings. Successful logins are checked through SunUserCenter state and RESULT_OK. Refusals are
 * checked through the error text views and toasts, and the screen stays open with no one logged
 * in.
 */
package com.sun.hydraulics.module.setting.login;

import static com.sun.hydraulics.module.setting.login.Accounts.text;
import static com.sun.hydraulics.module.setting.login.Accounts.type;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emailLoginFromSettingsShowsTheUser() {
        String email = Accounts.email("login");
        // Characters that split or end an address reach the server as typed.
        Accounts.register(email, "pass&word#1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_setting).performClick();
        main.findViewById(R.id.loginBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, "pass&word#1");
        login.findViewById(R.id.loginBtn).performClick();
        // The wait ends only when the saved password equals the typed one character for character.
        waitFor(() -> "pass&word#1".equals(SunUserCenter.getPwd()));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Handing the result back makes settings show the logged-in user.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.logout), text(main, R.id.loginBtn));
        // The settings row shows only the email's first five characters followed by "...".
        assertEquals(email.substring(0, 5) + "...", text(main, R.id.user_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPassword).getVisibility());
    }

    @Test
    public void emailLoginRefusals() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        View button = login.findViewById(R.id.loginBtn);
        type(login, R.id.edit_email, "a@example.com");
        type(login, R.id.edit_password, "   ");
        // A blank password keeps the button disabled.
        assertFalse(button.isEnabled());
        type(login, R.id.edit_password, " 1234567 ");
        // A 7-digit password padded with spaces enables the button but is refused on click.
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(login.getString(R.string.invalid_password), text(login, R.id.tv_pswd_error));

        type(login, R.id.edit_email, "a123456789b123456789c123456789d123456789@example.com");
        button.performClick();
        // A 40-character local part is refused, and the password error is cleared, so only one
        // error shows at a time.
        assertEquals(login.getString(R.string.invalid_email), text(login, R.id.tv_email_error));
        assertEquals("", text(login, R.id.tv_pswd_error));

        // The server's refusal is shown; nothing is saved and the screen stays.
        String email = Accounts.email("refused");
        Accounts.register(email, "password1");
        type(login, R.id.edit_email, email);
        type(login, R.id.edit_password, "password2");
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SunUserCenter.isLogin());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void codeLoginWithResendCountdown() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_verification_code).performClick();
        TextView getCode = login.findViewById(R.id.getVerifyCodeText);
        // A fresh "139" number with eight digits from the clock, so runs do not collide.
        String phone = Accounts.phone();
        type(login, R.id.edit_email, phone);
        getCode.performClick();
        // During the countdown the button is unclickable and shows the seconds left.
        waitFor(() -> !getCode.isClickable());
        assertTrue(getCode.getText().toString().endsWith("秒后可重新发送"));
        // Idling 61 seconds of main-looper time runs the countdown out, restoring the resend text
        // and clickability.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code is read from TestServer for this phone, as sent.
        type(login, R.id.edit_password, TestServer.get().smsCode(phone));
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> phone.equals(SunUserCenter.getUserName()));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Code login stores loginType "1".
        assertEquals("1", RhythmUtil.getValue("loginType"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void codeLoginRefusals() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_password, "password1");
        login.findViewById(R.id.login_verification_code).performClick();
        // Switching to code login clears the password field.
        assertEquals("", text(login, R.id.edit_password));

        // A mainland mobile number: 11 digits starting with 1; no code is asked for another.
        for (String bad : new String[]{"1380013800", "23800138000", "138001380001", "1380013800a"}) {
            type(login, R.id.edit_email, bad);
            // The error view is cleared before each check so the assertion sees text from this
            // click only; bad is the failure message.
            type(login, R.id.tv_email_error, "");
            login.findViewById(R.id.getVerifyCodeText).performClick();
            assertEquals(bad, "请输入正确的手机号码", text(login, R.id.tv_email_error));
            type(login, R.id.tv_email_error, "");
            type(login, R.id.edit_password, "123456");
            login.findViewById(R.id.loginBtn).performClick();
            assertEquals(bad, "请输入正确的手机号码", text(login, R.id.tv_email_error));
        }
        // A valid number with a blank code clears the number error and reports the missing code.
        type(login, R.id.edit_email, Accounts.phone());
        type(login, R.id.edit_password, " ");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("", text(login, R.id.tv_email_error));
        assertEquals("验证码未输入", text(login, R.id.tv_pswd_error));
        // An 11-digit code is refused for its format before any request is made.
        type(login, R.id.edit_password, "12345678901");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("验证码格式错误", text(login, R.id.tv_pswd_error));

        // A well-formed code that was never sent reaches the server, which refuses it with a
        // toast.
        type(login, R.id.edit_password, "123456");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SunUserCenter.isLogin());
    }
}
