/*
 * Turns audio-cache broadcasts into screen updates for the episode activity, which registers this
 * receiver in onStart. Each action is matched in turn. Every action except LOADED is ignored
 * unless its URI extra equals the episode's current URL, so events for other episodes leave the
 * screen alone. Matching events refresh the status text and the download, cancel and delete menu
 * items. A finished or already-cached download may also record the new state and the playback
 * position in the cache service and start playback. The receiver reads and writes the activity's
 * package-private fields directly, such as downloadProgress, audioCacheService and trackIndex.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4768_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service references this receiver updates; it is set once in the
     * constructor.
     */
    final Podcast4768_Episode episode;

    public Podcast4768_Episode$AudioCacheServiceReceiver(Podcast4768_Episode podcast4768_Episode) {
        super();
        episode = podcast4768_Episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED is matched by cache file name rather than by URL. The name is the one the
        // activity passes to saveCache in onStop, so only a load of that file refreshes the menu
        // items.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            if (fromUri != null && fromUri.equals("Podcast4768_cache.dat")) {
                episode.refreshDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // Null and empty URIs are rejected before the comparison, so a broadcast with no
            // FROM_URI extra never touches the screen.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
                episode.refreshDownloadMenuItems();
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                // The progress bar is looked up lazily and kept in the activity field. Both checks
                // are needed because findViewById still returns null if the layout lacks the view.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null)
                    episode.downloadProgress.setVisibility(View.GONE);
	            episode.refreshDownloadMenuItems();

                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
                // DOWNLOADED.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                if (autoPlay) {
                    Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    episode.showStatus(CacheState.PLAYING);
                    if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                        // A position of -1 means no audio service is bound, and the state is then
                        // stored without a position. For example, if the service reports 90000,
                        // putIntItem records 90000 together with PLAYING.
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1)
                            episode.audioCacheService.putIntItem(fromUri, position, CacheState.PLAYING);
                        else
                            episode.audioCacheService.putItem(fromUri, CacheState.PLAYING);
                    }
		            // Track index and player type 2 are the same extras that playWithMode sends,
		            // so the player starts on the track this screen shows.
		            playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
		            episode.startPlaybackService(playIntent);
                }
                else {
                    episode.showStatus(CacheState.DOWNLOADED);
                    if (fromUri != null && episode.audioCacheService != null && episode.playlist != null) {
                        int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
                        if (position != -1)
                            episode.audioCacheService.putIntItem(fromUri, position, CacheState.DOWNLOADED);
                        else
                            episode.audioCacheService.putItem(fromUri, CacheState.DOWNLOADED);
                    }
                }
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.setStatusText(context.getString(R.string.status_deleted));
	            // The deleted status stays up until the posted runnable runs on the activity's
	            // handler 4.5 seconds later. The toast is shown even when there is no handler.
	            if (episode.handler != null)
	                episode.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500);
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                episode.showStatus(CacheState.CANCELLED);
	            episode.refreshDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE is shown after an "Error: " prefix. Otherwise the
                // label of the ERROR state is used.
                if (message != null && message.length() > 0)
                    episode.setStatusText("Error: " + message);
                else
                    episode.showStatus(CacheState.ERROR);
	            episode.refreshDownloadMenuItems();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            // STATUS_CHANGE carries the file in the FILE extra instead of FROM_URI, but it is
            // compared against the same current URL.
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
                CacheState status = null;
                String statusString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
                if (statusString != null) {
                    // valueOf needs the exact name of a CacheState constant, and an unknown name
                    // throws IllegalArgumentException out of onReceive. When STATUS is absent,
                    // status stays null, so neither the text nor the menu changes.
                    status = CacheState.valueOf(statusString);
                    episode.showStatus(status);
                }
	            if (status != null)
	                episode.refreshDownloadMenuItems();
            }
        }
    }
}
