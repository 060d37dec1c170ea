/*
 * Updates the list screen from audio service broadcasts, but only while isPlayingThisPlaylist
 * reports that the service holds the same tracks as the screen's playlist, so events for other
 * lists are dropped. State changes redraw the rows, position changes move the seek bar and the
 * time label, and error broadcasts put their message in the track title line.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Tracks audio service events and updates the user interface.
 */
public class Podcast4772$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast4772 podcast;
	
	public Podcast4772$AudioServiceReceiver(Podcast4772 podcast) {
		this.podcast = podcast;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		String action;
    	
		action = intent.getAction();
		
		/* Ignore events unless this list's playlist is the one playing. */
		if (podcast.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);

				BaseAdapter podcastAdapter = (BaseAdapter) 
						podcast.getListAdapter();
				if (podcastAdapter != null) {
					podcastAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(
					action)) {
				// The seek bar is null before it is set and after onStop clears it; then neither
				// the bar nor the time label changes.
				if (podcast.seekBar != null) {
					// A missing extra gives 0; the same value sets the bar's progress and is
					// formatted for the label.
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 
							0);
					podcast.seekBar.setProgress(seekPosition);
					
					/* Update a time value if displayed. */
					String seekTime = 
							FormatUtils.formatMillis(seekPosition);
					podcast.setCurrentTime(seekTime);
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(
					action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(
					action)) {
				String message = 
						intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A null message leaves the title as it was.
				if (message != null) {
					podcast.setTrackTitle(message);
				}
			}
		}
    }
}
