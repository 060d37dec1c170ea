/*
 * Reacts to the audio player service's broadcasts for the podcast list screen, but only while the
 * service holds the same playlist the screen shows. It redraws rows on state changes, moves the
 * seek bar and the time text on position changes, and writes error messages into the status line.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4760$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4760 podcast;
    
    public Podcast4760$AudioServiceReceiver(Podcast4760 podcast) {
        super();
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless isPlaylistPlaying is true, so another screen's
        // playback never moves this seek bar.
        if (podcast.isPlaylistPlaying()) {
            if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = ((BaseAdapter)podcast.getListAdapter());
                // The row redraw is the only effect; the state and player type extras are read but
                // do not change the result.
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
                if (podcast.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                    // The seek bar and the time text get the same value, which is formatted as
                    // milliseconds; with a value of 0, for example, the bar resets to its start.
                    podcast.seekBar.setProgress(seekPosition);
                    podcast.setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
                }
            } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The now-playing text is not shown in this list.
            } else if (!"com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches this branch, because a TRACK_CHANGED action
                // already fails the first half of the condition.
                String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    podcast.setTrackTitle(errorMessage);
            }
        }
    }
}
