/*
 * Reconciles the cache service's per-item records with the playlist and the player on a background
 * thread, then redraws the list if any record changed. doInBackground walks the playlist items.
 * For a downloaded item it clears the storage flag when the file cannot be confirmed. It starts
 * queued downloads and rewrites PLAYING, STREAMING and PAUSED states to match what the audio
 * service reports. It returns a Boolean change flag, which onPostExecute reads on the UI thread.
 * Both loops stop early once the task is cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusSyncTask extends AsyncTask {
    final Podcast4763 podcast;

    public CacheStatusSyncTask(Podcast4763 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is synced and false is returned.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService audioCacheService = this.podcast.audioCacheService;
            }
        } else {
            // Storage state is read once before the loop, so every item is judged against the same
            // snapshot.
            boolean audioCacheServicePresent = StorageUtils.isExternalStorageAvailable();
            boolean audioStorageWritable = StorageUtils.isStorageWritable();
            if (this.podcast.audioService != null) {
                // Items are matched against the playing track only when the player holds this very
                // playlist; otherwise they are compared with AudioItem.empty().
                boolean playingPlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem trackPlaying = playingPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                // The item count is taken once, and cancellation is checked before each item.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean trackIsPlaying = item.isSameItem(trackPlaying);
                        // getItem is called only after isCached confirms the uri, so cacheItem is
                        // used below without a null check.
                        if (this.podcast.audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
                            if (cacheItem.isDownloaded()) {
                                // The external-storage flag is cleared when storage is unreadable
                                // or isDownloaded returns false for the uri.
                                boolean rejectSdReference = (audioCacheServicePresent && this.podcast.isDownloaded(uri)) ? false : true;
                                if (rejectSdReference) {
                                    this.podcast.audioCacheService.putBoolean(uri, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only when storage is writable, the item
                            // is downloadable and its track type is not a live stream.
                            if (audioStorageWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingPlaylist || !trackIsPlaying)) {
                                this.podcast.audioCacheService.putItem(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's record is then overwritten from the live player:
                        // STREAMING or PLAYING while playing, PAUSED while paused, and left as is
                        // otherwise.
                        if (playingPlaylist && trackIsPlaying) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.putItem(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCacheService.putItem(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.putItem(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the downloaded-file check runs and no play
                // states are changed.
                changed = false;
                int count = this.podcast.playlist.size();
                for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                    AudioItem item2 = this.podcast.playlist.getItem(i2);
                    if (item2 != null) {
                        String uri2 = item2.getUri();
                        if (this.podcast.audioCacheService.isCached(uri2) && this.podcast.audioCacheService.getItem(uri2).isDownloaded()) {
                            boolean rejectSdReference = (audioCacheServicePresent && this.podcast.isDownloaded(uri2)) ? false : true;
                            if (rejectSdReference) {
                                this.podcast.audioCacheService.putBoolean(uri2, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(changed);
        }
        changed = false;
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The value is the Boolean built by doInBackground, so the cast holds.
        boolean cacheChanged = ((Boolean) obj).booleanValue();
        // A cancelled task or an unchanged cache skips the redraw. notifyDataSetChanged makes the
        // adapter rebind its rows.
        if (!isCancelled() && cacheChanged) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
