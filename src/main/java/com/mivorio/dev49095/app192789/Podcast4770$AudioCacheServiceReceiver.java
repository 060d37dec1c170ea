/*
 * Turns audio-cache broadcasts into screen updates or playback for the list activity. Status
 * changes and a finished load of this screen's cache file redraw the list rows. A finished or
 * already-cached download of a playlist item can carry AUTOPLAY; when it does, the activity's
 * playlist goes to the audio service and playback starts at that item. A deleted playlist item
 * shows a toast. Every handled action reads or changes fields of the activity passed to the
 * constructor.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4770$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose list adapter, playlist and services the handled actions read and change.
	 */
	final Podcast4770 activity;

	public Podcast4770$AudioCacheServiceReceiver(Podcast4770 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter listAdapter = (BaseAdapter) activity
					.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent
					.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// -1 is the value the next check treats as a miss, so a null playlist is skipped
				// the same way as a uri that is not in it.
				int itemIndex = -1;
				if (activity.playlist != null) {
					itemIndex = activity.playlist.indexOfUri(fromUri);
				}
				if (itemIndex != -1) {
					boolean autoPlay = intent
							.getBooleanExtra(
									"com.mivorio.dev49095.app192789.extra.AUTOPLAY",
									false);
					if (autoPlay) {
						// The service is pointed at this playlist first so the TRACK_INDEX sent
						// below indexes the same list. With no bound service the play intent is
						// still sent, and bindAudioService connects afterwards.
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.refreshPlaylist();
							activity.audioService.setActive(true);
						}
						Intent playIntent = new Intent(
								"com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra(
								"com.mivorio.dev49095.app192789.extra.TRACK_INDEX", itemIndex);
						// Player type 2 is the same value onClick and bindAudioService send for
						// this screen.
						playIntent
								.putExtra(
										"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE",
										2);
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent
					.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& activity.playlist != null) {// if it's an item that
													// we
													// care about...
				int itemIndex = activity.playlist.indexOfUri(fromUri);
				if (itemIndex != -1) {
					CharSequence toastText = context
							.getString(R.string.downloaded_file_deleted);
					Toast.makeText(activity, toastText, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFilename = intent
					.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
			// Only this screen's own cache file restarts the cleanup task and redraws the rows;
			// LOADED broadcasts for other file names are ignored.
			if (cacheFilename != null
					&& cacheFilename.equals("Podcast4770_cache.dat")) {
				activity.startCacheLoadTask();
				// Force update of any existing list items.
				BaseAdapter listAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {

		} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {

		}
	}

}
