/*
 * Attaches an episode screen to the audio playback service and reconciles the two playlists. If
 * the episode has none yet, it adopts the service's playlist and loads its current track, but only
 * when the service is in player mode 2 and that playlist names this activity. If the episode has
 * one, the service's matching copy replaces it, or the episode's playlist is pushed into a service
 * that is empty or idle. Afterwards, a paused service sitting on this screen's track starts the
 * time blink.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioConnection implements ServiceConnection {
    final Podcast4767_Episode episode;

    EpisodeAudioConnection(Podcast4767_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iService) {
        this.episode.audioService = (AudioService)((ServiceBinder)iService).getService();
        // If getService returns null, nothing runs and serviceConnected stays false.
        if (this.episode.audioService != null) {
            this.episode.serviceConnected = true;
            this.episode.syncPlaybackUi();
            if (this.episode.playlist == null) {
                Playlist p = this.episode.audioService.getPlaylist();
                if (p != null && p.size() > 0 && this.episode.audioService.getPlayerMode() == 2) {
                    // The episode's class name must equal the playlist's recorded class name, or
                    // contain its activity name.
                    String episodeId = this.episode.getClass().getName();
                    if (episodeId.equals(p.getActivityClassName()) || episodeId.contains(p.getActivityName())) {
                        this.episode.playlist = p;
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            } else {
                Playlist p = this.episode.audioService.getPlaylist();
                if (p != null && p.size() != 0) {
                    // The service's copy of our playlist replaces ours. A different playlist is replaced
                    // by ours only when it is not Preparing, Playing or Paused.
                    if (this.episode.playlist.isSamePlaylist(p)) {
                        this.episode.playlist = p;
                    } else if (p.getPlayerState() != PlayerState.Preparing && p.getPlayerState() != PlayerState.Playing && p.getPlayerState() != PlayerState.Paused) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refreshPlaylist();
                    }
                } else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                }
                // The options menu is rebuilt because the playlist may have just changed.
                this.episode.invalidateOptionsMenu();
                if (this.episode.audioService != null) {
                    // blinkTime runs only when the service is paused on this screen's track index
                    // and its current item matches the playlist's current item.
                    if ((this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) &&
                            this.episode.audioService.state == PlayerState.Paused)
                    {
                        AudioItem playlistItem = this.episode.playlist.getCurrentItem();
                        if (playlistItem != null && playlistItem.isSameItem(this.episode.audioService.getCurrentItem())) {
                            this.episode.blinkTime();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.serviceConnected = false;
        this.episode.audioService = null;
    }
}
