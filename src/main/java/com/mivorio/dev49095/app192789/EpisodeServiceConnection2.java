/*
 * Attaches an episode screen to the audio service and decides which playlist is used. If the
 * service has no playlist, it takes the episode's. If it holds the same one, the episode adopts
 * the service's instance. If it holds another that is not preparing, playing or paused, the
 * episode's playlist replaces it. When the episode has no playlist, it instead shows the service's
 * current track, provided the player mode is 2 and the playlist names this activity class.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection {
    final Podcast4763_Episode episode;

    EpisodeServiceConnection2(Podcast4763_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder and then to AudioService, and a mismatch throws
        // ClassCastException.
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.setupPlaybackUi();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by the episode's, then
                // refreshed.
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                } else if (this.episode.playlist.isSamePlaylist(playlist)) {
                    // The episode then shares the object returned by the service rather than its
                    // own copy.
                    this.episode.playlist = playlist;
                } else if (playlist.getPlayerState() != PlayerState.Preparing && playlist.getPlayerState() != PlayerState.Playing && playlist.getPlayerState() != PlayerState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // When the service is paused on this episode's track, the time blinks.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.state == PlayerState.Paused) {
                    AudioItem currentItem = this.episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                        this.episode.blinkTime();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist playlist = this.episode.audioService.getPlaylist();
            if (playlist != null && playlist.size() > 0 && this.episode.audioService.getPlayerMode() == 2) {
                String className1 = this.episode.getClass().getName();
                // The service's playlist is taken only if it names this class exactly or by a
                // contained activity name; otherwise the screen shows nothing new.
                if (className1.equals(playlist.getActivityClassName()) || className1.contains(playlist.getActivityName())) {
                    this.episode.playlist = playlist;
                    this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
