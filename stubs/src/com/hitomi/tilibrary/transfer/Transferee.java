// Stand-in for the image viewer library com.hitomi.tilibrary: shows the configured image(s) large in
// a full-screen window, one page each, from the configured index, loaded through GlideImageLoader,
// with the index ("2/5") and a spinner while a page loads. Swipe between pages; a tap or back
// closes it. It fades in and out over the configured duration.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.GlideImageLoader;
import com.hitomi.tilibrary.loader.ImageLoader;

import java.util.List;

public class Transferee {

    private final Context context;
    private TransferConfig config;

    private Transferee(Context context) {
        this.context = context;
    }

    /** Context has to be (or wrap) an Activity: the viewer is a window over it. */
    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        final TransferConfig config = this.config;
        final List<String> images = config.images();
        final ImageLoader loader = GlideImageLoader.with(context);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(config.backgroundColor);
        final View.OnClickListener close = v -> root.animate().alpha(0).setDuration(config.duration)
                .withEndAction(dialog::dismiss);
        final ViewPager pager = new ViewPager(context);
        // Pages made but whose image is not loaded yet, by position.
        final SparseArray<FrameLayout> waiting = new SparseArray<>();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(context);
                PageImage image = new PageImage(context);
                image.setOnClickListener(close);
                page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                image.progress = config.progressIndicator.attach(page);
                container.addView(page);
                waiting.put(position, page);
                if (!config.justLoadHitImage || position == pager.getCurrentItem()) {
                    load(config, loader, waiting, position);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                waiting.remove(position);
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(config.nowThumbnailIndex);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                config.indexIndicator.onShow(position, images.size());
                load(config, loader, waiting, position);
            }
        });
        root.addView(pager);
        config.indexIndicator.attach(root);
        config.indexIndicator.onShow(config.nowThumbnailIndex, images.size());
        dialog.setContentView(root);
        root.setAlpha(0);
        dialog.show();
        root.animate().alpha(1).setDuration(config.duration);
    }

    /** Loads the page's image unless it is loaded already, the thumbnail showing meanwhile. */
    private static void load(TransferConfig config, ImageLoader loader, SparseArray<FrameLayout> waiting, int position) {
        FrameLayout page = waiting.get(position);
        if (page == null) {
            return;
        }
        waiting.remove(position);
        final PageImage image = (PageImage) page.getChildAt(0);
        Drawable placeholder = config.thumbnail(position);
        image.setImageDrawable(placeholder);
        loader.showImage(config.images().get(position), image, placeholder, new ImageLoader.SourceCallback() {
            @Override
            public void onStart() {
                image.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDelivered(int status) {
                image.progress.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                image.progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The loader puts the image (or its error image) straight into the view without a callback,
     * so the spinner goes when a picture is set.
     */
    private static class PageImage extends ImageView {
        View progress;

        PageImage(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }
}
