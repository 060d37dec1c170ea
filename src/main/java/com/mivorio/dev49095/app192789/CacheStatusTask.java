/*
 * Scans the podcast's playlist in the background and brings each cached entry's stored flag and
 * state into line with storage and the player. doInBackground reads the shared Podcast4768 fields
 * (playlist, audioCacheService, audioService) off the UI thread, writes corrections back through
 * the cache service, and returns whether any write happened. onPostExecute then runs on the UI
 * thread and redraws the list only when that result is true and the task was not cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    final Podcast4768 podcast;

    public CacheStatusTask(Podcast4768 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without both a playlist and a cache service there is nothing to reconcile, so the result
        // is false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean flag1 = StorageUtils.isExternalStorageAvailable();
            boolean flag2 = StorageUtils.isStorageWritable();
            if (podcast.audioService != null) {
                // flag3 records whether this screen's playlist is the one the player runs; flag4
                // below only matters together with flag3, so the item chosen here affects nothing
                // when they differ.
                boolean flag3 = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                boolean changed;
                if (flag3) {
                    currentItem = podcast.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                i = podcast.playlist.size();
                changed = false;
                // isCancelled is checked on each step so a cancel stops the scan early; writes
                // already made are kept.
                for (int k = 0; k < i && !isCancelled(); k++) {
                    AudioItem audioitem1 = podcast.playlist.getItem(k);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSameItem(currentItem);
                        if (podcast.audioCacheService.isCached(s)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(s);
                            boolean flag6;
                            // An entry passes if it is not marked downloaded, or if external
                            // storage is available and the podcast finds the file. For example, a
                            // downloaded entry while storage is unavailable fails, so its stored
                            // flag is reset to false.
                            if (!cacheItem.isDownloaded() || (flag1 && podcast.isDownloaded(s))) {
                                flag6 = true;
                            } else {
                                flag6 = false;
                            }
                            if (!flag6) {
                                podcast.audioCacheService.putBoolean(s, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // When storage is writable and the entry is QUEUED, the download
                            // starts, but only for downloadable items that are not live streams.
                            // Otherwise a PLAYING or STREAMING entry goes back to STOPPED unless
                            // it is the player's current item on this playlist.
                            if (!flag2 || cacheState != CacheState.QUEUED) {
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!flag3 || !flag4)) {
                                    podcast.audioCacheService.putItem(s, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (audioitem1.isDownloadable() && !audioitem1.getTrackType().isLiveStream()) {
                                podcast.audioCacheService.download(audioitem1.getUri(), false, false);
                            }
                        }
                        // The player's current item takes its state from live player status:
                        // STREAMING or PLAYING while playing, PAUSED while paused. A stopped
                        // player leaves the stored state unchanged.
                        if (flag3 && flag4) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.putItem(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.putItem(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putItem(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                flag = changed;
            } else {
                // With no player bound, only the downloaded marks are checked against storage; no
                // states are written.
                int l = podcast.playlist.size();
                boolean changed = false;
                for (int j1 = 0; j1 < l && !isCancelled(); j1++) {
                    AudioItem audioitem2 = podcast.playlist.getItem(j1);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        if (podcast.audioCacheService.isCached(s1) && podcast.audioCacheService.getItem(s1).isDownloaded()) {
                            boolean flag5;
                            if (flag1 && podcast.isDownloaded(s1)) {
                                flag5 = true;
                            } else {
                                flag5 = false;
                            }
                            if (!flag5) {
                                podcast.audioCacheService.putBoolean(s1, false);
                                changed = true;
                            }
                        }
                    }
                }
                flag = changed;
            }
        } else {
            if (podcast.playlist != null) {
                AudioCacheService audiocacheservice = podcast.audioCacheService;
            }
            flag = false;
        }
        // The result is boxed because this raw AsyncTask hands onPostExecute a plain Object.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // A cancelled task skips the redraw even when it changed entries.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
