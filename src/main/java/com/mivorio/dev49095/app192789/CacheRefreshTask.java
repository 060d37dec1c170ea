/*
 * Reconciles the cache service's per-URL records with the podcast playlist on a background thread,
 * and redraws the list when any record was written. doInBackground walks each playlist item. With
 * an audio service bound, it clears downloaded flags that no longer hold, starts queued downloads,
 * resets stale PLAYING or STREAMING marks, and stamps the current item with the player's live
 * state. With no audio service, it only clears downloaded flags. It reads playlist, cacheService
 * and audioService from the shared podcast object, which the service connections fill in, and
 * onPostExecute on the UI thread acts on the Boolean result.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Source of the playlist, both services and the list adapter, all read on each run rather than
     * copied.
     */
    final Podcast4767 podcast;

    public CacheRefreshTask(Podcast4767 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Set by each putBoolean or putItem write below; starting a download does not set it, so a
        // download alone causes no redraw.
        boolean dataChanged = false;
        // Without both a playlist and a cache service there is nothing to reconcile, and false is
        // returned.
        if (this.podcast.playlist != null && this.podcast.cacheService != null) {
            // Storage checks are taken once before the loop, so every item is judged against the
            // same snapshot.
            boolean externalStorageAvailable = StorageUtils.isExternalStorageAvailable();
            boolean externalStorageWriteable = StorageUtils.isStorageWritable();
            if (this.podcast.audioService != null) {
                // The service's current item counts only when the service holds this same
                // playlist; otherwise AudioItem.empty() is what each item is compared against.
                boolean isSamePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem currentItem = isSamePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.podcast.playlist.size();
                // isCancelled is checked on every pass, so a cancelled task stops early with
                // whatever it has written so far.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        if (this.podcast.cacheService.isCached(url)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(url);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded flag survives only if external storage is available
                                // and the podcast still reports the URL as downloaded; otherwise
                                // it is cleared with putBoolean(url, false).
                                boolean inUse = externalStorageAvailable && this.podcast.isDownloaded(url);
                                if (inUse) {
                                    inUse = true;
                                } else {
                                    inUse = false;
                                }
                                if (!inUse) {
                                    this.podcast.cacheService.putBoolean(url, false);
                                    dataChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when storage is writable, the
                            // item is downloadable and it is not a live stream; the record's state
                            // is not changed here.
                            if (externalStorageWriteable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.podcast.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on anything other than the service's
                                // current item of this playlist is stale and is reset to STOPPED.
                                if (!isSamePlaylist || !isCurrentItem) {
                                    this.podcast.cacheService.putItem(url, CacheState.STOPPED);
                                    dataChanged = true;
                                }
                            }
                        }
                        // The player's live state overrides the cached one for the current item;
                        // streaming is tested before plain playing, and a player that is neither
                        // playing nor paused leaves the record as it is.
                        if (isSamePlaylist) {
                            if (isCurrentItem) {
                                if (this.podcast.audioService.isPlaying()) {
                                    if (this.podcast.audioService.isStreaming()) {
                                        this.podcast.cacheService.putItem(url, CacheState.STREAMING);
                                        dataChanged = true;
                                    } else {
                                        this.podcast.cacheService.putItem(url, CacheState.PLAYING);
                                        dataChanged = true;
                                    }
                                } else if (this.podcast.audioService.isPaused()) {
                                    this.podcast.cacheService.putItem(url, CacheState.PAUSED);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, play states are left untouched and only downloaded
                // flags are checked.
                int playlistSize = this.podcast.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.podcast.cacheService.isCached(url)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(url);
                            if (cacheItem.isDownloaded()) {
                                boolean inUse = externalStorageAvailable && this.podcast.isDownloaded(url);
                                if (!(inUse ? true : false)) {
                                    this.podcast.cacheService.putBoolean(url, false);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.podcast.playlist != null) {
            AudioCacheService cacheService = this.podcast.cacheService;
        }
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A cancelled task never redraws, and a false result skips the redraw.
        if (!isCancelled() && result) {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
