/*
 * Holds the shared state for loading icons from the R.array.activity_icons typed array. It keeps a
 * request queue, an icon cache, a Handler bound to the constructing thread's looper, and weak
 * references to the context and the typed array. The IconLoaderTask wrapped by loaderThread drains
 * the queue and posts results through that handler. When the weak array reference has been
 * cleared, the task calls reloadIcons.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActivityIconLoader {

    final Handler handler = new Handler();
    final IconLoaderTask loader = new IconLoaderTask(this, (byte) 0);
    final IconCache cache;
    final ArrayList queue;

    WeakReference contextRef = null;
    WeakReference iconsRef = null;

    private int iconsResId = 0;

    Thread loaderThread = new Thread(loader);

    ActivityIconLoader(IconCache cache, Context context) {
        this.cache = cache;
        queue = new ArrayList();
        iconsResId = R.array.activity_icons;
        contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            iconsRef = new WeakReference(res.obtainTypedArray(R.array.activity_icons));
        }
    }

    /**
     * Recycles the typed array only while the weak reference still holds it, and leaves the
     * reference itself in place.
     */
    public final void recycleIcons() {
        if (iconsRef != null) {
            TypedArray array = (TypedArray) iconsRef.get();
            if (array != null) {
                array.recycle();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void reloadIcons(Resources res) {
        // The old array is recycled before a new one is obtained from the stored resource id.
        recycleIcons();
        if (res != null) {
            iconsRef = new WeakReference(res
                    .obtainTypedArray(iconsResId));
        }
    }
}
