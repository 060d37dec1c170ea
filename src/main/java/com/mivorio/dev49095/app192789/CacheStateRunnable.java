/*
 * Updates the episode screen's status: the audio service's playback state comes first, and
 * otherwise the cache service's state for the current URI is shown. Download items are refreshed
 * on every run.
 */
package com.mivorio.dev49095.app192789;

final class CacheStateRunnable implements Runnable {
CacheStateRunnable(Podcast4771_Episode$AudioCacheServiceReceiver receiver) {
this.receiver = receiver;
}
final Podcast4771_Episode$AudioCacheServiceReceiver receiver;
public final void run() {
// With no audio service, or one that is neither playing nor paused, the status comes only from a
// bound cache service.
if(receiver.episode.audioService != null) {
if(receiver.episode.audioService.isPlaying()) receiver.episode.showStatus(CacheState.PLAYING);
else
if(receiver.episode.audioService.isPaused()) receiver.episode.showStatus(CacheState.PAUSED);
else
if(receiver.episode.cacheService != null) receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
} else if(receiver.episode.cacheService != null) receiver.episode.showStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentUri()));
receiver.episode.updateDownloadItems();
}
}
