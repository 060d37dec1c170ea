/*
 * Runs in the background to align the cache service's entries with the podcast's playlist and the
 * item being played. It reports whether any entry changed, so the list is redrawn only after real
 * changes. doInBackground walks the playlist until it ends or the task is cancelled.
 * onPostExecute, on the UI thread, notifies the list adapter when the result is true. The
 * playlist, audioService and audioCacheService fields are read repeatedly from the background
 * thread during the run.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheCleanupTask extends AsyncTask
{

    final Podcast4770 podcast;

    public PodcastCacheCleanupTask(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    // Brings the cache entries in line with the playlist and the playing item; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to align, and the result is
        // false.
        if (podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Storage is checked once before the loop, so every item is judged against the same
            // availability and writability.
            boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            boolean storageWritable = StorageUtils.isStorageWritable();
            if (podcast.audioService != null)
            {
                // When the service plays another playlist, currentItem is AudioItem.empty() and
                // isCurrentPlaylist is false, so no item is marked as playing, streaming or
                // paused.
                boolean isCurrentPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist)
                    currentItem = podcast.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = podcast.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops between items
                // and returns what it changed so far.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem == null)
                        continue;
                    String url = audioItem.getUri();
                    boolean isCurrentItem = audioItem.isSameItem(currentItem);
                    if (podcast.audioCacheService.isCached(url))
                    {
                        CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                        // An entry marked downloaded is flagged as not downloaded when storage is
                        // unavailable or its cached file no longer exists.
                        if (cacheItem.isDownloaded() && !(storageAvailable && podcast.isCachedFile(url)))
                        {
                            podcast.audioCacheService.putBoolean(url, false);
                            changed = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // A queued entry starts a download only on writable storage and only for a
                        // downloadable item that is not a live stream. A queued entry on
                        // unwritable storage also fails the next test, so it stays queued.
                        if (storageWritable && cacheState == CacheState.QUEUED)
                        {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                                podcast.audioCacheService.download(audioItem.getUri(), false, false);
                        } else
                        if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                        {
                            // An entry still marked playing or streaming is reset to STOPPED
                            // unless it is the service's current item in this playlist.
                            podcast.audioCacheService.putItem(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The service's current item is set to STREAMING or PLAYING while playing, or
                    // PAUSED while paused, even if it had no cache entry. changed becomes true
                    // here even when the state was already the same, so each pass during playback
                    // refreshes the list.
                    if (isCurrentPlaylist && isCurrentItem)
                        if (podcast.audioService.isPlaying())
                        {
                            if (podcast.audioService.isStreaming())
                            {
                                podcast.audioCacheService.putItem(url, CacheState.STREAMING);
                                changed = true;
                            } else
                            {
                                podcast.audioCacheService.putItem(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (podcast.audioService.isPaused())
                        {
                            podcast.audioCacheService.putItem(url, CacheState.PAUSED);
                            changed = true;
                        }
                }

            } else
            {
                // Without a playback service, only the missing-download check runs.
                int count = podcast.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem != null)
                    {
                        String url = audioItem.getUri();
                        if (podcast.audioCacheService.isCached(url) && podcast.audioCacheService.getItem(url).isDownloaded() && !(storageAvailable && podcast.isCachedFile(url)))
                        {
                            podcast.audioCacheService.putBoolean(url, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        {
            changed = false;
        }
        // The raw AsyncTask type returns Object, so the flag is boxed; onPostExecute unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task skips the refresh even if it changed entries before stopping.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
