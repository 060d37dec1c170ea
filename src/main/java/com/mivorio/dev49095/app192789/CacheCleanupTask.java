/*
 * Walks the Podcast4772 activity's playlist on a background thread, reading the activity's
 * playlist, audio service and cache service fields directly. For each entry it stores false in the
 * cache for downloaded files that can no longer be read, starts queued downloads, resets stale
 * playing or streaming states, and writes the live state of the service's current entry. With no
 * audio service bound, only the file check runs.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache service's item states in line with the playlist and the current playback;
// the result tells whether anything was changed.
final class CacheCleanupTask extends AsyncTask
{
    public CacheCleanupTask(Podcast4772 podcast)
    {
        super();
        this.podcast = podcast;
    }

    final Podcast4772 podcast;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed = false;
        // Both the playlist and the cache service are required; if either is null, the task
        // reports no change and touches nothing.
        if(podcast.playlist != null && podcast.audioCacheService != null)
        {
            // Storage state is read once up front, so every entry in this run is judged against
            // the same readable and writable values.
            boolean storageReadable = com.mivorio.dev49095.app192789.StorageUtils.isExternalStorageAvailable();
            boolean storageWritable = com.mivorio.dev49095.app192789.StorageUtils.isStorageWritable();
            AudioItem currentItem;
            if(podcast.audioService != null)
            {
                // The service's current item is used only when the service plays this same
                // playlist; otherwise every entry is compared with AudioItem.empty().
                boolean isCurrentPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                if(isCurrentPlaylist)
                    currentItem = podcast.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = podcast.playlist.size();
                // isCancelled() is checked before each entry, so a cancel stops the walk early;
                // cache writes already made are kept.
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem entry = podcast.playlist.getItem(index);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        boolean isCurrentItem = entry.isSameItem(currentItem);
                        if(podcast.audioCacheService.isCached(url))
                        {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            // A downloaded entry whose storage can't be read, or whose cached file
                            // is not available, gets false stored for its url, and the run counts
                            // as a change.
                            if(cacheItem.isDownloaded() && (!storageReadable || !podcast.isCachedFileAvailable(url)))
                            {
                                podcast.audioCacheService.putBoolean(url, false);
                                changed = true;
                            }
                            com.mivorio.dev49095.app192789.CacheState state = cacheItem.getState();
                            // Queued entries start downloading only while storage is writable, and
                            // never for items that aren't downloadable or are live streams.
                            if(storageWritable && state == com.mivorio.dev49095.app192789.CacheState.QUEUED)
                            {
                                if(entry.isDownloadable() && !entry.getTrackType().isLiveStream())
                                    podcast.audioCacheService.download(entry.getUri(), false, false);
                            } else
                            if(state == com.mivorio.dev49095.app192789.CacheState.PLAYING || state == com.mivorio.dev49095.app192789.CacheState.STREAMING)
                                if(!isCurrentPlaylist || !isCurrentItem)
                                {
                                    // An entry left marked PLAYING or STREAMING that is not the
                                    // service's current item on this playlist is set back to
                                    // STOPPED.
                                    podcast.audioCacheService.putItem(url, com.mivorio.dev49095.app192789.CacheState.STOPPED);
                                    changed = true;
                                }
                        }
                        // Runs whether or not the url was cached; the current entry gets
                        // STREAMING, PLAYING or PAUSED from the service, and keeps its state if
                        // the service is neither playing nor paused.
                        if(isCurrentPlaylist && isCurrentItem)
                            if(podcast.audioService.isPlaying())
                            {
                                if(podcast.audioService.isStreaming())
                                {
                                    // changed is set even when the stored state was already the
                                    // same, so while something plays, every run reports a change
                                    // and refreshes the list.
                                    podcast.audioCacheService.putItem(url, com.mivorio.dev49095.app192789.CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    podcast.audioCacheService.putItem(url, com.mivorio.dev49095.app192789.CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.putItem(url, com.mivorio.dev49095.app192789.CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                int count = podcast.playlist.size();
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem entry = podcast.playlist.getItem(index);
                    if(entry != null)
                    {
                        String url = entry.getUri();
                        if(podcast.audioCacheService.isCached(url))
                        {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            if(cacheItem.isDownloaded() && (!storageReadable || !podcast.isCachedFileAvailable(url)))
                            {
                                podcast.audioCacheService.putBoolean(url, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        } else
        {
            if(podcast.playlist != null)
            {
                AudioCacheService audiocacheservice = podcast.audioCacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Runs on the UI thread; the cast holds because doInBackground always returns a Boolean.
        if(!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
