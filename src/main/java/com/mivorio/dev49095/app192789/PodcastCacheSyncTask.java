/*
 * Background pass over the Podcast4764 playlist that reconciles each cached item's record with
 * storage and with the playback service. It returns whether anything changed, so the list can
 * redraw. Without a bound audio service it only clears the downloaded flag of entries whose file
 * is gone. With one, it also starts queued downloads when storage is writable and resets stale
 * playing or streaming entries to STOPPED. It then records the service's item as STREAMING,
 * PLAYING or PAUSED.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheSyncTask extends AsyncTask {

    final Podcast4764 podcast;


    public PodcastCacheSyncTask (Podcast4764 podcast) {
        this.podcast = podcast;
    }

    protected final Object doInBackground (Object[] params) {
        // Becomes true whenever a cache record is written; starting a queued download does not
        // count.
        boolean changed = false;

        // Without both the playlist and the cache service the task checks nothing and returns
        // false, so onPostExecute skips the redraw.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean storageReady = StorageUtils.isExternalStorageAvailable ();
            boolean storageWritable = StorageUtils.isStorageWritable ();

            // With no audio service there is no current item, so only stale downloaded flags are
            // cleared.
            if (podcast.audioService == null) {
                int playlistSize = podcast.playlist.size ();
                AudioItem item;
                String file;

                for (int i = 0; i < playlistSize; i++) {
                    // A cancel stops the loop at the next item. Records already written stay
                    // written, though onPostExecute ignores the result.
                    if (isCancelled ()) break;

                    item = podcast.playlist.getItem (i);

                    if (item != null) {
                        file = item.getUri ();

                        if (podcast.audioCacheService.isCached (file)) {
                            CacheItem cache = podcast.audioCacheService.getItem (file);

                            if (cache.isDownloaded ()) {
                                // A record marked downloaded is cleared when external storage is
                                // unavailable or hasCachedFile finds no file for the URI.
                                boolean currentFile = storageReady
                                    && podcast.hasCachedFile (file);

                                if (!currentFile) {
                                    podcast.audioCacheService.putBoolean (file, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                boolean currentPlaylist = podcast.playlist.isSamePlaylist (
                    podcast.audioService.getPlaylist ());

                // When the service holds another playlist, AudioItem.empty() is the comparison
                // item. currentPlaylist is false in that case anyway, so no entry gets the
                // live-state update below.
                AudioItem currentItem = currentPlaylist
                    ? podcast.audioService.getCurrentItem ()
                    : AudioItem.empty ();

                int playlistSize = podcast.playlist.size ();
                AudioItem item;
                String file;

                for (int i = 0; i < playlistSize; i++) {
                    if (isCancelled ()) break;

                    item = podcast.playlist.getItem (i);

                    if (item != null) {
                        file = item.getUri ();

                        boolean currentFile = item.isSameItem (currentItem);


                        // Ensure all cached items are in a consistent state

                        if (podcast.audioCacheService.isCached (file)) {
                            CacheItem cache = podcast.audioCacheService.getItem (file);

                            if (cache.isDownloaded ()) {
                                boolean currentFileReady = storageReady
                                    && podcast.hasCachedFile (file);

                                if (!currentFileReady) {
                                    podcast.audioCacheService.putBoolean (file, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cache.getState ();

                            // A queued download is started only when storage is writable and the
                            // item is downloadable from a non-local source.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isDownloadable () && !item.getTrackType ().isLiveStream ()) {
                                    podcast.audioCacheService.download (item.getUri (), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // For example, if the service moved from track 3 to track 4 of
                                // this playlist, track 3's PLAYING record is set to STOPPED here
                                // and track 4's is rewritten below.
                                if (!currentPlaylist || !currentFile) {
                                    podcast.audioCacheService.putItem (file, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }


                        // Update state of cached item corresponding to playing track

                        if (currentPlaylist && currentFile) {
                            // The current item's record is rewritten on every pass while the
                            // service plays or is paused, so changed is then always true and the
                            // list redraws. A stopped service leaves that record as it was.
                            if (podcast.audioService.isPlaying ()) {
                                if (podcast.audioService.isStreaming ()) {
                                    podcast.audioCacheService.putItem (file, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.putItem (file, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused ()) {
                                podcast.audioCacheService.putItem (file, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (podcast.playlist != null) {
            AudioCacheService service = podcast.audioCacheService;
        }

        return new Boolean (changed);
    }


    protected final void onCancelled () {
    }


    protected final void onPostExecute (Object result) {
        Boolean changedResult = (Boolean) result;

        // Cancelled or unchanged passes leave the list alone; otherwise notifyDataSetChanged makes
        // the list redraw its rows.
        if (!isCancelled () && changedResult.booleanValue ()) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter ();

            if (adapter != null) {
                adapter.notifyDataSetChanged ();
            }
        }
    }

}
