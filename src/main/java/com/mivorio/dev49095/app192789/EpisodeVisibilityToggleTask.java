package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeVisibilityToggleTask implements Runnable {
EpisodeVisibilityToggleTask(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void run() {
if(episode.currentTimeText != null) {
// Each run flips blinkVisible, so repeated posts blink the time view between visible and invisible.
if(episode.blinkVisible) episode.currentTimeText.setVisibility(View.VISIBLE);
else episode.currentTimeText.setVisibility(View.INVISIBLE);
episode.blinkVisible = !episode.blinkVisible;
}
}
}
