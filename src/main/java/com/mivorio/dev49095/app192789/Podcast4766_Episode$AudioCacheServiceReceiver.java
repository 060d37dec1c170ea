/*
 * Keeps the episode screen in step with broadcasts from the audio cache: it refreshes menu items,
 * sets the status text, hides the download progress bar and, when a finished download asks for
 * autoplay, starts playback of the shown track. Every action branch except LOADED compares a URI
 * extra with the episode's current URL and ignores events for any other track. STATUS_CHANGE
 * carries that URI in FILE; the others use FROM_URI. The receiver reads and writes the episode's
 * package-visible fields directly (downloadProgress, audioCacheService, audioService, playlist,
 * trackIndex, handler). It is only useful between the episode's onStart, which registers it, and
 * onStop, which unregisters it and nulls the services.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4766_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every branch updates; fixed for the receiver's lifetime.
     */
    final Podcast4766_Episode episode;

    public Podcast4766_Episode$AudioCacheServiceReceiver(Podcast4766_Episode episode) {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // LOADED is matched by cache file name, not by URL: only a load of Podcast4766_cache.dat
        // refreshes the menu. The episode also passes that name to saveCache in onStop. The menu
        // items depend on the loaded and download state that refreshMenuItems reads from the
        // cache.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            if (filename != null && filename.equals("Podcast4766_cache.dat")) {
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE share this path because in both cases the file is
            // now local and the progress bar is no longer needed.
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                // downloadProgress is looked up lazily, so it may still be null if no progress
                // broadcast has arrived yet; it is fetched here before being hidden.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.refreshMenuItems();

                // A broadcast without the AUTOPLAY extra counts as false, so it only marks the
                // item DOWNLOADED and does not start playback.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                if (autoPlay) {
                    Intent intent2 = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    Podcast4766_Episode.updateStatus(episode, CacheState.PLAYING);

                    // The cache entry is written only when the cache service and a playlist are
                    // present. If the audio service is bound, its position is stored with the
                    // state: a position of 93000 goes through putIntItem with PLAYING. Otherwise
                    // position stays -1 and putItem stores only the state.
                    if (uriStr != null && episode.audioCacheService != null && episode.playlist != null) {
                        // check player position
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }

                        if (position != -1) {
                            episode.audioCacheService.putIntItem(uriStr, position, CacheState.PLAYING);
                        } else {
                            episode.audioCacheService.putItem(uriStr, CacheState.PLAYING);
                        }
                    }
                    // The PLAY intent carries the shown track index and player type 2, the value
                    // AudioServiceReceiver requires before it applies state changes to this
                    // screen. requestPlayback starts the audio service and binds to it if it is
                    // not yet bound.
                    intent2.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
                    intent2.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                    Podcast4766_Episode.requestPlayback(episode, intent2);
                } else {
                    // Same cache write as the autoplay path, but the recorded state is DOWNLOADED
                    // and no playback is requested.
                    Podcast4766_Episode.updateStatus(episode, CacheState.DOWNLOADED);

                    if (uriStr != null && episode.audioCacheService != null && episode.playlist != null) {
                        // check player position
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }

                        if (position != -1) {
                            episode.audioCacheService.putIntItem(uriStr, position, CacheState.DOWNLOADED);
                        } else {
                            episode.audioCacheService.putItem(uriStr, CacheState.DOWNLOADED);
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                // The deleted message is shown at once. A ReceiverStateUpdater built from this
                // receiver is then posted to run 4500 ms later on the episode's handler.
                episode.showStatus(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new ReceiverStateUpdater(this), 4500);
                }
                // The toast uses the episode as its context rather than the context passed to
                // onReceive.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                Podcast4766_Episode.updateStatus(episode, CacheState.CANCELLED);
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                // A non-empty message is shown verbatim after "Error: ". An absent or empty
                // message falls back to the ERROR state's label.
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    episode.showStatus("Error: " + message);
                } else {
                    Podcast4766_Episode.updateStatus(episode, CacheState.ERROR);
                }
                episode.refreshMenuItems();
            }
        } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This action names the file in the FILE extra instead of FROM_URI, but it is compared
            // with the current URL in the same way.
            String uriStr = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            if (uriStr != null && uriStr.length() > 0 && uriStr.equals(episode.getCurrentUrl())) {
                String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
                if (state != null) {
                    // STATUS must be the exact name of a CacheState constant, so "PLAYING" maps to
                    // CacheState.PLAYING; valueOf throws IllegalArgumentException for any other
                    // string.
                    CacheState s = CacheState.valueOf(state);
                    Podcast4766_Episode.updateStatus(episode, s);
                    episode.refreshMenuItems();
                }
            }
        }
    }
}
