/*
 * Click handler that hands every click to the episode's pausePlayback.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodePlayPauseListener implements View.OnClickListener {
  final Podcast4760_Episode episode;

  private EpisodePlayPauseListener(Podcast4760_Episode episode) {
	this.episode = episode;
  }

  /**
   * The byte argument is ignored and the call delegates to the private constructor.
   */
  EpisodePlayPauseListener(Podcast4760_Episode episode, byte b) {
	this(episode);
  }

  public final void onClick(View v) {
	this.episode.pausePlayback();
  }
}
