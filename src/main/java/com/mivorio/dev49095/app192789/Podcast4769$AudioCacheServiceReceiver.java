/*
 * Turns audio cache service broadcasts into updates of one Podcast4769 activity, reading and
 * writing its playlist, audioService, loadTask and list adapter directly. A status change redraws
 * the list rows. A download that finished or was already cached starts playback of that URI's
 * playlist entry when the broadcast's AUTOPLAY extra is true. A deleted file that belongs to the
 * playlist shows a toast, and loading the Podcast4769_cache.dat file starts a LoadCacheTask and
 * redraws the list. The activity registers it in onStart and unregisters it in onStop, so it runs
 * only while the screen is started.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4769$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast4769 podcast;
	
	public Podcast4769$AudioCacheServiceReceiver(Podcast4769 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// An absent or empty URI cannot match a playlist entry, so the broadcast is ignored.
			if (fromUri != null && fromUri.length() > 0) {
				int playlistIndex = -1;
				// With no playlist yet the index stays -1, so no playback starts.
				if (podcast.playlist != null)
					playlistIndex = podcast.playlist.indexOfUri(fromUri);
	
				if (playlistIndex != -1) {
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					if (autoplay) {
						// The service gets this screen's playlist first so that TRACK_INDEX refers
						// to it; if audioService is still null, the PLAY intent is sent anyway and
						// bindAudioService connects afterwards.
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.refreshPlaylist();
							podcast.audioService.setActive(true);
						}
						Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlistIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						podcast.startService(playIntent);
						podcast.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int playlistIndex = -1;
				if (podcast.playlist != null)
					playlistIndex = podcast.playlist.indexOfUri(fromUri);
				if (playlistIndex != -1)
					Toast.makeText(podcast, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// Only this screen's cache file triggers a reload; other loaded files are ignored.
			if (fileName != null
					&& fileName.equals("Podcast4769_cache.dat")) {
				// onStop cancels whatever task is kept in loadTask.
				podcast.loadTask = new LoadCacheTask(podcast);
				if (podcast.loadTask != null)
					podcast.loadTask.execute();
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
		}
	}
}
