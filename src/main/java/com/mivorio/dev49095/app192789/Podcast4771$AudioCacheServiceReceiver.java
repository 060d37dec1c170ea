/*
 * Keeps the owning Podcast4771 screen in step with the audio cache service's broadcasts. A status
 * change, or a finished load of this screen's cache file, redraws the list rows. A finished or
 * already-cached download with the autoplay flag set starts playback of the matching track. A
 * deletion of a track in the shown playlist raises a toast. Podcast4771.onStart registers it and
 * onStop unregisters it, so it only acts between those two calls.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receive messages from the audio cache service
 */
public class Podcast4771$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The screen whose playlist, services and list adapter each branch reads or drives; set once
     * in the constructor.
     */
    final Podcast4771 activity;

    public Podcast4771$AudioCacheServiceReceiver(Podcast4771 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast4771 activity = this.activity;

        String action = intent.getAction();
        // The action is compared with equals on the constant string, so a null action matches no
        // branch and the broadcast is ignored.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraw the list rows
            BaseAdapter la = (BaseAdapter)activity.getListAdapter();
            // The adapter is null until restoreListPosition has run, so a broadcast that arrives
            // before the list exists only skips the redraw.
            if (la != null) {
                la.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // A missing or empty source URI cannot be matched to a track, so the broadcast does
            // nothing.
            if (fromUri != null && fromUri.length() > 0) {
                // -1 stands for no match, the same value indexOfUri is tested against below.
                int trackIndex = -1;
                if (activity.playlist != null) {
                    trackIndex = activity.playlist.indexOfUri(fromUri);
                }

                if (trackIndex != -1) {
                    // Autoplay defaults to false, so only downloads requested with AUTOPLAY true
                    // (the download-and-play context item) start playback here.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // With the service bound, it gets this playlist first so that the track
                        // index sent in the PLAY intent refers to this list; unbound, the intent
                        // is still sent and binding follows.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                            activity.audioService.setActive(true);
                        }

                        Intent i = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                        i.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                        i.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                        activity.startService(i);

                        // Binding after the PLAY request attaches the screen to the service;
                        // bindAudioService ignores the call while a binding is already made or
                        // pending.
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (activity.playlist != null) {
                    int trackIndex = activity.playlist.indexOfUri(fromUri);
                    // Only deletions of tracks in the shown playlist are reported; files of other
                    // playlists are deleted silently.
                    if (trackIndex != -1) {
                        Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            // Only a load of Podcast4771_cache.dat counts. CacheSyncTask3 is started and the rows
            // are redrawn at once, without waiting for that task to finish.
            if (filename != null && filename.equals("Podcast4771_cache.dat")) {
                activity.startCacheLoadTask();
                BaseAdapter la = (BaseAdapter)activity.getListAdapter();
                if (la != null) {
                    la.notifyDataSetChanged();
                }
            }
        }
    }
}
