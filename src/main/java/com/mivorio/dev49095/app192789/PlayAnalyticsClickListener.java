/*
 * Click handler for a Podcast4768_Episode screen: it plays in the episode's current playMode, then
 * records a Play analytics event with that podcast as the label.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayAnalyticsClickListener implements View.OnClickListener {
    final Podcast4768_Episode episode;

    private PlayAnalyticsClickListener(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    PlayAnalyticsClickListener(Podcast4768_Episode podcast4768_episode, byte unused) {
        this(podcast4768_episode);
    }

    @Override
    public final void onClick(View view) {
        episode.playWithMode(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4768");
    }
}
