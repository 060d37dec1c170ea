/*
 * Connects a Podcast4769_Episode screen to AudioService. When the screen has a playlist, this
 * decides whose playlist the service uses and may blink the time display for a paused current
 * track. Without a playlist, the screen may take over a non-empty service playlist recorded for
 * its class. On disconnect the service and the bound flag are cleared.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

	final Podcast4769_Episode episode;
    
    AudioServiceConnection5(Podcast4769_Episode activity) {
    	this.episode = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
    	episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        // audioServiceBound is set only when the binder yields a service; a null service leaves
        // the screen untouched.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateProgressDisplay();
            if (episode.playlist != null) {
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                } else if (episode.playlist.isSamePlaylist(currentPlaylist)) {
                    episode.playlist = currentPlaylist;
                } else if (currentPlaylist.getPlayerState() != PlayerState.Preparing && currentPlaylist.getPlayerState() != PlayerState.Playing && currentPlaylist.getPlayerState() != PlayerState.Paused) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.refreshPlaylist();
                }
                episode.invalidateOptionsMenu();
                // Three tests must hold for the blink: the playlist's current index is this
                // screen's track, the service is paused, and the current item is the same episode
                // as the service's, with an equal non-empty URI and the same track type.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.state == PlayerState.Paused) {
                    AudioItem audioItem = episode.playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.blinkTime();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist currentPlaylist2 = episode.audioService.getPlaylist();
            // Matching needs player mode 2 and either an exact class-name match or the playlist's
            // activity name appearing inside this class name.
            if (currentPlaylist2 != null && currentPlaylist2.size() > 0 && episode.audioService.getPlayerMode() == 2) {
                // Adopt the playing playlist if it belongs to this activity
                String className = episode.getClass().getName();
                if (className.equals(currentPlaylist2.getActivityClassName()) || className.contains(currentPlaylist2.getActivityName())) {
                    episode.playlist = currentPlaylist2;
                    // The screen switches to the adopted playlist's current index rather than its
                    // own trackIndex.
                    episode.showTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
