/*
 * Handles the loader's completion broadcasts for the one cache file the service is loading, and
 * ignores any reply whose FILENAME extra is null or names another file. On LOADED it swaps the
 * service's map for the one carried in the intent, records that file as current and announces it.
 * CANCELLED and ERROR only announce the outcome. Every accepted reply clears loading and
 * loadingFile, so loadCache will again accept a request for that same name.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService paramAudioCacheService)
  {
    this.service = paramAudioCacheService;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.LOADED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.loadingFile)))
      {
        this.service.currentFile = str2;
        // From here on the service works on the map object taken from the intent, not on the map
        // it held before.
        this.service.cache = ((AudioCacheMap)paramIntent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.AUDIO_CACHE"));
        // A load that requestCache queued for this same file is now satisfied, so the queue is
        // emptied.
        if (str2.equals(this.service.pendingFile)) {
          this.service.pendingFile = "";
        }
        // The listener added in onCreate sits on the map being replaced, so the new map gets a
        // listener here before the LOADED broadcast goes out.
        this.service.cache.addListener(new AudioCacheLoaderListener(this));
        this.service.broadcastLoaded(str2);
        this.service.loading = false;
        this.service.loadingFile = "";
      }
    }
    else if ("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.loadingFile)))
      {
        this.service.broadcastCancelled(str2);
        this.service.loading = false;
        this.service.loadingFile = "";
      }
    }
    else if ("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.ERROR".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.loadingFile)))
      {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.loadingFile = "";
      }
    }
  }
}
