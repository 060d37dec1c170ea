package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * Each status is mirrored to private shared preferences under STATUS, and every outcome is
 * announced by a broadcast.
 */
public class Podcast4771_PlaylistManager
	extends IntentService
{
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	
	// Cancelled may be set to true in the onStartCommand method, which is
	// called in the context of the main thread, while all the other
	// interactions are via onHandleIntent, onDestroy, etc., which are called
	// in the context of a service worker thread, so the visibility of the
	// cancelled variable needs to be managed to prevent problems caused by
	// a cached value or incorrect order of operations.
	
	private volatile boolean cancelled;
	
	// Status is read/written by onHandleIntent, onDestroy, etc., and is
	// also persisted to shared preferences so other components can query it.

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    public Podcast4771_PlaylistManager()
    {
        super("Podcast4771_PlaylistManager");
    }

    /**
     * Returns the playlist only when it loaded without cancel or error and is fresh; otherwise
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
    	Playlist playlist = null;
    	
    	// The store goes into the field before loading so a CANCEL on the main thread, or
    	// onDestroy, can mark this very load cancelled.
    	store = new PlaylistStore();
    	
    	if (store != null)
    	{
    		try
    		{
    			// The clock is read before the load, so time spent reading the file does not add
    			// to the age.
    			long now = System.currentTimeMillis();
    			
    			store.load(this, filename);
    			
    			// On cancel no status is set here, so status stays at LOADING from
    			// the caller.
    			if (!store.isCancelled() && !store.hasFailed())
    			{
    				long age = now - store.timestamp;
    				
    				// A maxAge of zero or less turns the age check off. A negative age, meaning
    				// the stored timestamp is ahead of the clock, counts as stale. With the
    				// default 86,400,000 ms, a file 90,000,000 ms old is stale.
    				if (maxAge <= 0 || (age >= 0 && age <= maxAge))
    				{
    					playlist = store.getPlaylist(this);
    					
    					setStatus(PlaylistStatus.FRESH);
    				}
    				else
    				{
    					setStatus(PlaylistStatus.STALE);
    				}
    			}
    			else if (store.hasFailed())
    			{
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		}
    		catch (FileNotFoundException fnfe)
    		{
    			// FileNotFoundException is a subclass of IOException, so this handler must stay
    			// ahead of the general one for a missing file to report NOT_FOUND.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ioe)
    		{
    			ioe.printStackTrace();

    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return playlist;
    }
    
    /**
     * A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING plus an
     * error broadcast; so does an IOException from save.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
    	boolean saved = false;
    	
    	if (playlist != null)
    	{
    		if (filename != null && !"".equals(filename))
    		{
    			// While status is SAVING, onDestroy leaves the store alone, so the write is not
    			// cut short.
    			setStatus(PlaylistStatus.SAVING);
    			
    			store = new PlaylistStore(playlist);
    			
		        if (store != null)
		        {
		        	try
		        	{
		        		store.save(this, filename);
		        		
		        		// Set before the broadcast so a receiver that checks the stored status
		        		// already sees SAVED.
		        		setStatus(PlaylistStatus.SAVED);
		        		
		        		saved = true;
		        		
        		        // Save was successful, notify any listeners
        		        // regardless of how a save was initiated.
        		        
       		        	Intent saved_intent = new Intent();
        		        
       		        	saved_intent.setAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_SAVED");
       		        	saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
       		        	
       		        	saved_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
       		        	
       		        	sendBroadcast(saved_intent);		        	
		        	}
		        	catch (IOException ioe)
		        	{
		    			ioe.printStackTrace();
		        	}
		        }
    		}
    	}
    	
    	if (!saved)
    	{
    		// Save failed
    		
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		
    		broadcastError(filename, null);
    	}
    }
    
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
    	
    	SharedPreferences prefs =
    		getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager",
    		                     MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		if (editor != null)
    		{
    			editor.putString("STATUS", status.name());
    			// commit() writes synchronously, so the new status is stored before any broadcast
    			// that follows.
    			editor.commit();
    		}
    	}
    }
    
    private void broadcastError(String filename, String playlistId)
    {
        Intent error_intent = new Intent();
        
        error_intent.setAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.ERROR");
        error_intent.addCategory(Intent.CATEGORY_DEFAULT);

		error_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());

    	if (filename != null)
    	{
    		error_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
    	}
    	
    	if (playlistId != null)
    	{
    		error_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
    	
    	sendBroadcast(error_intent);
    }
    
    /**
     * These helpers read only the stored status, so they work from any context without a running
     * service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
    	boolean expanding = false;
    	
    	PlaylistStatus status = getStatus(context);
    	
    	if (status == PlaylistStatus.EXPANDING)
    	{
    		expanding = true;
    	}
    	
		return expanding;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	boolean loadingOrExpanding = false;
    	
   		PlaylistStatus status = getStatus(context);
    	
   		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
   		{
   			loadingOrExpanding = true;
   		}
    	
		return loadingOrExpanding;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	boolean savingOrExpanding = false;
    	
    	PlaylistStatus status = getStatus(context);
    	
    	if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
    	{
    		savingOrExpanding = true;
    	}
    	
		return savingOrExpanding;
    }
    
    private static PlaylistStatus getStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs =
    		context.getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager",
    		                             MODE_PRIVATE);
    	
    	if (prefs != null)
    	{
    		if (prefs.contains("STATUS"))
    		{
    			// The stored string must be the name of a PlaylistStatus constant; valueOf throws
    			// IllegalArgumentException otherwise.
    			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	
    	return status;
    }
    
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// Stop anything which may be ongoing
		
		// Unless a save has started, make sure any active save or load is
		// stopped
		
		if (status != PlaylistStatus.SAVING)
		{
			// A store is cancelled here only while it is loading or saving, and not at all once
			// status is SAVING.
			if (store != null)
			{
				if (store.isPending() || store.isRunning())
				{
					store.state = CancelState.CANCELLED;
				}
			}
		}
		
		// Make sure any active expansion is stopped
		
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				// Load a playlist that is stored in a file. If the file is
				// more than 24 hours old, it is treated as stale. This can be
				// overridden by passing another maximum age.
				
				String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
				// Default 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int before widening
				// to long.
				long maxage = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				
				if (filename == null || "".equals(filename))
				{
					// Load failed
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxage);
					
			        // A cancel seen on any of the three flags discards the loaded playlist and
			        // reports CANCELLED_LOADING instead.
			        if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
		        	{
				        if (playlist != null)
				        {
				        	if (playlist != null)
				        	{
				        		// Load was successful, notify any listeners
				        		// regardless of how a load was initiated.
				        		
				        		Intent loaded_intent = new Intent();
				        		
				        		loaded_intent.setAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_LOADED");
				        		loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
				        		
				        		loaded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
				        		loaded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
				        		
				        		sendBroadcast(loaded_intent);
				        	}
				        }
				        else
				        {
				        	// Load failed

				        	Intent not_loaded_intent = new Intent();
				        	
				        	not_loaded_intent.setAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				        	not_loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
				        	
				        	// Status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
				        	// or ERROR_LOADING, so listeners can tell why nothing loaded.
				        	not_loaded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
				        	not_loaded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
				        	
				        	sendBroadcast(not_loaded_intent);
				        }
		        	}
		        	else
		        	{
		        		// Load cancelled
		        		
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		        		
		        		// Cancel isn't an error, but it is broadcast as one
		        		// so any listening components can report it.
		        		
		        		broadcastError(filename, null);
		        	}
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist =
				    intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");

				if (playlist != null)
				{
					final String playlistId = playlist.getId();
					
					// Expand the playlist using the given string array resources.
					
					int files_res_id =
						intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id =
				        intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id =
				        intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id =
				        intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// Optionally save expanded playlist to a file.
					
					String filename =
						intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
					
					boolean save = false;
					if (!"".equals(filename))
					{
						save = intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist new_playlist = null;
					
					if (!cancelled)
					{
						if (playlist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// Kept in the field before build so CANCEL or onDestroy can stop
								// the expansion while it runs.
								expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								
								if (expander != null)
								{
									// Each id must name a string-array resource; getStringArray
									// throws Resources.NotFoundException for one that names none,
									// such as the default 0.
									String[] files =
										res.getStringArray(files_res_id);
									String[] titles =
										res.getStringArray(titles_res_id);
									String[] descriptions =
										res.getStringArray(descriptions_res_id);
									String[] track_types =
										res.getStringArray(track_types_res_id);
									
									new_playlist = expander
									    .setDescription(playlist.getDescription())
									    .setImageUrl(playlist.getImageUrl())
									    .setLink(playlist.getLink())
									    .setAuthor(playlist.getAuthor())
								        .addTracks(files, titles, descriptions, track_types).setActivityClassName(playlist.getActivityClassName())
									    .build();
								}
							}
						}
					}
					else
					{
						// Expansion cancelled
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Cancel isn't an error, but it is broadcast as one
						// so any listening components can report it.

						broadcastError(null, playlist.getId());
						return;
					}
					
					// A cancel during build is caught here and wins over any result build
					// returned.
					if (expander != null && expander.isCancelled())
					{
						// Expansion cancelled
		        		
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		
		        		// Cancel isn't an error, but it is broadcast as one
		        		// so any listening components can report it.
		        		
		        		broadcastError(null, playlistId);
					}
					else
					{
						if (new_playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							
							if (new_playlist != null)
					        {
				        		// Expansion was successful, notify any listeners.

								Intent expanded_intent = new Intent();
				        		
								expanded_intent.setAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);
				        		
								// Provide access to the expanded playlist.
				        		
								expanded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", new_playlist);
								
								// Also provide the associated playlist ID.
								
								expanded_intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", new_playlist.getId());
								
								sendBroadcast(expanded_intent);
					        }
							
							// Saving follows the EXPANDED broadcast, so the stored status moves on
							// to SAVED or ERROR_SAVING.
							if (save)
							{
								savePlaylist(new_playlist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					// Expansion failed
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				// Save a playlist to a file.

				Playlist playlist =
					intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				
				String filename =
					intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.CANCEL".equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while another
	 * intent is still being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.CANCEL".equals(action))
			{
				// Set first so the worker's checks of cancelled see it even when no store or
				// expander exists yet.
				cancelled = true;
				
				if (store != null)
				{
					store.state = CancelState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
