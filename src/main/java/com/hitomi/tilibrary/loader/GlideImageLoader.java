/*
 * Adapts Glide to the ImageLoader interface. Each instance holds the Context given to with(), and
 * every call starts a fresh Glide request for the uri with animation turned off. showImage loads
 * into an ImageView and forwards the target's start, clear and stop events to an optional
 * SourceCallback. loadImageAsync hands the decoded drawable to an optional ThumbnailCallback. The
 * synchronous load, cache clearing and loaded check do no Glide work.
 */
package com.hitomi.tilibrary.loader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 基于Glide的图片加载器
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * Context that every Glide.with call in this class is bound to; it fixes the lifecycle the
     * requests follow.
     */
    private Context  context;

    private GlideImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The only way to get an instance, since the constructor is private; each call returns a new
     * loader.
     */
    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context);
    }

    @Override
    public void showImage(String uri, final ImageView imageView, Drawable placeHolder, final ImageLoader.SourceCallback sourceCallback) {

        // placeHolder is never passed to Glide, so the view shows no placeholder while loading.
        Glide.with(context)
                .load(uri)
                .dontAnimate()
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                        //这里省去了Glide默认的动画,直接显示加载结果
                        imageView.setImageDrawable(resource);
                    }

                    // Glide calls this when the request begins, which lets the caller show its own
                    // progress state.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (sourceCallback != null) {
                            sourceCallback.onStart();
                        }
                    }

                    // Reports -1 to onDelivered when the target's load is cleared; a null callback
                    // skips the report.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        if (sourceCallback != null) {
                            sourceCallback.onDelivered(-1);
                        }
                    }

                    // This runs on the lifecycle stop of the page that owns the request, not when
                    // the image finishes.
                    @Override
                    public void onStop() {
                        if (sourceCallback != null) {
                            sourceCallback.onFinish();
                        }
                    }
                });
    }

    @Override
    public void loadImageAsync(String uri, final ThumbnailCallback callback) {

        // Loads without any view, so the drawable reaches the caller only through callback; with a
        // null callback the load still runs and the result is dropped.
        Glide.with(context)
                .load(uri)
                .dontAnimate()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                        if (callback != null) {
                            callback.onFinish(resource);
                        }
                    }
                });
    }

    @Override
    public Drawable loadImageSync(String uri) {
        // Does not load uri; each call returns a new empty BitmapDrawable.
        return new BitmapDrawable();
    }

    /**
     * Does nothing; Glide's caches are left as they are.
     */
    @Override
    public void clearCache() {
    }

    /**
     * Returns true for any url without checking Glide's cache.
     */
    @Override
    public boolean isLoaded(String url) {
        return true;
    }
}
