/*
 * Base class for persisted recent lists. Subclasses set items in their own load and write it in
 * persist. add puts the newest item at index 0 and keeps at most 20. Each mutating base method
 * persists right after changing the list.
 */
package com.duowan.mconline.core.cache;

import java.util.ArrayList;

public abstract class RecentListCache<T> {
    protected ArrayList<T> items = null;

    public ArrayList<T> getItems() {
        return items;
    }

    public void removeAt(int pos) {
        items.remove(pos);
        persist();
    }

    public void add(T item) {
        items.add(0, item);
        // After an insert the size is at most 21, so dropping the last element once brings it back
        // to 20 by evicting the oldest.
        if (items.size() > 20) {
            items.remove(items.size() - 1);
        }
        persist();
    }

    protected abstract void persist();
}
