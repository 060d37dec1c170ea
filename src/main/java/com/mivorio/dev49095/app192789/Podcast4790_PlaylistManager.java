package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread, reports
 * results by broadcast, and keeps its current status in shared preferences for the static helpers
 * to read.
 */
public class Podcast4790_PlaylistManager extends IntentService {

	/**
	 * The status prefs are per class, so each manager keeps its own status. The stored value
	 * outlives the service, so a killed run can leave LOADING, SAVING or EXPANDING behind.
	 */
	private static final String PREFS_NAME		= "com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager";

	private static final String PREFS_STATUS	= "STATUS";

	private volatile PlaylistStatus	status		= PlaylistStatus.UNKNOWN;

	/**
	 * These fields are written on the main thread by onStartCommand and read on the worker thread,
	 * hence volatile, like the two fields below.
	 */
	private volatile boolean		cancelled;

	private volatile PlaylistStore		cache;
	private volatile PlaylistExpander	expander;


	public Podcast4790_PlaylistManager() {

		super ("Podcast4790_PlaylistManager");
	}

	private Playlist loadPlaylist (String filename, long maxAgeInMillisecs) {

		Playlist	result	= null;
		long		cacheFileAge;
		long		currentTimeInMillisecs;


		// Look for local stored cache file.
		cache = new PlaylistStore();
		// If the store comes back cancelled or incomplete, null is returned; an incomplete one sets
		// ERROR_LOADING, and the caller decides between cancelled and not loaded.
		if (cache != null) {
			// Try loading from local cache, reporting as necessary.
			try {
				// Get current time in milliseconds (for staleness check).
				currentTimeInMillisecs = System.currentTimeMillis();
				// Load from local cache.
				cache.load(this, filename);
				// Check if we managed to load from cache (that was not cancelled or incomplete).
				if ((!cache.isCancelled()) && (!cache.hasFailed())) {
					// Calculate age in milliseconds of local cache file (set by cache.load above).
					cacheFileAge = currentTimeInMillisecs - cache.timestamp;
					// A max age of zero or less accepts any age. A negative age, meaning a
					// timestamp later than now, counts as stale. Example: with the one-day default
					// of 86400000, a file 90000000 ms old is STALE and null is returned.
					if ((maxAgeInMillisecs <= 0) || ((cacheFileAge >= 0) && (cacheFileAge <= maxAgeInMillisecs))) {
						result = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (cache.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist (Playlist playlist, String filename) {

		// If we have something to save we'll do so ...
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing cache means a CANCEL now flags this store, not the one from an earlier
			// load.
			cache = new PlaylistStore(playlist);
			if (cache != null) {
				try {
					// Save the playlist to a local cache file ...
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast that the playlist was saved.
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus (PlaylistStatus newStatus) {

		PlaylistStatus		currentStatus;
		SharedPreferences	prefs;
		SharedPreferences.Editor	editor;


		currentStatus = newStatus;
		status = newStatus;
		// Save it in prefs (so that we know what we're doing globally in other activities).
		prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so readers of the prefs see the new status once
				// this returns. Every caller runs on the worker thread.
				editor.putString(PREFS_STATUS, currentStatus.name());
				editor.commit();
			}
		}
	}

	private void broadcastError (String filename, String playlistId) {

		// Broadcast on error ...
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so callers set the status before broadcasting.
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding (ContextWrapper wrapper) {

		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding (ContextWrapper wrapper) {

		PlaylistStatus	status	= getStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding (ContextWrapper wrapper) {

		PlaylistStatus	status	= getStatus(wrapper);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	private static PlaylistStatus getStatus (ContextWrapper wrapper) {

		PlaylistStatus	result 	= PlaylistStatus.UNKNOWN;
		SharedPreferences			prefs;


		prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException when the stored name is not a current enum
		// constant, so renaming a constant breaks reads of older prefs. With no key stored, the
		// result is UNKNOWN.
		if ((prefs != null) && (prefs.contains(PREFS_STATUS))) result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	/**
	 * While the status is SAVING the store is not flagged, so destruction does not cancel a save
	 * in progress. A pending or running expansion is always told to stop.
	 */
	@Override
	public void onDestroy() {

		// If the cache is still loading or saving we need to cancel it!
		if ((status != PlaylistStatus.SAVING) && (cache != null) && ((cache.isPending()) || (cache.isRunning()))) {
			// Flag the cache as cancelled.
			cache.state = CancelState.CANCELLED;
		}
		// If expanding we'll tell the expander to stop expanding.
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The action handler for intents.
	 * @param intent Intent to handle containing the action.
	 */
	@Override
	protected void onHandleIntent (Intent intent) {

		Resources res;
		Playlist playlist;


		// If we've got an intent ...
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);		// Default is one day
				// Check that filename is valid
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Load playlist ...
					playlist = loadPlaylist(filename, maxAge);
					// Report cancellation if the service, the local cache or the expander was cancelled ...
					if (cancelled || ((cache != null) && (cache.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						// The expander may be left over from an earlier EXPAND in this instance,
						// and its cancelled state counts here too.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// If we got one broadcast that we've loaded a playlist.
						if (playlist != null) {
							// Signal to whoever may be listening that the playlist was loaded.
							Intent loadedBroadcastIntent = new Intent();
							loadedBroadcastIntent.setAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							loadedBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedBroadcastIntent);
						}
					} else {
						// Playlist was null and we didn't cancel loading so report it as not loaded.
						Intent invalidBroadcastIntent = new Intent();
						// Receivers tell the outcomes apart by the STATUS extra: STALE, NOT_FOUND
						// or ERROR_LOADING.
						invalidBroadcastIntent.setAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						invalidBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						invalidBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
						invalidBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(invalidBroadcastIntent);
					}
				}
			} else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				int									filesResId, titlesResId, descriptionsResId, trackTypesResId;
				String[]							files, titles, descriptions, trackTypes;
				String								filename;
				String								playlistId				= null;
				boolean								saveAfterExpanding		= false;
				Playlist							sourcePlaylist			= intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.getId();
					// Get the string array resource IDs used for expanding.
					filesResId			= intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",			0);
					// Each ID must name a string-array resource. getStringArray throws
					// Resources.NotFoundException for the default 0 or for any unknown ID.
					titlesResId			= intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",			0);
					descriptionsResId	= intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",	0);
					trackTypesResId		= intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",	0);
					filename			= intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING after the expanded broadcast has gone out.
					saveAfterExpanding 	= !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// Expand the playlist ...
					if (cancelled) {		// If cancelled early before even starting.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (expander != null) {
								// Get the string arrays from resources.
								files 		= res.getStringArray(filesResId);
								titles 		= res.getStringArray(titlesResId);
								descriptions= res.getStringArray(descriptionsResId);
								trackTypes 	= res.getStringArray(trackTypesResId);
								// Build the expanded playlist ...
								playlist = expander.setLink(sourcePlaylist.getLink()).setAuthor(sourcePlaylist.getAuthor()).setDescription(sourcePlaylist.getDescription()).setImageUrl(sourcePlaylist.getImageUrl()).addTracks(files, titles, descriptions, trackTypes).setActivityClassName(sourcePlaylist.getActivityClassName()).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
					// This is checked before the result, so a cancel during expansion reports
					// CANCELLED_EXPANDING even when expand() returned a playlist.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Broadcast before saving.
							// Create intent to signal that we've fully expanded the playlist to whoever may be listening.
							Intent expandedBroadcastIntent = new Intent();
							expandedBroadcastIntent.setAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							expandedBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							expandedBroadcastIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedBroadcastIntent);
						}
						// Saving follows the expanded broadcast, so listeners get the playlist
						// even if the save fails, and the status then moves on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, (String) null);
				}
			} else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				playlist	= (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				String filename	= intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.CANCEL".equals(action)) {
				// Taken care of in onStartCommand ...
			}
		}
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {


		// If we've got an intent ...
		if (intent != null) {
			String action	= intent.getAction();
			// CANCEL is handled here, on the main thread, because onHandleIntent runs queued
			// intents one at a time, and a queued CANCEL would only arrive after the work it is
			// meant to stop.
			if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.CANCEL".equals(action)) {
				// This flag is never reset, so every later LOAD or EXPAND handled by this instance
				// reports a cancellation.
				cancelled = true;
				if (cache != null) {
					cache.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The superclass still queues a CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
