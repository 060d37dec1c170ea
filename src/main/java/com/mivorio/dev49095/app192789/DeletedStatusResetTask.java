/*
 * Resets an episode screen's status after a deletion. It shows PLAYING or PAUSED when the audio
 * service reports so, and otherwise the cache service's state for the current path. Then it
 * refreshes the cache menu.
 */
package com.mivorio.dev49095.app192789;

final class DeletedStatusResetTask implements Runnable {
DeletedStatusResetTask(Podcast4894_Episode$AudioCacheServiceReceiver receiver) {
this.receiver = receiver;
}
final Podcast4894_Episode$AudioCacheServiceReceiver receiver;
public final void run() {
if(receiver.episode.audioService != null) {
if(receiver.episode.audioService.isPlaying()) receiver.episode.setStatus(CacheState.PLAYING);
else
if(receiver.episode.audioService.isPaused()) receiver.episode.setStatus(CacheState.PAUSED);
else
if(receiver.episode.cacheService != null) receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentPath()));
} else if(receiver.episode.cacheService != null) receiver.episode.setStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentPath()));
// Runs even when neither service could supply a status.
receiver.episode.updateCacheMenu();
}
}
