/*
 * Defines what a table view needs from its data source: row and column counts, per-cell views with
 * view-type recycling, column widths, row heights, and registering observers for data changes.
 */
package com.albeto.easytrading.priceboard;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int IGNORE_ITEM_VIEW_TYPE = -1;

    int getRowCount();

    int getColumnCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getViewTypeCount();

    int getItemViewType(final int row, final int column);

    public View getView(final int row, final int column, final View convertView, final ViewGroup parent);

    int getWidth(final int column);

    int getHeight(final int row);
}
