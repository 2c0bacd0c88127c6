/*
 * Turns ItemTouchHelper gestures into ItemTouchListener calls: long-press drags move rows up or
 * down, and horizontal swipes dismiss them. While a swipe is in progress the row fades in step
 * with its horizontal offset, and full opacity is restored once the gesture ends. Every view
 * holder handled here must implement ItemStateListener, because selection and clearing cast to it
 * so the row can restyle itself.
 */
package com.talmetro.videocutter.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeFadeCallback extends ItemTouchHelper.Callback {
    public static final float FULL_ALPHA = 1.0f;
    private final ItemTouchListener listener;

    public SwipeFadeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only rows of the same view type may trade places; returning false leaves both rows where
        // they are and sends no move to the listener.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        listener.onItemDismiss(holder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any drag or swipe state highlights the row; the idle state can arrive with a null
        // holder, and this check keeps that case away from the cast.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemStateListener) viewHolder).onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = FULL_ALPHA - Math.abs(dX) / viewHolder.itemView.getWidth();
            // For a 400 px wide row swiped 100 px, alpha is 1 - 100/400 = 0.75, and it reaches 0
            // at a full-width offset in either direction.
            viewHolder.itemView.setAlpha(alpha);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A swipe that is cancelled and springs back would otherwise leave the row partly
        // transparent; the holder is then told to drop its highlight.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        ((ItemStateListener) viewHolder).onItemClear();
    }
}
