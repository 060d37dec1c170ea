/*
 * Binds the episode screen to the playback service and reconciles playlists. With a local
 * playlist, it hands that playlist to the service when the service has none. It adopts the
 * service's copy when both are the same playlist. It replaces a different playlist only when that
 * playlist is not preparing, playing or paused. Without a local playlist, it takes over the
 * service's playlist and shows its current track, but only when the player mode is 2 and that
 * playlist belongs to this activity.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {

    final Podcast4764_Episode episode;


    EpisodeServiceConnection3 (Podcast4764_Episode episode) {
        this.episode = episode;
    }


    public final void onServiceConnected (ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service)
            .getService ();

        if (episode.audioService != null) {
            episode.serviceBound = true;

            episode.updateSeekBar ();

            if (episode.playlist != null) {
                Playlist current = episode.audioService.getPlaylist ();

                if (current == null || current.size () == 0) {
                    episode.audioService.setPlaylist (episode.playlist);
                    episode.audioService.refreshPlaylist ();
                } else if (episode.playlist.isSamePlaylist (current)) {
                    // Adopting the service's instance means later index and state checks on
                    // episode.playlist read the same object the service uses.
                    episode.playlist = current;
                } else {
                    boolean playing = current.getPlayerState () == PlayerState.Preparing
                        || current.getPlayerState () == PlayerState.Playing
                        || current.getPlayerState () == PlayerState.Paused;

                    if (!playing) {
                        episode.audioService.setPlaylist (episode.playlist);
                        episode.audioService.refreshPlaylist ();
                    }
                }

                episode.invalidateOptionsMenu ();

                // blinkTime is called only when the service is paused, the playlist's current
                // index equals this screen's track, and the playlist's current item is the same
                // item the service holds.
                if (episode.audioService != null && episode
                    .playlist.getCurrentIndex () == episode.currentTrack) {

                    if (episode.audioService.state == PlayerState.Paused) {
                        AudioItem playingItem = episode.playlist.getCurrentItem ();

                        if (playingItem != null && playingItem
                            .isSameItem (episode.audioService.getCurrentItem ())) {

                            episode.blinkTime ();
                        }
                    }
                }
            } else {
                Playlist current = episode.audioService.getPlaylist ();

                if (current != null && current.size () > 0) {
                    int playerState = episode.audioService.getPlayerMode ();

                    if (playerState == 2) {
                        String localClass = episode.getClass ().getName ();
                        String pageClass = current.getActivityClassName ();

                        // The service playlist belongs here if the class name matches exactly or
                        // contains the stored activity name. Otherwise the method returns and the
                        // screen's own state is left untouched.
                        if (!(localClass.equals (pageClass)
                            || localClass.contains (current.getActivityName ()))) {

                            return;
                        }

                        episode.playlist = current;
                        episode.showTrack (episode.playlist.getCurrentIndex ());
                    }
                }
            }
        }
    }


    public final void onServiceDisconnected (ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }

}
