/*
 * Applies playlist-manager results to the episode-list activity. A loaded or expanded playlist
 * replaces the activity's playlist and gets repeat off and the activity's play order. It is synced
 * to the audio service and rebinds the list, and a loaded one is also saved back. A "not loaded"
 * result makes the activity request an expansion instead. An expansion error, or the end of an
 * expansion, hides the refresh spinner.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4756$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Podcast4756 activity;

    public Podcast4756$PlaylistManagerReceiver(Podcast4756 podcast)
    {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is decided before activity.playlist is replaced, so it compares the service's
            // list with the old one: the service also gets the new list if it had none or was
            // playing the old one.
            boolean attachToService = false;
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                attachToService = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            // A missing extra leaves the activity's playlist and the list as they were.
            Playlist playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // syncServicePlaylist carries the service's current track into the new list before
                // the adapter and the save see it.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                // The loaded list is saved back with the repeat and shuffle modes just applied.
                activity.savePlaylist();
                if(attachToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                // onPrepareOptionsMenu re-checks the go-to-current-track item against the new
                // list.
                activity.invalidateOptionsMenu();
            }
        } else
        if("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the load branch but with no save here, because expandPlaylist already
            // asks the manager to save after expanding.
            boolean attachToService = false;
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                attachToService = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlayOrder();
            Playlist expandedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
            if(expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                if(attachToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // Runs whether or not the extra held a list, so a finished expansion never leaves the
            // spinner running.
            activity.hideRefreshIndicator();
        } else
        if(!"com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status must be the exact name of a PlaylistStatus constant;
            // PlaylistStatus.valueOf throws IllegalArgumentException for any other string.
            String status = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
            if(status != null)
                switch(PlaylistStatus.valueOf(status))
                {
                // Only a failed expansion needs the spinner stopped; other statuses leave the
                // screen unchanged.
                case ERROR_EXPANDING:
                    activity.hideRefreshIndicator();
                    break;

                default:
                    break;
                }
        }
    }
}
