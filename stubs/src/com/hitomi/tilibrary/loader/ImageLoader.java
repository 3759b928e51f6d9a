// Stand-in for the image viewer library com.hitomi.tilibrary: the loader contract the viewer loads
// its images through. The app's GlideImageLoader implements it.
package com.hitomi.tilibrary.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    void showImage(String uri, ImageView imageView, Drawable placeHolder, SourceCallback sourceCallback);

    void loadImageAsync(String uri, ThumbnailCallback callback);

    Drawable loadImageSync(String uri);

    void clearCache();

    boolean isLoaded(String url);

    /** Load events of one large image. */
    interface SourceCallback {
        void onStart();

        void onDelivered(int status);

        void onFinish();
    }

    interface ThumbnailCallback {
        void onFinish(Drawable drawable);
    }
}
