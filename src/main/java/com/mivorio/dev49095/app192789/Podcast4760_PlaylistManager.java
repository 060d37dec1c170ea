package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast4760_PlaylistManager extends IntentService {

	/* shared preferences - constants */
	private static final String SHARED_PREFS_FILENAME = "com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager";
	/**
	 * Key under which setStatus stores the status name; the static helpers read it back so other
	 * components can ask what this manager is doing.
	 */
	private static final String STATUS = "STATUS";

	/* broadcast action - constants */
	private static final String BASE = "com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast";
	private static final String ERROR						= BASE + ".ERROR";
	private static final String PLAYLIST_EXPANDED	= BASE + ".PLAYLIST_EXPANDED";
	private static final String PLAYLIST_LOADED		= BASE + ".PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED	= BASE + ".PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED 		= BASE + ".PLAYLIST_SAVED";

	/* intent action - constants */
	private static final String ACTION_BASE = "com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.action";
	private static final String ACTION_CANCEL = ACTION_BASE + ".CANCEL";
	private static final String ACTION_EXPAND = ACTION_BASE + ".EXPAND";
	private static final String ACTION_LOAD =   ACTION_BASE + ".LOAD";
	private static final String ACTION_SAVE =   ACTION_BASE + ".SAVE";
	
	/* extra - constants */
	private static final String EXTRA_BASE = "com.mivorio.dev49095.app192789.PlaylistManager.extra";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_BASE + ".FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST = EXTRA_BASE + ".PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_BASE + ".STATUS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".TRACK_TYPES_RES_ID";

	/* instance fields - non-constant */
	private volatile boolean cancelled;                         // set when a cancel request arrives
	/**
	 * These fields are written on the worker thread and read from onStartCommand and onDestroy on
	 * the main thread, which is why they are volatile.
	 */
	private volatile PlaylistExpander expander;            			// expander of the current expand request, cancelled on request
	private volatile PlaylistStore store;                // store of the current load or save request, cancelled on request
	private volatile PlaylistStatus status            // indicates the playlist's status when the playlist is not loaded, for example 
			= PlaylistStatus.UNKNOWN;                       // if the playlist is stale or there was an error loading the playlist
	
	/**
	 * The name given to super names the worker thread. All requests run there one at a time in
	 * arrival order, while onStartCommand and onDestroy run on the main thread.
	 */
	public Podcast4760_PlaylistManager() {
		super("Podcast4760_PlaylistManager");
	}		

	/**
	 * Returns the stored playlist, or null when it is stale, missing, unreadable, cancelled or
	 * failed. For stale, missing and unreadable files the status names the reason.
	 */
	private Playlist loadPlaylist ( final String filename, final long maxAgeMillisecs ) {

		Playlist playlist;
		// Kept in the field so that a cancel in onStartCommand or onDestroy reaches the read in
		// progress.
		store = new PlaylistStore();
		if ( store != null ) {
			try {
				// The time is taken before the read, so the read's own duration does not add to
				// the playlist's age.
				final long currentTimeMillis = System.currentTimeMillis();
				store.load( this, filename );             // attempt to restore playlist from file
				if ( !store.isCancelled() && !store.hasFailed()) {
					final long playlistAgeMillisecs = currentTimeMillis - store.timestamp;
					// A max age of 0 or less turns the check off. A negative age means the stored
					// timestamp is in the future, which also counts as stale. Example: saved 25
					// hours ago against the one-day default gives 90,000,000 > 86,400,000 ms, so
					// STALE.
					if(    maxAgeMillisecs > 0						  // enforce a maximum playlist age
							&& (   playlistAgeMillisecs < 0
							|| playlistAgeMillisecs > maxAgeMillisecs   ) ) {
						setStatus ( PlaylistStatus.STALE );                // playlist is too old - needs to be refreshed
						playlist = null;
					} else {
						playlist = store.getPlaylist ( this );                       // if restore from file was successful, create the playlist
						setStatus ( PlaylistStatus.FRESH );                // playlist file loaded and data unmarshalled
					}
				} else {
					playlist = null;                                     // attempt to restore the playlist was cancelled or failed
					if ( !store.isCancelled() ) setStatus ( PlaylistStatus.ERROR_LOADING );
				}
			} catch ( final FileNotFoundException e ) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				playlist = null;
				setStatus ( PlaylistStatus.NOT_FOUND );                  // playlist file doesn't exist
			} catch ( final IOException e ) {
				e.printStackTrace();
				playlist = null;
				setStatus ( PlaylistStatus.ERROR_LOADING );
			}
		} else {
			playlist = null;
		}

		return playlist;

	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException all end in ERROR_SAVING plus an error broadcast. Saving does not
	 * check for cancellation.
	 */
	private void savePlaylist ( final Playlist playlist, final String filename ) {

		if ( playlist != null && filename != null && !"".equals(filename) ) {

			// Set again here because the expand path arrives with status EXPANDED. SAVING keeps
			// onDestroy from cancelling the store and makes isSavingOrExpanding true.
			setStatus ( PlaylistStatus.SAVING );
			store = new PlaylistStore ( playlist );
			if ( store == null ) {
				return;
			}

			try {

				store.save ( this, filename);
				setStatus ( PlaylistStatus.SAVED );

				final Intent intent = new Intent();
				intent.setAction( PLAYLIST_SAVED );
				intent.addCategory( Intent.CATEGORY_DEFAULT );
				intent.putExtra( EXTRA_FILENAME, filename );
				sendBroadcast( intent );

				return;

			} catch ( final IOException e ) {
				e.printStackTrace();
			}

		}

		setStatus ( PlaylistStatus.ERROR_SAVING );
		broadcastError ( filename, null );

	}
	
	/**
	 * The field is updated first, then the name is persisted. commit() writes before returning, so
	 * the stored status is in place before any broadcast that follows.
	 */
	private void setStatus( final PlaylistStatus status ) {
		this.status = status;
		final SharedPreferences sharedPrefs = getSharedPreferences( SHARED_PREFS_FILENAME, MODE_PRIVATE );
		if ( sharedPrefs != null ) {
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			if ( editor != null ) {
				editor.putString( STATUS, status.name() );
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so setStatus must be called before this. The filename and
	 * playlistId extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId ) {
		final Intent intent = new Intent();
		intent.setAction( ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null ) intent.putExtra( EXTRA_FILENAME, filename );
		if ( playlistId != null ) intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		sendBroadcast( intent );
	}

	static boolean isExpanding( final ContextWrapper cw ) {
		return getStatus( cw ) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( final ContextWrapper cw ) {
		final PlaylistStatus status = getStatus( cw );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( final ContextWrapper cw ) {
		final PlaylistStatus status = getStatus( cw );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf expects a name written by
	 * setStatus.
	 */
	private static PlaylistStatus getStatus( final ContextWrapper cw ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs = cw.getSharedPreferences( SHARED_PREFS_FILENAME, MODE_PRIVATE );
		if ( sharedPrefs != null ) {
			if ( sharedPrefs.contains( STATUS ) ) {
				status = PlaylistStatus.valueOf( sharedPrefs.getString( STATUS, PlaylistStatus.UNKNOWN.name() ) );
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A store that is saving is left to finish; only loading or parsing is cancelled. This
		// relies on SAVING being set before the write starts.
		if (    status != PlaylistStatus.SAVING                   // don't cancel saving playlist
				&& store != null 												              // if we're loading / parsing, cancel this IntentService request  
				&& ( store.isPending() || store.isRunning() ) ) {
			store.state = CancelState.CANCELLED;
		}

		if (    expander != null 												              // if we're expanding, cancel this IntentService request
				&& ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}

		super.onDestroy();

	}

	@Override
	protected void onHandleIntent( final Intent intent ) {

		if ( intent != null ) {

			String filename;
			final String action = intent.getAction();

			if ( ACTION_LOAD.equals( action ) ) {

				setStatus ( PlaylistStatus.LOADING );
				filename = intent.getStringExtra( EXTRA_FILENAME );  // get filename from intent's extras
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This fits in an int
				// before it is widened to long.
				final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000 );
				if ( filename != null && !"".equals(filename) ) {

					Playlist playlist = loadPlaylist ( filename, maxAgeMillisecs );

					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if ( cancelled ||
							( store != null && store.isCancelled() ) ||
							( expander != null && expander.isCancelled() ) ) {
						setStatus ( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					} else if ( playlist != null ) {
						if ( playlist != null ) {
							// notify playlist observers that the playlist is loaded
							// for observers that are interested, post the playlist as an extra in the intent
							// observers use the action filter given by PLAYLIST_LOADED
							final Intent _intent = new Intent();
							_intent.setAction( PLAYLIST_LOADED );
							_intent.addCategory( Intent.CATEGORY_DEFAULT );
							_intent.putExtra( EXTRA_PLAYLIST, playlist );
							_intent.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( _intent );
						}
					} else {
						// notify playlist observers that the playlist hasn't been loaded
						// for observers that are interested, post the playlist's status as an extra in the intent
						// observers use the action filter given by PLAYLIST_NOT_LOADED
						final Intent _intent = new Intent();
						_intent.setAction( PLAYLIST_NOT_LOADED );
						_intent.addCategory( Intent.CATEGORY_DEFAULT );
						// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND.
						_intent.putExtra( EXTRA_STATUS, status.name() );
						_intent.putExtra( EXTRA_FILENAME, filename );
						sendBroadcast( _intent );
					}

				} else {
					// A null or empty filename is rejected without creating a store.
					setStatus ( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}

			} else if ( ACTION_EXPAND.equals ( action ) ) {

				setStatus ( PlaylistStatus.EXPANDING );
				final Playlist _playlist = intent.getParcelableExtra( EXTRA_PLAYLIST );
				if ( _playlist != null ) {

					final String playlistId = _playlist.getId();

					Playlist playlist = null;
					// A missing id reads as 0, so callers are expected to pass all four array ids.
					final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					filename = intent.getStringExtra( EXTRA_FILENAME );                              // get filename from intent's extras
					int saveAfterExpanding = 0;
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then ends in ERROR_SAVING.
					if ( !"".equals(filename) ) {
						saveAfterExpanding = intent.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING, false )
										? 1
										: 0;
					}

					// The flag is written only in onStartCommand and only to true. Once set, every
					// later expand on this instance stops here.
					if ( cancelled ) {
						setStatus ( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, _playlist.getId() );
						return;
					} else if ( _playlist != null ) {
						final Resources resources = this.getResources();
						if ( resources != null ) {
							// Stored in the field before expanding, so that a cancel can reach it
							// while expand() runs.
							expander = new PlaylistExpander( _playlist.getId(), _playlist.getTitle() );
							if ( expander != null ) {
								final String[] files = resources.getStringArray( filesResId );
								final String[] titles = resources.getStringArray( titlesResId );
								final String[] descriptions = resources.getStringArray( descriptionsResId );
								final String[] trackTypes = resources.getStringArray( trackTypesResId );
								playlist =
										expander
												.setDescription( _playlist.getDescription() )
												.setImageUrl( _playlist.getImageUrl() )
												.setLink( _playlist.getLink() )
												.setAuthor( _playlist.getAuthor() )
												.addTracks( files, titles, descriptions, trackTypes ).setActivityClassName(_playlist.getActivityClassName())
												.build();
							}
						}
					} else {
						playlist = null;
					}

					// As in the load path, a cancel takes precedence over a returned playlist.
					if ( expander != null && expander.isCancelled() ) {
						setStatus ( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistId );
					} else if ( playlist != null ) {
						setStatus ( PlaylistStatus.EXPANDED );
						if ( playlist != null ) {
							// notify playlist observers that the playlist is expanded
							// for observers that are interested, post the playlist as an extra in the intent
							// observers use the action filter given by PLAYLIST_EXPANDED
							final Intent _intent = new Intent();
							_intent.setAction( PLAYLIST_EXPANDED );
							_intent.addCategory( Intent.CATEGORY_DEFAULT );
							_intent.putExtra( EXTRA_PLAYLIST, playlist );
							_intent.putExtra( EXTRA_PLAYLIST_ID, playlist.getId() );
							sendBroadcast( _intent );
						}
						if ( saveAfterExpanding == 1 ) {
							savePlaylist ( playlist, filename );
						}
					} else {
						setStatus ( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, playlistId );
					}

				} else {
					// Without a playlist extra there is no id, so the error broadcast carries
					// neither id nor filename.
					setStatus ( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}

			} else if ( ACTION_SAVE.equals ( action ) ) {

				// Set before the extras are read, so isSavingOrExpanding is already true during
				// that time.
				setStatus ( PlaylistStatus.SAVING );
				final Playlist playlist = intent.getParcelableExtra( EXTRA_PLAYLIST );
				filename = intent.getStringExtra( EXTRA_FILENAME );                           // get filename from intent's extras
				savePlaylist ( playlist, filename );

			} else if ( ACTION_CANCEL.equals( action ) ) {

				// cancel requests are handled in onStartCommand()

			}

		}

	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches the request in
	 * progress instead of waiting behind it. The cancel intent is still passed to super and later
	 * reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId ) {

		// cancel requests are acted on here, without waiting for the work queue
		if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
			cancelled = true;
			if ( store != null ) store.state = CancelState.CANCELLED;
			if ( expander != null ) expander.cancel();
			// stopSelf() without a start id stops the service whatever is queued, which leads to
			// onDestroy.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);

	}

}
