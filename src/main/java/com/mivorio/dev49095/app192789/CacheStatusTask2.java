/*
 * Background task that brings the cache entries of a Podcast4790 playlist in line with the real
 * files and the audio service. It clears the downloaded flag of missing files, restarts queued
 * downloads and rewrites play states. doInBackground returns whether any entry changed, and
 * onPostExecute then refreshes the list adapter.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask2 extends AsyncTask<Object, Object, Object>
{
	final Podcast4790 podcast;

	public CacheStatusTask2(Podcast4790 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		boolean changed = false;

		// Without both a playlist and a cache service, nothing is checked and the result is false.
		if (podcast.playlist != null && podcast.audioCacheService != null)
		{
			boolean mounted = StorageUtils.isExternalStorageAvailable();
			boolean storageAvailable = StorageUtils.isStorageWritable();

			if (podcast.audioService != null)
			{
				boolean samePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// With a different playlist, AudioItem.empty() is compared instead. currentTrack
				// is only used together with samePlaylist, which is false here.
				AudioItem currentItem = (samePlaylist) ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				int trackCount = podcast.playlist.size();
				for (int i = 0; i < trackCount; i++)
				{
					// Cancellation is checked once per item. onCancelled does nothing, so changes
					// already written are not shown in the list.
					if (isCancelled())
					{
						break;
					}

					AudioItem item = podcast.playlist.getItem(i);
					if (item == null)
					{
						continue;
					}

					String url = item.getUri();
					boolean currentTrack = item.isSameItem(currentItem);

					// clean up orphaned saved cache items
					if (podcast.audioCacheService.isCached(url))
					{
						CacheItem cacheItem = podcast.audioCacheService.getItem(url);
						if (cacheItem.isDownloaded())
						{
							// A downloaded entry loses its flag when storage is unmounted or the
							// file cannot be found.
							if (!mounted || !podcast.hasCachedFile(url))
							{
								podcast.audioCacheService.putBoolean(url, false);
								changed = true;
							}
						}

						CacheState cacheState = cacheItem.getState();
						// Queued entries are downloaded only while storage is writable, and only
						// for downloadable items that are not live streams.
						if (storageAvailable && cacheState == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.getTrackType().isLiveStream())
							{
								podcast.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else
						{
							if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
							{
								// An entry left as PLAYING or STREAMING that is not the service's
								// current track is reset to STOPPED.
								if (!samePlaylist || !currentTrack)
								{
									podcast.audioCacheService.putItem(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
					}

					// update for currently selected track
					if (samePlaylist && currentTrack)
					{
						if (podcast.audioService.isPlaying())
						{
							if (podcast.audioService.isStreaming())
							{
								podcast.audioCacheService.putItem(url, CacheState.STREAMING);
								changed = true;
							}
							else
							{
								podcast.audioCacheService.putItem(url, CacheState.PLAYING);
								changed = true;
							}
						}
						else if (podcast.audioService.isPaused())
						{
							podcast.audioCacheService.putItem(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
			else
			{
				// Without an audio service, only the cleanup of orphaned downloads runs, and play
				// states are not touched.
				int trackCount = podcast.playlist.size();
				for (int i = 0; i < trackCount; i++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = podcast.playlist.getItem(i);
					if (item == null)
					{
						continue;
					}

					String url = item.getUri();

					// clean up orphaned saved cache items
					if (podcast.audioCacheService.isCached(url))
					{
						CacheItem cacheItem = podcast.audioCacheService.getItem(url);
						if (cacheItem.isDownloaded())
						{
							if (!mounted || !podcast.hasCachedFile(url))
							{
								podcast.audioCacheService.putBoolean(url, false);
								changed = true;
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
				AudioCacheService cacheService = podcast.audioCacheService;
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected void onCancelled()
	{
		// do nothing
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;
		// A single change, for example one orphaned download out of ten items, is enough to call
		// notifyDataSetChanged.
		if (!isCancelled() && changed)
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
