// Small working replacement of the multi-select library's MultiSelect: moves items between the
// left (available) and right (picked) lists.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelect<T extends Comparable<T>> {

    private final BaseLeftAdapter<T, ?> leftAdapter;
    private final BaseRightAdapter<T, ?> rightAdapter;

    MultiSelect(BaseLeftAdapter<T, ?> leftAdapter, BaseRightAdapter<T, ?> rightAdapter) {
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;
    }

    public void select(int pos) {
        T item = leftAdapter.getItemAt(pos);
        leftAdapter.removeItemAt(pos);
        rightAdapter.add(item, false);
    }

    public void deselect(int pos) {
        T item = rightAdapter.getItemAt(pos);
        rightAdapter.removeItemAt(pos);
        leftAdapter.add(item);
    }

    public List<T> getSelectedItems() {
        return new ArrayList<>(rightAdapter.getItems());
    }
}
