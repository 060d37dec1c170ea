/*
 * Keeps the episode screen in line with broadcasts from the audio cache: status text, download
 * progress bar, menu items and sometimes playback. Each action is matched by its exact string.
 * LOADED is keyed on the cache file name. Every other branch acts only when the broadcast's file
 * extra equals the episode's current file, so events for other episodes are dropped. A finished
 * download flagged for autoplay stores the play position and state in the cache service and then
 * starts playback through the episode's startAndBind. The activity registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4760_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, service references and helpers every branch reads and writes
	 * directly; it is set once in the constructor.
	 */
	final Podcast4760_Episode episode;
	
	public Podcast4760_Episode$AudioCacheServiceReceiver(Podcast4760_Episode episode)
	{
		this.episode = episode;
	}		
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get the action.
		String action = intent.getAction();
		
		// Check what the result was.
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// LOADED is compared with the same cache file name the activity saves in onStop, not
			// with the current episode, so any load of that file refreshes the menu.
			if (fileName != null && fileName.equals("Podcast4760_cache.dat"))
			{
				episode.refreshMenuItems();
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// The length check stops an empty extra from matching getCurrentFile, which yields an
			// empty string when the activity has no playlist.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile()))
			{
				episode.refreshMenuItems();
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile()))
			{
				// Hide the indeterminate progress bar.
				if (episode.downloadProgress == null)
				{
					// The bar is looked up once and cached on the activity; onStop clears
					// statusText and seekBar but not this field.
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null)
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				// Update menu items.
				episode.refreshMenuItems();
				
				// Check to see if we should autoplay.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				if (autoPlay)
				{					
					// Create a new intent.
					Intent autoPlayIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					
					// Update the status.
					episode.updateStatusText(CacheState.PLAYING);	

					// Save the current position.
					if (fileName != null && episode.audioCacheService != null && episode.playlist != null)
					{
						// -1 stands for no bound player, and only then is the state saved without
						// a position. Example: a bound player reporting 30000 stores 30000 with
						// PLAYING under this file name.
						int seekPosition = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seekPosition != -1)
						{
							episode.audioCacheService.putIntItem(fileName, seekPosition, CacheState.PLAYING);							
						}
						else
						{
							episode.audioCacheService.putItem(fileName, CacheState.PLAYING);
						}
					}
					
					// Specify the index of the current item.
					autoPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
					// Player type 2 is the value the activity sends with every play and start
					// intent, and the audio receiver ignores state broadcasts carrying another
					// type.
					autoPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					
					// Start the service and bind to it (if it isn't already).
					episode.startAndBind(autoPlayIntent);
					
				}
				else
				{
					// Show the downloaded text.
					episode.updateStatusText(CacheState.DOWNLOADED);	

					// Save the current position.
					if (fileName != null && episode.audioCacheService != null && episode.playlist != null)
					{
						// Same position logic as the autoplay branch, but the state recorded with
						// the position is DOWNLOADED.
						int seekPosition = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seekPosition != -1)
						{
							episode.audioCacheService.putIntItem(fileName, seekPosition, CacheState.DOWNLOADED);
						}
						else
						{
							episode.audioCacheService.putItem(fileName, CacheState.DOWNLOADED);							
						}
					}					
				}
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile()))
			{
				// Set the status to deleted.
				episode.setStatusText(context.getString(R.string.status_deleted));
				
				if (episode.handler != null)
				{
					// After 4.5 seconds an EpisodeCacheStateUpdater wrapping this receiver runs on
					// the activity's handler, so the deleted text stays up at least until then.
					episode.handler.postDelayed(new EpisodeCacheStateUpdater(this), 4500L);
				}

				// Show a message.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile()))
			{
				episode.updateStatusText(CacheState.CANCELLED);
				episode.refreshMenuItems();
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0)
				{
					// A non-empty error message from the broadcast replaces the generic ERROR
					// label.
					episode.setStatusText("Error: " + errorMessage);
				}
				else
				{
					episode.updateStatusText(CacheState.ERROR);					
				}
				
				episode.refreshMenuItems();
			}
		}
		else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentFile()))
				{
					String stateName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
					if (stateName != null)
					{
						// Get the state.
						CacheState state = CacheState.valueOf(stateName);
				
						// Report the status.
						episode.updateStatusText(state);
						episode.refreshMenuItems();
					}
				}
			}
		}
	}
}
