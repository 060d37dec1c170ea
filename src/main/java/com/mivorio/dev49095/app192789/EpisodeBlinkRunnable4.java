package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeBlinkRunnable4 implements Runnable {
    final Podcast4792_Episode owner;

    EpisodeBlinkRunnable4(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.owner.currentTimeText != null) {
            // Toggles between VISIBLE and INVISIBLE. INVISIBLE keeps the label's space, so
            // the layout does not shift.
            if (this.owner.blinkVisible) {
                this.owner.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.owner.blinkVisible = !this.owner.blinkVisible;
        }
    }
}
