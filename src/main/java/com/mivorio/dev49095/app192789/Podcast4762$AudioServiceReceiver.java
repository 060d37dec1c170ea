/*
 * Turns audio service broadcasts into changes to the owning Podcast4762's views. A state change
 * redraws the list rows, a position change moves the seek bar and the current-time label, and an
 * error message becomes the track title. It reads and writes the activity's package-visible fields
 * directly. It depends on onStart registering it, and on onStop unregistering it and nulling
 * seekBar.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Ignores every broadcast unless the audio service is playing this activity's playlist, so another
 * playlist's progress never reaches these views.
 */
public class Podcast4762$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast4762 activity;

	public Podcast4762$AudioServiceReceiver(Podcast4762 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	Podcast4762 activity = this.activity;
    	
    	String action = intent.getAction();
    	// This is false before the audio service connects, or while an expandable playlist is
    	// still loading, so every broadcast is dropped then.
    	if (activity.isPlayingThisPlaylist()) {
	    	if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
	    		intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				// The adapter is null until restoreListState first attaches the playlist.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, and the time view is
				// found lazily. ERROR text replaces the track title.
				if (this.activity.seekBar != null) {
					// getIntExtra gives 0 when the extra is absent, which puts the bar at its
					// start.
					int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					String millis = FormatUtils.formatMillis(seekPosition);
					if (this.activity.timeCurrentView == null)
						this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
					if (this.activity.timeCurrentView != null) {
						this.activity.timeCurrentView.setText(millis);
					}
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
	    	} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
	    		String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
	    		// A message-less error leaves the current title as it is.
	    		if (message != null) {
	    			this.activity.setTrackTitle(message);
	    		}
	    	}
    	}
	}
}
