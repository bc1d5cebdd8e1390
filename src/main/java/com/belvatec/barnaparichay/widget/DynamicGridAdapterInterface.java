package com.belvatec.barnaparichay.widget;

public interface DynamicGridAdapterInterface {

    /**
     * Number of columns in the grid.
     */
    public int getColumnCount();

    /**
     * Reorder items in your subclass or backing data structure.
     *
     * @param originalPosition Start position.
     * @param newPosition      End position.
     */
    public void reorderItems(final int originalPosition, final int newPosition);
}
