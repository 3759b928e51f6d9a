package com.quavatra.base.swipeactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;

/**
 * The screen every activity extends. A swipe that starts at the left edge and ends more than a
 * third of the width to the right closes the screen, unless setSwipeBackEnable(false).
 */
public class BaseSwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_SIZE_DP = 20;

    private boolean        swipeBackEnable = true;
    // Where a touch that started at the left edge went down, or -1.
    private float          swipeStartX     = -1;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        CommonData.screenWidth = dm.widthPixels;
        CommonData.screenHeight = dm.heightPixels;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < DisplayUtil.dip2px(EDGE_SIZE_DP) ? ev.getX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callable from any thread.
     */
    public void showProgressDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseSwipeBackActivity.this);
                }
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    /**
     * Callable from any thread.
     */
    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
