/*
 * Connects a Podcast4790_Episode to the AudioService. On connect it either gives its playlist to
 * the service or takes the service's one, refreshes the menu, and starts the time blink if the
 * service is paused on this episode's track. A screen with no playlist takes the service's
 * playlist in player mode 2 when that playlist names this activity class. Disconnect clears the
 * reference and the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service listeners
final class EpisodeAudioServiceConnection2 implements ServiceConnection
{
	final Podcast4790_Episode episode;

	EpisodeAudioServiceConnection2(Podcast4790_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder)
	{
		ServiceBinder binder = (ServiceBinder) rawBinder;
		episode.audioService = (AudioService) binder.getService();
		if (episode.audioService != null)
		{
			episode.audioServiceBound = true;
			episode.syncProgressBar();

			if (episode.playlist != null)
			{
				Playlist activePlaylist = episode.audioService.getPlaylist();
				// A missing or empty service playlist is replaced with this screen's playlist.
				if (activePlaylist == null || activePlaylist.size() == 0)
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.refreshPlaylist();
				}
				else
				{
					if (episode.playlist.isSamePlaylist(activePlaylist))
					{
						// For the same playlist, the service's instance is kept, so both share one
						// current index and one state.
						episode.playlist = activePlaylist;
					}
					else
					{
						PlayerState state = activePlaylist.getPlayerState();
						// A different playlist replaces the service's one only when it is not
						// preparing, playing or paused, so active playback is not cut off.
						if (state != PlayerState.Preparing && state != PlayerState.Playing && state != PlayerState.Paused)
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.refreshPlaylist();
						}
					}
				}

				episode.invalidateOptionsMenu();

				if (episode.audioService != null)
				{
					int index = episode.playlist.getCurrentIndex();
					// The blink needs three matches: the playlist's current index, the service
					// being paused, and the item being the same.
					if (index == episode.trackIndex)
					{
						// If the service is paused on this episode's own item, the time blinks.
						if (episode.audioService.state == PlayerState.Paused)
						{
							AudioItem activeItem = episode.playlist.getCurrentItem();
							if (activeItem != null)
							{
								AudioItem serviceItem = episode.audioService.getCurrentItem();
								if (activeItem.isSameItem(serviceItem))
								{
									episode.blinkTime();
								}
							}
						}
					}
				}
			}
			else
			{
				Playlist activePlaylist = episode.audioService.getPlaylist();
				if (activePlaylist != null && activePlaylist.size() > 0)
				{
					int mode = episode.audioService.getPlayerMode();
					if (mode == 2)
					{
						String className2 = episode.getClass().getName();

						// A match on either the full class name or a contained activity name is
						// enough.
						if (className2.equals(activePlaylist.getActivityClassName()) || className2.contains(activePlaylist.getActivityName()))
						{
							episode.playlist = activePlaylist;
							episode.showTrack(episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
