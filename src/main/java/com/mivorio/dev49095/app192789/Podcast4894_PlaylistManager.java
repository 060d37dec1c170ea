package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for asynchronously loading, expanding and saving playlists into pre-cached
 * files on local storage.
 */
public class Podcast4894_PlaylistManager extends IntentService {
	
    // Actions to be performed by the service
    private static final String ACTION_LOAD = "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.CANCEL";

    private static final String TAG = "Podcast4894_PlaylistManager";
    
    static final String APP_PACKAGE = "com.mivorio.dev49095.app192789";
    
    // Package name and shared preferences keys
    static final String PACKAGE = APP_PACKAGE + ".Podcast4894";
    /**
     * Each podcast's manager keeps its status in its own preferences file, so two managers never
     * overwrite each other's STATUS key.
     */
    static final String PREFS_KEY = PACKAGE + ".PlaylistManager";
    static final String KEY_STATUS = "STATUS";
    
    // Broadcast events
    public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast actions include the per-podcast PACKAGE, so a receiver hears only its own manager.
     * The extras below use APP_PACKAGE and are spelled the same for every manager.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = PACKAGE + ".PlaylistManager.broadcast.ERROR";	
    
    // Broadcast data extras
	public static final String EXTRA_FILENAME = APP_PACKAGE + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST = APP_PACKAGE + ".PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_STATUS = APP_PACKAGE + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = APP_PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";

    // Intent extras
    private static final String EXTRA_FILES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECONDS = APP_PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
 	// Default maximum age is one day 
	// (number of days * hours per day * minutes per hour * seconds per minute * milliseconds per second)
	private static final long DEFAULT_MAX_AGE_MILLISECONDS = (1 * 24 * 60 * 60 * 1000);    

	/**
	 * Set on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
	 * hence volatile. It is never reset, so every later LOAD or EXPAND this instance handles
	 * reports as cancelled.
	 */
	private volatile boolean cancelled;
    
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    /**
     * expander and store are replaced by each expansion, load or save. onStartCommand and
     * onDestroy read them on the main thread to cancel the current job.
     */
    private volatile PlaylistExpander expander;
    
    private volatile PlaylistStore store;

	/**
	 * Tests if the playlist is being expanded on another thread for the specified application context.
	 * @param context the application context
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Tests if the playlist is being loaded or being expanded on another thread for the specified application context.
	 * @param context the application context
	 */
	static boolean isLoading(ContextWrapper context) {
		// EXPANDING counts as loading too, so callers waiting on a read also see an expansion as
		// busy.
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) 
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Tests if the playlist is being saved or being expanded (and hence also saved) on another thread for the 
	 * specified application context.
	 * @param context the application context
	 */
	static boolean isSaving(ContextWrapper context) {
		// EXPANDING counts as saving because an expansion may save its result afterwards.
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets the manager's current status from shared preferences
	 * @param context an application context
	 * @return the last set status or PlaylistStatus.UNKNOWN
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
		// Load the current status from shared preferences
		SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			// UNKNOWN is returned when no status has ever been stored for this manager.
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

    public Podcast4894_PlaylistManager() {
        super(TAG);
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
	public void onDestroy() {
		// Cancel pending or running work, but not while saving
    	if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			// A save in progress is left to run even when the service goes away.
			store.state = CancelState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
    	}
		
		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);

            	// Without the extra the limit is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. A
            	// value of 0 or less turns the age check off.
            	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DEFAULT_MAX_AGE_MILLISECONDS);
            	
            	Playlist playlist = null;
            	// Null and empty filenames both end with ERROR_LOADING, and no file is read.
            	if (filename != null && !"".equals(filename)) {
	                playlist = loadPlaylist(filename, maxAge);
            	}
            	else {
		    		// Show error while loading and return from intent
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
            		return;
            	}

            	// Checked after the load returns, so a cancel that arrives during the load
            	// discards even a playlist that was read successfully.
            	if (cancelled || (store != null && store.isCancelled())
            			|| (expander != null && expander.isCancelled())) {
            		// Show cancelled while loading and return from intent
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, null);
            		return;
            	}
            	
            	if (playlist != null) {
        			// Send broadcast to say we loaded the playlist
            		if (playlist != null) {
		        		Intent broadcastIntent = new Intent();
		        		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	        broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
		    	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    	        sendBroadcast(broadcastIntent);
            		}
            	} 
            	else {
        			// Send broadcast to say we did not load the playlist
            		Intent broadcastIntent = new Intent();
            		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        	        // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
        	        // receivers can tell why nothing was loaded.
        	        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        	        sendBroadcast(broadcastIntent);
            	}
            }
            else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// Expand playlist
            	Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            	// Taken before playlist is reassigned or cleared below, so the later error
            	// broadcasts still carry the id.
            	String playlistId = (playlist != null) ? playlist.getId() : null;
            	// These ids must name string-array resources. A missing extra gives 0, which
            	// getStringArray rejects with Resources.NotFoundException.
            	int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Only an empty filename turns saving off here. A missing one still reaches
            	// savePlaylist, which then reports ERROR_SAVING.
            	boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            	if (playlist == null) {
		    		// Show error while expanding and return from intent
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
            		return;
            	}
            	else if (cancelled) {
            		// Show cancelled while expanding
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlist.getId());
            		return;
            	}
            	else { 
	            	Resources resources = getResources();	            	
	            	if (resources != null) {
	                	expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
	                	if (expander != null) {
	                        String[] files = resources.getStringArray(filesId);
	                        String[] titles = resources.getStringArray(titlesId);
	                        String[] descriptions = resources.getStringArray(descsId);
	                        String[] trackTypes = resources.getStringArray(trackTypesId);

	                        playlist = expander.setLink(playlist.getLink())
	                			.setImageUrl(playlist.getImageUrl())
	                            .setDescription(playlist.getDescription())
	                            .setAuthor(playlist.getAuthor())
	    	                    .addTracks(files, titles, descriptions, trackTypes).setActivityClassName(playlist.getActivityClassName())
	    	                    .build();
	            		}
	                	else {
	                		playlist = null;
	                	}
			        }
	            	else {
	            		playlist = null;
	            	}
            	}

            	// A cancel that arrives while the tracks are being built wins over the built
            	// playlist.
            	if (expander != null && expander.isCancelled()) {
            		// Show cancelled while expanding and return from intent
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
            		return;
            	}

            	if (playlist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
            		
        			// Send broadcast to say we expanded the playlist
            		if (playlist != null) {
		        		Intent broadcastIntent = new Intent();
		        		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	        broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
		    	        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
		    	        sendBroadcast(broadcastIntent);
            		}
            	}
            	else {
            		// Show error while expanding and return from intent
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, playlistId);
            		return;
            	}
            	
            	if (saveAfterExpanding) {
                	// Runs after EXPANDED is broadcast, so receivers get the playlist before the
                	// file is written. Status then goes EXPANDED, SAVING, then SAVED or
                	// ERROR_SAVING.
                	savePlaylist(playlist, filename);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	
            	final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
            	
            	savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
        		// Service was told to cancel, but we do nothing here 
            	// because cancelled flag has already been set in onStartCommand
        	}
        }
    }
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
        store = new PlaylistStore();
    	if (store != null) {
	    	try {
	    		// Taken before the read, so age is measured from when this load started.
	    		long timestamp = System.currentTimeMillis();
				store.load(this, filename);
		    	// A cancelled or failed load returns null. A failed one reports ERROR_LOADING, and
		    	// the caller reports a cancelled one.
		    	if (store.isCancelled() || store.hasFailed()) {
		    		if (store.hasFailed()) {
		    			setStatus(PlaylistStatus.ERROR_LOADING);
		    		}
		    	}
		    	else {
		    		// Stop loading playlist if it is older than our maximum age
		    		long age = (timestamp - store.timestamp);
		    		// age is negative when the stored time lies ahead of the clock, and that also
		    		// counts as stale. With the default limit, a file saved 25 hours ago gives age
		    		// 90,000,000 > 86,400,000, so the status is STALE and null is returned.
		    		if (maxAge > 0L && (age < 0L || age > maxAge)) {
		    			setStatus(PlaylistStatus.STALE);
		    		}
		    		else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
		    		}
		        }
			} catch (FileNotFoundException e) {
    			// FileNotFoundException is an IOException, so it has to be caught first to report
    			// NOT_FOUND rather than ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}

    	return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Make sure no file is over-written if no playlist parameter is passed in
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		// Set again here because the expand path also calls this method, and onDestroy relies
    		// on SAVING to leave the write alone.
    		setStatus(PlaylistStatus.SAVING);
    		store = new PlaylistStore(playlist);
            
	    	if (store != null) {
		    	try {
					store.save(this, filename);
		    		setStatus(PlaylistStatus.SAVED);
		    		
        			// Create a new Intent to send broadcast that playlist was saved
	        		Intent broadcastIntent = new Intent();
	        		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	        		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    	        sendBroadcast(broadcastIntent);		    		
	    	        return;
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
    	}

    	// Reached for a null playlist, a null or empty filename, or an IOException from save. The
    	// error broadcast omits the filename extra when it is null.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}

	/**
	 * Sets the status of current action and stores it in shared preferences. This is so action status can
	 * be queried in other {@link ContextWrapper}s.
	 * @param status the manager's current status
	 */
	private void setStatus(PlaylistStatus status) {
		// broadcastError reports this field, so each error path must call this before
		// broadcasting.
		this.status = status;
        
		// Save the current status to shared preferences
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(KEY_STATUS, status.name());
				// commit writes synchronously, so isLoading and the other static checks see the
				// new status as soon as this returns.
				edit.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error to any receiver that might be listening. Uses Context.sendBroadcast() to 
	 * tell them about the error.
	 * @param filename filename used to attempt loading or saving the playlist
	 * @param playlistId id of Playlist model object that was being expanded when error occured
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
	}

	/**
	 * Handles cancel requests as soon as they arrive, before the intent is queued.
	 * @see IntentService
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// onStartCommand runs on the main thread while onHandleIntent works through queued intents
    	// one at a time. A cancel handled here therefore reaches a job that is already running.
    	if (intent != null) {
    		String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	// Flag the cancellation and stop any running load, save or expansion
            	cancelled = true;
            	if (store != null) {
            		store.state = CancelState.CANCELLED;
            	}
    			if (expander != null) {
    				expander.cancel();
            	}
    	    	stopSelf();
            }
    	}

    	// The cancel intent is still queued and later reaches onHandleIntent, which ignores it.
    	return super.onStartCommand(intent, flags, startId);
	}
}
