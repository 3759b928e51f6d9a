// Stand-in for the picker library cn.addapp.pickers: told which entry the user picked.
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
