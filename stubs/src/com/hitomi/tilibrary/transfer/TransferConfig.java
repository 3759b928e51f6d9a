// Stand-in for the image viewer library com.hitomi.tilibrary: what Transferee shows. The images,
// the page it opens on, the background, the fade time, the indicators and the thumbnail views
// whose pictures stand in while the large images load.
package com.hitomi.tilibrary.transfer;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;

import java.util.Collections;
import java.util.List;

public class TransferConfig {

    int nowThumbnailIndex;
    long duration;
    int backgroundColor = Color.BLACK;
    /** Load a page's image only once it is the page shown, not while it waits beside it. */
    boolean justLoadHitImage;
    List<String> sourceImageList;
    List<String> thumbnailImageList;
    ProgressBarIndicator progressIndicator;
    NumberIndexIndicator indexIndicator;

    private ImageView imageView;
    private RecyclerView recyclerView;
    private AbsListView listView;
    private int imageId;

    public static TransferConfig build() {
        return new TransferConfig();
    }

    public TransferConfig setSourceImageList(List<String> sourceImageList) {
        this.sourceImageList = sourceImageList;
        return this;
    }

    public TransferConfig setThumbnailImageList(List<String> thumbnailImageList) {
        this.thumbnailImageList = thumbnailImageList;
        return this;
    }

    public TransferConfig setProgressIndicator(ProgressBarIndicator progressIndicator) {
        this.progressIndicator = progressIndicator;
        return this;
    }

    public TransferConfig setIndexIndicator(NumberIndexIndicator indexIndicator) {
        this.indexIndicator = indexIndicator;
        return this;
    }

    public TransferConfig setJustLoadHitImage(boolean justLoadHitImage) {
        this.justLoadHitImage = justLoadHitImage;
        return this;
    }

    public TransferConfig setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TransferConfig setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    /** One tapped image and its address. */
    public TransferConfig bindImageView(ImageView imageView, String sourceImage) {
        return bindImageView(imageView, Collections.singletonList(sourceImage));
    }

    public TransferConfig bindImageView(ImageView imageView, List<String> sourceImageList) {
        this.imageView = imageView;
        this.sourceImageList = sourceImageList;
        return this;
    }

    /** The thumbnail of adapter position i is the view imageId in that row. */
    public TransferConfig bindRecyclerView(RecyclerView recyclerView, int imageId) {
        this.recyclerView = recyclerView;
        this.imageId = imageId;
        return this;
    }

    public TransferConfig bindListView(AbsListView listView, int imageId) {
        this.listView = listView;
        this.imageId = imageId;
        return this;
    }

    /** The large images; the thumbnail addresses when no source list was given. */
    List<String> images() {
        return sourceImageList != null ? sourceImageList : thumbnailImageList;
    }

    /**
     * A copy of the picture in the bound thumbnail of that position, or null when none is on
     * screen. The one bound ImageView is the thumbnail of the image the viewer opens on.
     */
    Drawable thumbnail(int position) {
        View view = null;
        if (imageView != null) {
            view = position == nowThumbnailIndex ? imageView : null;
        } else if (recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            view = holder == null ? null : holder.itemView.findViewById(imageId);
        } else if (listView != null) {
            View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
            view = item == null ? null : item.findViewById(imageId);
        }
        Drawable drawable = view == null ? null : ((ImageView) view).getDrawable();
        return drawable == null || drawable.getConstantState() == null ? null : drawable.getConstantState().newDrawable();
    }
}
