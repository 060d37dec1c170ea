/*
 * Applies the playlist manager service's results to the Podcast4771 screen. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat OFF and the screen's playback order, is
 * attached to the audio service and shown in the list; the service also receives it when it had no
 * playlist or the same one. A loaded playlist is saved back, a missing one triggers an expansion,
 * and an expansion result or expansion error hides the refresh spinner.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4771$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen whose playlist each branch replaces or refreshes.
     */
    final Podcast4771 activity;


    public Podcast4771$PlaylistManagerReceiver(Podcast4771 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playlistPlaying;
        Playlist pl;
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;

        String action = intent.getAction();

        if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the new playlist is stored, so isSamePlaylist compares the service's
            // list with the playlist the screen showed until now.
            playlistPlaying = false;

            // Hand the new playlist to the audio service if it has none or already uses this one
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playlistPlaying = true;
            }

            // Repeat is always reset to OFF for a received playlist; shuffle follows the screen's
            // playback order.
            RepeatMode repeatMode2 = RepeatMode.OFF;
            ShuffleMode shuffleMode2 = activity.getPlaybackOrder();

            pl = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            // A broadcast without a playlist extra changes nothing.
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode2);
                activity.playlist.setShuffleMode(shuffleMode2);
                // attachPlaylist runs before the list is rebuilt, so with a bound service the new
                // playlist already carries the service's current track and player state when the
                // rows are drawn.
                activity.attachPlaylist(activity.playlist);
                activity.restoreListPosition(activity.getListView());

                // Only the load branch saves here; expandPlaylist asks the manager itself to save
                // after expanding.
                activity.savePlaylist();

                // Handed over again only in the two cases decided above, so a service playing an
                // unrelated playlist keeps it.
                if (playlistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Rebuilding the options menu lets onPrepareOptionsMenu re-check the
                // go-to-current-track item against the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist, so expand a new one
            activity.expandPlaylist();
        } else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same hand-off rule as for a loaded playlist, decided against the playlist shown
            // before this one.
            playlistPlaying = false;

            // Hand the new playlist to the audio service if it has none or already uses this one
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                playlistPlaying = true;
            }

            repeatMode = RepeatMode.OFF;
            shuffleMode = activity.getPlaybackOrder();

            pl = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.attachPlaylist(activity.playlist);

                activity.restoreListPosition(activity.getListView());

                if (playlistPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.invalidateOptionsMenu();
            }

            // Runs whether or not the extra held a playlist, ending the spinner that
            // expandPlaylist started.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant; of the valid statuses only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
