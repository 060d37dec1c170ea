/*
 * Pauses playback on the episode screen when the attached view is clicked.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeClickListener3 implements android.view.View.OnClickListener {
private EpisodeClickListener3(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void onClick(View view) {
episode.pausePlayback();
}

/**
 * Delegates to the private constructor; the byte argument is ignored.
 */
EpisodeClickListener3(Podcast4771_Episode podcast4771episode, byte byte0) {
this(podcast4771episode);
}
}
