/*
 * Turns the audio service's broadcasts into updates of the Podcast4771 screen, but only while the
 * service holds this screen's playlist, which isPlaylistPlaying checks on each broadcast. A state
 * change redraws the list rows, a position change moves the seek bar and the elapsed-time label,
 * and an error message replaces the track title line. The other actions the screen registers this
 * receiver for reach it and change nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive broadcasts from the audio service.
 */
public class Podcast4771$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4771 activity;

    public Podcast4771$AudioServiceReceiver(Podcast4771 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast4771 activity = this.activity;

        String s = intent.getAction();

        // Broadcasts about another playlist are dropped, so this list never shows another list's
        // state or progress.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(s)) {
                String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                BaseAdapter la = (BaseAdapter)activity.getListAdapter();
                if (la != null) {
                    la.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(s)) {
                // seekBar is null after onStop, so position updates are skipped until it is set
                // again.
                if (activity.seekBar != null) {
                    // A missing extra gives 0; the same value drives the bar and, through
                    // FormatUtils.formatMillis, the elapsed-time text.
                    int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(FormatUtils.formatMillis(position));
                }
            } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(s)) {
                String statusMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title line unchanged.
                if (statusMessage != null) {
                    activity.setTrackTitle(statusMessage);
                }
            }
        }
    }
}
