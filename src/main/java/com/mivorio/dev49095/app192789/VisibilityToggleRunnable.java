package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * Blinks the current-time view. Each run flips it between VISIBLE and INVISIBLE (layout
 * space kept), using blinkVisible as the phase.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Podcast4768 podcast;

    VisibilityToggleRunnable(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.blinkVisible) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.blinkVisible = !podcast.blinkVisible;
        }
    }
}
