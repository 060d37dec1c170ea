/*
 * Updates the podcast seek bar and current time from the player position, reposting
 * refreshRunnable every second while playing; without a seek bar it calls
 * Podcast4771.updateSeekBar instead.
 */
package com.mivorio.dev49095.app192789;

final class ProgressUpdater2 implements Runnable {
ProgressUpdater2(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void run() {
if(podcast.audioService != null) {
if(podcast.seekBar != null) {
int i = podcast.audioService.getPosition();
if(i != -1) {
podcast.seekBar.setProgress(i);
podcast.setTimeCurrent(FormatUtils.formatMillis(i));
} else {
podcast.seekBar.setProgress(i);
podcast.setTimeCurrent("0:00");
}
if(podcast.audioService.isPlaying()) podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000L);
} else {
Podcast4771.updateSeekBar();
}
}
}
}
