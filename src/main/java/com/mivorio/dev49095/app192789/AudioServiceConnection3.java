/*
 * Connects a Podcast4760 list screen to AudioService and reconciles their playlists. If the
 * service has no playlist or an empty one, the screen's playlist is pushed to it. If the service
 * already holds the same playlist, the screen adopts the service's instance and passes it to its
 * adapter. A different non-empty playlist is left untouched. The list is then refreshed and the
 * options menu rebuilt.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    final Podcast4760 podcast;

    AudioServiceConnection3(Podcast4760 podcast)
    {
        this.podcast = podcast;
    }

    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioBound = true;
        Podcast4760.access$3000();
        if (podcast.playlist != null && podcast.audioService != null)
        {
            Playlist current = podcast.audioService.getPlaylist();
            if (current == null || current.size() == 0)
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                // refreshPlaylist comes after setPlaylist, so it runs on the list just given.
                podcast.audioService.refreshPlaylist();
                AudioService audioService = podcast.audioService;
                audioService.setActive(Podcast4760.isServiceActive());
            }
            else if (podcast.playlist.isSamePlaylist(current))
            {
                // Taking the service's instance makes screen and service share one Playlist
                // object, so a change made through one is seen by the other.
                podcast.playlist = current;
                podcast.audioService.refreshPlaylist();
                AudioService audioService = podcast.audioService;
                audioService.setActive(Podcast4760.isServiceActive());
                Podcast4760.isServiceActive();
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(current);
                }
            }
            Podcast4760.isServiceActive();
            Podcast4760.refreshList(podcast);
        }
        // Called on every connect, even when the screen has no playlist, so the menu matches the
        // new binding.
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.audioBound = false;
    }
}
