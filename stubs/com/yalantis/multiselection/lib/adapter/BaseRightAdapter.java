// Small working replacement of the multi-select library's right list adapter: the picked items,
// in the order they were picked.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRightAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH> {

    public BaseRightAdapter() {
    }

    /** Appends the item; notifies the insertion unless silent is true. */
    public void add(T item, boolean silent) {
        items.add(item);
        if (!silent) {
            notifyItemInserted(items.size() - 1);
        }
    }

    public List<T> getItems() {
        return items;
    }
}
