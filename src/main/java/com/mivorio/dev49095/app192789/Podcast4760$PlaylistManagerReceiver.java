/*
 * Handles the playlist manager service's replies for the podcast list screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes repeat off and the screen's shuffle order, is
 * synced to the audio service, and is bound to the list. A failed load triggers an expansion. The
 * expansion and error paths hide the refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4760$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4760 podcast;
    
    public Podcast4760$PlaylistManagerReceiver(Podcast4760 podcast) {
        super();
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before podcast.playlist is replaced, so it compares the service's list with
            // the old one. It is also true when the service holds no playlist at all.
            boolean playing = (podcast.audioService != null) && ((podcast.audioService.getPlaylist() == null) || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            
            // Each playlist that arrives here starts with repeat off, whatever repeat mode was
            // saved with it.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getOrder();
            
            Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                
                // Runs before the adapter rebinds, so the current index copied from the service
                // shows in the redrawn rows.
                podcast.syncPlaylistWithService(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());
                // Only the loaded path saves here; an expanded playlist is saved by the manager
                // itself, because expandPlaylist sets SAVE_AFTER_EXPANDING.
                podcast.savePlaylist();

                if (playing) {
                    // Hands the new object to the service only when it was playing the old version
                    // of this list, so another screen's playback is left alone.
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refreshPlaylist();
                }
                
                // Rebuilds the options menu so the current-track item and the refresh item reflect
                // the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded, for example one missing or older than the
            // requested age, is rebuilt by asking the manager to expand it.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = (podcast.audioService != null) && ((podcast.audioService.getPlaylist() == null) || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = podcast.getOrder();
            
            Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setShuffleMode(shuffleMode);
                
                podcast.syncPlaylistWithService(podcast.playlist);

                podcast.bindListAdapter(podcast.getListView());
                if (playing) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.refreshPlaylist();
                }
                
                podcast.invalidateOptionsMenu();
            }

            // Runs even when the extra holds no playlist, so the spinner never stays on after an
            // expansion reply.
            podcast.hideRefreshProgress();  // Hide spinner after displaying list.
        } else if ("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only an expansion failure needs handling, to take down the refresh spinner;
                    // other statuses leave the screen unchanged.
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
