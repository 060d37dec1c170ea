/*
 * Reacts to audio-cache broadcasts for the episode screen it was built with, keeping that screen's
 * download menu, status text, download progress and playback in step with the cache service. Most
 * actions first check that the broadcast's URI matches the screen's current file, so events about
 * other episodes are ignored; LOADED instead checks for a fixed cache filename. DOWNLOADED and
 * ALREADY_IN_CACHE share one path. It either starts playback through the activity's startAndBind
 * or records the file as downloaded, depending on the autoplay extra. The receiver holds only the
 * activity reference, which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4761_Episode$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The screen whose views and cache state every branch updates; set once in the constructor.
   */
  final Podcast4761_Episode activity;

  public Podcast4761_Episode$AudioCacheServiceReceiver(Podcast4761_Episode episode) {
    activity = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // LOADED names a cache file rather than an episode URI. Only the screen's own
    // "Podcast4761_cache.dat", the name onStop saves under, triggers a menu refresh.
    if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
      if (filename != null && filename.equals("Podcast4761_cache.dat")) {
        // previously loaded audio cache data, refresh
        activity.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      // A null or empty URI never matches. The comparison reads getCurrentFileUrl on each
      // broadcast, so once showTrack has moved to another track, news about the old track is
      // ignored.
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        // update the download menu for this file
        activity.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      // A finished download and a file already in the cache are handled alike: the progress bar
      // goes away first and the menu then offers delete instead of download.
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        // clear download progress
        activity.hideDownloadProgress();

        // update the download menu for this file
        activity.updateDownloadMenu();

        // A missing AUTOPLAY extra counts as false, so the file is only marked DOWNLOADED. The
        // screen sends AUTOPLAY true when it queues a download-and-play request through a DOWNLOAD
        // intent.
        if (intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false)) {
          // start playback
          Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
          // The status is shown and stored as PLAYING before the play intent goes out.
          // putCacheState also saves the player's current position when a player service is bound.
          activity.updateStatus(CacheState.PLAYING);
          activity.putCacheState(uri, CacheState.PLAYING);
          playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", activity.trackIndex);
          // Player type 2 is the value every play intent in this screen uses. It is also the type
          // the state receiver requires before it applies a player state.
          playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
          activity.startAndBind(playIntent);
        } else {
          activity.updateStatus(CacheState.DOWNLOADED);
          activity.putCacheState(uri, CacheState.DOWNLOADED);
        }
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        // The "deleted" text appears at once. A StatusRefresher built from this receiver is posted
        // to the activity's handler to run 4500 ms later.
        activity.setStatusText(context.getString(R.string.status_deleted));
        if (activity.handler != null) {
          activity.handler.postDelayed(new StatusRefresher(this), 4500L);
        }
        Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        activity.updateStatus(CacheState.CANCELLED);
        activity.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        // A non-empty message from the service is shown verbatim after "Error: "; a missing or
        // empty one falls back to the ERROR state's own label.
        String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
        if (errorMessage != null && errorMessage.length() > 0) {
          activity.setStatusText("Error: " + errorMessage);
        } else {
          activity.updateStatus(CacheState.ERROR);
        }
        activity.updateDownloadMenu();
      }
    } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // STATUS_CHANGE names its file with the FILE extra, not FROM_URI like the other cache
      // actions.
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
      if (uri != null && uri.length() > 0 && uri.equals(activity.getCurrentFileUrl())) {
        String statusValue = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
        if (statusValue != null) {
          // The status text must be the exact name of a CacheState constant, for example
          // "DOWNLOADED"; any other text makes valueOf throw.
          CacheState state = CacheState.valueOf(statusValue);
          activity.updateStatus(state);
          activity.updateDownloadMenu();
        }
      }
    }
  }
}
