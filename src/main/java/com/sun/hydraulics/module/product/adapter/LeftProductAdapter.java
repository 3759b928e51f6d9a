/*
 * Adapter listing the code of each entry in a ProductInfo's list, styled like the category column:
 * the selected row in white on the title colour at 15dip, others black at 13dip. Until setProduct
 * is called it reports no rows.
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
import com.sun.hydraulics.module.product.model.ProductCodeDetailModel;
import com.sun.hydraulics.module.product.model.ProductInfo;

public class LeftProductAdapter extends BaseAdapter {

    private ProductInfo product;
    /**
     * Highlighted row index, 0 by default, so the first code starts highlighted.
     */
    private int select = 0;

    @Override
    public int getCount() {
        if (product == null) {
            return 0;
        }
        return product.list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ProductCodeDetailModel getItem(int position) {
        return product.list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_left_category, null);
        }
        ProductCodeDetailModel model = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.content);
        // Every property is set in both branches so recycled rows never keep the highlight of
        // their previous position.
        if (position == select) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(textView.getContext().getResources().getColor(R.color.title_bg_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.font_color_black));
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        }
        textView.setText(model.code);
        return convertView;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    public void setSelect(int select) {
        // Same index is a no-op; a change triggers its own redraw.
        if (this.select == select) {
            return;
        }
        this.select = select;
        notifyDataSetChanged();
    }

    /**
     * Lets a caller read which code row is currently highlighted.
     */
    public int getSelect() {
        return select;
    }
}
