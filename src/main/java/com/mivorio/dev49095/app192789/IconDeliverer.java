package com.mivorio.dev49095.app192789;

import android.graphics.drawable.Drawable;

/**
 * Main-thread runnable that hands a freshly loaded drawable to the request's target, doing nothing
 * if the target is null.
 */
final class IconDeliverer implements Runnable {

    final IconLoaderTask loader;
    final IconRequest request;
    final Drawable drawable;

    IconDeliverer(IconLoaderTask loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            request.target.onIconLoaded(drawable);
        }
    }
}
