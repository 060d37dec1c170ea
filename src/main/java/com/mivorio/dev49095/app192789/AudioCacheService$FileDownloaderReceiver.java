/*
 * Receives the FileDownloader's progress replies, keyed by their FROM_URI extra, and drops replies
 * with a null or empty key. DOWNLOADING, CANCELLED and ERROR each record the matching state on the
 * item and send the AudioCache broadcast of the same kind. DOWNLOADED also calls putBoolean(true)
 * on the item before recording its state. Every branch calls the service's map without a null
 * check, so the map must still be set when a reply arrives.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader replies into cache states and AudioCache broadcasts. Only keys for which
 * isCached is true are changed.
 */
public class AudioCacheService$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$FileDownloaderReceiver(AudioCacheService paramAudioCacheService)
  {
    this.service = paramAudioCacheService;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADING".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.isCached(str2)))
      {
        // TO_PATH is passed through as received and is not checked against the path stored in the
        // map.
        String str3 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.TO_PATH");
        this.service.cache.putItem(str2, CacheState.DOWNLOADING);
        this.service.broadcastDownloading(str2, str3);
      }
    }
    if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.isCached(str2)))
      {
        String str3 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.TO_PATH");
        // This is the counterpart of the putBoolean(false) that deleteCachedFile uses when an
        // item's file has gone missing.
        this.service.cache.putBoolean(str2, true);
        this.service.cache.putItem(str2, CacheState.DOWNLOADED);
        // AUTOPLAY defaults to false when the reply does not carry it, and is forwarded unchanged
        // in the DOWNLOADED broadcast.
        boolean bool = paramIntent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
        this.service.broadcastDownloaded(str2, str3, bool);
      }
    }
    else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.isCached(str2)))
      {
        this.service.cache.putItem(str2, CacheState.CANCELLED);
        this.service.broadcastCancelled(str2);
      }
    }
    else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (this.service.cache.isCached(str2)))
      {
        this.service.cache.putItem(str2, CacheState.ERROR);
        // The message text is forwarded as received and is null when the reply has no
        // ERROR_MESSAGE extra.
        String str4 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
        this.service.broadcastErrorMessage(str2, str4);
      }
    }
  }
}
