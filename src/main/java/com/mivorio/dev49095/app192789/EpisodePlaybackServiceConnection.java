/*
 * Connects the episode screen to the playback service and reconciles the two playlists. With a
 * local playlist, it either seeds an empty service, adopts the service's copy of the same
 * playlist, or replaces a different playlist only when that one is idle. It then starts the time
 * blink if the player is paused on this exact track. Without a local playlist, it takes over the
 * service's playlist when player mode is 2 and the names stored in the playlist match this
 * activity class, then shows that playlist's current track.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackServiceConnection implements ServiceConnection {
    final Podcast4792_Episode owner;

    EpisodePlaybackServiceConnection(Podcast4792_Episode episode) {
        this.owner = episode;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.owner.audioService != null) {
            this.owner.audioBound = true;
            this.owner.updateSeekBar();
            if (this.owner.playlist != null) {
                Playlist service_playlist = this.owner.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by the local one and refreshed.
                if (service_playlist == null || service_playlist.size() == 0) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.refreshPlaylist();
                } else if (this.owner.playlist.isSamePlaylist(service_playlist)) {
                    // Adopting the service's instance makes later index and state reads on the
                    // screen match what the player holds.
                    this.owner.playlist = service_playlist;
                } else {
                    PlayerState service_state = service_playlist.getPlayerState();
                    // A different playlist that is preparing, playing or paused is left in place,
                    // so current playback is not interrupted.
                    if (service_state != PlayerState.Preparing && service_state != PlayerState.Playing && service_state != PlayerState.Paused) {
                        this.owner.audioService.setPlaylist(this.owner.playlist);
                        this.owner.audioService.refreshPlaylist();
                    }
                }
                this.owner.invalidateOptionsMenu();
                // Blinks the time only when the player is paused on this exact track.
                if (this.owner.audioService != null && this.owner.playlist.getCurrentIndex() == this.owner.trackIndex && this.owner.audioService.state == PlayerState.Paused) {
                    AudioItem item = this.owner.playlist.getCurrentItem();
                    if (item != null && item.isSameItem(this.owner.audioService.getCurrentItem())) {
                        this.owner.blinkTime();
                    }
                }
            } else {
                Playlist service_playlist2 = this.owner.audioService.getPlaylist();
                // Two conditions must hold before the screen adopts the service's playlist: the
                // player is in mode 2, and this activity's class name either equals the stored
                // class name or contains the stored activity name.
                if (service_playlist2 != null && service_playlist2.size() > 0 && this.owner.audioService.getPlayerMode() == 2) {
                    String class_name = this.owner.getClass().getName();
                    if (class_name.equals(service_playlist2.getActivityClassName()) || class_name.contains(service_playlist2.getActivityName())) {
                        this.owner.playlist = service_playlist2;
                        this.owner.showTrack(this.owner.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.audioBound = false;
        this.owner.audioService = null;
    }
}
