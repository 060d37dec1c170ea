package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the episode's buttons, seek bar and status in step with playback broadcasts.
 */
public class Podcast4760_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast4760_Episode episode;
	
	public Podcast4760_Episode$AudioServiceReceiver(Podcast4760_Episode episode)
	{
		this.episode = episode;
	}		
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get the action.
		String action = intent.getAction();
		
		// Check what the result was.
		if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
		{
			// Get the state code as a string.
			String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
			AudioItem broadcastItem = intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
			
			// Make sure the notification is for the current item of our playlist.
			if (playerType == 2 &&
					episode.playlist != null && broadcastItem != null && 
					episode.playlist.getCurrentIndex() == episode.trackIndex && broadcastItem.isSameItem(episode.playlist.getCurrentItem()))
			{
				// Change to enum for use later.
				PlayerState playerState = PlayerState.valueOf(state);

				// Update the play button state.
		    	episode.updatePlayButtons(playerState == PlayerState.Playing);
		    	
		    	if (playerState == PlayerState.Playing)
		    	{	
		    		// Update the goto current menu item.
		    		episode.updateGotoItem();
		    	}
		    	
		    	if (playerState == PlayerState.Playing)
		    	{
		    		// Setup the seek bar.
			    	episode.setupSeekBar();
		    		
			    	// Show the time steadily.
			    	episode.showTimeSteadily();
			    	
		    		episode.updateStatusText(episode.statusOr(episode.getCurrentFile(), CacheState.PLAYING));
		    	}
		    	else if (playerState == PlayerState.Paused)
		    	{
		    		episode.blinkTime();
		    		episode.updateStatusText(CacheState.PAUSED);
		    	}
		    	else if (playerState == PlayerState.Stopped)
		    	{
		    		// Stop and reset the progress.
		    		episode.resetProgress();
		    		
		    		// Show the time steadily.
		    		episode.showTimeSteadily();
		    		
		    		episode.updateStatusText(episode.statusOr(episode.getCurrentFile(), CacheState.STOPPED));
		    	}
		    	else if (playerState == PlayerState.Preparing)
		    	{
		    		// Show the time steadily.
		    		episode.showTimeSteadily();
		    		
		    		if (episode.playlist != null)
		    		{
			    		AudioItem item = episode.playlist.getItem(episode.trackIndex);
			    		if (item != null && item.isDownloadable())
			    		{
			    			if (episode.audioCacheService == null || !episode.audioCacheService.isLoaded(item.getUri()))
			    			{
			    				episode.setStatusText(episode.getString(R.string.buffering));
			    			}
			    		}
		    		}
		    	}
			}
			else
			{
				// Reset the progress.
				episode.resetProgress();
				
				// Show the play buttons.
				episode.updatePlayButtons(false);
				
				// Show the time steadily.
				episode.showTimeSteadily();
			}
		}
		else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
		{
			// The time is specified in the extra.
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
			
			if (episode.isCurrentTrack(uri))
			{
				// Position in milliseconds; 0 if the extra is missing.
				int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);										

				// Show the time on the seek bar if available.
				if (episode.getSeekBar() != null)
				{
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
				}
				
				// Save the seek position if we cached the current file.					
				if (episode.audioCacheService != null)
				{
					// Saved on every position broadcast so returning to the episode resumes there.
					episode.audioCacheService.putInt(uri, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			// Now playing text changes are ignored.
		}
		else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action))
		{
			int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
			// A missing extra gives -1. loadTrack ignores any index the playlist has no item for.
			if (trackIndex != episode.trackIndex)
			{
				episode.loadTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action) && episode.audioService != null)
		{
			episode.updateStatusText(CacheState.ERROR);
		}
	}
}
