/*
 * Keeps its own copy of the items, gives each a fixed id taken from its index at construction, and
 * moves items within that copy when DynamicGridView reorders them during a drag; subclasses supply
 * the views.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for {@link DynamicGridView}. Each item keeps the id it was given, wherever it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private final List<Object> items;

    /**
     * Keyed by the item itself, so equal items share one entry and all report the id of the last
     * occurrence: for [X, Y, X], both Xs get 2.
     */
    private final Map<Object, Long> ids = new HashMap<Object, Long>();

    private final int columnCount;

    protected BaseDynamicGridAdapter(final Context context, final List<?> items, final int columnCount) {
        this.items = new ArrayList<Object>(items);
        this.columnCount = columnCount;
        for (final Object item : items) {
            ids.put(item, (long) ids.size());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return ids.get(items.get(position));
    }

    /**
     * True holds because ids come from the map rather than from positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void reorderItems(final int originalPosition, final int newPosition) {
        // Removes, then inserts: for [A, B, C, D], reorderItems(0, 2) gives [B, C, A, D], and
        // getItemId follows each item to its new position.
        items.add(newPosition, items.remove(originalPosition));
    }
}
