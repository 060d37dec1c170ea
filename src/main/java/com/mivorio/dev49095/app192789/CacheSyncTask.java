/*
 * Runs in the background to bring each playlist item's cache record in line with storage and, when
 * bound, the playback service. doInBackground walks the playlist until it ends or the task is
 * cancelled. It clears stale download flags, starts queued downloads, resets stray playing or
 * streaming states and writes the current track's live state. It returns whether any record
 * changed, and onPostExecute refreshes the list adapter on the main thread only then.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	
	final Podcast4761 podcast;
	
    public CacheSyncTask(Podcast4761 podcast) {
		this.podcast = podcast;
	}

	protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without both a playlist and a cache service nothing is checked and false is returned.
        if ((podcast.playlist != null) && (podcast.audioCacheService != null)) {
        	// When external storage is unavailable, enableDelete is false and every downloaded
        	// flag found is cleared; enableDownload gates starting queued downloads.
        	boolean enableDelete = StorageUtils.isExternalStorageAvailable();
            boolean enableDownload = StorageUtils.isStorageWritable();
            // With no playback service only download flags are reconciled.
            if (podcast.audioService == null) {
                int playlistSize = podcast.playlist.size();
                int i = 0;
                // isCancelled is checked before each item, so cancelling stops the walk early with
                // the changes made so far.
                while (i < playlistSize && !isCancelled()) {
                    AudioItem audioItem = podcast.playlist.getItem(i);
                    if (audioItem != null) {
                    	String playlistUrl = audioItem.getUri();
                        if (podcast.audioCacheService.isCached(playlistUrl)) {
                            // Example: storage available but isDownloaded(url) returns false, so
                            // the flag is set to false and changed becomes true.
                            if (podcast.audioCacheService.getItem(playlistUrl).isDownloaded() && (!enableDelete || !podcast.isDownloaded(playlistUrl))) {
                                podcast.audioCacheService.putBoolean(playlistUrl, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                boolean isPlaylistLoaded = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service holds another playlist, items are compared with
                // AudioItem.empty(); the live-state step below is skipped anyway because
                // isPlaylistLoaded is false.
                AudioItem currentTrack = isPlaylistLoaded ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int index = 0;
                int playlistSize = podcast.playlist.size();
                while (index < playlistSize && !isCancelled()) {
                    AudioItem audioItem = podcast.playlist.getItem(index);
                    if (audioItem != null) {
                        String str = audioItem.getUri();
                        boolean isCurrentTrack = audioItem.isSameItem(currentTrack);
                        if (podcast.audioCacheService.isCached(str)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(str);
                            if (cacheItem.isDownloaded()) {
                                if (!(enableDelete && podcast.isDownloaded(str))) {
                                    podcast.audioCacheService.putBoolean(str, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only if storage is writable, the item is
                            // downloadable and its track type is not a live stream.
                            if (enableDownload && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                    podcast.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistLoaded || !isCurrentTrack)) {
                                // A PLAYING or STREAMING record that is not the service's current
                                // track is reset to STOPPED; the current track's record is
                                // rewritten just below.
                                podcast.audioCacheService.putItem(str, CacheState.STOPPED);
                                changed = true;
                            }

                        }
                        // For the current track of the loaded playlist, the cache state follows
                        // the service: streaming gives STREAMING, other playing gives PLAYING,
                        // paused gives PAUSED; any other state leaves the record unchanged.
                        if (isPlaylistLoaded && isCurrentTrack) {
                            boolean isPlaying = podcast.audioService.isPlaying();
                            if (isPlaying) {
                                if (podcast.audioService.isStreaming()) {
                                	podcast.audioCacheService.putItem(str, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                	podcast.audioCacheService.putItem(str, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.putItem(str, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        }
        // Boxed so the flag can pass through the untyped AsyncTask result into onPostExecute.
        return new Boolean(changed);
    }
    
	protected final void onCancelled() {
    }
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result);
        // A cancelled task never touches the UI, and an unchanged pass skips the redraw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
