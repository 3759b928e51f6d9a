package com.sun.hydraulics.module.setting.login;

import static com.sun.hydraulics.MainActivityTest.waitFor;

import android.app.Activity;
import android.widget.TextView;

import com.sun.hydraulics.module.setting.login.model.LoginResp;
import com.sun.hydraulics.module.setting.login.model.RegisterResp;
import com.sun.hydraulics.module.setting.login.model.UserInfo;
import com.sun.hydraulics.module.setting.network.LoginServer;
import com.sun.hydraulics.module.user.SunUserCenter;

/** For the account tests: fresh accounts made through LoginServer on the shared stand-in server. */
public class Accounts {

    /** An email no other test uses (the server is shared by the whole run). */
    public static String email(String tag) {
        return tag + System.nanoTime() + "@example.com";
    }

    public static String phone() {
        return String.format("139%08d", System.nanoTime() % 100000000L);
    }

    public static UserInfo register(String email, String password) {
        RegisterResp[] resp = new RegisterResp[1];
        LoginServer.register(email, password, password, "中国_China", o -> resp[0] = o);
        waitFor(() -> resp[0] != null);
        return resp[0].data.data;
    }

    public static LoginResp login(String email, String password) {
        LoginResp[] resp = new LoginResp[1];
        LoginServer.login(email, password, "test", o -> resp[0] = o);
        waitFor(() -> resp[0] != null);
        return resp[0];
    }

    /** Registers a fresh account with password "password1" and logs it in as the app keeps it; gives its email. */
    public static String logIn(String tag) {
        String email = email(tag);
        register(email, "password1");
        SunUserCenter.saveUserStatus(login(email, "password1").data.data);
        return email;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
