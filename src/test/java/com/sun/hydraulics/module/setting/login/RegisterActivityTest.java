/*
 * Drives the registration screen under Robolectric against the test server. One test starts
 * registration from the login screen for a result and fills valid fields. It shows that the button
 * stays disabled until a country is picked from a dialog listing the bundled country asset, then
 * follows the RESULT_OK back so both activities finish. The other test runs in a Chinese locale
 * and resubmits the form so that each refusal appears once the fields before it pass. It then
 * registers the email beforehand, so the last submit is refused with a toast and nobody is logged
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
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    /**
     * Clicks the location row and takes the ListView that is the first child of the newest
     * dialog's content frame, so the picker must be the latest dialog shown.
     */
    private static ListView openPicker(RegisterActivity register) {
        register.findViewById(R.id.layout_location).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ListView) content.getChildAt(0);
    }

    /**
     * Each call overwrites all three fields before pressing register, which lets the refusal test
     * resubmit with just one value changed.
     */
    private static void fill(RegisterActivity register, String email, String password, String confirm) {
        type(register, R.id.edit_email, email);
        type(register, R.id.edit_password, password);
        type(register, R.id.edit_password_confirm, confirm);
        register.findViewById(R.id.registerBtn).performClick();
    }

    @Test
    public void registerWithPickedCountryLogsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.registerBtn).performClick();
        // The intent the login screen started for a result is reused to build the register
        // activity, so its result can later be routed back to login with the same intent.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String email = Accounts.email("register");
        type(register, R.id.edit_email, email);
        type(register, R.id.edit_password, "pass#word&1");
        type(register, R.id.edit_password_confirm, "pass#word&1");
        // Every text field is valid here, yet the button stays disabled because no country has
        // been chosen yet.
        assertFalse(register.findViewById(R.id.registerBtn).isEnabled());

        ListView picker = openPicker(register);
        // The picker must offer one row per key of the JSON object in the English country asset.
        JSONObject countries = new JSONObject(new String(register.getAssets().open("country_en.txt").readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(countries.length(), picker.getAdapter().getCount());
        // In the English list China sits at row 3, whereas the Chinese list shows it at row 0.
        assertEquals("China", picker.getAdapter().getItem(3));
        shadowOf(picker).performItemClick(3);
        assertEquals("China", text(register, R.id.tv_location));
        assertTrue(register.findViewById(R.id.registerBtn).isEnabled());

        register.findViewById(R.id.registerBtn).performClick();
        // Registration finishes asynchronously, so the test waits until the user center reports
        // the new email as the user name.
        waitFor(() -> email.equals(SunUserCenter.getUserName()));
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The stored country setting joins the Chinese and English names with an underscore,
        // although the picker showed only the English one.
        assertEquals("中国_China", RhythmUtil.getValue("country"));
        // A separate login with the same password answers with status 1, which shows that the
        // account now exists.
        assertEquals(1, Accounts.login(email, "pass#word&1").data.status);
        // Feeding the register result back to login with the same intent makes login finish with
        // RESULT_OK as well.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void registerRefusalsOneAtATime() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // A single space counts as no email, so the email error shows while the valid passwords go
        // unchecked.
        fill(register, " ", "password1", "password1");
        assertEquals(register.getString(R.string.login_input_email), text(register, R.id.tv_email_error));
        String email = Accounts.email("twice");
        fill(register, email, "1234567", "");
        // The email error is cleared on the next submit, so errors are reset each time rather than
        // accumulated.
        assertEquals("", text(register, R.id.tv_email_error));
        assertEquals(register.getString(R.string.invalid_password), text(register, R.id.tv_pswd_error));
        fill(register, email, "password1", "");
        assertEquals(register.getString(R.string.modify_pw_confirm_pw), text(register, R.id.tv_confirm_error));
        fill(register, email, "password1", "password2");
        // The confirmation still differs, yet the country error is the one shown, so the country
        // check runs before the match check.
        assertEquals(register.getString(R.string.register_choose_country), text(register, R.id.tv_location_error));

        // In Chinese the picker lists the Chinese names of country.txt; the server gets both.
        ListView picker = openPicker(register);
        assertEquals("中国", picker.getAdapter().getItem(0));
        shadowOf(picker).performItemClick(0);
        assertEquals("中国", text(register, R.id.tv_location));
        fill(register, email, "password1", "password2");
        assertEquals("", text(register, R.id.tv_location_error));
        // Once a country is picked, the same mismatched pair finally reports that the passwords do
        // not match.
        assertEquals(register.getString(R.string.register_password_not_match), text(register, R.id.tv_confirm_error));

        // Registering the email directly beforehand makes the form's submit hit an account that
        // already exists.
        Accounts.register(email, "password1");
        fill(register, email, "password1", "password1");
        // The toast appears asynchronously, so the test waits for any toast before comparing its
        // text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该邮箱已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertFalse(SunUserCenter.isLogin());
    }
}
