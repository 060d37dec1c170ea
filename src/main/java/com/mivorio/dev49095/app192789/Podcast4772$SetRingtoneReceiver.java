/*
 * Matches the two result broadcasts of the ringtone service for the screen that registers it;
 * neither branch changes any state.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4772$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast4772 podcast;
	
	public Podcast4772$SetRingtoneReceiver(Podcast4772 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
