// Small working replacement of the multi-select library's left list adapter: the items not yet
// picked, always kept in natural order.
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class BaseLeftAdapter<T extends Comparable<T>, VH extends RecyclerView.ViewHolder>
        extends BaseListAdapter<T, VH> {

    public BaseLeftAdapter(Class<T> clazz) {
    }

    /** Adds and sorts without notifying; the caller calls notifyDataSetChanged itself. */
    public void addAll(List<T> newItems) {
        items.addAll(newItems);
        Collections.sort(items);
    }

    public void add(T item) {
        int position = 0;
        while (position < items.size() && items.get(position).compareTo(item) <= 0) {
            position++;
        }
        items.add(position, item);
        notifyItemInserted(position);
    }
}
