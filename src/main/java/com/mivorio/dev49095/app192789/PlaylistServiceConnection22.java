package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the podcast list's AudioService. On connect,
 * stores the {@link AudioService} in {@code audioService}, marks
 * {@code serviceBound}, and reconciles the working playlist with the
 * service: either adopts the service's playlist when it matches (and
 * pushes it into the {@code PlaylistAdapter}), or hands the
 * activity's playlist to an empty service. Finishes by refreshing the
 * options menu.
 */
final class PlaylistServiceConnection22
    implements ServiceConnection
{

    PlaylistServiceConnection22(Podcast4790 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        podcast.audioService = (AudioService)((ServiceBinder)service).getService();
        // serviceBound is set before the null check, even when getService() returns null.
        podcast.serviceBound = true;
        Podcast4790.access$3000();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist temp = podcast.audioService.getPlaylist();
            // A service without a playlist, or with an empty one, takes this activity's playlist.
            if (temp == null || temp.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4790.isServiceActive());
            } else
            if (podcast.playlist.isSamePlaylist(temp))
            {
                // On a match the service's instance is adopted and also given to the list adapter,
                // so both use the same object.
                podcast.playlist = temp;
                podcast.audioService.refreshPlaylist();
                podcast.audioService.setActive(Podcast4790.isServiceActive());
                Podcast4790.isServiceActive();
                PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(temp);
                }
            }
            // A non-empty service playlist that does not match is left unchanged.
            Podcast4790.isServiceActive();
            Podcast4790.refreshList(podcast);
        }
        // Runs whether or not a playlist or service is present.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        podcast.serviceBound = false;
    }

    private final Podcast4790 podcast;
}
