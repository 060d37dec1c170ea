/*
 * Updates the Podcast4767 list screen from audio service broadcasts, but only while the service
 * holds the same playlist as that screen. State changes redraw the list rows. Position changes
 * move the progress bar and the time label. Error broadcasts put their message in the track title
 * view. Podcast4767 registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives play status and position broadcasts from the audio service.
 */
public class Podcast4767$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4767 podcast;

	public Podcast4767$AudioServiceReceiver(Podcast4767 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		// Every action is dropped while the service is unbound or holds a different playlist, so
		// progress from another list never reaches this screen.
		if (podcast.isPlaylistPlaying()) {	
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				final String newState = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a progress bar, a playback refresh is requested instead of moving the
				// bar.
				if (podcast.progressBar != null) {
					final int seekPos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					podcast.progressBar.setProgress(seekPos);
					podcast.setTimeText(Podcast4767.formatTime(seekPos));
				} else {
					Podcast4767.refreshPlaybackState();
				}
			}
			else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Podcast4767.showsNowPlayingText();
			}
			else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title text unchanged.
				if (message != null) {
					podcast.showStatusText(message);
				}
			}
		}
	}
}
