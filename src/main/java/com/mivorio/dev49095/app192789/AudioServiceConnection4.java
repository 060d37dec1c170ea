/*
 * Connects a Podcast4769 list screen to AudioService and reconciles their playlists. An empty or
 * missing service playlist is replaced by the screen's. A non-empty one is adopted by the screen
 * and its adapter only when it is the same playlist; otherwise the service keeps its own.
 * Afterwards the list is refreshed and the options menu rebuilt.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection
{
    final Podcast4769 podcast;

    AudioServiceConnection4(Podcast4769 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.audioServiceBound = true;
        Podcast4769.access$3000();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A different non-empty playlist falls through with no change, so the screen and
                // the service keep separate lists.
                if (podcast.playlist.isSamePlaylist(playlist))
                {
                    PlaylistAdapter adapter;
                    podcast.playlist = playlist;
                    podcast.audioService.refreshPlaylist();
                    podcast.audioService.setActive(Podcast4769.isServiceActive());
                    Podcast4769.isServiceActive();
                    adapter = (PlaylistAdapter)podcast.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // setPlaylist must come before refreshPlaylist and setActive so both act on the
                // screen's list.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4769.isServiceActive());
            }
            Podcast4769.isServiceActive();
            Podcast4769.refreshList(podcast);
        }
        // Rebuilt even when the screen had no playlist to reconcile.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // audioService is not nulled here, only the bound flag.
        podcast.audioServiceBound = false;
    }
}
