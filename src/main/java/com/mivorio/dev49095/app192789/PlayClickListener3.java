/*
 * On click, starts playback in the episode's current play mode and records a play event with the
 * analytics helper.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayClickListener3 implements android.view.View.OnClickListener {
private PlayClickListener3(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void onClick(View view) {
episode.playTrack(episode.playMode);
Analytics.trackEvent("Podcast Episode", "Play", "Podcast4771");
}

/**
 * Delegates to the private constructor; the byte is ignored.
 */
PlayClickListener3(Podcast4771_Episode podcast4771episode, byte unused) {
this(podcast4771episode);
}
}
