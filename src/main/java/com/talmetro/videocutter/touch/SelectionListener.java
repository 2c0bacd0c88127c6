package com.talmetro.videocutter.touch;

public interface SelectionListener {
    void onSelected(int pos);

    void onDeselected(int pos);
}
