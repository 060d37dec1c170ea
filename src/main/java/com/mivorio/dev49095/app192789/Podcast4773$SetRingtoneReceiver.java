/*
 * Receives both result broadcasts of SetRingtoneService, which Podcast4773.setAsRingtone starts;
 * registered in onStart and unregistered in onStop, neither the success nor the error action
 * changes anything on the screen.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4773$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4773 activity;

	public Podcast4773$SetRingtoneReceiver(Podcast4773 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
