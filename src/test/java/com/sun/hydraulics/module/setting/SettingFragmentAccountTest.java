/*
 * Tests the two account actions in the settings tab that need a confirmation dialog: logging out
 * and closing the account. Accounts.logIn prepares a logged-in user before the activity starts.
 * answer() taps a row, checks the dialog's message and presses one button. assertLoggedOut checks
 * the state and the rows that must follow a logout.
 */
package com.sun.hydraulics.module.setting;

import static com.sun.hydraulics.module.setting.login.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.login.Accounts;
import com.sun.hydraulics.module.setting.login.model.LoginResp;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class SettingFragmentAccountTest {

    private static MainActivity settings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_setting).performClick();
        return main;
    }

    private static void answer(MainActivity main, int row, String message, int button) {
        main.findViewById(row).performClick();
        // The latest alert dialog is the one the tap just opened; its message is checked before
        // the button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work queued by the button before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void assertLoggedOut(MainActivity main) {
        assertFalse(SunUserCenter.isLogin());
        assertEquals(main.getString(R.string.login), text(main, R.id.loginBtn));
        // After logout, the cancel-account and change-password rows are hidden as well as the
        // button label changing.
        assertEquals(View.GONE, main.findViewById(R.id.layoutCancellationAccount).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutPassword).getVisibility());
    }

    @Test
    public void logOutAfterConfirm() {
        Accounts.logIn("logout");
        MainActivity main = settings();
        // The negative button must leave the user logged in and the button still labelled
        // "logout".
        answer(main, R.id.loginBtn, main.getString(R.string.logout_hint), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(SunUserCenter.isLogin());
        assertEquals(main.getString(R.string.logout), text(main, R.id.loginBtn));
        answer(main, R.id.loginBtn, main.getString(R.string.logout_hint), AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut(main);
    }

    @Test
    public void cancelAccountClosesItOnTheServer() {
        String email = Accounts.logIn("cancel");
        MainActivity main = settings();
        answer(main, R.id.layoutCancellationAccount, main.getString(R.string.cancellation_account_hint), AlertDialog.BUTTON_POSITIVE);
        assertLoggedOut(main);
        // The close goes out on a worker thread; ask until it has landed (10 tries at most).
        LoginResp resp = Accounts.login(email, "password1");
        // A status of 1 is read as the account still working. The loop retries up to ten more
        // times, eleven logins in all, before the message is checked.
        for (int i = 0; i < 10 && resp.data.status == 1; i++) {
            resp = Accounts.login(email, "password1");
        }
        // Once the close has reached the server, logging in with the same credentials returns this
        // refusal message.
        assertEquals("This account has been closed", resp.msg);
    }
}
