/*
 * Cache of icon drawables keyed by their index in the icons array.
 */
package com.mivorio.dev49095.app192789;

import android.graphics.drawable.Drawable;

public interface IconCache {
    public Drawable getIcon(int iconIndex);

    public void putIcon(int iconIndex, Drawable icon);

    public boolean hasIcon(int iconIndex);
}
