/*
 * Main-thread runnable for an icon already in the cache. It reads the drawable from the loader's
 * cache at run time and hands it to the request's target. It does nothing if the target is null or
 * the cache returns no drawable.
 */
package com.mivorio.dev49095.app192789;

import android.graphics.drawable.Drawable;

final class CachedIconDeliverer implements Runnable {

    final IconLoaderTask loader;
    final IconRequest request;

    CachedIconDeliverer(IconLoaderTask loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.target != null) {
            Drawable drawable = loader.owner.cache.getIcon(request.iconIndex);
            if (drawable != null) {
                request.target.onIconLoaded(drawable);
            }
        }
    }
}
