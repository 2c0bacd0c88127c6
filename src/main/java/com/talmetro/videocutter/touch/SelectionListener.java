/*
 * Declares two callbacks, each taking a list position as an int.
 */
package com.talmetro.videocutter.touch;

public interface SelectionListener {
    void onMoreClick(int pos);

    void onSelectionChanged(int pos);
}
