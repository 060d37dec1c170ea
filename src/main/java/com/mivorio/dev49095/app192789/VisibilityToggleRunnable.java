package com.mivorio.dev49095.app192789;

/**
 * Blinks the current-time view. Each run flips it between 0 (VISIBLE) and 4 (INVISIBLE, layout
 * space kept), using trackInfoFlag as the phase.
 */
final class VisibilityToggleRunnable implements Runnable {
    final Podcast4768 podcast;

    VisibilityToggleRunnable(Podcast4768 podcast4768) {
        podcast = podcast4768;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.trackInfoFlag) {
                podcast.currentTimeView.setVisibility(0);
            } else {
                podcast.currentTimeView.setVisibility(4);
            }
            podcast.trackInfoFlag = !podcast.trackInfoFlag;
        }
    }
}
