/*
 * Binds the Podcast4773 screen to the audio service. An empty service gets this screen's playlist;
 * a matching one replaces the screen's copy and is passed to the list adapter. In both cases the
 * playlist is refreshed and the service's active flag is set from isServiceActive(). A different
 * playlist is left alone, and the menu is always invalidated.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StreamServiceConnection implements ServiceConnection
{
    final Podcast4773 podcast;

    StreamServiceConnection(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
        podcast.serviceBound = true;
        Podcast4773.access$3000();
        // Needs both a screen playlist and a service; otherwise only the menu is invalidated.
        if(podcast.playlist != null && podcast.audioService != null)
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                AudioService audioservice = podcast.audioService;
                audioservice.setActive(Podcast4773.isServiceActive());
            } else
            if(podcast.playlist.isSamePlaylist(playlist))
            {
                podcast.playlist = playlist;
                podcast.audioService.refreshPlaylist();
                AudioService audioservice1 = podcast.audioService;
                audioservice1.setActive(Podcast4773.isServiceActive());
                Podcast4773.isServiceActive();
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Podcast4773.isServiceActive();
            Podcast4773.refreshList(podcast);
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; the audioService field keeps its last value.
        podcast.serviceBound = false;
    }
}
