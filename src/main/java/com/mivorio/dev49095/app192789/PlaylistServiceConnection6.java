/*
 * Connects a Podcast4792 list to the AudioService. It stores the service and resets metadata
 * retries. It then gives the service this playlist, or takes the service's equal one, sets the
 * service's active flag, and refreshes the list and the menu.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service listeners
final class PlaylistServiceConnection6 implements ServiceConnection
{
	final Podcast4792 podcast; 

	PlaylistServiceConnection6(Podcast4792 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder)
	{
		ServiceBinder binder = (ServiceBinder) rawBinder;
		podcast.audioService = (AudioService) binder.getService();
		podcast.serviceBound = true;

		podcast.resetMetadataRetries();

		if (podcast.playlist != null && podcast.audioService != null)
		{
			Playlist activePlaylist = podcast.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by this one.
			if (activePlaylist == null || activePlaylist.size() == 0)
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();

				podcast.audioService.setActive(podcast.isServiceActive());
			}
			else if (podcast.playlist.isSamePlaylist(activePlaylist))
			{
				// For the same playlist, the service's instance is taken and given to the adapter,
				// so the list and the service share one state. A different, non-empty playlist is
				// left as it is.
				podcast.playlist = activePlaylist;
				podcast.audioService.refreshPlaylist();

				podcast.audioService.setActive(podcast.isServiceActive());
				podcast.isServiceActive();

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(activePlaylist);
				}
			}

			podcast.isServiceActive();
			podcast.refreshList();
		}

		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService still holds its last reference.
		podcast.serviceBound = false;
	}
}
