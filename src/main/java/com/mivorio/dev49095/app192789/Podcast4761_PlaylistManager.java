/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and checks its age, EXPAND builds a full playlist from four string-array resources and
 * can then save it, and SAVE writes a playlist to a named file. Each job reports its outcome by
 * broadcast. Each status change goes through setStatus, which keeps it in the instance field and
 * in a private preferences file that the static checks read, so other components can ask whether
 * work is in progress. CANCEL is handled in onStartCommand, outside the queue, and sets volatile
 * flags that the worker checks around each job.
 */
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
 * An {@link IntentService} subclass for loading and saving
 * {@link Playlist}s in files, and expanding
 * Playlists into complete Playlists with Tracks.
 */
public class Podcast4761_PlaylistManager extends IntentService {
	/**
	 * Action names carry this class's own segment; onHandleIntent compares them with equals, so an
	 * intent with any other action is taken from the queue and does nothing.
	 */
	static final String ACTION_EXPAND = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.SAVE";
	static final String ACTION_LOAD = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.LOAD";
	static final String ACTION_CANCEL = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys have no class-specific segment, unlike the actions and broadcasts. EXTRA_FILENAME
	 * serves as the LOAD and SAVE target and as the save target after EXPAND, and is echoed back
	 * in the load, save and error broadcasts.
	 */
	static final String EXTRA_PLAYLIST = "com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_FILENAME = "com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE = "com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Every broadcast carries CATEGORY_DEFAULT and is told apart by action; BROADCAST_ERROR also
	 * carries the status name in EXTRA_STATUS to say which job failed or was cancelled.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.ERROR";

	/**
	 * Preferences file that holds only the last status name under STATUS_KEY; setStatus writes it
	 * and readStatus reads it back.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Latest status from setStatus. broadcastError and the not-loaded broadcast read it, so it
	 * must be set before they are called; onDestroy checks it to leave a save running.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by a new store on each load or save and kept afterwards, so onStartCommand and
	 * onDestroy can mark it cancelled from the main thread while the worker uses it.
	 */
	private volatile PlaylistStore playlistStorage;
	/**
	 * Built anew for each EXPAND and kept afterwards; a later LOAD in the same instance also
	 * checks whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Set by a CANCEL intent and never cleared in this instance, so once true every later LOAD
	 * ends as CANCELLED_LOADING and every later EXPAND with a playlist ends as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	/**
	 * The simple class name is passed to IntentService as the name of its worker thread.
	 */
	public Podcast4761_PlaylistManager() {
		super(Podcast4761_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns the playlist only when the stored copy loaded and is fresh. Otherwise it returns
	 * null and sets status to STALE, NOT_FOUND or ERROR_LOADING. Status is left unchanged when the
	 * store reports cancelled, and set to ERROR_LOADING when it reports an error.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.playlistStorage = new PlaylistStore();
		if (this.playlistStorage != null)
			try {
				// Taken before the load, so the time spent reading the file is not counted in the
				// age.
				long now = System.currentTimeMillis();
				long age;

				// load stored playlist from disk
				this.playlistStorage.load(this, filename);
				
				if (this.playlistStorage.isCancelled() || this.playlistStorage.hasFailed()) {
					// loading playlist was cancelled or there was an error
					if (!this.playlistStorage.isCancelled())
						setStatus(PlaylistStatus.ERROR_LOADING);
					// Returning null makes onHandleIntent check the store: a cancelled store gives
					// CANCELLED_LOADING, a failed one gives the not-loaded broadcast with
					// ERROR_LOADING.
					return null;
				}
				age = now - this.playlistStorage.timestamp;
				// A maxAge of zero or less accepts any age. Otherwise the copy must be no older
				// than maxAge and not stamped in the future: with maxAge one day (86,400,000 ms)
				// and a timestamp 3,600,000 ms before now, age is 3,600,000 and the copy is FRESH;
				// a timestamp 1,000 ms after now gives age -1,000 and STALE.
				if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
					// playlist is fresh, so instantiate Playlist object
					playlist = this.playlistStorage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					// age is outside the acceptable range
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// storage file doesn't exist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// error loading stored playlist
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise a new
	 * store writes the file, and the result is SAVED with BROADCAST_PLAYLIST_SAVED, or
	 * ERROR_SAVING with an error broadcast if save throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again here because EXPAND calls this method straight after reaching EXPANDED, so the
		// stored status shows the save while it runs.
		setStatus(PlaylistStatus.SAVING);

		// save playlist to file
		this.playlistStorage = new PlaylistStore(playlist);
		if (this.playlistStorage == null) {
			return;
		}
		// onDestroy does not mark the store cancelled while the status is SAVING, so a save
		// started here is left to finish if the service is destroyed.
		try {
			this.playlistStorage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			// indicate in broadcast that save was successful
			Intent savedIntent = new Intent();
			savedIntent.setAction(Podcast4761_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME, filename);
			// This is sent only when playlistStorage.save returned without throwing.
			sendBroadcast(savedIntent);
		} catch (IOException e) {
			// error saving playlist
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change in this class passes through here, keeping the field and the preferences
	 * file in step.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences settings;

		// store new status
		this.status = status;
		settings = getSharedPreferences(Podcast4761_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(Podcast4761_PlaylistManager.STATUS_KEY, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before the next step or broadcast runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * Status name always goes in; filename and playlist id are added only when non-null, so LOAD
	 * and SAVE errors carry a filename and EXPAND errors carry an id when one was known.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(Podcast4761_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Podcast4761_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST_ID, id);
		}
		sendBroadcast(intent);
	}

	/**
	 * These static checks read only the persisted status, which outlives the service instance;
	 * callers need no reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper activity) {
		return (readStatus(activity) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = Podcast4761_PlaylistManager.readStatus(activity);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper activity) {
		PlaylistStatus status = Podcast4761_PlaylistManager.readStatus(activity);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gives UNKNOWN when the key was never written. Stored values are enum names written by
	 * setStatus, so valueOf maps them back; a string that is not a constant name would make
	 * valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper activity) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = activity.getSharedPreferences(Podcast4761_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(Podcast4761_PlaylistManager.STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(Podcast4761_PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Runs on the main thread while onHandleIntent may still be busy on the worker thread,
		// which is why the fields it reads are volatile.
		if (this.status.equals(PlaylistStatus.SAVING)) {
			// if a playlist is currently being saved, there's no way to gracefully cancel
			// that, so just continue 
		} else {
			// cancel a loading or saving in progress
			if (this.playlistStorage != null && 
					(this.playlistStorage.isPending() || this.playlistStorage.isRunning())) {
				this.playlistStorage.state = CancelState.CANCELLED;
			}
		}
		// cancel a playlist expansion
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			// Done whatever the status, so an expansion is stopped even while a save is in
			// progress.
			this.expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time. LOAD, EXPAND and SAVE each set an
	 * in-progress status first and end with one result broadcast, except EXPAND with a save
	 * requested, which sends the expanded broadcast and then a save result.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Podcast4761_PlaylistManager.ACTION_LOAD.equals(action)) {
				// load a stored playlist
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME);
				// The default max age is one day.
				long maxAge = intent.getLongExtra(Podcast4761_PlaylistManager.EXTRA_MAX_AGE, 
						DateUtils.DAY_IN_MILLIS);
	
				// A missing or empty name fails with ERROR_LOADING before any store is created.
				if (filename == null || "".equals(filename)) {
					// no file name given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = loadPlaylist(filename, maxAge);
				
				// The cancel check comes first, so a cancelled load is reported as
				// CANCELLED_LOADING even if loadPlaylist returned a playlist. The expander may
				// remain from an earlier EXPAND in this instance, so its cancellation also makes
				// this load report as cancelled.
				if (this.cancelled || (this.playlistStorage != null && this.playlistStorage.isCancelled()) 
						|| (this.expander != null && this.expander.isCancelled())) {
					// loading playlist was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					// not loaded
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(Podcast4761_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status left by loadPlaylist, so receivers can tell STALE,
					// NOT_FOUND and ERROR_LOADING apart.
					notLoadedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_STATUS, this.status.name());
					notLoadedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(notLoadedIntent);
				} else {
					// loaded
					if (playlist != null) {
						// indicate in broadcast that Playlist was loaded
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(Podcast4761_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Sent as a Parcelable, the same form EXPAND and SAVE read back with
						// getParcelableExtra.
						loadedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST, playlist);
						loadedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME, filename);
						sendBroadcast(loadedIntent);
					}
				}
			} else if (Podcast4761_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// expand the incoming playlist into fully-defined Tracks
				setStatus(PlaylistStatus.EXPANDING);
				// Without a playlist every other extra is skipped and the job ends with
				// ERROR_EXPANDING and an error broadcast that has no id.
				Playlist playlistArg = intent.getParcelableExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST);
				String playlistId = null;
				Playlist playlist = null;
				if (playlistArg != null) {
					Resources res;

					// id of the playlist, passed back out in the broadcasts
					playlistId = playlistArg.getId(); 
					// get string array resource IDs
					int files = intent.getIntExtra(Podcast4761_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					// Each resource ID defaults to 0 when absent; callers must pass all four,
					// since getStringArray throws Resources.NotFoundException for an ID that names
					// no array.
					int titles = intent.getIntExtra(Podcast4761_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descs = intent.getIntExtra(Podcast4761_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypes = intent.getIntExtra(Podcast4761_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					// The save target comes from EXTRA_FILENAME.
					String saveFilename = intent.getStringExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME);
					boolean requestSave = false;
					// A null filename passes this check and savePlaylist then rejects it with
					// ERROR_SAVING; an empty filename turns the save off whatever
					// EXTRA_SAVE_AFTER_EXPANDING says.
					if (!"".equals(saveFilename)) {
						requestSave = intent.getBooleanExtra(
								Podcast4761_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					}
	
					// Checked once before any work; a CANCEL that arrives during build is caught
					// afterwards through expander.isCancelled().
					if (this.cancelled) {
						// expanding playlist was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistArg.getId());
						return;
					} else if (playlistArg != null 
							&& (res = getResources()) != null) {
						// expand the playlist
						this.expander = new PlaylistExpander(playlistArg.getId(), playlistArg.getTitle());
						if (this.expander != null) {
							String[] files_ = res.getStringArray(files);
							String[] titles_ = res.getStringArray(titles);
							String[] descs_ = res.getStringArray(descs);
							String[] trackTypes_ = res.getStringArray(trackTypes);
							// Description, image URL, link, author and activity class name are
							// copied from the incoming playlist, id and title went into the
							// constructor, and only the tracks come from the resource arrays.
							playlist = this.expander
										.setDescription(playlistArg.getDescription())
										.setImageUrl(playlistArg.getImageUrl())
										.setLink(playlistArg.getLink())
										.setAuthor(playlistArg.getAuthor())
										.addTracks(files_, titles_, descs_, trackTypes_).setActivityClassName(playlistArg.getActivityClassName()).
										build();
						}
					}
					// Cancellation wins over a built playlist: the result is dropped and
					// CANCELLED_EXPANDING is reported with the incoming playlist's id.
					if (this.expander != null && this.expander.isCancelled()) {
						// expanding playlist was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// success!
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// indicate in broadcast that playlist was expanded
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(Podcast4761_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							expandedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST, playlist);
							expandedIntent.putExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// The save runs after the expanded broadcast, so receivers get the
						// playlist first and then a save result; the final stored status becomes
						// SAVED or ERROR_SAVING rather than EXPANDED.
						if (requestSave)
							savePlaylist(playlist, saveFilename);
					} else {
						// error expanding playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// error expanding playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (Podcast4761_PlaylistManager.ACTION_SAVE.equals(action)) {
				// save playlist to file
				setStatus(PlaylistStatus.SAVING);
				Playlist playlistArg = intent.getParcelableExtra(Podcast4761_PlaylistManager.EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(Podcast4761_PlaylistManager.EXTRA_FILENAME);
				// savePlaylist sets SAVING again and checks playlist and filename itself, so a
				// missing one ends with ERROR_SAVING.
				savePlaylist(playlistArg, filename);
			} else if (Podcast4761_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// actual handling of cancelling is in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, which is how CANCEL reaches a job
	 * already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Podcast4761_PlaylistManager.ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.playlistStorage != null) {
					// cancel currently loading or saving playlist
					this.playlistStorage.state = CancelState.CANCELLED;
				}
				if (this.expander != null) {
					// cancel currently expanding playlist
					this.expander.cancel();
				}
				// Stopping the service leads to onDestroy, which again cancels whatever is still
				// pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on to IntentService like any other; onHandleIntent
		// takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
