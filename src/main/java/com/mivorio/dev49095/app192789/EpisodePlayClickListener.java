/*
 * Click handler that starts playback in the episode's current playMode and then logs a Play
 * analytics event.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
  final Podcast4760_Episode episode;

  private EpisodePlayClickListener(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor over the
   * private one.
   */
  EpisodePlayClickListener(Podcast4760_Episode episode, byte b) {
	this(episode);
  }

  public final void onClick(View v) {
	this.episode.playWithMode(this.episode.playMode);
	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4760");
  }
}
