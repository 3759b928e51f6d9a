package com.quavatra.base.util;

import com.quavatra.base.BaseApplication;

/**
 * App-wide values. First touched in BaseApplication.onCreate, after applicationContext is set.
 */
public class CommonData {
    public static String LOCAL_VERSION;
    public static int    LOCAL_VERSION_CODE;
    public static String PACKAGENAME = BaseApplication.applicationContext.getPackageName();
    /** The app's folder on external storage, ending with "/". */
    public static String ALBUM_PATH  = BaseApplication.applicationContext.getExternalFilesDir(null).getPath() + "/";
    /** Set from the display by BaseSwipeBackActivity.onCreate. */
    public static int    screenWidth;
    public static int    screenHeight;
}
