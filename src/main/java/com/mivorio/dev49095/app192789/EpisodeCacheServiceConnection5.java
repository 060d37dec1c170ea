/*
 * Binds the episode screen to the audio cache service: stores the service and the bound flag,
 * requests the cache file, then refreshes the status, progress and download items for the
 * episode's current track. Disconnection clears both fields.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection5 implements ServiceConnection {
EpisodeCacheServiceConnection5(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void onServiceConnected(ComponentName componentname, IBinder binder) {
episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
episode.cacheBound = true;
if(episode.cacheService != null) {
episode.cacheService.requestCache("Podcast4771_cache.dat");
if(episode.playlist != null) {
AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
if(currentItem != null) {
episode.updateStatusFor(currentItem.getUri());
if(episode.audioService != null) {
boolean flag;
// Progress is loaded from the cache only when there is no player, or when the player is not on
// this same playlist and track index.
if(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex)
flag = true;
else
flag = false;
if(!flag) episode.updateProgressFor(currentItem.getUri());
} else {
episode.updateProgressFor(currentItem.getUri());
}
}
episode.updateDownloadItems();
}
}
}

public final void onServiceDisconnected(ComponentName componentname) {
episode.cacheBound = false;
episode.cacheService = null;
}
}
