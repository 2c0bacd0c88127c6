/*
 * Row callbacks fired when a drag or swipe starts and when it ends.
 */
package com.talmetro.videocutter.touch;

public interface ItemStateListener {
    void onItemSelected();

    void onItemClear();
}
