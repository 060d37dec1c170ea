/*
 * Background reconciliation of the podcast list's cache records with storage and the playback
 * service. Each cached item whose downloaded file is missing, or whose media is unmounted, loses
 * its downloaded flag. Queued downloadable, non-live items start downloading when storage is
 * writable, and leftover PLAYING or STREAMING marks on items other than the current one become
 * STOPPED. The current item then takes the player's live state. The returned flag tells
 * onPostExecute whether the adapter needs to redraw.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheUpdateTask extends AsyncTask {
    final Podcast4894 owner;

    public PodcastCacheUpdateTask(Podcast4894 podcast) {
        this.owner = podcast;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object... objs) {
        boolean notify = false;
        AudioItem audioItem;
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            // Mount and write checks are taken once, before the loop, and reused for all items.
            boolean isMediaMounted = StorageUtils.isExternalStorageAvailable();
            boolean isMediaWritable = StorageUtils.isStorageWritable();
            if (this.owner.audioService != null) {
                // Current-item handling applies only while the service holds this same playlist;
                // otherwise items are compared against AudioItem.empty() and audioItemsPlaying
                // stays false.
                boolean audioItemsPlaying = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                if (audioItemsPlaying) {
                    audioItem = this.owner.audioService.getCurrentItem();
                } else {
                    audioItem = AudioItem.empty();
                }
                int count = this.owner.playlist.size();
                // The loop stops at the next item once the task is cancelled, keeping any changes
                // already written to the cache.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem2 = this.owner.playlist.getItem(i);
                    if (audioItem2 != null) {
                        String filePath = audioItem2.getUri();
                        boolean isCurrentMedia = audioItem2.isSameItem(audioItem);
                        if (this.owner.audioCacheService.isCached(filePath)) {
                            CacheItem item = this.owner.audioCacheService.getItem(filePath);
                            // hasCachedFile is consulted only when media is mounted; with media
                            // unmounted, every downloaded record is cleared.
                            if (item.isDownloaded() && !(isMediaMounted && this.owner.hasCachedFile(filePath))) {
                                this.owner.audioCacheService.putBoolean(filePath, false);
                                notify = true;
                            }
                            CacheState cache_state = item.getState();
                            if (isMediaWritable && cache_state == CacheState.QUEUED) {
                                // Only downloadable items that are not live streams are started; a
                                // queued live stream keeps its QUEUED state.
                                if (audioItem2.isDownloadable() && !audioItem2.getTrackType().isLiveStream()) {
                                    this.owner.audioCacheService.download(audioItem2.getUri(), false, false);
                                }
                            } else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) && (!audioItemsPlaying || !isCurrentMedia)) {
                                this.owner.audioCacheService.putItem(filePath, CacheState.STOPPED);
                                notify = true;
                            }
                        }
                        // Streaming playback is recorded as STREAMING and local playback as
                        // PLAYING; a paused player gives PAUSED, and a stopped one leaves the
                        // entry unchanged.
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
                // With no playback service bound, only stale downloaded flags are cleared.
                int count2 = this.owner.playlist.size();
                for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                    AudioItem audioItem3 = this.owner.playlist.getItem(i2);
                    if (audioItem3 != null) {
                        String filePath2 = audioItem3.getUri();
                        if (this.owner.audioCacheService.isCached(filePath2)) {
                            CacheItem item2 = this.owner.audioCacheService.getItem(filePath2);
                            if (item2.isDownloaded() && !(isMediaMounted && this.owner.hasCachedFile(filePath2))) {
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
        // The adapter is notified only for an uncancelled run that changed at least one record.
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
