package com.mivorio.dev49095.app192789;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
VisibilityToggleTask(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
/**
 * Each run flips blinkVisible, so repeated posts blink the time view between visible and
 * invisible.
 */
public final void run() {
if(podcast.timeCurrentView != null) {

if(podcast.blinkVisible) podcast.timeCurrentView.setVisibility(View.VISIBLE);
else podcast.timeCurrentView.setVisibility(View.INVISIBLE);
podcast.blinkVisible = !podcast.blinkVisible;
}
}
}
