/*
 * Runs three playlist jobs, load, expand and save, on the IntentService worker thread, taking
 * queued intents one by one and branching on the action. Progress is kept in the status field and
 * committed to a private preferences file by setStatus. The static queries isLoading, isSaving and
 * isExpanding read back from that file rather than from a running instance. Outcomes are sent as
 * broadcasts, and every failure or cancel goes through broadcastError with the current status
 * name. Cancellation comes in through onStartCommand on the main thread and reaches the worker
 * through volatile store, expander and cancelled fields.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4766_PlaylistManager extends IntentService {
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store of the latest load or save; it is not cleared afterwards, so cancel handling
	 * may see a finished store.
	 */
	private volatile PlaylistStore store;
	/**
	 * Only EXPAND creates one, and it outlives that intent, so a later LOAD also reports
	 * cancellation if this expander was cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Becomes true on a CANCEL and is never reset in this class, so from then on LOAD ends in
	 * CANCELLED_LOADING and EXPAND returns before building.
	 */
	private volatile boolean cancelled;
	public Podcast4766_PlaylistManager() {
		// IntentService gives its worker thread this name.
		super("Podcast4766_PlaylistManager");
	}

	static boolean isExpanding(ContextWrapper context) {
		// Uses the committed status in preferences, so it can be asked from an activity without a
		// reference to the service.
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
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
		// Yields a playlist only when the status ends as FRESH; STALE, NOT_FOUND, ERROR_LOADING
		// and a cancelled store all give null.
		Playlist playlist = null;

		// Published in the field before the read starts, letting onStartCommand cancel it
		// mid-load.
		store = new PlaylistStore();
		if (null != store) {
			try {
				// Taken before load, so the read time is not added to the age.
				final long startTimeMillisecs = System.currentTimeMillis();
				store.load(this, filename);

				if (!store.isCancelled() && !store.hasFailed()) {
					// Example: a start of 50,000,000 with a stored timestamp of 20,000,000 gives
					// an age of 30,000,000 ms, within one day's 86,400,000, so FRESH. A timestamp
					// after the start gives a negative age and is treated as STALE.
					final long ageMillisecs = (startTimeMillisecs - store.timestamp);

					// Passing zero or a negative limit skips the age test, so any successful load
					// is FRESH.
					if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!store.isCancelled()) {
					// Reached only when the store reports failure, since a cancelled store leaves
					// the status for the LOAD branch to set.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to report
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, ends the save before a store is made.
		if ((null == playlist) || (null == filename) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Needed because EXPAND reaches this method directly; onDestroy reads SAVING to avoid
			// cancelling a store that is writing.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (null != store) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					// Broadcast to interested activities that playlist is saved
					final Intent intent = new Intent();
					// The action carries this class's prefix, which receivers match on; the extra
					// key has no class prefix.
					intent.setAction("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				}
				catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field and the preferences entry in step; commit writes synchronously, so
	 * readStatus sees the value once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager", MODE_PRIVATE);

		if (null != preferences) {
			final SharedPreferences.Editor editor = preferences.edit();

			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports whatever the status field holds, so callers set the failure status before calling
	 * this; null filename or id extras are omitted.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.ERROR");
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
	 * UNKNOWN is returned until a STATUS entry exists; the stored text is converted back with
	 * valueOf, matching the name setStatus stored.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager", MODE_PRIVATE);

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
		// While SAVING, the store is left to finish its write; in any other status a pending or
		// running store is marked cancelled.
		if ((status != PlaylistStatus.SAVING) && (null != store) && (store.isPending() || store.isRunning())) {
			store.state = CancelState.CANCELLED;
		}
		// An active expander is cancelled regardless of status.
		if ((null != expander) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread for one intent at a time, so jobs never overlap; a null or
		// unmatched action falls through and does nothing.
		if (null != intent) {
			final String action = intent.getAction();

			if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is committed first, even for a request that the filename check then
				// rejects.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				// The default limit is 60 * 60 * 24 * 1000 = 86,400,000 ms, one day.
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS",
						(60 * 60 * 24 * 1000));

				if ((null == filename) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Evaluated after the load finishes: a CANCEL during the read marks the store,
					// while one received earlier shows in the cancelled field even though the load
					// still ran.
					if (cancelled || ((null != store) && store.isCancelled()) || ((null != expander) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// A failed store also ends here, with ERROR_LOADING as the status sent.
						if (null == playlist) {
							// Not an error: the file may be missing or the saved playlist stale

							// Broadcast to interested activities that playlist isn't loaded
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						}
						else if (null != playlist) {
							// Broadcast to interested activities that playlist is loaded
							final Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						}
					}
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// The template's metadata is copied into a new expander, and its tracks are built
				// from four string-array resources named by id extras that default to 0.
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
					// Only an empty filename disables saving here; a null one still reads the
					// flag, and savePlaylist then reports ERROR_SAVING.
					shouldSaveAfterExpanding = ("".equals(filename) ? false :
						intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// An earlier CANCEL ends the job before any resources are read, and the return
					// skips both the expanded broadcast and the save.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					}
					else
					{
						if (null != template) {
							final Resources resources = getResources();
							if (null != resources) {
								// Assigned to the field before the chain runs, so onStartCommand
								// can cancel it while tracks are added.
								expander = new PlaylistExpander(template.getId(), template.getTitle());
								if (null != expander) {
									final String[] itemFilenames = resources.getStringArray(filesResId);
									final String[] itemTitles = resources.getStringArray(titlesResId);
									final String[] itemDescriptions = resources.getStringArray(descriptionsResId);
									final String[] itemTrackTypes = resources.getStringArray(trackTypesResId);

									// Each setter returns the expander, so one chain fills in the
									// metadata, hands all four arrays to addTracks together, and
									// build returns the playlist.
									expanded = expander.setDescription(template.getDescription())
											.setImageUrl(template.getImageUrl())
											.setLink(template.getLink())
											.setAuthor(template.getAuthor())
											.addTracks(itemFilenames, itemTitles, itemDescriptions, itemTrackTypes).setActivityClassName(template.getActivityClassName())
											.build();
								}
							}
						}
					}

					// Tested before the null check, so a cancelled build reports
					// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if ((null != expander) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (null == expanded) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
						else
						{
							setStatus(PlaylistStatus.EXPANDED);
							// Broadcast to interested activities that playlist is expanded
							if (null != expanded) {
								final Intent broadcast_intent = new Intent();
								broadcast_intent.setAction("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", expanded);

								broadcast_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

								sendBroadcast(broadcast_intent);
							}

							// The expanded playlist has already been broadcast, so a failed save
							// does not withhold it; savePlaylist sends its own SAVED or error
							// broadcast afterwards.
							if (shouldSaveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						}
					}
				}
				else
				{
					// With no template, the error carries neither a playlist id nor a filename.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.action.SAVE".equals(action)) {
				// The status is SAVING before the extras are read; savePlaylist turns it into
				// ERROR_SAVING when they are missing.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Handled on the main thread as the intent arrives, so a job running on the worker is
		// flagged at once instead of after it finishes.
		if ((null != intent) && "com.mivorio.dev49095.app192789.Podcast4766.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (null != store) {
				store.state = CancelState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			// The CANCEL intent still reaches super below and is queued, though onHandleIntent
			// ignores it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
