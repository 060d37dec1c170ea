package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that syncs the cache state of each playlist item with the
 * audio and cache services, and refreshes the list when something changed.
 *
 */
final class PlaylistRefreshTask extends AsyncTask
{
    final Podcast4760      podcast;

    /**
     * Creates a new task for the specified podcast activity.
     *
     * @param podcast The podcast activity.
     */
    public PlaylistRefreshTask(Podcast4760 podcast)
    {
        super();
        this.podcast = podcast;
    }

    /**
     * Checks every playlist item against the cache and playback state.
     *
     * @param params The parameters of the task.
     * @return Whether any item state was changed.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Returns false, meaning no list refresh, when there is no playlist or no cache service.
        boolean updated = false;
        if (podcast.playlist != null && podcast.cacheService != null)
        {
            // Storage state is read once per run, so a change during the loop is picked up on the
            // next run.
            boolean available = StorageUtils.isExternalStorageAvailable();
            boolean writable = StorageUtils.isStorageWritable();
            if (podcast.audioService != null)
            {
                boolean sharesPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service holds another playlist, AudioItem.empty() stands in so that no
                // item counts as current.
                AudioItem current = sharesPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once. The loop also stops on cancellation, and items it did not
                // reach are checked on the next run.
                int limit = podcast.playlist.size();
                // Loop through all items in the playlist and check their item status with the cache
                // manager.  If an item has changed status, notify our host we changed something.
                for (int i = 0; i < limit && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        boolean currentItem = item.isSameItem(current);
                        if (podcast.cacheService.isCached(url))
                        {
                            CacheItem cacheItem = podcast.cacheService.getItem(url);
                            // A downloaded flag is cleared when storage is unavailable or the
                            // per-URL check fails, so the list no longer treats the file as
                            // present.
                            if (cacheItem.isDownloaded())
                            {
                                // Clear the downloaded flag if storage is unavailable or the check fails.
                                if (!available || !podcast.isCachedFileAvailable(url))
                                {
                                    podcast.cacheService.putBoolean(url, false);
                                    updated = true;
                                }
                            }

                            CacheState status = cacheItem.getState();
                            // Queued downloads start only when storage is writable. Local sources
                            // and items that do not need downloading are skipped.
                            if (writable && status == CacheState.QUEUED)
                            {
                                // If we have not downloaded it yet, and it is not a local file, download it.
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                                {
                                    podcast.cacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if (status == CacheState.PLAYING || status == CacheState.STREAMING)
                            {
                                // Leftover PLAYING or STREAMING marks on items other than the
                                // service's current item are reset to STOPPED.
                                if (!sharesPlaylist || !currentItem)
                                {
                                    // Make sure status isn't left on "PLAYING" or "STREAMING" state.
                                    podcast.cacheService.putItem(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // If this is the current item, update it to the playback status.
                        if (sharesPlaylist && currentItem)
                        {
                            // If we are playing the current item, set the state
                            // to playing or streaming.
                            if (podcast.audioService.isPlaying())
                            {
                                // The current item is rewritten on every run while playing, so
                                // updated is always true then and the list refreshes on each run.
                                if (podcast.audioService.isStreaming())
                                {
                                    podcast.cacheService.putItem(url, CacheState.STREAMING);
                                    updated = true;
                                }
                                else
                                {
                                    podcast.cacheService.putItem(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            // If we have paused the current item, update the cache service.
                            else if (podcast.audioService.isPaused())
                            {
                                // A paused current item is marked PAUSED. A stopped current item
                                // keeps whatever cache state it has.
                                podcast.cacheService.putItem(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service, only the downloaded flags are checked and play states
                // are never touched.
                int limit = podcast.playlist.size();
                // Loop through all items in the playlist and check their item status with the cache
                // manager.  If an item has changed status, notify our host we changed something.
                for (int i = 0; i < limit && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        if (podcast.cacheService.isCached(url))
                        {
                            CacheItem cacheItem = podcast.cacheService.getItem(url);
                            if (cacheItem.isDownloaded())
                            {
                                // Clear the downloaded flag if storage is unavailable or the check fails.
                                if (!available || !podcast.isCachedFileAvailable(url))
                                {
                                    podcast.cacheService.putBoolean(url, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (podcast.playlist != null)
            {
                AudioCacheService cacheService = podcast.cacheService;
            }
        }
        return updated;
    }

    /**
     * Nothing to do when the task is cancelled.
     */
    @Override
    protected final void onCancelled()
    {
        // NO-OP
    }

    /**
     * Refreshes the list when the task changed any item state.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
        // The result is the Boolean from doInBackground. A cancelled run never refreshes the list.
        boolean hasChanged = (Boolean) result;
        if (!isCancelled() && hasChanged)
        {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
