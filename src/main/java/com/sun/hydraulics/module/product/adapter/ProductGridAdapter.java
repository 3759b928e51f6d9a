/*
 * Grid adapter for the products of one sub-category: each cell loads the item's data_img with
 * Glide and shows its name. RightDetailAdapter keeps one instance per grid and uses sameModel to
 * decide whether it can be reused.
 */
package com.sun.hydraulics.module.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.product.model.CategoryTwoModel;

public class ProductGridAdapter extends BaseAdapter {

    /**
     * Public and compared by reference; null means an empty grid.
     */
    public CategoryTwoModel model;

    @Override
    public int getCount() {
        if (model == null) {
            return 0;
        }
        return model.childList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public CategoryThreeModel getItem(int position) {
        return model.childList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_item, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
        // Glide loads into the recycled ImageView, replacing whatever image it showed for an
        // earlier position.
        Glide.with(parent.getContext()).load(getItem(position).data_img).into(imageView);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(getItem(position).name);

        return convertView;
    }

    public void setModel(CategoryTwoModel model) {
        // Identity check, not equals: the same instance skips the redraw, while an equal but
        // distinct instance still triggers one.
        if (this.model == model) {
            return;
        }
        this.model = model;
        notifyDataSetChanged();
    }

    /**
     * Reference equality, matching setModel's check.
     */
    public boolean sameModel(CategoryTwoModel model) {
        return this.model == model;
    }
}
