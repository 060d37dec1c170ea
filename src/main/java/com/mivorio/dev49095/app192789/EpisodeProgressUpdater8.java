/*
 * Keeps an episode screen's seek bar and time label in step with the audio service's position.
 * While the service is playing it posts itself again one second later, so the updates stop once
 * playback pauses or the service is gone.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater8 implements Runnable {
EpisodeProgressUpdater8(Podcast4894_Episode episode) {
this.episode = episode;
}
final Podcast4894_Episode episode;
public final void run() {
if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
if(episode.isCurrentTrackActive()) {
int i = episode.audioService.getPosition();
if(i > 0) {
episode.seekBar.setProgress(i);
episode.setCurrentTime(FormatUtils.formatMillis(i));
} else {
episode.seekBar.setProgress(0);
episode.setCurrentTime("0:00");
}
}
if(episode.audioService.isPlaying()) episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
}
}
}
