/*
 * Refreshes the episode screen's status through the receiver's activity. A bound playback service
 * that is playing or paused decides the status. Otherwise, or with no playback service, the cache
 * service's state for the current file URL is used if that service is bound. The download menu is
 * updated on every run.
 */
package com.mivorio.dev49095.app192789;

final class StatusRefresher implements Runnable {
	
    final Podcast4761_Episode$AudioCacheServiceReceiver receiver;

    StatusRefresher(Podcast4761_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying()) {
            	receiver.activity.updateStatus(CacheState.PLAYING);
            } else if (receiver.activity.audioService.isPaused()) {
            	receiver.activity.updateStatus(CacheState.PAUSED);
            } else if (receiver.activity.audioCacheService != null) {
            	receiver.activity.updateStatus(receiver.activity.audioCacheService.getState(receiver.activity.getCurrentFileUrl()));
            }
        } else if (receiver.activity.audioCacheService != null) {
        	receiver.activity.updateStatus(receiver.activity.audioCacheService.getState(receiver.activity.getCurrentFileUrl()));
        }
        receiver.activity.updateDownloadMenu();
    }
}
