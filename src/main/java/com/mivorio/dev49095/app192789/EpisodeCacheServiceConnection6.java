/*
 * Connects a Podcast4790_Episode to its AudioCacheService. It opens the cache file and loads the
 * cached status of the episode's track. It restores the saved position unless the audio service is
 * on that same track, then updates the menus.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection6 implements ServiceConnection
{
	final Podcast4790_Episode episode;

	EpisodeCacheServiceConnection6(Podcast4790_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder rawBinder)
	{
		ServiceBinder binder = (ServiceBinder) rawBinder;
		episode.cacheService = (AudioCacheService) binder.getService();
		episode.cacheServiceBound = true;
		// cacheServiceBound is already true here, even if getService returned null.
		if (episode.cacheService != null)
		{
			String userKey = "Podcast4790";
			// The requested file name is "Podcast4790_cache.dat".
			episode.cacheService.requestCache(userKey + "_cache.dat");

			if (episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null)
				{
					String url = item.getUri();
					episode.updateStatusFromCache(url);

					// only restore cached position
					//  if we don't have a playing item
					if (episode.audioService != null)
					{
						// The track counts as playing only when the service holds the same
						// playlist and its track index equals trackIndex. In that case the live
						// position is kept instead of the cached one.
						boolean playingItem = false;
						if (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()))
						{
							if (episode.audioService.getTrackIndex() == episode.trackIndex)
							{
								playingItem = true;
							}
						}
						if (!playingItem)
						{
							episode.restoreCachedPosition(url);
						}
					}
					else
					{
						episode.restoreCachedPosition(url);
					}
				}

				// only show menus if we have the playlist loaded
				episode.updateMenuVisibility();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
