/*
 * Binds a Podcast4792 to its AudioCacheService. On connect it stores the service, requests the
 * cache file, gives the service to the list adapter and refreshes the list. On disconnect it
 * releases the service and detaches it from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
	final Podcast4792 podcast;

	CacheServiceConnection5(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder rawBinder)
	{
		ServiceBinder binder = (ServiceBinder) rawBinder;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;

		String userKey = "Podcast4792";
		// The requested file name is "Podcast4792_cache.dat".
		podcast.audioCacheService.requestCache(userKey + "_cache.dat");

		podcast.isServiceActive();

		// The audio service is marked active only when it already holds the same playlist this
		// screen shows.
		if (podcast.audioService != null && podcast.playlist != null)
		{
			if (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
			{
				podcast.audioService.setActive(true);
			}
		}

		// If the adapter is null, this step is skipped, but the list refresh below still runs.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheManager(podcast.audioCacheService);
		}

		podcast.refreshList();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// A lost cache service is dropped and removed from the adapter.
		podcast.audioCacheBound = false;
		podcast.releaseCacheService();
		podcast.isServiceActive();

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheManager(null);
		}
	}
}
