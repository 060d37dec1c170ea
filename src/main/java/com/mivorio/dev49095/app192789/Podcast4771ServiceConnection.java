/*
 * Connects the podcast list screen to the audio cache service: stores it, requests the cache file,
 * activates the audio service when it plays this screen's playlist, hands the cache to the list
 * adapter and refreshes the list. Disconnection reverses this by clearing the service and
 * detaching the adapter's cache manager.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4771ServiceConnection implements ServiceConnection {
Podcast4771ServiceConnection(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void onServiceConnected(ComponentName name, IBinder binder) {
podcast.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
podcast.audioCacheBound = true;
podcast.audioCacheService.requestCache("Podcast4771_cache.dat");
Podcast4771.isServiceActive();
if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())) podcast.audioService.setActive(true);
PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
// Without an adapter yet, no cache manager is attached here.
if(playlistadapter != null) playlistadapter.setCacheManager(podcast.audioCacheService);
podcast.refreshList();
}

public final void onServiceDisconnected(ComponentName name) {
podcast.audioCacheBound = false;
podcast.clearCacheService();
Podcast4771.isServiceActive();
PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
if(playlistadapter != null) playlistadapter.setCacheManager(null);
}
}
