/*
 * Background worker that drains the owner's request queue. For each request it resolves the icon
 * either from the cache or from the owner's typed array, then posts delivery to the owner's
 * handler. Cached icons go through CachedIconDeliverer. Freshly loaded icons are stored in the
 * cache first and delivered through IconDeliverer.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {

    final ActivityIconLoader owner;

    private IconLoaderTask(ActivityIconLoader owner) {
        this.owner = owner;
    }

    IconLoaderTask(ActivityIconLoader owner, byte b) {
        this(owner);
    }

    @Override
    public final void run() {
        // The lock is this task, so two runs of the same task do not drain the queue at the same
        // time.
        synchronized (this) {
            while (owner.queue.size() > 0) {
                // Requests are taken from the head of the list, in first-in, first-out order.
                IconRequest request = (IconRequest) owner.queue.remove(0);
                if (request != null) {
                    // Loads when the index is absent or when the cache cannot produce a drawable,
                    // as LruIconCache does once its context is gone.
                    if (!owner.cache.hasIcon(request.iconIndex)
                            || owner.cache.getIcon(request.iconIndex) == null) {
                        Context context = null;
                        TypedArray icons = null;

                        if (owner.contextRef != null) {
                            context = (Context) owner.contextRef.get();
                        }
                        if (owner.iconsRef != null) {
                            icons = (TypedArray) owner.iconsRef.get();
                        }

                        // If the weak typed-array reference was cleared, the array is obtained
                        // again from the context's resources.
                        if (icons == null && context != null) {
                            owner.reloadIcons(context.getResources());
                            if (owner.iconsRef != null) {
                                icons = (TypedArray) owner.iconsRef.get();
                            }
                        }
                        if (context != null && icons != null && request != null) {
                            // Out-of-range indices are skipped silently, so the target gets no
                            // callback.
                            if (request.iconIndex >= 0 && request.iconIndex < 16777215
                                    && request.iconIndex < icons.length()) {
                                try {
                                    Drawable drawable = icons.getDrawable(request.iconIndex);
                                    if (drawable != null) {
                                        owner.cache.putIcon(request.iconIndex, drawable);
                                        owner.handler.post(new IconDeliverer(this, request,
                                                drawable));
                                    }
                                } catch (Resources.NotFoundException e) {
                                    // Can't do much about this...no icon
                                }
                            }
                        }
                    } else {
                        // Cached icons are read again on the handler thread when the deliverer
                        // runs.
                        owner.handler.post(new CachedIconDeliverer(this, request));
                    }
                }
            }
        }
    }
}
