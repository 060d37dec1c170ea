package com.mivorio.dev49095.app192789;

import android.database.DataSetObserver;

/**
 * {@code DataSetObserver} of {@link ActivityChooserView}. On
 * {@link #onChanged() onChanged} or
 * {@link #onInvalidated() onInvalidated}, re-notifies the view's
 * adapter.
 */
final class AdapterDataObserver extends DataSetObserver
{

    AdapterDataObserver(ActivityChooserView activitychooserView)
    {
        this.activitychooserView = activitychooserView;
    }

    /**
     * Each callback runs the superclass handler first and then passes the same event on to the
     * view's adapter.
     */
    @Override
    public void onChanged()
    {
        super.onChanged();
        activitychooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated()
    {
        super.onInvalidated();
        activitychooserView.adapter.notifyDataSetInvalidated();
    }

    final ActivityChooserView activitychooserView;
}
