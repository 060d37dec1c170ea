package com.mivorio.dev49095.app192789;

import android.view.View;

final class EpisodeVisibilityToggleTask2 implements Runnable {
EpisodeVisibilityToggleTask2(Podcast4894_Episode episode) {
this.episode = episode;
}
final Podcast4894_Episode episode;
private boolean blinkVisible;
public final void run() {
if(episode.currentTimeText != null) {
// Each run flips blinkVisible, so repeated posts blink the time view between visible and invisible.
if(blinkVisible) episode.currentTimeText.setVisibility(View.VISIBLE);
else episode.currentTimeText.setVisibility(View.INVISIBLE);
blinkVisible = !blinkVisible;
}
}
}
