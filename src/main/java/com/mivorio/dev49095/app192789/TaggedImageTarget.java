/*
 * Image target for recycled list cells. It holds the ImageView through a soft reference and sets
 * the icon only if the view's tag still equals the position this target was created for. It then
 * clears the tag.
 */
package com.mivorio.dev49095.app192789;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Used as tagged image target for asset loading in list views that re-use cells, to reduce memory
 * pressure
 * 
 */

public final class TaggedImageTarget implements ImageTarget {

    private final int position;

    private final SoftReference viewRef;

    public TaggedImageTarget(ImageView target, int position) {
        viewRef = new SoftReference(target);
        this.position = position;
    }

    @Override
    public final void onIconLoaded(Drawable icon) {
        // If the view has been collected, the icon is dropped.
        ImageView target = (ImageView) viewRef.get();
        if (target != null) {
            Object tag = target.getTag();
            String loadedMessage = "Loaded tag: " + tag;
            if (tag != null && tag instanceof Integer) {
                Integer position = (Integer) tag;
                // A reused view carries a different tag, so a late icon is dropped. A target made
                // for position 4 sets nothing once the tag is 9.
                if (position == this.position) {
                    String settingMessage = "setting image: " + position;
                    // Clearing the tag turns any later delivery to this view into a no-op until
                    // the tag is set again.
                    target.setTag(null);
                    target.setImageDrawable(icon);
                }
            }
        }
    }
}
