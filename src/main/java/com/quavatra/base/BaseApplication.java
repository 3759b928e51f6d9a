/*
 * Base Application that each app completes by supplying the getQQId value, ORMLite table hooks,
 * database name and version, and a login dialog. On create it stores itself in a static field,
 * enables toasts and records the package version in CommonData. It then runs a ThreadPool task
 * that copies date parts from a shared Calendar and configures the global Universal Image Loader.
 * Static helpers post Runnables to one Handler, so code on any thread can reach the thread that
 * created it.
 */
package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.j256.ormlite.support.ConnectionSource;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Calendar;

public abstract class BaseApplication extends Application {
    /**
     * Set as the first step of onCreate; null before the system creates the application.
     */
    public static  BaseApplication applicationContext;
    public static  IWXAPI       weixinApi;
    /**
     * Created once when the class initializes, so every date field below reflects that moment and
     * not the time of reading.
     */
    public static  Calendar     calendar             = Calendar.getInstance(); //日期
    /**
     * The date fields stay 0 until the background task in onCreate has run.
     */
    public static  int          currentYear;
    /**
     * Calendar.MONTH counts from zero, so March is stored as 2.
     */
    public static  int          currentMonth;
    public static  int          currentDay;
    public static  long         currentTimeMillions;
    /**
     * Created with no looper argument during class initialization, so it posts to the looper of
     * the thread that loads this class, which is the main thread when the system builds the
     * application.
     */
    private static Handler      handler              = new Handler(); //UI线程处理handler,用于关于多线程中操作UI


    public abstract String getQQId();

    /**
     * Hook for creating the app's ORMLite tables in the database named by getDBBaseName.
     */
    public abstract void onCreateTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource);

    /**
     * Hook for migrating tables when getDBBaseVersion rises from oldVer to newVer.
     */
    public abstract void onUpgradeTable(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer);

    public abstract int getDBBaseVersion();

    public abstract String getDBBaseName();

    public abstract void popLoginDialog(Activity activity, ILoginListener listener);



    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        ToastTool.enableToast();
        // If the package lookup fails, fixed fallback version values are stored, so CommonData is
        // always filled after onCreate.
        try {
            PackageInfo pi = applicationContext.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            CommonData.LOCAL_VERSION = pi.versionName;
            CommonData.LOCAL_VERSION_CODE = pi.versionCode;
        } catch (Exception e) {
            CommonData.LOCAL_VERSION = "1.1.0";
            CommonData.LOCAL_VERSION_CODE = 2;
            e.printStackTrace();
        }

        // Date reading and image loader setup run off the main thread so they do not slow
        // start-up.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                currentTimeMillions = calendar.getTimeInMillis();
                initImageLoader(BaseApplication.this);
            }
        });
    }


    /**
     * Lets background code, such as the JavaScript bridge, touch views safely.
     */
    public static void runOnUiThread(Runnable r) {
        handler.post(r);
    }

    public static void runOnUiThreadDelay(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    private void initImageLoader(Context context) {

        // Thread priority 5 - 2 = 3 keeps decoding below normal threads; in-memory images are
        // capped at 480×800; LIFO serves the newest request first, which suits fast scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCacheExtraOptions(480, 800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance()
                   .init(config);
    }

}
