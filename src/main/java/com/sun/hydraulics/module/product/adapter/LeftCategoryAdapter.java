/*
 * Adapter for the left column: one row per top-level category name, with the selected row drawn in
 * white text on the title colour at 15dip and the rest in black at 13dip on a transparent
 * background.
 */
package com.sun.hydraulics.module.product.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.model.CategoryModel;

import java.util.List;

public class LeftCategoryAdapter extends BaseAdapter {

    private List<CategoryModel> dataList;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int select = 0;

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public CategoryModel getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_left_category, null);
        }
        CategoryModel model = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.content);
        // Both branches set all three properties because a recycled convertView may come from a
        // previously highlighted row.
        if (position == select) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(textView.getContext().getResources().getColor(R.color.title_bg_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.font_color_black));
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        textView.setText(model.name);
        return convertView;
    }

    public void setDataList(List<CategoryModel> dataList) {
        this.dataList = dataList;
    }

    public void setSelect(int select) {
        // Re-selecting the same index returns without a redraw; a new index redraws by itself, so
        // callers need not notify.
        if (this.select == select) {
            return;
        }
        this.select = select;
        notifyDataSetChanged();
    }
}
