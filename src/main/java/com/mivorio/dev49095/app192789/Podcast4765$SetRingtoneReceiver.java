/*
 * Receives the ringtone service's success and error broadcasts for the owning screen and tells
 * them apart by action name; it is registered only between that screen's onStart and onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4765$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4765 activity;
	public Podcast4765$SetRingtoneReceiver(Podcast4765 activity) {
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
