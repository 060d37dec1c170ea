/*
 * Listens for ringtone-set and error broadcasts from SetRingtoneService, registered by Podcast4767
 * in onStart and unregistered in onStop; both actions are matched but take no action, so a result
 * changes nothing on screen.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone set/set error broadcasts from the SetRingtoneService service.
 */
public class Podcast4767$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4767 podcast;

	public Podcast4767$SetRingtoneReceiver(Podcast4767 activity) {
		super();
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
