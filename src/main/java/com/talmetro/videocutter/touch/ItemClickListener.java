/*
 * Callback that receives the adapter position of a tapped list row.
 */
package com.talmetro.videocutter.touch;

public interface ItemClickListener {
    void onItemClick(int position);
}
