/*
 * Updates the list activity from audio-service broadcasts, but only while the service holds the
 * activity's own playlist, as isPlaylistPlaying decides. A state change redraws the list rows, a
 * position change moves the seek bar and time label, and an error message replaces the track
 * title.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4770$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast4770 activity;

	public Podcast4770$AudioServiceReceiver(Podcast4770 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This is checked before the action, so broadcasts about any other playlist leave this
		// screen untouched.
		boolean isPlayingPlaylist = activity.isPlaylistPlaying();
		if (isPlayingPlaylist) {
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				String newState =
									 intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// onStop nulls seekBar, so position updates are dropped while it is unset; the
				// same millisecond value drives both the bar and the formatted time.
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setTimeText(FormatUtils.formatMillis(seekPos));
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

			} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				String messageText =
									 intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				if (messageText != null) {
					activity.setTrackTitle(messageText);
				}
			}
		}
	}

}
