/*
 * Bridges adapter data changes to the chooser view: each time the observed data set reports a
 * change, the view recomputes its appearance.
 */
package com.mivorio.dev49095.app192789;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        super.onChanged();
        this.view.updateAppearance();
    }
}
