/*
 * Runnable that refreshes the status of the Podcast4790_Episode reached through its
 * AudioCacheServiceReceiver, then updates the menu.
 */
package com.mivorio.dev49095.app192789;

//Playback
final class PlaybackStateRunnable implements Runnable
{
	final Podcast4790_Episode$AudioCacheServiceReceiver receiver;

	PlaybackStateRunnable(Podcast4790_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void run()
	{
		// Live state comes first: PLAYING or PAUSED from the audio service, otherwise the cached
		// state of the current file URL. With no cache service, the status is not changed.
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying())
			{
				receiver.episode.updateStatus(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.updateStatus(CacheState.PAUSED);
			}
			else if (receiver.episode.cacheService != null)
			{
				receiver.episode.updateStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl()));
			}
		}
		else if (receiver.episode.cacheService != null)
		{
			receiver.episode.updateStatus(receiver.episode.cacheService.getState(receiver.episode.getCurrentFileUrl()));
		}

		// Menu visibility is updated on every run, even when no status was set.
		receiver.episode.updateMenuVisibility();
	}
}
