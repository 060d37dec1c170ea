/*
 * Connects the podcast screen to the audio service and reconciles their playlists. If the service
 * holds a non-empty playlist that matches the screen's, the screen adopts the service's instance
 * and points the adapter at it. If the service has no playlist or an empty one, the screen's
 * playlist is handed over. In both cases the service's repeat mode is set from the current
 * selection. A non-empty but different service playlist is left alone.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

  final Podcast4756 podcast;

  AudioServiceConnection(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    podcast.audioService = (AudioService)((ServiceBinder)service).getService();
    podcast.audioServiceConnected = true;
    Podcast4756.getSelectedIndex();

    if (podcast.playlist != null && podcast.audioService != null) {
      Playlist serviceList = podcast.audioService.getPlaylist();
      if (serviceList != null && serviceList.size() != 0) {
        if (podcast.playlist.isSamePlaylist(serviceList)) { // Adopt the service's playlist
          // After this assignment the screen and the service share one Playlist object, so both
          // read the same items.
          podcast.playlist = serviceList;
          podcast.audioService.refreshPlaylist();
          podcast.audioService.setRepeatMode(Podcast4756.getSelectedRepeatMode());
          Podcast4756.getSelectedRepeatMode();
          final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(serviceList);
          }
        }
      }
      else { // Service has no playlist, hand it ours
        podcast.audioService.setPlaylist(podcast.playlist);
        podcast.audioService.refreshPlaylist();
        podcast.audioService.setRepeatMode(Podcast4756.getSelectedRepeatMode());
      }

      Podcast4756.getSelectedRepeatMode();
      podcast.refreshList();
    }

    // This runs whether or not any playlist was reconciled, so the menu is rebuilt for the newly
    // connected service.
    podcast.invalidateOptionsMenu();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    podcast.audioServiceConnected = false;
  }
}
