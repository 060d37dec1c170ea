/*
 * Receives the ringtone service's success and error broadcasts for the podcast list screen, which
 * registers it in onStart and unregisters it in onStop. Neither action changes anything on the
 * screen.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4760$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4760 podcast;
    
    public Podcast4760$SetRingtoneReceiver(Podcast4760 podcast) {
        super();
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing is done when the ringtone was set.
        } else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here.
        }
    }
}
