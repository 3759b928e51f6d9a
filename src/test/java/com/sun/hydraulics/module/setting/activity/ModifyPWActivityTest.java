/*
 * Tests for the change-password screen, each with a freshly registered account logged in under
 * "password1". The first test reaches the screen from settings and checks the change by logging in
 * with both passwords. The second shows that each local input check reveals only its own hint. It
 * also shows that a server refusal leaves the screen open.
 */
package com.sun.hydraulics.module.setting.activity;

import static com.sun.hydraulics.module.setting.login.Accounts.type;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.login.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ModifyPWActivityTest {

    /**
     * All three fields are filled before each click, so each call fully replaces the previous
     * input.
     */
    private static void submit(ModifyPWActivity screen, String old, String pw, String confirm) {
        type(screen, R.id.old_pw, old);
        type(screen, R.id.new_pw, pw);
        type(screen, R.id.confirm_pw, confirm);
        screen.findViewById(R.id.confirm).performClick();
    }

    /**
     * Requires the hint whose id equals shown to be VISIBLE and the other two GONE. Passing 0
     * requires all three GONE, since no Android resource id is 0.
     */
    private static void assertHints(ModifyPWActivity screen, int shown) {
        for (int id : new int[]{R.id.old_pwd_ck_hint, R.id.new_pwd_ck_hint, R.id.confirm_pwd_ck_hint}) {
            assertEquals(id == shown ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void changesPasswordFromSettings() {
        String email = Accounts.logIn("modify");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_setting).performClick();
        main.findViewById(R.id.layoutPassword).performClick();
        // The screen is started for a result, which the test checks as RESULT_OK.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ModifyPWActivity screen = Robolectric.buildActivity(ModifyPWActivity.class, intent).setup().get();
        submit(screen, "password1", "password2", "password2");
        waitFor(() -> screen.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // Status 1 for the new password and 0 for the old one shows that the server itself changed
        // the password.
        assertEquals(1, Accounts.login(email, "password2").data.status);
        assertEquals(0, Accounts.login(email, "password1").data.status);
    }

    @Test
    public void inputChecksShowOneHint() {
        Accounts.logIn("modify");
        ModifyPWActivity screen = Robolectric.setupActivity(ModifyPWActivity.class);
        // An old password of 7 characters, and below one of 20, both trip the old-password hint,
        // while the 9-character "password1" passes.
        submit(screen, "1234567", "password2", "password2");
        assertHints(screen, R.id.old_pwd_ck_hint);
        submit(screen, "12345678901234567890", "password2", "password2");
        assertHints(screen, R.id.old_pwd_ck_hint);
        // A 7-character new password trips its hint even though the confirmation matches.
        submit(screen, "password1", "1234567", "1234567");
        assertHints(screen, R.id.new_pwd_ck_hint);
        // Both new fields pass on their own but differ, so only the confirmation hint shows.
        submit(screen, "password1", "password2", "password3");
        assertHints(screen, R.id.confirm_pwd_ck_hint);

        // Input that passes every local check hides all hints; the wrong old password is refused
        // by the server through a toast.
        submit(screen, "password9", "password2", "password2");
        assertHints(screen, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
