/*
 * Receives swipe dismissals and drag reorders of rows as adapter positions.
 */
package com.talmetro.videocutter.touch;

public interface ItemTouchListener {
    void onItemDismiss(int position);

    void onItemMove(int fromPosition, int toPosition);
}
