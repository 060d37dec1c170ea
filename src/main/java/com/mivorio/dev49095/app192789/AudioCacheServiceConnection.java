/*
 * Connects the podcast screen to the audio cache service. On connect it stores the service, marks
 * it bound, requests the named cache file, hands the cache to the list adapter and refreshes the
 * list. On disconnect it clears the bound flag, stops the cache load task and detaches the cache
 * from the adapter.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

  final Podcast4756 podcast;

  AudioCacheServiceConnection(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @SuppressWarnings("unchecked")
  public final void onServiceConnected(ComponentName className, IBinder service) {
    podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    podcast.audioCacheBound = true;
    podcast.audioCacheService.requestCache("Podcast4756_cache.dat");
    Podcast4756.getSelectedRepeatMode();
    // The audio service may not be connected yet, so setActive runs only when it is and its
    // playlist matches this screen's.
    if (podcast.audioService != null) {
      if (podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) {
        podcast.audioService.setActive(true);
      }
    }

    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheManager(podcast.audioCacheService);
    }

    podcast.refreshList();
  }

  public final void onServiceDisconnected(ComponentName className) {
    podcast.audioCacheBound = false;
    podcast.stopCacheLoadTask();
    Podcast4756.getSelectedRepeatMode();
    final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
    if (adapter != null) {
      adapter.setCacheManager(null);
    }
  }
}
