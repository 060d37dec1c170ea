/*
 * Mirrors playback broadcasts onto the owning list screen, but only while the audio service is
 * playing the same playlist that screen shows. A state change redraws the list rows. A position
 * change moves the seek bar and rewrites the elapsed time. An error message replaces the track
 * title.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4765$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4765 activity;

	public Podcast4765$AudioServiceReceiver(Podcast4765 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are ignored, so this screen's rows and controls never
		// show that playlist's progress.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				BaseAdapter a = (BaseAdapter)activity.getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				// The activity sets positionBar to null in onStop, so position updates after that
				// do nothing. The elapsed-time view is looked up once and then cached on the
				// activity.
				if (activity.positionBar != null) {
					int pos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					activity.positionBar.setProgress(pos);
					if (activity.elapsedTimeView == null) {
						activity.elapsedTimeView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.elapsedTimeView != null) {
						activity.elapsedTimeView.setText(FormatUtils.formatMillis(pos));
					}
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}
}
