/*
 * Listens for broadcasts from the audio cache service and keeps the episode screen in step with
 * them. Every action except LOADED carries a URI or file name. That value is compared with
 * episode.getCurrentFile(), so events about other episodes are dropped. LOADED is instead matched
 * against the cache file name the episode saves in onStop. Matching events update the status line,
 * the download progress bar and the cache menu items through the episode's package-visible
 * methods, and a finished download with autoplay set goes on to start playback with a PLAY intent.
 * The episode registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4764_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and state every branch updates; the receiver keeps no state of its own,
     * so the same instance can handle any number of broadcasts in any order.
     */
    final Podcast4764_Episode episode;

    public Podcast4764_Episode$AudioCacheServiceReceiver(final Podcast4764_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive (final Context context, final Intent intent) {
        final String action = intent.getAction();
        // LOADED names the cache file rather than an episode, so it is checked against the same
        // file name the activity passes to saveCache in onStop, not against the current URI.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            if (fileName != null && 
                fileName.equals("Podcast4764_cache.dat")) {
                // A newly loaded cache can change which of download, cancel and delete apply to
                // the shown track, so only the menu items are refreshed.
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // Each URI check here needs a non-empty value equal to getCurrentFile(). A null extra
            // fails the first test, and the length test keeps an empty extra from matching the
            // empty string getCurrentFile() returns when there is no playlist.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                // Only the menu changes here; byte counts and the progress bar are handled by the
                // file downloader receiver's PROGRESS branch.
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE are handled alike, since either way the file is now
            // local.
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                // The download bar is hidden before the status is set, so a finished file never
                // leaves a partly filled bar behind.
                episode.hideDownloadProgress();
                episode.updateCacheMenuItems();
                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
                // as downloaded.
                final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                if (autoPlay) {
                    // Initiate playback via service
                    final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    // Status and cache entry are both set to PLAYING before the service is
                    // started; updateCacheState also stores the player's current position with the
                    // entry when the playback service is bound.
                    episode.setStatus(CacheState.PLAYING);
                    episode.updateCacheState(uri, CacheState.PLAYING);
                    // The URI has just been matched to the shown track, so currentTrack is the
                    // index of the file that finished downloading.
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    // Starts the service and binds if not yet bound; if already bound it refreshes
                    // the seek bar at once.
                    episode.startPlaybackService(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);
                    // Recording DOWNLOADED lets later status lookups, resolveStatus and the menu
                    // checks treat the file as cached.
                    episode.updateCacheState(uri, CacheState.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                // Show 'deleted' message
                episode.setStatusText(context.getString(R.string.status_deleted));
                // Post message for later restoration of normal status
                if (episode.handler != null) {
                    // The task runs on the activity's handler 4500 ms later, so the deleted text
                    // stays up for that time before the normal status comes back.
                    episode.handler.postDelayed(new EpisodeCacheStateTask(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFile())) {
                // A non-empty ERROR_MESSAGE is shown after "Error: "; a missing or empty one falls
                // back to the ERROR state's label.
                final String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    episode.setStatusText("Error: " + message);
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.updateCacheMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the file in the FILE extra instead of FROM_URI, but the match
            // against the current file is the same.
            final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            if (fileName != null &&
                    fileName.length() > 0 &&
                    fileName.equals(episode.getCurrentFile())) {
                final String stateStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS"); 
                if (stateStr != null) {
                    // STATUS must be the exact name of a CacheState constant; valueOf throws
                    // IllegalArgumentException for any other string, while a null extra skips the
                    // update.
                    final CacheState state = CacheState.valueOf(stateStr);
                    episode.setStatus(state);
                    episode.updateCacheMenuItems(); 
                }
            }
        }
    }

}
