/*
 * Right-pane adapter that shows one group, the category at index select, whose children are its
 * sub-categories. Each child row shows the sub-category name above a non-scrolling grid of its
 * products, driven by a ProductGridAdapter kept in the grid's tag. Grid taps pass the tapped
 * product to the registered listener. setSelect changes which category every child call reads,
 * whatever groupPosition the list passes in.
 */
package com.sun.hydraulics.module.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.module.product.listener.IProdcutListener;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.CategoryTwoModel;
import com.sun.hydraulics.module.product.view.NoScrollGridView;

import java.util.List;

public class RightDetailAdapter extends BaseExpandableListAdapter {

    private List<CategoryModel> dataList;
    /**
     * Index into dataList of the category shown; must stay below dataList's size.
     */
    private int select = 0;
    /**
     * Must be set before any grid tap, since the click handler calls it without a null check.
     */
    private IProdcutListener listener;

    @Override
    public int getGroupCount() {
        // At most one group: 1 when data is present, 0 for null or empty data.
        if (dataList == null || dataList.size() == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses select, not groupPosition, so the count always matches the shown category; a null
        // childList gives 0 rows.
        if (getGroup(select).childList ==  null) {
            return 0;
        }
        return getGroup(select).childList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public CategoryModel getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public CategoryTwoModel getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).childList.get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group header is a fixed layout with no data bound to it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_right_category_group, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_right_category, null);
        }
        CategoryTwoModel child = getChild(select, childPosition);
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        textView.setText(child.name);
        NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.grid);
        // Re-set on every bind and reads the adapter from the tag at tap time, so it always sees
        // the adapter currently attached to this grid.
        grid.setOnItemClickListener((parent1, view, position, id) -> {

            listener.onProductListener(((ProductGridAdapter)grid.getTag()).getItem(position));
        });

        ProductGridAdapter adapter;

        // A recycled row keeps its grid adapter only if it already holds this exact sub-category;
        // otherwise a fresh adapter is attached. setModel then does nothing when the model is
        // unchanged.
        if (grid.getTag() == null) {
            adapter = new ProductGridAdapter();
            grid.setAdapter(adapter);
            grid.setTag(adapter);
        } else {
            adapter = (ProductGridAdapter) grid.getTag();
            if (!adapter.sameModel(child)) {
                adapter = new ProductGridAdapter();
                grid.setAdapter(adapter);
                grid.setTag(adapter);
            }
        }

        adapter.setModel(child);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; product taps are handled by the inner grid instead.
        return false;
    }

    public void setDataList(List<CategoryModel> dataList) {
        this.dataList = dataList;
    }

    public void expandAll (ExpandableListView expandableListView) {
        // Expands the zero or one group that getGroupCount reports.
        for(int i=0; i<getGroupCount(); i++){
            expandableListView.expandGroup(i);
        }
    }

    public void setSelect(int select) {
        if (this.select == select) {
            return;
        }
        this.select = select;
        notifyDataSetChanged();
    }

    public void setOnProductItemClickListener(IProdcutListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a flat row position to a group index, counting one header row plus the children of each
     * group. For child counts [2, 3]: rows 0 to 2 return 0, rows 3 to 6 return 1, and anything
     * beyond returns 0. A null childList counts as no children.
     */
    public int getGroupPositionByItemPosition(int pos) {
        if (dataList == null) {
            return 0;
        }
        int startPostion = 1;
        int groupPosition = 0;
        for (int i = 0; i < dataList.size(); i++) {
            startPostion += dataList.get(i).childList == null ? 0 : dataList.get(i).childList.size();
            if (pos < startPostion) {
                return groupPosition;
            }
            groupPosition++;
            startPostion++;
        }
        return 0;
    }
}
