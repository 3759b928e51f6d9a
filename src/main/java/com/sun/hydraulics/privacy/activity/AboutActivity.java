/*
 * Shows an about screen with a back icon and two rows that open web pages in SunWebH5Activity.
 * onCreate inflates the layout and wires the back icon to finish. initHolder then gives both rows
 * a SelectorHelp background and sends their clicks to onClick. onClick passes an empty title and a
 * URL from InterfaceManager as intent extras.
 */
package com.sun.hydraulics.privacy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavatra.base.util.SelectorHelp;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.base.SunWebH5Activity;
import com.sun.hydraulics.http.InterfaceManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(v -> finish());
        initHolder();
    }


    /**
     * Must run after setContentView, because both rows are looked up in the inflated layout.
     */
    private void initHolder() {
        layoutAgreement = (LinearLayout) findViewById(R.id.layout_user_agreement);
        layoutAgreement.setBackground(SelectorHelp.newSeletor(Color.WHITE, 0xF2F2F2));
        layoutAgreement.setOnClickListener(this);

        layoutPrivacy = (LinearLayout) findViewById(R.id.layout_privacy);
        layoutPrivacy.setBackground(SelectorHelp.newSeletor(Color.WHITE, 0xF2F2F2));
        layoutPrivacy.setOnClickListener(this);


    }

    private LinearLayout layoutAgreement,layoutPrivacy;

    @Override
    public void onClick(View v) {
        // Only the two rows get this listener, so any view other than the agreement row is handled
        // as the privacy row.
        if (v == layoutAgreement) {
            Intent i = new Intent(this, SunWebH5Activity.class);
            i.putExtra("title", "");
            i.putExtra("url", InterfaceManager.URL_AGREEMENT);
            startActivity(i);
        } else {
            Intent i = new Intent(this, SunWebH5Activity.class);
            i.putExtra("title", "");
            i.putExtra("url", InterfaceManager.URL_PRIVACY);
            startActivity(i);
        }
    }
}
