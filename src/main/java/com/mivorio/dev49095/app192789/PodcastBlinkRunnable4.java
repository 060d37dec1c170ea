package com.mivorio.dev49095.app192789;

import android.view.View;

final class PodcastBlinkRunnable4 implements Runnable {
    final Podcast4894 owner;

    PodcastBlinkRunnable4(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.timeCurrent != null) {
            // Alternates VISIBLE and INVISIBLE on each run. INVISIBLE keeps the view's
            // space in the layout.
            if (this.owner.blinkVisible) {
                this.owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
