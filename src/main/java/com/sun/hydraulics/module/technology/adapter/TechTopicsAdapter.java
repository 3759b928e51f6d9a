/*
 * Backs a ListView of topic rows and lets the host react to favorite taps. Callers load items
 * through setDataList or appendDataList, and getView binds the title, HTML excerpt and thumbnail,
 * then shows a filled or empty favorite icon for non-local items. A tap on the favorite container
 * hands the row's model to the registered OnFavoriteClickListener. The adapter never changes
 * favorite state itself, so the icon changes only when the caller supplies updated items. A tap on
 * a thumbnail opens it in a Transferee viewer, which is created on the first tap and shared by
 * later ones.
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

public class TechTopicsAdapter extends BaseAdapter
{
    private List<TopicIndexModel> dataList = new ArrayList<>();
    private Context context;

    private Transferee transferee;
    private TransferConfig config;

    /**
     * Receives the model of the row whose favorite area was tapped.
     */
    public interface OnFavoriteClickListener
    {
        void onFavorite(TopicIndexModel model);
    }

    /**
     * May stay null, in which case favorite taps do nothing.
     */
    private OnFavoriteClickListener clickListener;

    public TechTopicsAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Clears before appending, so null leaves the list empty. No notifyDataSetChanged is called
     * here, so the caller must trigger the redraw.
     */
    public void setDataList(List<TopicIndexModel> dataList)
    {
        this.dataList.clear();
        appendDataList(dataList);
    }

    public List<TopicIndexModel> getDataList()
    {
        return dataList;
    }

    public void appendDataList(List<TopicIndexModel> dataList)
    {
        if (dataList != null)
        {
            this.dataList.addAll(dataList);
        }
    }

    public void setClickListener(OnFavoriteClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount()
    {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Out-of-range positions give null, and getView then skips binding.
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
        /**
         * The tap target for favoriting; it is a separate view from the icon and wraps it.
         */
        public View     favoIVContain;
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
            viewHolder.favoIVContain = convertView.findViewById(R.id.favor_im_con);
            viewHolder.thumbnailIV = (ImageView)convertView.findViewById(R.id.thumbnail);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TopicIndexModel model = (TopicIndexModel) getItem(position);
        if(model == null)
        {
            return convertView;
        }

        viewHolder.titleTV.setText(model.post_title);
        viewHolder.excerptTV.setText(Html.fromHtml(model.post_excerpt));

        // Both branches set visibility because a recycled row carries the previous item's state.
        // For example, a row that last showed a local item arrives with the icon GONE and must be
        // made visible again.
        if (!model.isLocal)
        {
            viewHolder.favoIV.setVisibility(View.VISIBLE);
            // isCollect picks the drawable: favorite_success for collected items and to_favorite
            // otherwise.
            if(model.isCollect())
            {
                viewHolder.favoIV.setBackgroundResource(R.drawable.favorite_success);
            }
            else
            {
                viewHolder.favoIV.setBackgroundResource(R.drawable.to_favorite);
            }
        }
        else
        {
            // Only the icon is hidden; the container's click listener below is still set for local
            // items.
            viewHolder.favoIV.setVisibility(View.GONE);
        }

        // hold_im shows until the download finishes, and Glide replaces any earlier load bound to
        // this recycled ImageView.
        Glide.with(context).load(model.thumbnail).placeholder(R.drawable.hold_im).into(viewHolder.thumbnailIV);

        // Reassigned on every bind so the captured model matches the current position and not the
        // one the recycled row last showed.
        viewHolder.favoIVContain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onFavorite(model);
                }
            }
        });

        final ViewHolder holder = viewHolder;
        // Also rebound on each bind for the same reason. Each tap rebuilds the viewer config with
        // a 200 ms animation and an opaque white background, tied to this thumbnail and URL.
        viewHolder.thumbnailIV.setOnClickListener((View v)->
        {
            if (transferee == null) {
                transferee = Transferee.getDefault(context);
            }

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
