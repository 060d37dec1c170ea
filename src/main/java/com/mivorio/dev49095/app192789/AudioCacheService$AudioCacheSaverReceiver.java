/*
 * Handles the saver's completion broadcasts for the cache file the service is saving, and ignores
 * any reply whose FILENAME extra is null or differs from savingFile. SAVED, CANCELLED and ERROR
 * each send the matching AudioCache broadcast and clear saving and savingFile. Each of the three
 * then starts the load that requestCache left in pendingFile, so a cancelled or failed save still
 * lets a requested cache switch go ahead.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
  extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService paramAudioCacheService)
  {
    this.service = paramAudioCacheService;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.SAVED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.savingFile)))
      {
        this.service.broadcastSaved(str2);
        this.service.saving = false;
        this.service.savingFile = "";
        // load a cache that was requested while saving
        if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
        {
          this.service.loadCache(this.service.pendingFile);
          // loadCache already clears pendingFile when it starts this load. This reset also covers
          // the case where loadCache skipped the request because that file was already loading.
          this.service.pendingFile = "";
        }
      }
    }
    else if ("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.CANCELLED".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.savingFile)))
      {
        // A cancelled save is announced with the cache file name in the FROM_URI extra, through
        // the same broadcast used for cancelled downloads.
        this.service.broadcastCancelled(str2);
        this.service.saving = false;
        this.service.savingFile = "";
        if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
        {
          this.service.loadCache(this.service.pendingFile);
          this.service.pendingFile = "";
        }
      }
    }
    else if ("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.ERROR".equals(str1))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if ((str2 != null) && (str2.equals(this.service.savingFile)))
      {
        this.service.broadcastError();
        this.service.saving = false;
        this.service.savingFile = "";
        if ((this.service.pendingFile != null) && (this.service.pendingFile.length() > 0))
        {
          this.service.loadCache(this.service.pendingFile);
          this.service.pendingFile = "";
        }
      }
    }
  }
}
