/*
 * Mirrors audio service playback broadcasts onto a Podcast4769 screen, but only while that
 * screen's playlist is the one the service holds, as isPlaylistPlaying decides. A state change
 * redraws the list rows, a position update moves the seek bar and the elapsed-time label, and an
 * error message replaces the track title.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4769$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4769 podcast;

    public Podcast4769$AudioServiceReceiver(Podcast4769 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context receiverContext, Intent resultIntent) {
        String intentAction = resultIntent.getAction();
        // Broadcasts received while the service holds another list, or while audioService or
        // playlist is null, are dropped here.
        boolean playingTrack = podcast.isPlaylistPlaying();
        if (playingTrack) {
            if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(intentAction)) {
                String state = resultIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                int playerType = resultIntent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // The time label is updated only when a seek bar exists, and onStop clears
                // seekBar.
                if (podcast.seekBar != null) {
                    int seekPosition = resultIntent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(seekPosition);
                    String positionText = FormatUtils.formatMillis(seekPosition);
                    // The label is looked up lazily and cached in the activity's timeCurrentView,
                    // which setTimeText shares.
                    if (podcast.timeCurrentView == null)
                        podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
                    if (podcast.timeCurrentView != null)
                        podcast.timeCurrentView.setText(positionText);
                }
            } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
            } else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(intentAction)) {
                String error = resultIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the message as statusText, so it is restored after the
                // activity is recreated.
                if (error != null)
                    podcast.setTrackTitle(error);
            }
        }
    }
}
