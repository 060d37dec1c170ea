/*
 * IconCache backed by Picasso's LruCache of bitmaps, keyed by the icon index as a decimal string.
 * Drawables are flattened to bitmaps when stored. On reads, bitmaps are wrapped in new
 * BitmapDrawables using the resources of a weakly held context.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {

    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int iconIndex) {
        // A fresh BitmapDrawable is built on each call.
        Bitmap bitmap = lruCache.get(Integer.toString(iconIndex));
        Resources res = null;
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                res = context.getResources();
            }
        }
        // Returns null when the bitmap is missing or the context has been collected, so an icon in
        // the cache can still read as absent.
        return (bitmap != null && res != null) ? new BitmapDrawable(res, bitmap) : null;
    }

    @Override
    public final void putIcon(int iconIndex, Drawable icon) {
        Bitmap bitmap = null;
        if (icon instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Other drawables are rendered onto an ARGB bitmap. A size of zero or less, as with a
            // color drawable that has no intrinsic size, becomes 1 px, because createBitmap
            // rejects non-positive sizes.
            int width = icon.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = icon.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing so that the drawable fills the whole canvas.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(iconIndex), bitmap);
        }
    }

    @Override
    public final boolean hasIcon(int iconIndex) {
        // Checks only for the bitmap, not the context, so this can be true while getIcon returns
        // null.
        return lruCache.get(Integer.toString(iconIndex)) != null;
    }
}
