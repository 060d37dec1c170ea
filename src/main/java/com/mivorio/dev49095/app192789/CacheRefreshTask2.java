/*
 * Runs off the main thread to bring each playlist entry's record in the cache service in line with
 * whether its file is present and with what the audio service is playing. It returns a Boolean
 * that says whether any record changed, and onPostExecute redraws the list adapter only for a true
 * result from a task that was not cancelled. The playlist, the cache service, the audio service
 * and the adapter are all read through the Podcast4773 at run time, so any of them may be null
 * when the task runs. The loops check isCancelled before every item, so a cancel stops the scan
 * early.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask that brings the {@code AudioCacheService} entries of the
 * playlist in line with storage and with the playback state of
 * {@code AudioService}: cached entries whose files are gone are unmarked,
 * queued items are downloaded when allowed, and playing/streaming/paused
 * states are synchronized. When anything changed, the list adapter is
 * asked to redraw.
 */
final class CacheRefreshTask2 extends AsyncTask
{

    /**
     * Keeps a reference to the activity, so doInBackground sees the playlist and services as they
     * are when it runs, not as they were when the task was built.
     */
    public CacheRefreshTask2(Podcast4773 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // Each branch that writes to the cache sets this flag. It becomes the task's result and
        // decides whether onPostExecute redraws.
        boolean hadResult = false;
        // With no playlist or no cache service there is nothing to reconcile, and the result stays
        // false.
        if (podcast.playlist == null || podcast.audioCacheService == null)
        {
            if (podcast.playlist != null)
            {
                AudioCacheService service = podcast.audioCacheService;
            }
        } else
        {
            // Both flags are read once per run. localOnly limits the unmarking of downloaded
            // entries, and allowWifi gates starting queued downloads.
            boolean localOnly = StorageUtils.isExternalStorageAvailable();
            boolean allowWifi = StorageUtils.isStorageWritable();
            // Without an audio service, only the downloaded flag of each cached entry is
            // reconciled; playback states are not touched.
            if (podcast.audioService == null)
            {
                int count = podcast.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        // The entry must be cached and marked downloaded. It is then unmarked when
                        // localOnly is false, or when podcast.isDownloaded reports false. For
                        // example, localOnly true with isDownloaded(url) true leaves the entry as
                        // it is.
                        if (podcast.audioCacheService.isCached(url) && podcast.audioCacheService.getItem(url).isDownloaded() && (!localOnly || !podcast.isDownloaded(url)))
                        {
                            podcast.audioCacheService.putBoolean(url, false);
                            hadResult = true;
                        }
                    }
                }
            } else
            {
                // When the activity's playlist is not the service's playlist, currentItem is
                // AudioItem.empty(), and the currentIsSelected checks below skip every
                // playback-state write.
                boolean currentIsSelected = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                AudioItem currentItem;
                if (currentIsSelected)
                {
                    currentItem = podcast.audioService.getCurrentItem();
                } else
                {
                    currentItem = AudioItem.empty();
                }
                int count = podcast.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }
                    String url = item.getUri();
                    boolean isCurrent = item.isSameItem(currentItem);
                    if (podcast.audioCacheService.isCached(url))
                    {
                        CacheItem entry = podcast.audioCacheService.getItem(url);
                        if (entry.isDownloaded() && (!localOnly || !podcast.isDownloaded(url)))
                        {
                            podcast.audioCacheService.putBoolean(url, false);
                            hadResult = true;
                        }
                        CacheState state = entry.getState();
                        // A queued entry starts downloading only when allowWifi holds and the item
                        // is downloadable and not a live stream; otherwise it stays queued.
                        if (allowWifi && state == CacheState.QUEUED)
                        {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                            {
                                podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else
                        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentIsSelected || !isCurrent))
                        {
                            // A PLAYING or STREAMING entry that is not the service's current item
                            // is reset to STOPPED, so a stale play marker is cleared once playback
                            // moves to another item.
                            podcast.audioCacheService.putItem(url, CacheState.STOPPED);
                            hadResult = true;
                        }
                    }
                    // Only the service's current item, in the selected playlist, gets its state
                    // written from the service below.
                    if (!currentIsSelected || !isCurrent)
                    {
                        continue;
                    }
                    // Playing takes precedence over paused. While playing, isStreaming picks
                    // STREAMING over PLAYING.
                    if (podcast.audioService.isPlaying())
                    {
                        if (podcast.audioService.isStreaming())
                        {
                            podcast.audioCacheService.putItem(url, CacheState.STREAMING);
                        } else
                        {
                            podcast.audioCacheService.putItem(url, CacheState.PLAYING);
                        }
                        hadResult = true;
                        continue;
                    }
                    // If the service is neither playing nor paused, the current item's entry keeps
                    // whatever state it had.
                    if (!podcast.audioService.isPaused())
                    {
                        continue;
                    }
                    podcast.audioCacheService.putItem(url, CacheState.PAUSED);
                    hadResult = true;
                }
            }
        }
        return new Boolean(hadResult);
    }

    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object result)
    {
        Boolean b;
        b = (Boolean)result;
        // A cancelled task, or a run in which nothing changed, leaves the list as it is drawn.
        if (isCancelled() || !b.booleanValue())
            return;
        // The cast requires getListAdapter to return a BaseAdapter; a null adapter is skipped.
        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private final Podcast4773 podcast;
}
