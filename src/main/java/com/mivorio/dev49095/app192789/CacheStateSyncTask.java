/*
 * Background task that reconciles audio cache entries with storage and playback state for every
 * item in the podcast playlist. doInBackground walks the playlist: it clears downloaded flags
 * whose files are no longer available, starts queued downloads, and sets each item's state to
 * stopped, streaming, playing or paused from the audio service. It returns whether any entry was
 * written. onPostExecute runs on the UI thread and calls notifyDataSetChanged only for a true
 * result from a task that was not cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask
{
  final Podcast4762 podcast;

  public CacheStateSyncTask(Podcast4762 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean updated = false;
    // With no playlist or no cache service, nothing is checked and false is returned.
    if((this.podcast.playlist == null)||(this.podcast.audioCacheService == null)) {
      if((this.podcast.playlist != null)&&(this.podcast.audioCacheService != null))
      {
      }
    }
    else
    {
      // Storage is checked once before the loop, so every item is judged against the same
      // snapshot.
      boolean externalStorageAvailable = StorageUtils.isExternalStorageAvailable();
      boolean externalStorageWritable = StorageUtils.isStorageWritable();
      // Without a playback service only the downloaded flags are corrected; no playback states are
      // changed.
      if(this.podcast.audioService == null) {
        int trackCount = this.podcast.playlist.size();
        for(int track = 0; track < trackCount; ++track)
        {
          // Cancellation is checked per item; the loop stops early, but any updates already made
          // still count in the result.
          if(this.isCancelled()) {
            break;
          }

          AudioItem item = this.podcast.playlist.getItem(track);
          if(item != null)
          {
            String url = item.getUri();
            if(this.podcast.audioCacheService.isCached(url))
            {
              CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
              // A downloaded entry is reset to false when external storage is unavailable or
              // Podcast4762.isDownloaded reports the file missing for that url.
              if((cacheItem.isDownloaded()) && ((!externalStorageAvailable) || (!Podcast4762.isDownloaded(this.podcast, url))))
              {
                this.podcast.audioCacheService.putBoolean(url, false);
                updated = true;
              }
            }
          }
        }
      } else {
        // hasTrack is true only when the service is on this same playlist; otherwise
        // AudioItem.empty() is used as the active item.
        boolean hasTrack = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
        AudioItem active = hasTrack ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
        int trackCount = this.podcast.playlist.size();
        for(int track = 0; track < trackCount; ++track)
        {
          if(this.isCancelled()) {
            break;
          }

          AudioItem item = this.podcast.playlist.getItem(track);
          if(item != null)
          {
            String url = item.getUri();
            boolean match = item.isSameItem(active);
            if(this.podcast.audioCacheService.isCached(url))
            {
              CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
              if((cacheItem.isDownloaded()) && ((!externalStorageAvailable) || (!Podcast4762.isDownloaded(this.podcast, url))))
              {
                this.podcast.audioCacheService.putBoolean(url, false);
                updated = true;
              }

              CacheState state = cacheItem.getState();
              // Queued downloads start only on writable storage, and only for items that are
              // downloadable and not live streams.
              if((externalStorageWritable) && (state == CacheState.QUEUED)) {
                if((item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
                {
                  this.podcast.audioCacheService.download(item.getUri(), false, false);
                }
              } else if((state == CacheState.PLAYING)||(state == CacheState.STREAMING)) {
                // A cached playing or streaming state is reset to STOPPED unless this item is the
                // service's current item on this playlist.
                if((!hasTrack)||(!match))
                {
                  this.podcast.audioCacheService.putItem(url, CacheState.STOPPED);
                  updated = true;
                }
              }
            }

            // The current item's state is then taken from the live service: STREAMING or PLAYING
            // while playing, PAUSED when paused; in any other service state the cached state is
            // left as it is.
            if((hasTrack)&&(match))
            {
              if(this.podcast.audioService.isPlaying()) {
                if(this.podcast.audioService.isStreaming())
                {
                  this.podcast.audioCacheService.putItem(url, CacheState.STREAMING);
                  updated = true;
                } else {
                  this.podcast.audioCacheService.putItem(url, CacheState.PLAYING);
                  updated = true;
                }
              } else if(this.podcast.audioService.isPaused())
              {
                this.podcast.audioCacheService.putItem(url, CacheState.PAUSED);
                updated = true;
              }
            }
          }
        }
      }
    }

    return new Boolean(updated);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean updated = (Boolean)result;
    // A cancelled task skips the refresh even though it computed a result.
    if((!this.isCancelled()) && (updated)) {
      BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
      if(listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
