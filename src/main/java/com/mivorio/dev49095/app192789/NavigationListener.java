package com.mivorio.dev49095.app192789;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * The action bar's section list: choosing another section starts it, and the list goes back to
 * the current section.
 */
final class NavigationListener implements ActionBar.OnNavigationListener {

    final Context context;
    final int selectedIndex;
    final ActionBar actionBar;

    NavigationListener(Context context, int selectedIndex, ActionBar actionBar) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.actionBar = actionBar;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (itemPosition == selectedIndex) {
            return false;
        }
        ActivityUtils.startSection(context, itemPosition);
        actionBar.setSelectedNavigationItem(selectedIndex);
        return true;
    }
}
