/*
 * Applies playlist manager results to a Podcast4769 activity. A loaded or expanded playlist
 * becomes the activity's playlist with repeat off and the activity's playback order. It is then
 * synced with the audio service and rebound to the list at the saved scroll position, and a loaded
 * one is also saved back. A not-loaded result starts an expansion, while an expansion result or an
 * expansion error stops the refresh spinner.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4769$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4769 podcast;

    public Podcast4769$PlaylistManagerReceiver(Podcast4769 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean attachToService = false;
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before podcast.playlist is replaced, so the comparison is with the list
            // shown until now: attachToService is set only if the service has no playlist or was
            // holding that list.
            if (podcast.audioService != null && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)))
                attachToService = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();
            // Without a playlist extra, the activity's list and menu stay as they were.
            Playlist localPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if (localPlaylist != null) {
                podcast.playlist = localPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                // Copies the service's current track and player state into the new list before the
                // adapter is rebound to it.
                podcast.syncPlaylistWithService(podcast.playlist);
                podcast.restoreListState(podcast.getListView());
                // Only this path saves here; for an expansion, expandPlaylist already asked the
                // manager to save through the SAVE_AFTER_EXPANDING extra.
                podcast.savePlaylist();
                if (attachToService) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    // Make sure the player is aware if it's a new playlist
                    podcast.audioService.refreshPlaylist();
                }
                // Rebuilds the options menu, whose go-to-current-track item depends on the
                // playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist doesn't exist or it has expired
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (podcast.audioService != null && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist)))
                attachToService = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getPlaybackOrder();
            Playlist localPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if (localPlaylist != null) {
                podcast.playlist = localPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                podcast.syncPlaylistWithService(podcast.playlist);
                podcast.restoreListState(podcast.getListView());
                if (attachToService) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    // Make sure the player is aware if it's a new playlist
                    podcast.audioService.refreshPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // either way.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Enum valueOf throws IllegalArgumentException for a status string that names no
                // PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    // Only a failed expansion stops the refresh spinner; other statuses are
                    // ignored.
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
