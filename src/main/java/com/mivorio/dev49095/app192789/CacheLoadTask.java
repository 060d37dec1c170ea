/*
 * Background pass that reconciles the cache service's records for each URL with the podcast's
 * playlist and the audio service's playback state, and returns whether any record changed. For
 * each item it clears the downloaded flag when the file is gone and starts downloads for queued
 * items that are not live streams. It also resets stale playing or streaming states to stopped and
 * marks the current item as playing, streaming or paused. Without an audio service, only the
 * downloaded-flag check runs. On completion the list adapter redraws only if the task was not
 * cancelled and something changed.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheLoadTask extends AsyncTask {

  final Podcast4756 podcast;

  public CacheLoadTask(Podcast4756 podcast) {
    this.podcast = podcast;
  }

  /**
   * Always returns a non-null Boolean, which onPostExecute unboxes.
   */
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean anyChanged = false;

    if (podcast.playlist != null && podcast.audioCacheService != null) {
      boolean cacheStorageReady = StorageUtils.isExternalStorageAvailable();
      boolean cacheStorageWritable = StorageUtils.isStorageWritable();

      if (podcast.audioService != null) {
        // When the playlist is not in the service, the value of isCurrent decides nothing, because
        // both later tests also check isInService.
        boolean isInService = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
        AudioItem currentItem = isInService ? podcast.audioService.getCurrentItem() : AudioItem.empty();

        int size = podcast.playlist.size();
        String url;
        for (int i = 0; i < size; i++) {
          // Cancellation is checked once per item, so the loop stops between items. Changes
          // already written to the cache service stay in place.
          if (isCancelled()) {
            break;
          }
          AudioItem item = podcast.playlist.getItem(i);
          if (item != null) {
            url = item.getUri();
            boolean isCurrent = item.isSameItem(currentItem);

            if (podcast.audioCacheService.isCached(url)) {
              CacheItem cacheItem = podcast.audioCacheService.getItem(url);

              if (cacheItem.isDownloaded()) {
                // A downloaded record survives only when external storage is available and the
                // file is present. For example, with storage unavailable, every downloaded flag
                // met is cleared.
                boolean doNotDelete = (cacheStorageReady && podcast.isFileDownloaded(url));
                if (!doNotDelete) {
                  podcast.audioCacheService.putBoolean(url, false);
                  anyChanged = true;
                }
              }

              CacheState cacheState = cacheItem.getState();
              // A queued item is downloaded only when storage is writable, the item is
              // downloadable and its track type is not a live stream.
              if (cacheStorageWritable && cacheState == CacheState.QUEUED) {
                if (item.isDownloadable()) {
                  boolean doNotDownload = item.getTrackType().isLiveStream();
                  if (!doNotDownload) {
                    podcast.audioCacheService.download(item.getUri(), false, false);
                  }
                }
              }
              else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                // A playing or streaming record for anything other than the service's current
                // track is stale, so it is reset to stopped.
                if (!isInService || !isCurrent) {
                  podcast.audioCacheService.putItem(url, CacheState.STOPPED);
                  anyChanged = true;
                }
              }
            }

            // This is written whether or not the URL already had a cache record. If the service is
            // neither playing nor paused, the record is left unchanged.
            if (isInService && isCurrent) {
              if (podcast.audioService.isPlaying()) {
                if (podcast.audioService.isStreaming()) {
                  podcast.audioCacheService.putItem(url, CacheState.STREAMING);
                  anyChanged = true;
                }
                else {
                  podcast.audioCacheService.putItem(url, CacheState.PLAYING);
                  anyChanged = true;
                }
              }
              else if (podcast.audioService.isPaused()) {
                podcast.audioCacheService.putItem(url, CacheState.PAUSED);
                anyChanged = true;
              }
            }
          }
        }
      }
      else {
        // With no audio service there is no playback state to apply, so only the downloaded-flag
        // check runs.
        int size = podcast.playlist.size();
        for (int i = 0; i < size; i++) {
          if (isCancelled()) {
            break;
          }
          AudioItem item = podcast.playlist.getItem(i);
          if (item != null) {
            String url = item.getUri();
            if (podcast.audioCacheService.isCached(url)) {
              CacheItem cacheItem = podcast.audioCacheService.getItem(url);
              if (cacheItem.isDownloaded()) {
                boolean doNotDelete = (cacheStorageReady && podcast.isFileDownloaded(url));
                if (!doNotDelete) {
                  podcast.audioCacheService.putBoolean(url, false);
                  anyChanged = true;
                }
              }
            }
          }
        }
      }
    }
    else {
      if (podcast.playlist != null) {
        AudioCacheService service = podcast.audioCacheService;
      }
      anyChanged = false;
    }

    return new Boolean(anyChanged);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    boolean anyChanged = (Boolean) result;
    // Nothing is redrawn if the task was cancelled or no record changed.
    if (!isCancelled() && anyChanged) {
      BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
