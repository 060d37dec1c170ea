/*
 * Binds the episode screen to the audio playback service and reconciles playlists on connect. When
 * the episode has a playlist, it adopts the service's playlist if it is the same one, or hands its
 * own to the service when the service is empty or not preparing, playing or paused. It then
 * refreshes the menu and blinks the time if this track is paused. With no episode playlist, it
 * adopts the service's playlist when the player mode is 2 and the playlist names this activity,
 * then shows the current track. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
        implements ServiceConnection {
    final Podcast4762_Episode episode;

    PlaybackServiceConnection(Podcast4762_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName className,
                                         IBinder binder) {
        this.episode.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        // audioBound is set only for a non-null service, so no other step runs when getService
        // returns null.
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;

            this.episode.refreshPlaybackProgress();

            if (this.episode.playlist != null) {
                Playlist active = this.episode.audioService.getPlaylist();
                if ((active != null) && (active.size() != 0)) {
                    // Adopting the service's instance means later reads of current index and state
                    // see the service's live values.
                    if (this.episode.playlist.isSamePlaylist(active)) {
                        this.episode.playlist = active;
                    } else if ((active.getPlayerState() != PlayerState.Preparing) && (active.getPlayerState() != PlayerState.Playing) && (active.getPlayerState() != PlayerState.Paused)) {
                        this.episode.audioService.setPlaylist(this.episode.playlist);
                        this.episode.audioService.refreshPlaylist();
                    }
                } else {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.refreshPlaylist();
                }

                this.episode.invalidateOptionsMenu();

                // The blink starts only when the service is paused on the same track index and the
                // current item matches the service's item.
                if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (this.episode.audioService.state == PlayerState.Paused)) {
                    AudioItem audioItem = this.episode.playlist.getCurrentItem();
                    if ((audioItem != null) && (audioItem.isSameItem(this.episode.audioService.getCurrentItem()))) {
                        this.episode.blinkTime();
                    }
                }
            } else {
                Playlist active = this.episode.audioService.getPlaylist();
                if ((active != null) && (active.size() > 0) && (this.episode.audioService.getPlayerMode() == 2)) {
                    String episodeClassName = this.episode.getClass().getName();
                    // Matches when the names are equal or the class name contains the activity
                    // name, for example a full class name ending in Podcast4762_Episode contains
                    // "Podcast4762_Episode".
                    if ((episodeClassName.equals(active.getActivityClassName())) || (episodeClassName.contains(active.getActivityName()))) {
                        this.episode.playlist = active;
                        this.episode.showTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
