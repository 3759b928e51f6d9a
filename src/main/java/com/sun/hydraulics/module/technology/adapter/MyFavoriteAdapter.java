/*
 * Backs a ListView of topic rows (title, HTML excerpt, thumbnail) with the favorite icon always
 * hidden, drawn from a list the adapter owns. Callers fill that list through setDataList or
 * appendDataList, and getView then inflates or recycles a row and binds the item at that position.
 * A tap on a row's thumbnail opens that image in a Transferee viewer, which is created on the
 * first tap and kept for later ones.
 */
package com.sun.hydraulics.module.technology.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
import com.sun.hydraulics.module.technology.model.TopicIndexModel;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteAdapter extends BaseAdapter
{
    private List<TopicIndexModel> dataList = new ArrayList<>();
    private Context context;

    /**
     * Created lazily on the first thumbnail tap and reused for every later tap on this adapter.
     */
    private Transferee transferee;
    private TransferConfig config;

    public MyFavoriteAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Clears before appending, so a null argument leaves the list empty. Neither setter calls
     * notifyDataSetChanged, so the caller must do it to redraw.
     */
    public void setDataList(List<TopicIndexModel> dataList)
    {
        this.dataList.clear();
        appendDataList(dataList);
    }

    public void appendDataList(List<TopicIndexModel> dataList)
    {
        if (dataList != null)
        {
            this.dataList.addAll(dataList);
        }
    }

    public List<TopicIndexModel> getDataList()
    {
        return dataList;
    }

    @Override
    public int getCount()
    {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Out-of-range positions give null instead of throwing, and getView treats null as nothing
        // to bind.
        if (this.dataList != null && i>=0 && i<this.dataList.size())
        {
            return this.dataList.get(i);
        }

        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    static class ViewHolder
    {
        public ImageView thumbnailIV;
        public ImageView favoIV;
        public TextView titleTV;
        public TextView excerptTV;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tech_topics, null);
            convertView.setTag(viewHolder);

            viewHolder.titleTV = (TextView)convertView.findViewById(R.id.title);
            viewHolder.excerptTV = (TextView)convertView.findViewById(R.id.excerpt);
            viewHolder.favoIV = (ImageView)convertView.findViewById(R.id.favor_im);
            // Hidden only at inflation, but recycled rows keep their ViewHolder views, so the icon
            // stays hidden on every reuse.
            viewHolder.favoIV.setVisibility(View.GONE);
            viewHolder.thumbnailIV = (ImageView)convertView.findViewById(R.id.thumbnail);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TopicIndexModel model = (TopicIndexModel) getItem(position);
        if (model == null)
        {
            // The row goes back without rebinding and keeps whatever it showed before.
            return convertView;
        }

        viewHolder.titleTV.setText(model.post_title);
        viewHolder.excerptTV.setText(Html.fromHtml(model.post_excerpt));
        Glide.with(context).load(model.thumbnail).into(viewHolder.thumbnailIV);

        final ViewHolder holder = viewHolder;
        // Set again on every bind so the lambda captures this position's model; otherwise a
        // recycled row would open the previous item's image.
        viewHolder.thumbnailIV.setOnClickListener((View v)->
        {
            if (transferee == null) {
                transferee = Transferee.getDefault(context);
            }

            // Rebuilt on each tap with a progress bar, a number index, a 200 ms animation and an
            // opaque white background (argb 255, 255, 255, 255), bound to the tapped thumbnail and
            // its URL.
            config = TransferConfig.build()
                    .setProgressIndicator(new ProgressBarIndicator())
                    .setIndexIndicator(new NumberIndexIndicator())
                    .setJustLoadHitImage(true)
                    .setDuration(200)
                    .setBackgroundColor(Color.argb(255, 255, 255, 255))
                    .bindImageView(holder.thumbnailIV, model.thumbnail);
            transferee.apply(config).show();
        });

        return convertView;
    }
}
