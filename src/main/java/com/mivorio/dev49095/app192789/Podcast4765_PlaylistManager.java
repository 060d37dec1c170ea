/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, choosing the job by the intent's action. Each job records its progress through
 * setStatus, which writes both the status field and a private preferences file. The static
 * isLoading, isSaving and isExpanding queries read that file, so any context can ask without
 * reaching this instance. Results go out as broadcasts: loaded, not loaded, expanded, saved, or an
 * error broadcast carrying the status name. A CANCEL intent is acted on in onStartCommand on the
 * main thread. It flags the current store or expander through volatile fields, which the worker
 * checks once its load or build returns.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4765_PlaylistManager extends IntentService {

	// Private data
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by each load or save and kept after the job ends, so onDestroy and onStartCommand
	 * act on whichever store was created last.
	 */
	private volatile PlaylistStore store;
	/**
	 * Created only by EXPAND and kept across later intents, so the cancellation test after a LOAD
	 * also sees an expander that was cancelled during an earlier expansion.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by onStartCommand and never cleared here. Once true, every later LOAD on this
	 * instance reports CANCELLED_LOADING and every later EXPAND stops before expanding.
	 */
	private volatile boolean cancelled;

	// Constructor
	public Podcast4765_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast4765_PlaylistManager");
	}

	// Static status queries
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, not an instance field, so the answer reflects the last
		// status committed by whichever instance ran.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Both this and isSaving also answer true while EXPANDING, so EXPANDING is the one status for
	 * which all three queries agree.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	// Private methods
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		// Returns a playlist only for a FRESH load; otherwise null, with the status left as STALE,
		// NOT_FOUND or ERROR_LOADING.
		Playlist playlist = null;

		// Assigned to the field before loading, so a CANCEL arriving on the main thread during
		// store.load can mark this store cancelled.
		store = new PlaylistStore();
		if (null != store) {
			try {
				// Taken before the read, so time spent loading the file does not count toward the
				// measured age.
				final long startTimeMillisecs = System.currentTimeMillis();
				store.load(this, filename);

				// If the store was cancelled, no status is set here; if it failed, the status is
				// ERROR_LOADING. Either way null is returned.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Example: a start of 90,000,000 and a stored timestamp of 10,000,000 give an
					// age of 80,000,000 ms, within the default 86,400,000, so FRESH; an age of
					// 90,000,000 would be STALE. A timestamp later than the start gives a negative
					// age, which is also STALE.
					final long ageMillisecs = (startTimeMillisecs - store.timestamp);
					// A limit of zero or less switches the age test off, so any successful load
					// counts as FRESH.
					if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// Bad input is rejected before any store is created; the error broadcast carries the
		// filename only when it is non-null.
		if ((null == playlist) || (null == filename) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set again here because EXPAND calls this method directly, not through the SAVE
			// branch; onDestroy reads this status to leave a writing store alone.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (null != store) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast to interested activities that playlist is saved
					final Intent intent = new Intent();
					// Receivers match on this action, which carries this class's own prefix, while
					// the extra key below has none.
					intent.setAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Commits synchronously to the same preferences file that readStatus reads, so the new status
	 * is visible to other components once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager", MODE_PRIVATE);
		if (null != preferences) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the status field as the error reason, so setStatus must be called first; the filename
	 * and playlist id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
		if (null != filename) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Gives UNKNOWN until a status has been written; a stored value is turned back into the enum
	 * by the name setStatus stored.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager", MODE_PRIVATE);

		if ((null != preferences) && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// We don't cancel loading if we're saving (writing to a file); so check for this state
		if ((status != PlaylistStatus.SAVING) && (null != store) && (store.isPending() || store.isRunning())) {
			store.state = CancelState.CANCELLED;
		}
		// Unlike the store, an active expander is cancelled whatever the current status.
		if ((null != expander) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the worker thread for each queued intent in turn, so LOAD, EXPAND and SAVE
		// never overlap within one instance; a null or unmatched action does nothing.
		if (null != intent) {
			final String action = intent.getAction();

			// Load any required playlist from device storage
			if ("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is committed before the filename is checked, so even a rejected request
				// passes through it.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				// Without the extra, the limit is 60 * 60 * 24 * 1000 = 86,400,000 ms, one day.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", 60 * 60 * 24 * 1000);

				if ((null == filename) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Tested after loadPlaylist returns: the store flag catches a CANCEL during
					// the read, and the cancelled field one received earlier, in which case the
					// load still ran.
					if (cancelled || ((null != store) && store.isCancelled()) || ((null != expander) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// Also reached when the store failed, in which case the status sent is
						// ERROR_LOADING.
						if (null == playlist) {
							// Not an error: the file may be missing or the saved playlist stale
							// Broadcast to interested activities that playlist isn't loaded
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers tell a stale playlist from a missing file by this STATUS
							// extra.
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						} else if (null != playlist) {
							// Broadcast to interested activities that playlist is loaded
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						}
					}
				}
			}
			// Expand a single playlist with the items from its resource arrays
			else if ("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// The incoming playlist acts as a template: its metadata goes into a new expander,
				// and its tracks come from four string-array resources whose ids arrive as extras,
				// each defaulting to 0.
				final Playlist template = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				Playlist expanded = null;
				String playlistId = null;
				String filename = null;
				boolean shouldSaveAfterExpanding = false;

				if (null != template) {
					playlistId = template.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
					// Only an empty filename turns the save off here; a null filename still reads
					// the flag and leaves savePlaylist to report ERROR_SAVING.
					shouldSaveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A CANCEL already received stops the job before any resource is read; the
					// return skips the expanded broadcast and any save.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					} else {
						if (null != template) {
							final Resources resources = getResources();
							if (null != resources) {
								// Stored in the field before building, so a CANCEL on the main
								// thread can reach it while the chain below runs.
								expander = new PlaylistExpander(template.getId(), template.getTitle());
								if (null != expander) {
									final String[] itemFilenames = resources.getStringArray(filesResId);
									final String[] itemTitles = resources.getStringArray(titlesResId);
									final String[] itemDescriptions = resources.getStringArray(descriptionsResId);
									final String[] itemTrackTypes = resources.getStringArray(trackTypesResId);
									// Each setter returns the expander, so one chain copies the
									// template's metadata, passes the four arrays together to
									// addTracks, and ends with build producing the playlist.
									expanded = expander.setDescription(template.getDescription()).setImageUrl(template.getImageUrl()).setLink(template.getLink()).setAuthor(template.getAuthor())
											.addTracks(itemFilenames, itemTitles, itemDescriptions, itemTrackTypes).setActivityClassName(template.getActivityClassName()).build();
								}
							}
						}
					}
					// Cancellation is tested before the null result, so a cancelled build reports
					// CANCELLED_EXPANDING even when it returned nothing.
					if ((null != expander) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (null == expanded) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							// Broadcast to interested activities that playlist is expanded
							if (null != expanded) {
								final Intent broadcast_intent = new Intent();
								broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", expanded);
								broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
								sendBroadcast(broadcast_intent);
							}

							// The expanded broadcast has already gone out, so receivers get the
							// playlist even if this save fails; the save sends its own SAVED or
							// error broadcast and moves the status on from EXPANDED.
							if (shouldSaveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						}
					}
				} else {
					// Without a template there is no playlist id or filename to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			// Save any required playlist to device storage
			else if ("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is committed before the extras are read; savePlaylist replaces it with
				// ERROR_SAVING on bad input.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread as the intent arrives, so cancellation reaches a job already
		// running on the worker instead of queueing behind it.
		if ((null != intent) && "com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (null != store) {
				store.state = CancelState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			// The CANCEL intent is still passed to super below, which queues it; onHandleIntent
			// does nothing for that action.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
