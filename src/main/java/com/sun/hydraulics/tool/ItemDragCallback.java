package com.sun.hydraulics.tool;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

/**
 * Reorders rows by long-press drag and keeps the backing list in step with the adapter. Swiping is
 * turned off.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private RecyclerView.Adapter adapter;
    private List source;

    public ItemDragCallback(RecyclerView.Adapter adapter,
                            List source){
        this.adapter = adapter;
        this.source = source;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed so rows can also move sideways in grid layouts; a cell
        // past the end of source (such as a trailing add cell) is not dragged.
        int dragFlags = viewHolder.getAdapterPosition() < source.size()
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;

        // Zero swipe flags mean ItemTouchHelper never calls onSwiped.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
        adapter.notifyItemMoved(from, to);
        // The entry is moved the same way in source, so the data order matches what is shown.
        // Returning true accepts the move.
        source.add(to, source.remove(from));
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return target.getAdapterPosition() < source.size();
    }
}
