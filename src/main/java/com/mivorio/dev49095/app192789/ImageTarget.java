/*
 * Receiver for an icon drawable once its load finishes.
 */
package com.mivorio.dev49095.app192789;

import android.graphics.drawable.Drawable;

public interface ImageTarget {
    void onIconLoaded(Drawable icon);
}
