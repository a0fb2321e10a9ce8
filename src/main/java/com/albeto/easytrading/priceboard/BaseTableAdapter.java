package com.albeto.easytrading.priceboard;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Base of the price-board adapters: keeps the observers (the TableFixHeaders showing it) and tells
 * them when the data changes. Subclasses supply the rows, columns and cells.
 */
public abstract class BaseTableAdapter implements TableAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Tells the observers that the data changed, so the table rebuilds its cells. Subclasses that
     * override it recompute their row count first and then call super.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
