package com.mivorio.dev49095.app192789;

final class PodcastBlinkRunnable4 implements Runnable {
    final Podcast4894 owner;

    PodcastBlinkRunnable4(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.timeCurrent != null) {
            // Alternates VISIBLE (0) and INVISIBLE (4) on each run. INVISIBLE keeps the view's
            // space in the layout.
            if (this.owner.blinkVisible) {
                this.owner.timeCurrent.setVisibility(0);
            } else {
                this.owner.timeCurrent.setVisibility(4);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
