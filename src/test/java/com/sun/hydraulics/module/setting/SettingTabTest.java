/*
 * Tests the settings tab of MainActivity and the screens its rows open: company info and logo, the
 * new-data mark, login-dependent rows, the introduction, language switching, contacts,
 * where-to-buy pages, and the agreement and privacy links. settings() opens the tab and waits
 * until the company synopsis matches the current language, so every test starts with the company
 * info loaded. shown() looks up views only inside the tab3 fragment, because ids such as title
 * exist elsewhere in the activity. open() taps a row and returns the intent it started, which
 * later screens are then built from.
 */
package com.sun.hydraulics.module.setting;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.setting.login.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.SunWebH5Activity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.setting.activity.ContactActivity;
import com.sun.hydraulics.module.setting.activity.IntroductionActivity;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.activity.WebActivity;
import com.sun.hydraulics.module.setting.activity.WhereBuyActivity;
import com.sun.hydraulics.module.setting.activity.adapter.ContactAdapter;
import com.sun.hydraulics.module.setting.login.Accounts;
import com.sun.hydraulics.module.setting.model.CompanyInfoModel;
import com.sun.hydraulics.module.setting.model.ContactInfoModel;
import com.sun.hydraulics.privacy.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(AppTestRunner.class)
public class SettingTabTest {
    /**
     * The expected start of the English company synopsis; the Chinese one is checked by its own
     * prefix.
     */
    private static final String SYNOPSIS = "We make screw-in cartridge valves";

    /** The settings tab once the company info has come (the introduction reuses it). */
    private static MainActivity settings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_setting).performClick();
        waitFor(() -> text(main, R.id.company_synopsis).startsWith(LanguageActivity.isEnglish() ? SYNOPSIS : "专业生产"));
        return main;
    }

    private static int shown(MainActivity main, int id) {
        // The search is limited to the settings fragment's view so that ids shared with other tabs
        // do not match.
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(id).getVisibility();
    }

    private static Intent open(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started since the last one.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheCompanyTheNewDataMarkAndTheLoggedOutRows() {
        MainActivity main = settings();
        ImageView logo = main.findViewById(R.id.company_logo);
        // The logo is polled until Glide has replaced the placeholder with a loaded bitmap
        // drawable.
        waitFor(() -> shown(main, R.id.new_data) == View.VISIBLE && logo.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(main.getString(R.string.login), text(main, R.id.loginBtn));
        assertEquals(View.VISIBLE, shown(main, R.id.title));
        assertEquals(View.GONE, shown(main, R.id.layoutFeedback));
        // The agreement row is for Chinese only.
        assertEquals(View.GONE, shown(main, R.id.layoutAgreement));
    }

    @Test
    public void loggedInRowsFollowTheWayOfLogin() {
        String email = Accounts.logIn("rows");
        MainActivity main = settings();
        // The user status shows the first five characters of the email followed by "...".
        assertEquals(email.substring(0, 5) + "...", text(main, R.id.user_status));
        assertEquals(View.GONE, shown(main, R.id.title));
        assertEquals(View.VISIBLE, shown(main, R.id.layoutFeedback));
        assertEquals(View.VISIBLE, shown(main, R.id.layoutPassword));
        // After an SMS login there is no password to change.
        RhythmUtil.saveValue("loginType", "1");
        assertEquals(View.GONE, shown(settings(), R.id.layoutPassword));
    }

    @Test
    public void introductionShowsTheCompanyText() {
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class,
                open(settings(), R.id.layoutIntroduction)).setup().get();
        // The introduction reuses the company description and must show it with its HTML tags
        // removed.
        assertTrue(text(intro, R.id.text).contains("Every valve"));
        assertFalse(text(intro, R.id.text).contains("<p>"));
    }

    @Test
    public void screensLeftBeforeTheCompanyInfoComesShowNothing() throws Exception {
        for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(MainActivity.class),
                Robolectric.buildActivity(IntroductionActivity.class))) {
            // Clearing the description lets the wait below detect the reply from this screen's own
            // request.
            CompanyInfoModel.desc = null;
            screen.create().start();
            // The main looper stands still until the reply is in and handed to it.
            for (int i = 0; i < 50 && CompanyInfoModel.desc == null; i++) Thread.sleep(100);
            Thread.sleep(200);
            // The screen is destroyed before the looper runs, so the queued reply lands on a
            // destroyed screen; the test passes if nothing throws.
            screen.destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void chineseIsSavedAndTheTabsAndDataFollow() {
        MainActivity main = settings();
        main.findViewById(R.id.layoutLanguage).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, started.intent).setup().get();
        language.findViewById(R.id.layout_chinese).performClick();
        // Choosing Chinese hides the English check mark immediately, before anything is saved.
        assertEquals(View.GONE, language.findViewById(R.id.img_english_select).getVisibility());
        language.findViewById(R.id.tvSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        // Saving stores the choice and returns RESULT_OK to the caller.
        assertEquals(LanguageActivity.CHINA, RhythmUtil.getValue("app_language"));

        // The result is handed to the main screen, which then reloads its tab labels, product data
        // and company text in Chinese.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> main.getSourceList() != null && text(main, R.id.company_synopsis).startsWith("专业生产"));
        assertEquals("设置", text(main, R.id.tab_setting));
        assertEquals("压力控制", main.getSourceList().get(0).name);
        // Saving the language in use changes nothing.
        language = Robolectric.setupActivity(LanguageActivity.class);
        language.findViewById(R.id.tvSave).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(language).getResultCode());
    }

    @Test
    public void contactListsTheOfficesDialsAndOpensTheWeb() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
                open(settings(), R.id.layoutContact)).setup().get();
        ListView list = contact.findViewById(R.id.contact_lv);
        // The contact list is filled asynchronously; four offices are expected.
        waitFor(() -> list.getAdapter().getCount() == 4);
        View china = list.getAdapter().getView(0, null, list);
        TextView web = list.getAdapter().getView(1, null, list).findViewById(R.id.email_TV);
        assertEquals("(China)", ((TextView) china.findViewById(R.id.country_TV)).getText().toString());
        assertEquals(contact.getString(R.string.contact_web), web.getText().toString());

        china.findViewById(R.id.call_im).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone icon starts ACTION_DIAL with a tel: URI built from the office's number.
        assertEquals("tel:+86 21 0000 0000", dial.getDataString());
        web.performClick();
        // The second row's link is the web page with the English language parameter.
        assertTrue(shadowOf(contact).getNextStartedActivity().getDataString().endsWith("/page/site?lang=en"));
        // That row, given to a contact with neither email nor link, shows neither.
        ContactAdapter bare = new ContactAdapter();
        bare.setData(Collections.singletonList(new ContactInfoModel()));
        // The web row's view is reused as the convert view for a contact with no email or link, so
        // the adapter must clear the text left from the previous contact.
        bare.getView(0, web.getRootView(), list);
        assertEquals("", web.getText().toString());
        // performClick returns false only when no click listener is set, so the bare row cannot be
        // tapped.
        assertFalse(web.performClick());
        list.getAdapter().getView(3, null, list).findViewById(R.id.to_official_website).performClick();
        // The fourth row's website control opens InterfaceManager.Office_website_Url.
        assertEquals(InterfaceManager.Office_website_Url, shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void whereToBuyShowsTheDistributorsPage() {
        Intent browser = open(settings(), R.id.layoutBuy);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The where-to-buy row opens the distributors page with ACTION_VIEW rather than an in-app
        // screen.
        assertEquals(InterfaceManager.whereToBuyUrl, browser.getDataString());

        WhereBuyActivity where = Robolectric.setupActivity(WhereBuyActivity.class);
        // WhereBuyActivity needs no extras and loads the same page in its own WebView.
        assertEquals(InterfaceManager.whereToBuyUrl, shadowOf((WebView) where.findViewById(R.id.buy_webview)).getLastLoadedUrl());
        // WebActivity takes its title and page from the TITLE and URL_KEY extras.
        Intent intent = new Intent().putExtra(WebActivity.TITLE, "Distributors").putExtra(WebActivity.URL_KEY, InterfaceManager.productUrl);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Distributors", text(web, R.id.tvTitle));
        assertEquals(InterfaceManager.productUrl, shadowOf((WebView) web.findViewById(R.id.buy_webview)).getLastLoadedUrl());
    }

    @Test
    public void agreementAndPrivacyOpenTheWebPageScreen() {
        // The agreement row shows only in Chinese, so Chinese is saved before the tab opens; the
        // saved privacy version is set alongside it.
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        RhythmUtil.saveValue("first_show_privacy", "1.0.0");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(settings(), R.id.layoutAgreement)).setup().get();
        about.findViewById(R.id.layout_user_agreement).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(SunWebH5Activity.class.getName(), page.getComponent().getClassName());
        // SunWebH5Activity receives the page to load in its "url" extra.
        assertEquals(InterfaceManager.URL_AGREEMENT, page.getStringExtra("url"));
        about.findViewById(R.id.layout_privacy).performClick();
        assertEquals(InterfaceManager.URL_PRIVACY, shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }
}
