/*
 * Lets the user pick Chinese or English for the app and keeps the choice. The current language
 * from isEnglish seeds the chooseEnglish flag. Tapping either row only flips that flag and the
 * check marks. Save writes the choice under the "app_language" key, asks AppContext to apply it to
 * the resources, and returns RESULT_OK to the caller. Row taps and a Save that changes the
 * language also post a MSG_CHANGE_LANGUAGE event on the default EventBus.
 */
package com.sun.hydraulics.module.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.SelectorHelp;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.MsgModel.MessageModel;

import org.greenrobot.eventbus.EventBus;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    public static final String ENGLISH = "english";
    public static final String CHINA = "china";
    public static final int REQUEST_CODE = 10002;

    private TextView save;
    private ImageView selectChinese;
    private ImageView selectEnglish;
    private LinearLayout layoutChinese;
    private LinearLayout layoutEnglish;

    /**
     * Pending choice, committed only by Save; true means English.
     */
    private boolean chooseEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        initView();
        initData();
        bindListener();
    }

    private void initView() {
        save = findViewById(R.id.tvSave);
        layoutChinese = findViewById(R.id.layout_chinese);
        layoutEnglish = findViewById(R.id.layout_english);
        selectChinese = findViewById(R.id.img_chinese_select);
        selectEnglish = findViewById(R.id.img_english_select);
    }

    /**
     * Exactly one of the two check marks is visible, matching chooseEnglish.
     */
    private void toggleSelectStatus() {
        if (chooseEnglish) {
            selectEnglish.setVisibility(View.VISIBLE);
            selectChinese.setVisibility(View.GONE);
        } else {
            selectChinese.setVisibility(View.VISIBLE);
            selectEnglish.setVisibility(View.GONE);
        }
    }

    private void initData() {
        chooseEnglish = isEnglish();
        toggleSelectStatus();

        layoutChinese.setBackground(SelectorHelp.newSeletor(0, 0xffe0e0e0));
        layoutEnglish.setBackground(SelectorHelp.newSeletor(0, 0xffe0e0e0));
    }

    private void bindListener() {
        layoutChinese.setOnClickListener(this);
        layoutEnglish.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutChinese) {
            chooseEnglish = false;
        } else if (v == layoutEnglish) {
            chooseEnglish = true;
        } else if (v == save) {
            // Saving the language already in effect just closes the screen, with no result set and
            // no event posted.
            if (chooseEnglish == isEnglish()) {
                finish();
                return;
            }

            if (chooseEnglish) {
                RhythmUtil.saveValue("app_language", ENGLISH);
            } else {
                RhythmUtil.saveValue("app_language", CHINA);
            }
            AppContext.toggleLanguage(getResources());
            setResult(RESULT_OK);
            finish();
        }

        // Runs after every branch except the unchanged-save return, so a Save that applied a new
        // language still refreshes the marks and posts the event after finish() was requested.
        toggleSelectStatus();
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_CHANGE_LANGUAGE));
    }

    /**
     * is English Language
     * judge by Locale if SP have no config
     */
    public static boolean isEnglish() {
        // A stored "english" or "china" wins; any other or missing value falls through to the
        // device locale.
        if (RhythmUtil.getValue("app_language") != null && RhythmUtil.getValue("app_language").equals(ENGLISH)) {
            return true;
        }

        if (RhythmUtil.getValue("app_language") != null && RhythmUtil.getValue("app_language").equals(CHINA)) {
            return false;
        }

        // With nothing stored, a locale language ending in "zh" means Chinese and anything else
        // means English. The result is saved, so later calls return it without checking the locale
        // again.
        if (AppContext.applicationContext.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            RhythmUtil.saveValue("app_language", CHINA);
            return false;
        }
        RhythmUtil.saveValue("app_language", ENGLISH);
        return true;
    }

}
