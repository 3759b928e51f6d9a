/*
 * Application class that sets the app's locale from the saved language at startup and supplies the
 * database name and version to BaseApplication. toggleLanguage is static, so screens that change
 * the language can apply it to their own Resources. A login request from a screen opens
 * LoginActivity.
 */
package com.sun.hydraulics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.ILoginListener;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;

import java.util.Locale;

public class AppContext extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once the base class has set things up, and before any activity is created, so the
        // first screen already loads strings in the saved language.
        toggleLanguage(getResources());
    }

    /**
     * Sets the resources' locale to the saved language.
     */
    public static void toggleLanguage(Resources resources) {
        Configuration config = resources.getConfiguration();
        // LanguageActivity.isEnglish() true selects English; any other answer selects Simplified
        // Chinese.
        config.setLocale(LanguageActivity.isEnglish() ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        // Changes the configuration held by these Resources, so later resource lookups through
        // them use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public String getQQId() {
        return "";
    }

    @Override
    public void onCreateTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgradeTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
    }

    @Override
    public int getDBBaseVersion() {
        // The database version number passed on to BaseApplication.
        return 1;
    }

    @Override
    public String getDBBaseName() {
        return "hydraulics.db";
    }

    @Override
    public void popLoginDialog(Activity activity, ILoginListener listener) {
        // Opens the login screen as a new activity on top of the calling one.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
