/*
 * Binds a list of ContactInfoModel entries to list rows, showing country, phone and either an
 * email or a web-link label. Each row offers a call icon that opens the dialer and, when there is
 * no email but a link, a tappable label that opens the link. Rows are recycled through a tagged
 * ViewHolder, so every bind resets the text, colour and listeners it touches.
 */
package com.sun.hydraulics.module.setting.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.model.ContactInfoModel;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private List<ContactInfoModel> data;

    /**
     * Only stores the reference and does not copy it, so the caller must call notifyDataSetChanged
     * after setting or changing the list.
     */
    public void setData(List<ContactInfoModel> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are not reached before data is set.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_contact, null);
            // The holder is kept as the view's tag so a recycled row skips the findViewById
            // lookups on later binds.
            convertView.setTag(holder);

            holder.countryTV = (TextView) convertView.findViewById(R.id.country_TV);
            holder.phoneTV = (TextView) convertView.findViewById(R.id.phone_TV);
            holder.emailTV = (TextView) convertView.findViewById(R.id.email_TV);
            holder.callIV = (ImageView) convertView.findViewById(R.id.call_im);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactInfoModel model = (ContactInfoModel) getItem(position);
        // A null entry returns the row untouched, so it keeps whatever a recycled row last showed.
        if (model == null) {
            return convertView;
        }
        // Wraps the country in parentheses, e.g. "CN" becomes "(CN)".
        holder.countryTV.setText("(" + model.country + ")");
        holder.phoneTV.setText(model.phone);
        // An email takes precedence over a link, and its listener is cleared because a recycled
        // row may still carry a link listener.
        if (!TextUtils.isEmpty(model.email)) {
            holder.emailTV.setText(model.email);
            holder.emailTV.setTextColor(Color.parseColor("#646464"));
            holder.emailTV.setOnClickListener(null);
        } else {
            // When both email and link are empty the recycled text and listener are cleared.
            if (!TextUtils.isEmpty(model.link)){
                holder.emailTV.setText(parent.getContext().getString(R.string.contact_web));
                holder.emailTV.setTextColor(Color.parseColor("#e94c07"));
                holder.emailTV.setOnClickListener(v -> {
                    gotoWeb(parent.getContext(), model.link);
                });
            } else {
                holder.emailTV.setText("");
                holder.emailTV.setOnClickListener(null);
            }
        }

        // The lambda captures this row's model, so each bind replaces the listener with one for
        // the current phone number.
        holder.callIV.setOnClickListener(v -> {
            callPhone(parent.getContext(), model.phone);
        });

        return convertView;
    }

    /**
     * 打电话
     */
    private void callPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, e.g. "12345" becomes
        // "tel:12345", and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * 跳转网页
     */
    private void gotoWeb(Context context, String link) {
        // startActivity throws ActivityNotFoundException if no installed app can handle the parsed
        // URI.
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Caches the four child views of one inflated row.
     */
    static class ViewHolder {
        public TextView countryTV;
        public TextView phoneTV;
        public TextView emailTV;
        public ImageView callIV;
    }
}
