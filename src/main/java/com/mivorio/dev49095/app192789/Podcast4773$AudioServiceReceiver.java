/*
 * Updates the Podcast4773 screen from audio service broadcasts, and only while the service is
 * playing the screen's own playlist. State changes redraw the list so the row icons follow the
 * player. Position changes move the seek bar and the time label, and errors replace the status
 * line.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4773$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4773 activity;

	public Podcast4773$AudioServiceReceiver(Podcast4773 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service holds a different playlist are dropped, so
		// another list's playback never moves this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);

				// Force the ListView to refresh, to update the pause/play icons.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the time text is not updated either. The label is looked up
				// on first use and then cached in timeView, which setCurrentTimeText shares.
				if (activity.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);

					if (activity.timeView == null) {
						activity.timeView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.timeView != null) {
						activity.timeView.setText(FormatUtils.formatMillis(seekPos));
					}
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update here
			} else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here
			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				String errorDesc = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				if (errorDesc != null) {
					activity.setStatusText(errorDesc);
				}
			}
		}
	}
}
