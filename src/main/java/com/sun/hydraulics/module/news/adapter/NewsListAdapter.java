/*
 * Binds a growing list of news articles to list rows, reusing row views through a holder stored as
 * each view's tag. Callers append pages with addList and empty the list with clearList; neither
 * method notifies the list view, so a refresh has to be requested separately. Each row shows the
 * title, the excerpt rendered from HTML and, when one exists, a thumbnail loaded with Glide.
 * Tapping a thumbnail opens it in an image viewer that all rows share.
 */
package com.sun.hydraulics.module.news.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.news.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. addList copies the elements in, so later changes to the caller's list
     * do not affect the rows, and passing null throws.
     */
    private List<NewsModel> list = new ArrayList<>();

    public void addList(List<NewsModel> list) {
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public NewsModel getItem(int position) {
        return list.get(position);
    }

    /**
     * The viewer is created on the first tap and then reused by all rows. The config is rebuilt on
     * every tap.
     */
    private Transferee transferee;
    private TransferConfig config;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row to reuse. In that case the layout is inflated
        // and its three children are cached in a holder kept as the tag. Otherwise the cached
        // holder is read back, which avoids repeated findViewById lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_news, null);
            viewHolder.img = view.findViewById(R.id.img);
            viewHolder.title = view.findViewById(R.id.title);
            viewHolder.content = view.findViewById(R.id.content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        NewsModel news = getItem(i);
        // TextUtils.isEmpty treats null as empty. The click listener is cleared so that a recycled
        // row does not keep opening the image of the row it showed before.
        if (TextUtils.isEmpty(news.thumbnail)) {
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.img.setOnClickListener(null);
        } else {
            viewHolder.img.setVisibility(View.VISIBLE);
            // The placeholder drawable is shown until Glide finishes loading the thumbnail.
            Glide.with(viewGroup.getContext()).load(news.thumbnail).placeholder(R.drawable.hold_im).into(viewHolder.img);
            // The lambda captures this row's holder and article at bind time. Binding the row
            // again replaces the listener, so a tap always matches the row's current content.
            viewHolder.img.setOnClickListener(v -> {
                if (transferee == null) {
                    transferee = Transferee.getDefault(viewGroup.getContext());
                }
                // The config is built on each tap and bound to the tapped ImageView with its
                // thumbnail URL. Only that image is loaded, over a white background with a 200
                // duration.
                config = TransferConfig.build()
                        .setProgressIndicator(new ProgressBarIndicator()).setIndexIndicator(new NumberIndexIndicator())
                        .setJustLoadHitImage(true).setDuration(200).setBackgroundColor(Color.WHITE).bindImageView(viewHolder.img, news.thumbnail);
                transferee.apply(config).show();
            });
        }

        viewHolder.title.setText(news.post_title);
        // The excerpt is parsed as HTML so that markup shows as styled text instead of raw tags.
        viewHolder.content.setText(Html.fromHtml(news.post_excerpt));
        return view;
    }

    /**
     * Like addList, this does not notify the list view.
     */
    public void clearList() {
        list.clear();
    }

    static class ViewHolder {
        public TextView content;
        public TextView title;
        public ImageView img;
    }
}
