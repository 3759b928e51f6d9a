/*
 * Shows one image under an optional title, both taken from the launching intent's extras under
 * IMAGE_URL_KEY and TITLE_KEY. The image loads through Glide, with a placeholder drawable shown
 * until it arrives.
 */
package com.sun.hydraulics.module.technology;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;

/**
 * 查看大图的界面
 */
@Deprecated
public class ImageBrowserActivity extends BaseActivity {

    /**
     * Callers must put their extras under these exact key strings.
     */
    public static final String IMAGE_URL_KEY = "iamgeUrlKey";
    public static final String TITLE_KEY = "titleKey";

    private TextView titleTV;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_browser);
        titleTV = findViewById(R.id.ib_title);
        imageView = findViewById(R.id.ib_imageview);
        String title = getIntent().getStringExtra(TITLE_KEY);
        String imageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);

        // An absent or empty extra leaves that view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.hold_im).into(imageView);
        }

    }
}
