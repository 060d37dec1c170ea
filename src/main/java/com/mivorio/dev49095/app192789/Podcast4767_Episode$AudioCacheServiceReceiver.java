/*
 * Keeps the episode screen's status text, download progress bar and download menu in step with
 * cache-service broadcasts about the shown track's file. Each action has its own branch. Most
 * branches read the FROM_URI extra and return early unless it equals the episode's
 * getCurrentFileUrl, so events for other episodes leave this screen alone. When a download
 * finishes or the file is already cached, the receiver hides the progress bar and records the
 * file's state with its play position. If the broadcast asks for autoplay, it then starts playback
 * of the episode's trackIndex through startPlaybackService. All state lives in the
 * Podcast4767_Episode fields it reads and writes directly.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Handle broadcast audio cache events here.
 */
public class Podcast4767_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-visible fields and methods every branch updates. It is set once
     * in the constructor.
     */
    final Podcast4767_Episode episode;

    public Podcast4767_Episode$AudioCacheServiceReceiver(Podcast4767_Episode episode) {
        this.episode = episode;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED is matched by file name rather than URI. Only a load of the cache file that the
        // episode saves in onStop refreshes the menu; any other name, or a missing one, is
        // ignored.
        if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
            if (fileName != null && fileName.equals("Podcast4767_cache.dat")) {
                this.episode.refreshDownloadMenu();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            // An absent or empty URI skips the branch without effect. A URI for another track
            // returns before anything on screen changes.
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }

                this.episode.refreshDownloadMenu();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }

                // The progress bar is looked up on first use and kept on the episode. If the
                // layout has no such view, the field stays null and hiding it is skipped.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }

                this.episode.refreshDownloadMenu();

                // AUTOPLAY defaults to false, so a broadcast without the extra only marks the file
                // DOWNLOADED and stores its position.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                if (autoPlay) {
                  Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");

                  // The status switches to PLAYING before the PLAY intent is sent, so the label
                  // changes even while the service is still starting.
                  this.episode.updateStatusText(CacheState.PLAYING);

                  // Save the play position
                  if (fileUri != null && this.episode.audioCacheService != null && this.episode.playlist != null) {
                      int currentPosition = -1;
                      if (this.episode.audioService != null) {
                          currentPosition = this.episode.audioService.getPosition();
                      }
                      if (currentPosition != -1) {
                          this.episode.audioCacheService.putIntItem(fileUri, currentPosition, CacheState.PLAYING);
                      }
                      else {
                          this.episode.audioCacheService.putItem(fileUri, CacheState.PLAYING);
                      }
                  }

                  // Builds the same PLAY request that startPlayback sends: the shown track index
                  // with player type 2.
                  serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", this.episode.trackIndex);
                  serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                  // Starts the service and binds to it if the episode is not yet connected;
                  // otherwise it resyncs the seek bar and buttons.
                  this.episode.startPlaybackService(serviceIntent);
                }
                else {
                  this.episode.updateStatusText(CacheState.DOWNLOADED);

                  // Save the play position
                  if (fileUri != null && this.episode.audioCacheService != null && this.episode.playlist != null) {
                      // Same position-saving rule as the autoplay branch, but the file is recorded
                      // as DOWNLOADED instead of PLAYING.
                      int currentPosition = -1;
                      if (this.episode.audioService != null) {
                          currentPosition = this.episode.audioService.getPosition();
                      }
                      if (currentPosition != -1) {
                          this.episode.audioCacheService.putIntItem(fileUri, currentPosition, CacheState.DOWNLOADED);
                      }
                      else {
                          this.episode.audioCacheService.putItem(fileUri, CacheState.DOWNLOADED);
                      }
                  }
                }
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }

                // The deleted message is shown at once. A PlaybackStateUpdater built from this
                // receiver is posted to run 4500 ms later, but only if the episode's handler
                // exists. The toast is shown in either case.
                this.episode.setStatusMessage(context.getString(R.string.status_deleted));
                if (this.episode.handler != null) {
                    this.episode.handler.postDelayed(new PlaybackStateUpdater(this), 4500);
                }
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }

                this.episode.updateStatusText(CacheState.CANCELLED);
                this.episode.refreshDownloadMenu();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }

                // A non-empty error text from the broadcast is shown after "Error: ". Otherwise
                // the generic label of the ERROR state is used.
                String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    this.episode.setStatusMessage("Error: " + message);
                }
                else {
                    this.episode.updateStatusText(CacheState.ERROR);
                }

                this.episode.refreshDownloadMenu();
            }
        }
        else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries the file under the FILE extra, not FROM_URI. Unlike the other
            // branches, a missing or empty value returns here instead of skipping only part of the
            // branch.
            String fileUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
            if (fileUri != null && fileUri.length() > 0) {
                if (!fileUri.equals(this.episode.getCurrentFileUrl())) {
                    return;
                }
            }
            else {
                return;
            }

            String status = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
            if (status != null) {
                // The STATUS extra must name a CacheState constant exactly; valueOf throws
                // IllegalArgumentException for any other text. A null status does nothing.
                CacheState state = CacheState.valueOf(status);
                this.episode.updateStatusText(state);
                this.episode.refreshDownloadMenu();
            }
        }
    }

}
