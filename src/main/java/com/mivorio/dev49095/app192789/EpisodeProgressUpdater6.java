/*
 * Refreshes the episode seek bar and time label from the player's position while it plays or is
 * paused, and reposts itself every second while playing.
 */
package com.mivorio.dev49095.app192789;

final class EpisodeProgressUpdater6 implements Runnable {
EpisodeProgressUpdater6(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void run() {
if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
boolean flag;
if(episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) flag = true;
else flag = false;
// Updated only when the player is on this screen's playlist and track index; a position of 0 or
// less shows 0:00.
if(flag && episode.audioService.getTrackIndex() == episode.trackIndex) {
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
