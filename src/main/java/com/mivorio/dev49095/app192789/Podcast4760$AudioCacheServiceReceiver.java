/*
 * Reacts to the audio cache service's broadcasts while the podcast list screen is started. It
 * redraws the list when a download's status changes. When a download finishes, or the file was
 * already cached, and the intent asks for autoplay, it starts the track through the audio service.
 * It shows a toast when a deleted file belongs to the shown playlist. When the screen's own cache
 * file is reported loaded, it reloads it. It reads and writes the screen's package-visible fields
 * playlist and audioService.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4760$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast4760 podcast;

    public Podcast4760$AudioCacheServiceReceiver(Podcast4760 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the rows so each one shows the cache state that just changed; the adapter is
            // null until bindListAdapter has run.
            BaseAdapter adapter = ((BaseAdapter)podcast.getListAdapter());
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // Stays -1 when there is no playlist, and indexOfUri also gives -1 for a URI that
                // is not in it, so downloads for other lists are ignored.
                int playlistIndex = -1;
                if (podcast.playlist != null)
                    playlistIndex = podcast.playlist.indexOfUri(fromUri);
                if (playlistIndex != -1) {
                    // Only downloads requested with AUTOPLAY true start playback; a plain download
                    // just ends here.
                    boolean start = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    if (start) {
                        if (podcast.audioService != null) {
                            // The service is given this playlist before the PLAY intent, so
                            // TRACK_INDEX is read against the same list, for example index 3 of
                            // the shown playlist.
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.refreshPlaylist();
                            podcast.audioService.setActive(true);
                        }
                        Intent startIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                        startIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlistIndex);
                        startIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                        podcast.startService(startIntent);
                        // Binding after startService attaches the screen to the now-running
                        // player; bindAudioService does nothing if a bind is already in place or
                        // requested.
                        podcast.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // The toast only appears when the deleted file's URI is one of this playlist's
                // items.
                if ((podcast.playlist != null) && (podcast.playlist.indexOfUri(fromUri) != -1))
                    Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            // LOADED broadcasts for other cache files are skipped; for this screen's file the
            // cache is reloaded by a new task and the rows are redrawn.
            if ((filename != null) && filename.equals(Podcast4760.CACHE_FILE_NAME)) {
                podcast.startCacheLoad();
                BaseAdapter adapter = ((BaseAdapter)podcast.getListAdapter());
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
