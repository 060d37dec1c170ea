/*
 * Runs in the background to bring the cache service's per-URI records in line with the playlist,
 * storage and player. A downloaded entry is reset with putBoolean(uri, false) when external
 * storage is unavailable or its file is not cached, queued items are downloaded, and stray PLAYING
 * or STREAMING states are stopped. The current track of a matching playlist gets the player's live
 * state. The returned Boolean says whether anything changed, and onPostExecute then redraws the
 * list adapter on the main thread.
 */
package com.mivorio.dev49095.app192789;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
public CacheSyncTask3(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
protected final Object doInBackground(Object aobj[]) {
boolean flag;
if(podcast.playlist != null && podcast.audioCacheService != null) {
boolean flag1 = StorageUtils.isExternalStorageAvailable();
boolean flag2 = StorageUtils.isStorageWritable();
if(podcast.audioService != null) {
boolean flag3 = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
AudioItem currentItem;
// When the service is playing a different playlist, an empty item is used, so no entry matches as
// current.
if(flag3) currentItem = podcast.audioService.getCurrentItem();
else currentItem = AudioItem.empty();
int i = podcast.playlist.size();
// Set true whenever any entry is rewritten; it alone decides whether the list is redrawn.
flag = false;
// Each pass checks isCancelled, so a cancelled task stops partway and reports only the changes
// made so far.
for(int k = 0; k < i && !isCancelled(); k++) {
AudioItem audioitem1 = podcast.playlist.getItem(k);
if(audioitem1 == null) continue;
String s = audioitem1.getUri();
boolean flag4 = audioitem1.isSameItem(currentItem);
if(podcast.audioCacheService.isCached(s)) {
CacheItem cacheItem = podcast.audioCacheService.getItem(s);
if(cacheItem.isDownloaded() && (!flag1 || !podcast.isFileCached(s))) {
podcast.audioCacheService.putBoolean(s, false);
flag = true;
}
CacheState cacheState = cacheItem.getState();
// A queued entry stays queued while storage is not writable, and live streams are never downloaded
// from here.
if(flag2 && cacheState == CacheState.QUEUED) {
if(audioitem1.isDownloadable() && !audioitem1.getTrackType().isLiveStream()) podcast.audioCacheService.download(audioitem1.getUri(), false, false);
} else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!flag3 || !flag4)) {
podcast.audioCacheService.putItem(s, CacheState.STOPPED);
flag = true;
}
}
// From here only the service's current track is updated, and if the player is neither playing nor
// paused, its entry is left as it is.
if(!flag3 || !flag4) continue;
if(podcast.audioService.isPlaying()) {
if(podcast.audioService.isStreaming()) {
podcast.audioCacheService.putItem(s, CacheState.STREAMING);
flag = true;
} else {
podcast.audioCacheService.putItem(s, CacheState.PLAYING);
flag = true;
}
} else if(podcast.audioService.isPaused()) {
podcast.audioCacheService.putItem(s, CacheState.PAUSED);
flag = true;
}
}

} else {
// Without an audio service, only stale download records are reset; no playback states are written.
int j = podcast.playlist.size();
flag = false;
for(int k = 0; k < j && !isCancelled(); k++) {
AudioItem audioitem2 = podcast.playlist.getItem(k);
if(audioitem2 == null) continue;
String s1 = audioitem2.getUri();
if(podcast.audioCacheService.isCached(s1) && podcast.audioCacheService.getItem(s1).isDownloaded() && (!flag1 || !podcast.isFileCached(s1))) {
podcast.audioCacheService.putBoolean(s1, false);
flag = true;
}
}

}
} else {
if(podcast.playlist != null) {
AudioCacheService audiocacheservice = podcast.audioCacheService;
}
flag = false;
}
return new Boolean(flag);
}
protected final void onCancelled() {}

protected final void onPostExecute(Object obj) {
Boolean boolean1 = (Boolean)obj;
// A cancelled task or an unchanged cache skips the redraw.
if(!isCancelled() && boolean1.booleanValue()) {
BaseAdapter listadapter = (BaseAdapter)podcast.getListAdapter();
if(listadapter != null) listadapter.notifyDataSetChanged();
}
}
}
