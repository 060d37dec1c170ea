/*
 * Connects the episode screen to the playback service and settles which playlist the two share.
 * With a local playlist, the service takes it over when it has none or an idle different one, and
 * a matching service playlist replaces the local object. Without a local playlist, the screen
 * takes the service's playlist when that playlist belongs to this activity. Disconnect clears the
 * bound flag and the reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection6 implements ServiceConnection {
    final Podcast4768_Episode episode;

    EpisodeServiceConnection6(Podcast4768_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder binder) {
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.refreshPlaybackUi();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                // A missing or empty service playlist gets the screen's playlist, and is then
                // refreshed.
                if (playlist == null || playlist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else if (episode.playlist.isSamePlaylist(playlist)) {
                    episode.playlist = playlist;
                } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // The time label blinks only when the service is paused on the very item this
                // screen shows.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.state == PlayerState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.blinkTime();
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                // A playlist is taken over only in player mode 2, and only when its activity class
                // name equals this class's name or its activity name is part of that name.
                if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                    String s = episode.getClass().getName();
                    if (s.equals(playlist.getActivityClassName()) || s.contains(playlist.getActivityName())) {
                        episode.playlist = playlist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
