/*
 * Walks the activity's playlist on a background thread to bring the audio cache in line with the
 * files on storage and with the audio service, then refreshes the list adapter on the UI thread
 * when anything changed. doInBackground reads the playlist, cache and service held by the
 * Podcast4766 instance. It clears the downloaded flag of entries whose files are gone, starts
 * downloads for queued entries, and rewrites playing, streaming and paused states. It returns a
 * Boolean that onPostExecute unboxes to decide whether to call notifyDataSetChanged. Cancellation
 * is checked before each playlist item and again before the refresh.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Raw AsyncTask, so the result travels as Object; doInBackground always returns a Boolean, and
 * onPostExecute relies on that when it casts.
 */
final class CacheSyncTask2
                extends AsyncTask
        {
            /**
             * Nothing to undo on cancel; cancellation is handled by the isCancelled checks in the
             * loops and in onPostExecute.
             */
            @Override
            protected void onCancelled()
            {

            }

            @Override
            protected Object doInBackground(Object... params)
            {
                // Whether the list view needs to be refreshed.
                boolean needsUpdate = false;
                // Without both a playlist and a cache there is nothing to check, so the task
                // returns false and no refresh happens.
                if (podcast.playlist != null && podcast.audioCache != null)
                {
                    // Check the cached files of the playlist: clear the
                    // downloaded flag of missing files, schedule queued
                    // downloads and sync the playing state.
                    boolean integrityReady = StorageUtils.isExternalStorageAvailable();
                    // Queued downloads are started only when this is true.
                    boolean downloadReady = StorageUtils.isStorageWritable();

                    // With a service bound, cache states are also synced with playback; otherwise
                    // the else branch only checks the downloaded flags.
                    if (podcast.audioService != null)
                    {
                        // isElement tells whether the service holds this same playlist. When it
                        // does not, playingItem is the empty item, but every later use of isTrack
                        // is paired with isElement, so the placeholder never decides anything.
                        boolean isElement = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                        AudioItem playingItem = isElement ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                        // Size is read once and items are fetched by index; a null item is
                        // skipped.
                        int checkCount = podcast.playlist.size();
                        for (int i = 0; i < checkCount; ++i)
                        {
                            // Checked before each item so a cancelled task stops at the next
                            // entry.
                            if (!super.isCancelled())
                            {
                                final AudioItem item = podcast.playlist.getItem(i);
                                if (item != null)
                                {
                                    String fileUrl = item.getUri();
                                    boolean isTrack = item.isSameItem(playingItem);

                                    if (podcast.audioCache.isCached(fileUrl))
                                    {
                                        CacheItem cacheItem = podcast.audioCache.getItem(fileUrl);
                                        // Only entries flagged as downloaded are checked against
                                        // storage.
                                        if (cacheItem.isDownloaded())
                                        {
                                            // An entry flagged downloaded is cleared when storage
                                            // is unavailable or podcast.isDownloaded reports false
                                            // for its URL.
                                            if (!integrityReady || !podcast.isDownloaded(fileUrl))
                                            {
                                                // The file is gone, so mark it
                                                // as not downloaded.
                                                podcast.audioCache.putBoolean(fileUrl, false);

                                                // Queue playlist for UI update.
                                                needsUpdate = true;
                                            }
                                        }

                                        // Schedule the download of a queued file.
                                        CacheState state = cacheItem.getState();
                                        // The else-if below binds to this condition. A QUEUED
                                        // entry on unwritable storage therefore falls through to
                                        // the reset test, which it fails because it is neither
                                        // PLAYING nor STREAMING.
                                        if (downloadReady && state == CacheState.QUEUED)
                                        {
                                            // Live streams and non-downloadable items stay queued.
                                            // Starting a download does not set needsUpdate, so it
                                            // triggers no list refresh by itself.
                                            if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                                                podcast.audioCache.download(item.getUri(), false, false);
                                        }

                                        // If the file was marked as playing or
                                        // streaming but is not the service's
                                        // current item, reset the state to stopped.
                                        else if ((state == CacheState.PLAYING ||
                                                state == CacheState.STREAMING) &&
                                                (!isElement || !isTrack))
                                        {
                                            // A stale mark, e.g. an entry still PLAYING while the
                                            // service is on another playlist or item, becomes
                                            // STOPPED.
                                            podcast.audioCache.putItem(fileUrl, CacheState.STOPPED);
                                            needsUpdate = true;
                                        }
                                    }

                                    // Sync the playing or streaming item with what is
                                    // playing.
                                    if (isElement && isTrack)
                                    {
                                        // This runs for the service's current item whether or not
                                        // it is cached, and after the reset above, so it overrides
                                        // that reset. needsUpdate is set even when the state is
                                        // unchanged, so the list refreshes on every run while the
                                        // service plays or pauses this playlist. When the service
                                        // is neither playing nor paused, the entry's state is left
                                        // as is.
                                        if (podcast.audioService.isPlaying())
                                        {
                                            if (podcast.audioService.isStreaming())
                                            {
                                                podcast.audioCache.putItem(fileUrl, CacheState.STREAMING);
                                                needsUpdate = true;
                                            }
                                            else
                                            {
                                                podcast.audioCache.putItem(fileUrl, CacheState.PLAYING);
                                                needsUpdate = true;
                                            }
                                        }
                                        else if (podcast.audioService.isPaused())
                                        {
                                            podcast.audioCache.putItem(fileUrl, CacheState.PAUSED);
                                            needsUpdate = true;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Exit the loop since task has been canceled.
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Without a service only the downloaded flags are checked, by the same
                        // rule as above; no downloads are scheduled and no states change.
                        int checkCount = podcast.playlist.size();
                        for (int i = 0; i < checkCount; ++i)
                        {
                            if (!super.isCancelled())
                            {
                                final AudioItem item = podcast.playlist.getItem(i);
                                if (item != null)
                                {
                                    String fileUrl = item.getUri();
                                    // isCached is tested first, so getItem is only called for URLs
                                    // the cache holds.
                                    if (podcast.audioCache.isCached(fileUrl) &&
                                            podcast.audioCache.getItem(fileUrl).isDownloaded() &&
                                            (!integrityReady || !podcast.isDownloaded(fileUrl)))
                                    {
                                        podcast.audioCache.putBoolean(fileUrl, false);
                                        needsUpdate = true;
                                    }
                                }
                            }
                            else
                            {
                                // Exit the loop since task has been canceled.
                                break;
                            }
                        }
                    }
                }

                // Boxed result that onPostExecute reads back.
                return new Boolean(needsUpdate);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                // The cast relies on doInBackground always returning a Boolean.
                boolean needsUpdate = ((Boolean) result).booleanValue();
                // A cancelled task makes no UI change, even if it found updates.
                if (!super.isCancelled() && needsUpdate)
                {
                    // Refresh the list view.
                    BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                    // The list may have no adapter yet, in which case nothing is refreshed.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

	public CacheSyncTask2(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    /**
     * Activity whose playlist, cache, service and adapter are read from both the background thread
     * and the UI thread.
     */
    final Podcast4766 podcast;
}
