/*
 * Registered in the activity's onStart and unregistered in its onStop, alongside the other
 * receivers. The action is matched against both broadcast names, and any other action passes
 * through without effect.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity given at
 * construction.
 */
public class Podcast4762$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast4762 activity;

	public Podcast4762$SetRingtoneReceiver(Podcast4762 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {		
    	}
	}
}
