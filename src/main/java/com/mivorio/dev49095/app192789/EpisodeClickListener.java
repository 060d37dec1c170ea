/*
 * Click handler that pauses the episode's playback through pausePlayback.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener
{
  final Podcast4762_Episode episode;

  private EpisodeClickListener(Podcast4762_Episode episode) {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor over the
   * private one.
   */
  EpisodeClickListener(Podcast4762_Episode episode, byte unused) {
    this(episode);
  }

  @Override
  public final void onClick(View v) {
    this.episode.pausePlayback();
  }
}
