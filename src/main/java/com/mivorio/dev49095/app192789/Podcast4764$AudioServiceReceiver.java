/*
 * Updates the list activity's playback views from the audio service's broadcasts. It acts only
 * while the service is playing this activity's playlist, so broadcasts about other lists are
 * dropped. A state change redraws the rows, a position change moves the seek bar and the
 * current-time label, and an error message replaces the track title line.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4764$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast4764 podcast;
	public Podcast4764$AudioServiceReceiver(Podcast4764 podcast) {
		this.podcast = podcast;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if (podcast.isPlayingPlaylist()) {
	    	if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
	    		intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
	    		intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
	    		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (podcast.seekBar != null) {
		    		int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
		    		podcast.seekBar.setProgress(seekPosition);
		    		String formatted = FormatUtils.formatMillis(seekPosition);
		    		// The label is looked up once and kept in the activity; if the layout has no
		    		// such view, the text is skipped.
		    		if (podcast.timeCurrentView == null) {
		        		podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
		        	}
		        	if (podcast.timeCurrentView != null) {
		        		podcast.timeCurrentView.setText(formatted);
		        	}
	    		}
	    	} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
	    		String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
	    		if (message != null) {
	        		// setTrackTitle also stores the message as statusText, so it survives
	        		// recreation through the saved state.
	        		podcast.setTrackTitle(message);
	        	}
	    	}
    	}
    }

}
