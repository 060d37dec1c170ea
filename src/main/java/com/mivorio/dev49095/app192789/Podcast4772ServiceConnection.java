/*
 * Connects the second podcast screen to the audio service and syncs playlists: a matching service
 * playlist replaces the screen's and is passed to the adapter, an empty service is given the
 * screen's playlist, and then the list is refreshed. A non-empty service playlist that does not
 * match is left untouched. Disconnection only clears the bound flag and keeps the service
 * reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4772ServiceConnection implements ServiceConnection {
Podcast4772ServiceConnection(Podcast4772 podcast) {
this.podcast = podcast;
}
final Podcast4772 podcast;
public final void onServiceConnected(ComponentName name, IBinder binder) {
podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
podcast.serviceBound = true;
Podcast4772.onServiceReady();
if(podcast.playlist != null && podcast.audioService != null) {
Playlist playlist = podcast.audioService.getPlaylist();
if(playlist != null && playlist.size() != 0) {
if(podcast.playlist.isSamePlaylist(playlist)) {
podcast.playlist = playlist;
podcast.audioService.refreshPlaylist();
podcast.audioService.setActive(Podcast4772.isServiceActive());
Podcast4772.isServiceActive();
PlaylistAdapter playlistadapter = (PlaylistAdapter)podcast.getListAdapter();
if(playlistadapter != null) playlistadapter.setPlaylist(playlist);
}
} else {
podcast.audioService.setPlaylist(podcast.playlist);
podcast.audioService.refreshPlaylist();
podcast.audioService.setActive(Podcast4772.isServiceActive());
}
Podcast4772.isServiceActive();
Podcast4772.refreshList(podcast);
}
// The options menu is rebuilt even when no playlist was synced.
podcast.invalidateOptionsMenu();
}

public final void onServiceDisconnected(ComponentName name) {
podcast.serviceBound = false;
}
}
