/*
 * Receives, for the episode-list activity, the success and error broadcasts of the
 * ringtone-setting service; onStart registers it and onStop unregisters it.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4756$SetRingtoneReceiver extends BroadcastReceiver
{

    final Podcast4756 activity;

    public Podcast4756$SetRingtoneReceiver(Podcast4756 podcast)
    {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action);
    }
}
