/*
 * Click handler that starts playback in the episode's current play mode and then records a play
 * event through the analytics helper; the byte constructor only forwards to the private one.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener7 implements View.OnClickListener {
    final Podcast4792_Episode owner;

    EpisodePlayClickListener7(Podcast4792_Episode episode, byte b) {
        this(episode);
    }

    private EpisodePlayClickListener7(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.owner.startPlayback(this.owner.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4792");
    }
}
