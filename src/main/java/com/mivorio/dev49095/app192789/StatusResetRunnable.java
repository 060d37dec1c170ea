/*
 * Sets the status of the receiver's episode, then updates its download menu. Playing or paused
 * playback wins. Otherwise the cache state of the current file is shown, but only when the cache
 * service is set.
 */
package com.mivorio.dev49095.app192789;

final class StatusResetRunnable implements Runnable {
	
    final Podcast4769_Episode$AudioCacheServiceReceiver receiver;

    StatusResetRunnable(Podcast4769_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
            	receiver.episode.setStatus(CacheState.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
            	receiver.episode.setStatus(CacheState.PAUSED);
            } else if (receiver.episode.audioCacheService != null) {
            	receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
            }
        } else if (receiver.episode.audioCacheService != null) {
        	receiver.episode.setStatus(receiver.episode.audioCacheService.getState(receiver.episode.getCurrentFile()));
        }
        // This runs whether or not a status was set, so the menu is refreshed even when both
        // services are null.
        receiver.episode.updateDownloadMenu();
    }
}
