/*
 * Connects a Podcast4894_Episode screen to AudioCacheService. On connect it requests the cache and
 * updates the state of the shown track. It restores that track's progress unless it is the active
 * track, then refreshes the cache menu.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection8 implements ServiceConnection {
EpisodeCacheServiceConnection8(Podcast4894_Episode episode) {
this.episode = episode;
}
final Podcast4894_Episode episode;
public final void onServiceConnected(ComponentName componentname, IBinder binder) {
episode.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
// cacheBound is set before the null check, so it is true even when no service came back.
episode.cacheBound = true;
if(episode.cacheService != null) {
// Requests the same cache name as the list screen's cache connection.
episode.cacheService.requestCache(Podcast4894_Episode.CACHE_FILENAME);
if(episode.playlist != null) {
AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
if(currentItem != null) {
episode.updateState(currentItem.getUri());
// Progress is restored only for an inactive track.
if(!episode.isCurrentTrackActive()) episode.updateProgress(currentItem.getUri());
}
episode.updateCacheMenu();
}
}
}

public final void onServiceDisconnected(ComponentName componentname) {
episode.cacheBound = false;
// Nulling the service lets the null checks elsewhere skip it after disconnect.
episode.cacheService = null;
}
}
