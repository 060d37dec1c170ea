/*
 * One-shot global layout listener that sizes the dashboard grid once the GridView has a width. It
 * computes a square cell size and derives a column count from it. Both values are written back to
 * the activity and its adapter, and then the listener unregisters itself and attaches the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridColumnsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MivorioDashboardActivity activity;

    GridColumnsLayoutListener(MivorioDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onGlobalLayout() {
        GridView view = (GridView) activity.findViewById(R.id.gridview);
        if (view != null) {
            // Padding is 3dp rounded to whole pixels, then doubled for both sides; at density 2.0
            // that gives 6 px, then 12 px.
            int iconPadding = (int) (activity.getResources().getDisplayMetrics().density * 3.0f
                    + 0.5f);

            iconPadding *= 2;

            int gridWidth = view.getWidth() - iconPadding;

            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Display display = ((WindowManager) activity
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // In landscape the cell is also limited to a third of the display height minus the
                // padding.
                activity.cellSize = Math.min(gridWidth / 3, (display.getHeight() - iconPadding) / 3);
            } else {
                // Both arguments are equal, so in portrait the cell is a third of the usable
                // width.
                activity.cellSize = Math.min(gridWidth / 3, gridWidth / 3);
            }

            activity.columnCount = gridWidth / activity.cellSize;
            // Adds a column when the exact ratio's fraction exceeds 0.5. For width 1300 and cell
            // 190, 1300/190 is 6.84, so 6 becomes 7.
            if (activity.columnCount + 0.5 < (double) gridWidth / activity.cellSize) {
                activity.columnCount++;
            }

            // The final cell size splits the full view width, without padding, among the columns.
            activity.cellSize = view.getWidth() / activity.columnCount;

            if (activity.adapter != null) {
                activity.adapter.setCellSize(activity.cellSize);
            }

            // Removing the listener here makes the sizing run only once.
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            view.setNumColumns(activity.columnCount);
            view.setAdapter(activity.adapter);
        }
    }
}
