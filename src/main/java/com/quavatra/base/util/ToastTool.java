package com.quavatra.base.util;

import android.os.Looper;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;

/**
 * One shared toast, so a new message replaces the one showing. Callable from any thread.
 */
public class ToastTool {
    private static Toast toast;

    /** Creates the shared toast; called on the main thread when the application starts. */
    public static void enableToast() {
        toast = Toast.makeText(BaseApplication.applicationContext, "", Toast.LENGTH_SHORT);
    }

    public static void showToast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                toast.setText(msg);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            BaseApplication.runOnUiThread(show);
        }
    }
}
