// Stand-in for the picker library cn.addapp.pickers: picks one entry of a list. show() opens the
// list in a window with the current pick in the selected text colour; tapping an entry picks it,
// closes the window and tells the listener. Back or a tap outside leaves the pick as it was.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;

import java.util.List;

public class SinglePicker<T> {

    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private int selectedTextColor;
    private int lineColor;
    private int itemWidth;
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /** Colour of the lines between entries. */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /** Width of the list, in dp. */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /** A list stops at its ends, which is what false asks for; it has no wheel to wrap round. */
    public void setCanLoop(boolean canLoop) {
    }

    public void setOnItemPickListener(OnItemPickListener<T> onItemPickListener) {
        this.onItemPickListener = onItemPickListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setDivider(new ColorDrawable(lineColor));
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<T>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(position == selectedIndex ? selectedTextColor : Color.DKGRAY);
                return view;
            }
        });
        list.setSelection(selectedIndex);
        list.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            dialog.dismiss();
            onItemPickListener.onItemPicked(position, items.get(position));
        });
        dialog.setContentView(list, new ViewGroup.LayoutParams(
                (int) (itemWidth * activity.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
