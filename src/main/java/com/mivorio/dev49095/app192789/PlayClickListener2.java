/*
 * Click handler that starts playback in the episode's current playMode and logs a Play analytics
 * event.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayClickListener2 implements View.OnClickListener
{
  final Podcast4762_Episode episode;

  private PlayClickListener2(Podcast4762_Episode episode) {
    this.episode = episode;
  }

  /**
   * The byte argument is ignored; it only selects this constructor over the private one.
   */
  PlayClickListener2(Podcast4762_Episode episode, byte unused) {
    this(episode);
  }

  @Override
  public final void onClick(View v) {
    this.episode.playInMode(this.episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast4762");
  }
}
