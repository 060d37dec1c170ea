/*
 * Toggles the podcast's current-time view between visible and invisible each time it runs, so
 * posting it repeatedly makes the time blink; it does nothing while the view is null.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Podcast4763 podcast;

    BlinkRunnable2(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    public final void run() {
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.blinkVisible)
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after it is applied, so the next run shows the opposite state.
            this.podcast.blinkVisible = (!this.podcast.blinkVisible);
        }
    }
}
