/*
 * Background pass that brings the audio cache's per-file records in line with storage and the
 * player. For each cached item, it clears the downloaded flag when the file is gone or media is
 * unmounted, starts queued downloads when storage is writable, and marks stale PLAYING or
 * STREAMING entries STOPPED. The player's current item is then stamped STREAMING, PLAYING or
 * PAUSED. Any change sets a flag; back on the main thread, that flag makes the list adapter redraw
 * unless the task was cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheUpdateTask extends AsyncTask {
    final Podcast4792 owner;

    public PlaylistCacheUpdateTask(Podcast4792 owner) {
        this.owner = owner;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... objs) {
        boolean notify = false;
        AudioItem audioItem;
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            // Both storage checks are made once per run, so every item is judged against the same
            // snapshot.
            boolean isMediaMounted = StorageUtils.isExternalStorageAvailable();
            boolean isMediaWritable = StorageUtils.isStorageWritable();
            if (this.owner.audioService != null) {
                boolean audioItemsPlaying = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                if (audioItemsPlaying) {
                    // When the player holds another playlist, items are compared against
                    // AudioItem.empty(), and audioItemsPlaying is false, so the current-item
                    // stamping below cannot run.
                    audioItem = this.owner.audioService.getCurrentItem();
                } else {
                    audioItem = AudioItem.empty();
                }
                int count = this.owner.playlist.size();
                // isCancelled() is checked before each item, so a cancelled task stops early and
                // returns whether it changed anything so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.owner.playlist.getItem(i);
                    if (audioItem2 != null) {
                        String filePath = audioItem2.getUri();
                        boolean isCurrentMedia = audioItem2.isSameItem(audioItem);
                        if (this.owner.audioCacheService.isCached(filePath)) {
                            CacheItem item = this.owner.audioCacheService.getItem(filePath);
                            // A downloaded record is invalidated when media is unmounted or the
                            // file is missing; for example, an item downloaded earlier but since
                            // deleted gets putBoolean(path, false).
                            if (item.isDownloaded() && !(isMediaMounted && this.owner.isFileCached(filePath))) {
                                this.owner.audioCacheService.putBoolean(filePath, false);
                                notify = true;
                            }
                            CacheState cache_state = item.getState();
                            if (isMediaWritable && cache_state == CacheState.QUEUED) {
                                // Live streams and items that are not downloadable stay queued;
                                // downloads are started with both flags false.
                                if (audioItem2.isDownloadable() && !audioItem2.getTrackType().isLiveStream()) {
                                    this.owner.audioCacheService.download(audioItem2.getUri(), false, false);
                                }
                            } else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) && (!audioItemsPlaying || !isCurrentMedia)) {
                                this.owner.audioCacheService.putItem(filePath, CacheState.STOPPED);
                                notify = true;
                            }
                        }
                        // The live player state overrides the cached state for the current item;
                        // when the player is neither playing nor paused, nothing is written.
                        if (audioItemsPlaying && isCurrentMedia) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.putItem(filePath, CacheState.STREAMING);
                                    notify = true;
                                } else {
                                    this.owner.audioCacheService.putItem(filePath, CacheState.PLAYING);
                                    notify = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.putItem(filePath, CacheState.PAUSED);
                                notify = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the downloaded flags are checked; queued downloads and
                // play states are left alone.
                int count2 = this.owner.playlist.size();
                for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                    AudioItem audioItem3 = this.owner.playlist.getItem(i2);
                    if (audioItem3 != null) {
                        String filePath2 = audioItem3.getUri();
                        if (this.owner.audioCacheService.isCached(filePath2)) {
                            CacheItem item2 = this.owner.audioCacheService.getItem(filePath2);
                            if (item2.isDownloaded() && !(isMediaMounted && this.owner.isFileCached(filePath2))) {
                                this.owner.audioCacheService.putBoolean(filePath2, false);
                                notify = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(notify);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        // The redraw is skipped when the task was cancelled or nothing changed.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
