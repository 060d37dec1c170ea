/*
 * Binds the episode screen to the audio service and reconciles playlists. With a screen playlist,
 * a matching service playlist is adopted, an idle or empty service is given the screen's playlist,
 * and a paused current track makes the time blink. Without one, the screen takes the service's
 * playlist when the player mode is 2 and the playlist names this activity, then shows its current
 * track.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection7 implements ServiceConnection {
EpisodeServiceConnection7(Podcast4771_Episode episode) {
this.episode = episode;
}
final Podcast4771_Episode episode;
public final void onServiceConnected(ComponentName name, IBinder binder) {
episode.audioService = (AudioService)((ServiceBinder)binder).getService();
if(episode.audioService != null) {
episode.serviceBound = true;
episode.refreshPlaybackUi();
if(episode.playlist != null) {
Playlist playlist = episode.audioService.getPlaylist();
AudioItem currentItem;
if(playlist != null && playlist.size() != 0) {
if(episode.playlist.isSamePlaylist(playlist)) {
episode.playlist = playlist;
} else if(playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
episode.audioService.setPlaylist(episode.playlist);
episode.audioService.refreshPlaylist();
}
} else {
episode.audioService.setPlaylist(episode.playlist);
episode.audioService.refreshPlaylist();
}
episode.invalidateOptionsMenu();
// The blink starts only when this screen's track is the paused service's current item.
if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.state == PlayerState.Paused) {
currentItem = episode.playlist.getCurrentItem();
if(currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) episode.blinkTime();
}
} else {
Playlist playlist1 = episode.audioService.getPlaylist();
if(playlist1 != null && playlist1.size() > 0 && episode.audioService.getPlayerMode() == 2) {
String s = episode.getClass().getName();
if(s.equals(playlist1.getActivityClassName()) || s.contains(playlist1.getActivityName())) {
episode.playlist = playlist1;
episode.showTrack(episode.playlist.getCurrentIndex());
}
}
}
}
}

public final void onServiceDisconnected(ComponentName name) {
episode.serviceBound = false;
episode.audioService = null;
}
}
