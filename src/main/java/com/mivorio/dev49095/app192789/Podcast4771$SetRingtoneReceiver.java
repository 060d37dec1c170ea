/*
 * Receives the ringtone service's success and error broadcasts for the Podcast4771 screen and
 * takes no action on either; the two branches only tell the actions apart.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4771$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The owning screen, kept for the receiver's lifetime.
     */
    final Podcast4771 activity;

    public Podcast4771$SetRingtoneReceiver(Podcast4771 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone has been set
        } else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
}
