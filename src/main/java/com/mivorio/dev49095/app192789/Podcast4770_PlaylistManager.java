/*
 * Runs playlist load, expand and save jobs as an IntentService, handling each LOAD, EXPAND or SAVE
 * intent in turn on the worker thread and announcing each outcome with a broadcast. A load reads a
 * PlaylistStore from a file and rejects it as STALE when it is older than a maximum age. An expand
 * builds a full playlist from a source playlist and four string-array resources through
 * PlaylistExpander, and may then save it. Each status change is kept in a field and in private
 * SharedPreferences, which the static isLoading, isSaving and isExpanding read from any
 * ContextWrapper. A CANCEL intent is caught in onStartCommand on the main thread and flags the
 * running store and expander through volatile fields.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4770_PlaylistManager extends IntentService
{
	/**
	 * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; holds the expander of the latest EXPAND job so a CANCEL can reach it.
	 */
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Replaced by each load and save; onStartCommand and onDestroy set its state to CANCELLED to
	 * stop a load in progress.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Set only by a CANCEL intent and never cleared, so later jobs run by this instance see it
	 * too.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus; error and NOT_LOADED broadcasts report its name, and
	 * onDestroy reads it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Podcast4770_PlaylistManager()
	{
		super("Podcast4770_PlaylistManager");
	}

	/**
	 * Returns null for a stale, missing or unreadable file or a cancelled load, leaving the reason
	 * in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		// Kept in the field rather than a local so a CANCEL arriving during load can mark it.
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				// Taken before load, so time spent reading the file doesn't count toward its age.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// When the store was cancelled or failed, null is returned. A failure sets
				// ERROR_LOADING; a cancel leaves the status as the caller set it.
				if (!(playlistStore.isCancelled() || playlistStore.hasFailed()))
				{
					final long fileAge = now - playlistStore.timestamp;
					if (maxAgeMilliSecs > 0)
					{ // a max age of 0 or less disables the staleness check
						// With the default one-day max age (86,400,000 ms), a file stamped
						// 90,000,000 ms ago is STALE and one stamped an hour ago is FRESH; a
						// timestamp in the future gives a negative age and is also STALE.
						if ((fileAge < 0) || (fileAge > maxAgeMilliSecs))
							setStatus(PlaylistStatus.STALE);
						else
						{
							playlist = playlistStore.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
					else
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first for a missing file to be NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException from save all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Tell listeners the playlist has been saved.
					final Intent intentBroadcast = new Intent();
					intentBroadcast.setAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentBroadcast);
					// Returning here skips the shared failure path at the end.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so a listener that calls isLoading or isSaving after a
	 * following broadcast reads the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Reports the current status name, so callers set the failure status before calling; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, as an expand job may end with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when nothing was stored; valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus constant name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager", MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * A pending or running load is marked CANCELLED unless status is SAVING, which lets a running
	 * save finish; a pending or running expander is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null)
				&& (playlistStore.isPending() || playlistStore.isRunning()))
		{
			playlistStore.state = CancelState.CANCELLED;
		}
		if ((playlistExpander != null)
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time; a null intent or an unknown action does
	 * nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.LOAD".equals(action)) //$NON-NLS-1$
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				// Without the extra, files older than one day (AlarmManager.INTERVAL_DAY) count as
				// stale; 0 or less accepts any age.
				final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				if ((filename != null) && (!"".equals(filename)))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// The returned playlist could be null because the playlist
					// store isn't there or is stale.
					if (cancelled
							|| ((playlistStore != null) && playlistStore.isCancelled())
							|| ((playlistExpander != null) && playlistExpander
									.isCancelled()))
					{
						// A cancel wins over a loaded playlist, so a CANCEL during load yields
						// CANCELLED_LOADING instead of PLAYLIST_LOADED.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							final Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						}
					}
					else
					{
						final Intent intentBroadcast = new Intent();
						intentBroadcast.setAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS says why: STALE, NOT_FOUND or ERROR_LOADING.
						intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
						intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intentBroadcast);
					}
				}
				else
				{
					// A null or empty filename is reported as ERROR_LOADING without creating a
					// store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.EXPAND".equals(action)) //$NON-NLS-1$
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist sourcePlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (sourcePlaylist != null)
				{
					final Playlist playlist;
					final String playlistId = sourcePlaylist.getId();
					// Each id must name a string-array resource; Resources.getStringArray throws
					// Resources.NotFoundException otherwise, including for the default 0.
					final int filesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
					// Needs the flag and a non-empty filename; a null filename passes this test,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// Checked before building, so a job queued after a CANCEL ends at once with
					// CANCELLED_EXPANDING.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					}
					else if (sourcePlaylist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (playlistExpander != null)
							{
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = playlistExpander.setDescription(sourcePlaylist.getDescription())
										.setAuthor(sourcePlaylist.getAuthor())
										.setImageUrl(sourcePlaylist.getImageUrl())
										.setLink(sourcePlaylist.getLink())
										.addTracks(files, titles, descriptions,	trackTypes).setActivityClassName(sourcePlaylist.getActivityClassName())
										.build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					else
						playlist = null;

					// Checked again because onStartCommand may cancel the expander while build
					// runs.
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							// Sent before any save, so listeners receive the expanded playlist
							// even if saving then fails.
							final Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
							intentBroadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentBroadcast);
						}
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.SAVE".equals(action)) //$NON-NLS-1$
			{
				// savePlaylist sets SAVING again and turns a null playlist or filename into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				final String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}// CANCEL handled by onStartCommand
			else if ("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.CANCEL".equals(action))
			{
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
	 * CANCEL takes effect while another job is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null)
				&& "com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistStore != null)
				playlistStore.state = CancelState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			// Stops the service, which leads to onDestroy and its own cancel checks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
