/*
 * Makes the current-time view blink: each run shows or hides it according to blinkVisible, then
 * flips that flag so successive runs alternate.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class ActivityCallback implements Runnable {

  final Podcast4756 podcast;

  ActivityCallback(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @Override
  public final void run() {

  if (podcast.timeCurrentView != null) {
    podcast.timeCurrentView.setVisibility(podcast.blinkVisible ? View.VISIBLE : View.INVISIBLE);
    podcast.blinkVisible = !podcast.blinkVisible;
  }
  
  }
}
