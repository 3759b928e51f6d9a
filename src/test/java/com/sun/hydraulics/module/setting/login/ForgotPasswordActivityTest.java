/*
 * Tests the forgot-password screen, reached from the login screen's link. A registered email gets
 * a success toast and the screen finishes. An unknown email gets the server's hint in ck_hint, and
 * the screen stays open.
 */
package com.sun.hydraulics.module.setting.login;

import static com.sun.hydraulics.module.setting.login.Accounts.text;
import static com.sun.hydraulics.module.setting.login.Accounts.type;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ForgotPasswordActivityTest {

    @Test
    public void mailsResetLinkFromLoginScreen() {
        String email = Accounts.email("forgot");
        // Registering first lets the server recognise the address.
        Accounts.register(email, "password1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.fogotpswd).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.sendtv).performClick();
        // Sending is asynchronous, so the test waits for both the finish and the toast.
        waitFor(() -> forgot.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A reset link has been sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailShowsServerHintAndStays() {
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        type(forgot, R.id.email, Accounts.email("nobody"));
        forgot.findViewById(R.id.sendtv).performClick();
        // The hint is filled only once the server answers, hence the wait for non-empty text.
        waitFor(() -> !text(forgot, R.id.ck_hint).isEmpty());
        assertEquals("This email is not registered", text(forgot, R.id.ck_hint));
        assertFalse(forgot.isFinishing());
    }
}
