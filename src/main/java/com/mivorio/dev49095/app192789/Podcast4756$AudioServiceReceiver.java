/*
 * Updates the episode-list activity from audio-service broadcasts, but only while the service
 * holds the same playlist this activity shows. A state change redraws the rows so they show the
 * new player state. A position change moves the seek bar and current-time label. An error message
 * replaces the status line.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4756$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast4756 activity;

    public Podcast4756$AudioServiceReceiver(Podcast4756 podcast)
    {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // This guard covers every branch, so a different playlist playing in the service never
        // moves this screen's controls.
        if(activity.isPlaylistPlaying())
            if("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
            {
                intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if(listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
            {
                // progressSeekBar is null after onStop, so position updates that arrive later are
                // dropped.
                if(activity.progressSeekBar != null)
                {
                    // A missing extra gives 0, which resets the bar and shows the value
                    // formatMillis makes of 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                    activity.progressSeekBar.setProgress(seekPosition);
                    // The time label is looked up once and cached on the activity for later
                    // broadcasts.
                    if(activity.timeCurrentView == null)
                        activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
                    if(activity.timeCurrentView != null)
                        activity.timeCurrentView.setText(FormatUtils.formatMillis(seekPosition));
                }
            } else
            if("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // A null message is ignored, so the status line keeps its current text.
                if(message != null)
                    activity.setStatusText(message);
            }
    }
}
