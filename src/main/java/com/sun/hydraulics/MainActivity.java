/*
 * Hosts four tab fragments in one container, but builds them only after PrivacyDialog reports
 * agreement; refusing closes the activity. initTabs inflates the layout and creates a new set of
 * fragments. selectTab shows the chosen fragment and hides the rest, and current keeps the chosen
 * tab across rebuilds. A back press goes first to the products or news fragment. Results from the
 * language, update and login screens either rebuild the tabs or refresh the settings fragment.
 */
package com.sun.hydraulics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sun.hydraulics.module.news.NewsFragment;
import com.sun.hydraulics.module.product.ProductFragment;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.setting.SettingFragment;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.activity.UpdateActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.technology.TechnologyFragment;
import com.sun.hydraulics.privacy.PrivacyDialog;

import java.util.List;

/**
 * The launcher: four tabs (products, news, technology, settings), shown once the privacy terms
 * are agreed.
 */
public class MainActivity extends AppCompatActivity {

    private ProductFragment productFragment;
    private NewsFragment newsFragment;
    private SettingFragment settingFragment;
    private Fragment[] fragments;
    private TextView[] tabs;
    /**
     * Index into tabs and fragments of the tab being shown; it survives initTabs, so a rebuild
     * after a language change reopens the same tab.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set until the callback runs; after a refusal the activity finishes without
        // ever showing content.
        PrivacyDialog.showPrivacyDialog(this, isAgree -> {
            if (isAgree) {
                initTabs();
            } else {
                finish();
            }
        });
    }

    /**
     * Builds the tab bar and a fresh fragment for each tab, replacing any earlier ones, so text and
     * data are read again in the current language.
     */
    private void initTabs() {
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{findViewById(R.id.tab_product), findViewById(R.id.tab_news),
                findViewById(R.id.tab_technology), findViewById(R.id.tab_setting)};
        productFragment = new ProductFragment();
        newsFragment = new NewsFragment();
        settingFragment = new SettingFragment();
        fragments = new Fragment[]{productFragment, newsFragment, new TechnologyFragment(), settingFragment};

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Fragments left by an earlier initTabs, or restored by the FragmentManager, sit under
            // the tags tab0 to tab3. Removing them in the same transaction leaves exactly one
            // fragment per tab in main_content.
            Fragment old = manager.findFragmentByTag("tab" + i);
            if (old != null) {
                transaction.remove(old);
            }
            transaction.add(R.id.main_content, fragments[i], "tab" + i);
            // Effectively final copy of i for the lambda.
            int index = i;
            tabs[i].setOnClickListener(v -> selectTab(index));
        }
        transaction.commit();
        // Committed after the add transaction, so its show and hide calls apply to the fragments
        // just added.
        selectTab(current);
    }

    private void selectTab(int index) {
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // The chosen tab's label is #f15522 and the others are #231815; with index 2, only the
            // technology label is highlighted.
            tabs[i].setTextColor(Color.parseColor(i == index ? "#f15522" : "#231815"));
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * The products tab's categories; null until they are loaded.
     */
    public List<CategoryModel> getSourceList() {
        // productFragment is set only in initTabs, so this must not be called before the privacy
        // terms are agreed.
        return productFragment.getSourceList();
    }

    @Override
    public void onBackPressed() {
        // An open search or product panel closes first.
        if (current == 0 && productFragment.onBackPressed() || current == 1 && newsFragment.onBackPressed()) {
            // && binds tighter than ||, so only the fragment of the tab being shown is asked; true
            // means it used the press.
            return;
        }
        super.onBackPressed();
    }

    /**
     * The tabs start these screens through this activity, so their results arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that was cancelled or backed out of changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == LanguageActivity.REQUEST_CODE) {
            // The locale is switched before the rebuild, so the new fragments read their strings
            // in the new language.
            AppContext.toggleLanguage(getResources());
            initTabs();
        } else if (requestCode == UpdateActivity.REQUEST_CODE) {
            initTabs();
        } else if (requestCode == LoginActivity.REQUEST_CODE) {
            // Only the settings tab shows login state, so it is refreshed without rebuilding the
            // other tabs.
            settingFragment.refreshUserStatus();
        }
    }
}
