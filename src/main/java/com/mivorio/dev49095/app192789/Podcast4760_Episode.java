/*
 * Shows one playlist episode and lets the user play, pause, stop, rewind, download, cancel or
 * delete it. onStart binds two services, an audio player and an audio cache, and registers three
 * broadcast receivers that call back into the package-private fields and methods here. onStop
 * saves the cache, unbinds both services, unregisters the receivers and drops some cached views.
 * playlist and trackIndex select the shown episode, and loadTrack fills the screen from that item.
 * playWithMode chooses between cached playback, streaming and download-then-play from the cache
 * state and the preferred play mode, and the menus are rebuilt from the same cache state.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4760_Episode extends SherlockActivity
{	
	/**
	 * Dialog id that onCreateDialog turns into the about dialog and onPrepareDialog updates with
	 * the analytics notice.
	 */
	private static final int FILENAME_DIALOG = 0;
	
	/**
	 * Context-menu item ids, added through addMenuItemIfAbsent in onCreateContextMenu and
	 * dispatched in onContextItemSelected.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;	
	
	/**
	 * Both connections are passed to bindService in onStart or startAndBind and to unbindService
	 * in onStop, so each must stay the same object for the life of the activity.
	 */
	private ServiceConnection audioConnection;	
	private ServiceConnection cacheConnection;		
	/**
	 * Set just before bindService so that onStart doesn't bind again while a request is pending;
	 * onStop unbinds when this or serviceBound is set and then clears both.
	 */
	private boolean bindRequested;
	/**
	 * Reset to null in onStop; callers here test it, or a helper that tests it, before use.
	 */
	AudioService audioService;	
	boolean serviceBound;
	private Podcast4760_Episode$AudioServiceReceiver audioReceiver;	
	
	private boolean cacheBindRequested;
	/**
	 * Cache service reference, also reset to null in onStop. Without it the cache actions fall
	 * back to service intents or do nothing.
	 */
	AudioCacheService audioCacheService;
	boolean cacheBound;	
	private Podcast4760_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	Playlist playlist;	
	/**
	 * Index of this podcast from ActivityUtils, looked up once in onCreate; -1 until then, and a
	 * negative value makes the action bar fall back to the app name.
	 */
	int activityIndex = -1;
	/**
	 * Index of the shown episode in playlist, -1 when none is loaded. loadTrack sets it, and
	 * onSaveInstanceState stores it under the key Track.
	 */
	int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * Options-menu items found in onCreateOptionsMenu; they are null until the menu is built, so
	 * every update below checks them first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;	
	
	private ImageView frostingView;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	/**
	 * Looked up lazily by the receivers and by nothing in onStop, so it survives a stop and start.
	 */
	ProgressBar downloadProgress;
	boolean blinkVisible;
	
	private View buttonsView;	
	private ImageButton playButton;	
	private ImageButton pauseButton;
	/**
	 * Preferred play mode, reloaded from PodcastPreferences in each onStart and used by the
	 * context menu's play item.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created together with the activity, so posted runnables run on the thread that built it.
	 */
	final Handler handler = new Handler();		
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this, (byte) 0);
	private EpisodePlayPauseListener pauseClickListener = new EpisodePlayPauseListener(this, (byte) 0);
	
	private Podcast4760_Episode$FileDownloaderReceiver downloadReceiver;
	
	/**
	 * Blinks the current time while paused; blinkTime starts it and showTimeSteadily stops it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by setupSeekBar whenever the current track is
	 * playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater(this);

	
	public Podcast4760_Episode()
	{
		// Connections are created once per instance so the same objects reach both bindService and
		// unbindService.
		audioConnection = new EpisodeServiceConnection(this);
		cacheConnection = new EpisodeCacheConnection(this);
	}
	

	@Override
	public void onBackPressed()
	{
		// The tracker is told about the back press before the activity finishes.
		ActivityTracker.onBackPressed(this);
		finish();		
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		switch(item.getItemId())
		{
    		case MENU_DOWNLOAD_AND_PLAY:
    			// Now downloading and playing.
    			if (audioCacheService != null)
    			{
    				// With a bound cache the download starts directly; the third argument is true
    				// here and false for plain download, matching the AUTOPLAY extra the intent
    				// path below sets.
    				audioCacheService.download(getCurrentFile(), false, true);
    			} 
    			else
    			{
    				// Without a binding the request goes out as a service intent. The cache
    				// receiver starts playback when a finished-download broadcast carries AUTOPLAY
    				// true.
    				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
    				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
    				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);    				
    				startService(intent);
    			}
    			
    			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4760");    			
    			return true;
    		
    		case MENU_DOWNLOAD:
    			// Download the episode without playing it.
    			if (audioCacheService != null)
    			{
    				audioCacheService.download(getCurrentFile(), false, false);
    			}
    			else
    			{
    				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
    				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
    				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
    				startService(intent);
    			}
    			
    			return true;
    			
    		case MENU_CANCEL_DOWNLOAD:
    			// Cancel the pending download.
    			if (audioCacheService != null)
    			{
    				// There is no intent fallback here, so with the cache unbound the item has no
    				// effect.
    				audioCacheService.cancelDownload(getCurrentFile());   				
    			}
    			
    			return true;
    			
	       	case MENU_STREAM:
			{
	       		// Play in stream mode.	    		
	    		playWithMode(PlayMode.STREAM);
	    		
	    		Analytics.trackEvent("Podcast Episode", "Play", "Podcast4760");
	    		return true;
	    	}
	       	
	       	case MENU_PLAY:
			{
	    		// Play and use the current preference settings.
	    		playWithMode(playMode);
	    		
	    		Analytics.trackEvent("Podcast Episode", "Play", "Podcast4760");
	    		return true;
	    	}
	       	
	       	case MENU_PAUSE:
	       		// Pause if this is the current track.
	    		if (isCurrentTrackActive())
	    		{
	    			// Only the track the audio service is on can be paused, so a long press on
	    			// another episode of the same playlist does nothing.
	    			pausePlayback();
	    		}
	    		
	    		return true;
	    		
	    	case MENU_STOP:
	    		// Stop if this is the currently playing playlist.
	    		if (isPlaylistPlaying())
				{
	    			// isPlaylistPlaying only requires this playlist to be the service's, so stop
	    			// applies whichever track of it is playing.
	    			startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
				}   
	    		
	    		return true;
	    		
	       	case MENU_REWIND:
	    		// Rewind if this is the currently playing playlist.
	    		if (isPlaylistPlaying())
				{
	    			// isPlaylistPlaying has already ensured audioService is non-null before this
	    			// call.
	    			audioService.seekTo(0);
	    			
	    			// Reset the cached progress.
	    			if (audioCacheService != null && playlist != null)
	    			{
	    				AudioItem currentItem = playlist.getCurrentItem();
	    				if (currentItem != null)
	    				{
	    					// The saved position reset to 0 belongs to the playlist's current
	    					// item, which may differ from the shown track.
	    					audioCacheService.putInt(currentItem.getUri(), 0);
	    				}
	    			}
	    			
	    			if (getSeekBar() != null)
	    			{
	    				// The bar is zeroed only when it shows the track the service is on.
	    				if (isCurrentTrackActive())
	    				{
	    					seekBar.setProgress(0);
	    					setCurrentTimeText("0:00");
	    				}
	    			}
				}   
	    		
	    		return true;
	       	
    		case MENU_DELETE:
    			// Delete current episode.
    			if (audioCacheService != null)
    			{
    				// Deletion goes through the bound cache, or through a DELETE service intent
    				// when it isn't bound; the cache receiver's DELETED branch then updates the
    				// screen.
    				audioCacheService.deleteCachedFile(getCurrentFile());
    			} 
    			else
    			{
    				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
    				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
    				startService(intent);
    			}
    			
    			return true;
		}
		
		return super.onContextItemSelected(item);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call overridden method.
		super.onCreate(savedInstanceState);
		
		// Inflate the view from the XML file. 
        setContentView(R.layout.podcast_episode_podcast4760);
        
		// Make sure tracker is initialized.
        Analytics.init(this);

        // Get the play button (if it exists).
		if (playButton == null)
		{
			// Views are looked up only when not cached yet, so repeated calls keep the same
			// references.
			playButton = (ImageButton)findViewById(R.id.play);			
		}
		
		// Make sure the play button was found and add an event listener.
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registered for the context menu so a long press opens the options built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		// Get the pause button (if it exists).
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		// If the pause button present add an event listener.
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}		

		// Get the container for the buttons (if it exists).
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		
		// Register the buttons container for the context menu.
		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);
		}		
		
		// Looked up once per instance and used for the action-bar title here and for analytics in
		// loadTrack.
		if (activityIndex == -1)
		{
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4760");
		}   
		
		// Customize the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityUtils.configureHomeButton(actionBar, true);
			
			if (activityIndex >= 0)
			{
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
			}
			else
			{
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}		
		
		// Get the frosting layer if enabled.
		View background = findViewById(R.id.background_frosting);
		if (background != null)
		{
			background.setBackgroundColor(0x7F333333);
		}
		
		// Load the saved track if any.
		if (savedInstanceState != null)
		{
			// Restores the index saved by onSaveInstanceState; onStart then loads that track once
			// the playlist is read from the intent.
			trackIndex = savedInstanceState.getInt("Track");
			
			// Load track.
			if (playlist != null && trackIndex != -1)
			{
				loadTrack(trackIndex);					
			}
		}
		
		// Load the track if there is one and it isn't already loaded.
		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			
			if (intent != null)
			{
				// Get the track index.
				int index = intent.getIntExtra("TRACK_INDEX", -1);
			
				playlist = intent.getParcelableExtra("PLAYLIST");
				
				loadTrack(index);
			}
		}
		
		// Setup the activity tracking period.
		ActivityTracker.onCreate();
		
		// Setup the volume control.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Every option depends on cache state, so without a bound cache or a playlist the menu
			// shows only its header.
			if (audioCacheService != null && playlist != null)
			{
				// Work out what the current item is.
				AudioItem currentItem = playlist.getItem(trackIndex);
				
				// The item can be downloaded and is not in the cache yet.
				if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(getCurrentFile()))
				{
					// Check the cache service state for this URI. If it isn't queued, downloading, downloaded, or playing then show the menu item.
					if (canDownload(getCurrentFile()))
					{
						// addMenuItemIfAbsent keeps each id from being added twice.
						addMenuItemIfAbsent(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItemIfAbsent(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);					
					}
					
					// Check the cache service state for this URI. If it is queued or downloading then show the menu item.
					if (isDownloadingOrQueued(getCurrentFile()))
					{
						// Cancel download menu item.
						addMenuItemIfAbsent(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					
					// Check the cache service state for this URI. If it is not streaming, downloading, downloaded, playing, or paused then show the menu item.
					boolean canStream = false;
					if (audioCacheService != null)
					{
						// Streaming is offered for any state except STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING and PAUSED, so QUEUED and NONE still allow it.
						CacheState state = audioCacheService.getState(getCurrentFile());
						canStream = state != CacheState.STREAMING
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING
								&& state != CacheState.PAUSED;
					}
					
					// Enable stream option if supported.
					if (canStream)
					{
						addMenuItemIfAbsent(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
					}
					
					// Check if currently viewing the current item. In this case, we should show a pause and stop item if it is playing.
					if (isCurrentTrackActive() && audioService.isPlaying())
					{
						// Enable pause item.
						addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
				    
					// Stop is offered while this track is playing or paused; pause, above, only
					// while it is playing.
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
			    	{
						// Enable stop item.
						addMenuItemIfAbsent(menu, MENU_STOP, R.string.podcast_context_menu_stop);
			    	}			        
					
				}
				else
				{
					// The item is not downloadable or already cached, so add a play option.					
					if (audioService != null)
			    	{
			    		// Play is offered unless this very track is playing. For example, with
			    		// another track of this playlist playing, play still shows.
			    		if (!isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItemIfAbsent(menu, MENU_PLAY, R.string.podcast_context_menu_play);
						}
			    		
			    		if (isCurrentTrackActive() && audioService.isPlaying())
			    		{
			    			addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
			    		}
			    		
			    		if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
				    	{
			    			addMenuItemIfAbsent(menu, MENU_STOP, R.string.podcast_context_menu_stop);
				    	}			        
			    	}
					else
					{
						// Here audioService is null, so isCurrentTrackActive is false and play is
						// added every time.
						if (!isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItemIfAbsent(menu, MENU_PLAY, R.string.podcast_context_menu_play);
						}
					}
				}
				
				// Rewind appears once the seek bar shows any progress, including a position
				// restored from the cache.
				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItemIfAbsent(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
				}
				
				// If the current URI is loaded offer to delete it.
				if (audioCacheService.isLoaded(getCurrentFile()))
				{
					// Delete menu item.
					addMenuItemIfAbsent(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
				}
			}
		}
	}


	@Override	
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id) 
		{
			case FILENAME_DIALOG:
				dialog = DialogHelper.createAboutDialog(this);
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// References are kept so refreshMenuItems, updateGotoItem and onPrepareOptionsMenu can
		// toggle visibility later without a menu argument.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				
				String message = "";
				String listeningTo = getString(R.string.listening_to);
				String currentTitle = getTitle().toString();
				
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null)
					{						
						// Builds text such as listening_to, then the title, then an optional part
						// in parentheses with artist, album and date in that order, then the URI.
						// The date is appended only when DateParser returns a date, and parts are
						// joined with ", ".
						message = listeningTo + " " + currentItem.getTitle();
						
						String artist = currentItem.getArtist();
						String album = currentItem.getAlbum();
						String date = currentItem.getPubDate();						
						
						boolean hasArtist = (artist != null && artist.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						
						// Parentheses are added only when at least one of artist, album or date is
						// non-empty.
						if (hasArtist || hasAlbum || hasDate)
						{
							message += " (";
							if (hasArtist)
							{
								message += artist;
								
								if (hasAlbum)
								{
									message += ", " + album;
								}
								
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
									{
										message += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum)
							{
								message += album;
								
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
									{
										message += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							
							else if (hasDate)
							{
								
								Date d = DateParser.parse(date);
								if (d != null)
								{
									message += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}									
							}
							
							message += ")";
						}
						
						// The episode URI always ends the message, after a single space.
						message += " ";
						message += currentItem.getUri();
					}
				}
				else
				{
					// With no playlist the activity title is used in place of the episode.
					message = listeningTo + " " + currentTitle;
				}
				
				// Create the sharing intent.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				
				provider.setShareIntent(intent);
			}
		}
		else
		{
			// With sharing off, the item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}
		
		// Items from ActivityUtils are added after the episode menu has been inflated and set up.
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clear the background frosting.
		if (frostingView != null)
		{
			// Drawables are released so the view doesn't keep holding them after the activity is
			// destroyed.
			frostingView.setImageDrawable(null);				        	
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// Set the intent.
			setIntent(intent);
			
			// Get the playlist.
			Playlist playlist = intent.getParcelableExtra("PLAYLIST");
			if (playlist != null)
			{
				// A new intent without a playlist keeps the current one.
				this.playlist = playlist;
			}
			
			// Get the track index.
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			
			// Load the next track.
			if (index != -1)
			{
				// An index of -1, as when the extra is missing, leaves the shown track unchanged.
				loadTrack(index);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			return true;
			
		case R.id.stop:
			if (isPlaylistPlaying())
			{
				startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
			}	
			
			return true;
			
		case R.id.download:
			if (audioCacheService != null)
			{
				// Download only: the third argument is false, so the finished download doesn't
				// autoplay.
				audioCacheService.download(getCurrentFile(), false, false);
			}
			else
			{
				Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);				
				startService(downloadIntent);
			}
			return true;
		
		case R.id.cancel_download:
			if (audioCacheService != null)
			{
				// As in the context menu, nothing happens while the cache is unbound.
				audioCacheService.cancelDownload(getCurrentFile());
			}
			return true;

		case R.id.goto_current_track:
			if (playlist != null)
			{
				// Jumps to the playlist's current index, for example from showing track 2 to the
				// playing track 5; -1 means nothing is current and a toast says so.
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1)
				{
					loadTrack(currentIndex);
				}
				else
				{
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
			
		case R.id.rewind:
    		// Rewind if this is the currently playing playlist.
    		if (isPlaylistPlaying())
			{
    			// Same rewind logic as the context menu: isPlaylistPlaying guarantees a bound
    			// service.
    			audioService.seekTo(0);
    			
    			// Reset the cached progress.
    			if (audioCacheService != null && playlist != null)
    			{
    				AudioItem currentItem = playlist.getCurrentItem();
    				if (currentItem != null)
    				{
    					audioCacheService.putInt(currentItem.getUri(), 0);
    				}
    			}
    			
    			if (getSeekBar() != null)
    			{
    				if (isCurrentTrackActive())
    				{
    					seekBar.setProgress(0);
    					setCurrentTimeText("0:00");
    				}
    			}
			}    		
			return true;
			
		case R.id.delete:
			// Delete current episode.
			if (audioCacheService != null)
			{
				audioCacheService.deleteCachedFile(getCurrentFile());
			} 
			else
			{
				Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			
			return true;
		
		default:
			// Any other item is offered to ActivityUtils first and reaches the superclass only if
			// it isn't handled there.
			if (ActivityUtils.handleOptionsItemSelected(this, item))
			{
				return true;
			}
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// Save the current time.
        ActivityTracker.onPause();
        
        // Remove the activity state.
        ActivityTracker.onPause();
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
		case FILENAME_DIALOG:
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				// The goto item shows only if the service holds this playlist and its current
				// track differs from the shown one. For example, current 4 while showing 2 makes
				// it visible, and current -1 hides it.
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaying && currentTrack != -1 && currentTrack != trackIndex);
			}
			else
			{
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if (audioCacheService != null && playlist != null)
		{
			String fileName = getCurrentFile();

			// Work out what the current item is.
			AudioItem currentItem = playlist.getItem(trackIndex);
			// Download and cancel both need a downloadable item that isn't cached yet; download
			// also needs canDownload, and cancel needs QUEUED or DOWNLOADING.
			boolean canDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(fileName));
			
			// Show download item if we aren't already downloading.
			if (downloadItem != null)
			{
				downloadItem.setVisible(canDownload && canDownload(fileName));
			}
			
			// Cancel download item
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(canDownload && isDownloadingOrQueued(fileName));
			}
			
			if (deleteItem != null)
			{
				// Delete depends only on whether the current file is cached.
				deleteItem.setVisible(audioCacheService.isLoaded(getCurrentFile()));
			}
		}
		else
		{
			// Without a cache service or a playlist the cache actions can't be judged, so all
			// three are hidden.
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Record the activity state.
        ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save the index of the currently selected item.
		savedInstanceState.putInt("Track", trackIndex);
		
		// The track index is written before the superclass saves its state; onCreate reads it back
		// under the same key.
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart();
		
		// Make sure our playlist is loaded in case it was lost.
		if (playlist == null)
		{
			// Reads the playlist from the current intent, which onNewIntent replaces through
			// setIntent.
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		
		// Load track (if there is one).
		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				// An index restored from saved state or kept from an earlier load wins over the
				// intent's TRACK_INDEX.
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
		
				// Get the track index.
				if (intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
					{
						loadTrack(index);					
					}
				}
			}
		}

		// Refresh the play mode from the preferences.
		playMode = PodcastPreferences.getPlayMode(this);
		
		// Start up the service and bind to it.
		if (!serviceBound && !bindRequested)
		{
			// Set before binding so another onStart before the connection arrives doesn't bind
			// twice.
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");				
			// Player type 2 is sent with every play intent here, and the audio receiver ignores
			// state broadcasts carrying any other type.
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Bind to the downloaded audio service.
		if (!cacheBound && !cacheBindRequested)
		{
			cacheBindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			// BIND_AUTO_CREATE creates the cache service if it isn't running.
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null)
		{			
			// Create the intent filter.
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			// CATEGORY_DEFAULT is added because a broadcast matches only if each of its categories
			// is in the filter; a broadcast with no categories also matches.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Intantiate a broadcast receiver.
			audioReceiver = new Podcast4760_Episode$AudioServiceReceiver(this);

			// Register the receiver.
			if (audioReceiver != null)
			{
				// Paired with unregisterReceiver in onStop, which sets the field back to null so
				// the next onStart registers a new receiver.
				registerReceiver(audioReceiver, filter);
			}
		}
		
		// Check for downloaded files.
		if (downloadReceiver == null)
		{
			// Create the intent filter.		
			IntentFilter downloadIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			downloadIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			downloadIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			downloadIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			downloadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Create a new receiver.
			downloadReceiver = new Podcast4760_Episode$FileDownloaderReceiver(this);
			
			// Register the receiver.
			if (downloadReceiver != null)
			{
				registerReceiver(downloadReceiver, downloadIntentFilter);
			}
		}
		
		if (cacheReceiver == null)
		{
			// Create the intent filter.				
			IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			cacheIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Create a new receiver.
			cacheReceiver = new Podcast4760_Episode$AudioCacheServiceReceiver(this);
			
			// Register the receiver.
			if (cacheReceiver != null)
			{
				// The cache receiver relies on the status text, menu items and playback helpers
				// here, so it is registered after the services are asked to bind.
				registerReceiver(cacheReceiver, cacheIntentFilter);
			}
		}
		
		// Setup the seek bar.
		setupSeekBar();
		
		Analytics.trackPageView(this, "Podcast Episode");
	}


	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the cache.
		if (audioCacheService != null)
		{
			// Saved under the same file name that the cache receiver's LOADED branch checks.
			audioCacheService.saveCache("Podcast4760_cache.dat");
		}
		else
		{
			// Save the cache file.
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			// Without a binding the save is requested through a SAVE_CACHE service intent instead.
			intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4760_cache.dat");
			
			startService(intent);
		}
		
		// Unbind from the audio service and clear the reference.
		if (serviceBound || bindRequested)
		{
			// A bind that is still pending is unbound too, because bindRequested was set before
			// the connection reported.
			unbindService(audioConnection);				
			serviceBound = false;
			bindRequested = false;
			// Cleared so code running after onStop finds no service and takes its null branches.
			audioService = null;
		}
		
		// Unbind from the audio cache service.
		if (cacheBound || cacheBindRequested)
		{
			unbindService(cacheConnection);				
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
		// Unregister the broadcast receiver.
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		// Unregister the file downloader receiver.
		if (downloadReceiver != null)
		{
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		
		// Unregister the cache receiver.
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Clear fields.		
		statusText = null;
		// Dropped so the next start looks them up again: setupSeekBar always calls findViewById,
		// and the status setters do so when the field is null.
		seekBar = null;
		
		// End the activity tracking session.
        ActivityTracker.onStop();
        
        // Do analytics.
        Analytics.endSession(this);
	}
	
	
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleId)
	{
		// findItem returns null for an id not yet in the menu, so each id is added only once.
		android.view.MenuItem item = menu.findItem(id);
		if (item == null)
		{
			menu.add(android.view.Menu.NONE, id, android.view.Menu.NONE, titleId);
		}
	}	
		
	
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			// Lazy lookup; callers then use the seekBar field directly after a non-null result.
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	
	final CacheState statusOr(String fileName, CacheState defaultState)
	{
		CacheState state = CacheState.NONE;
		if (audioCacheService != null)
		{
			state = audioCacheService.getState(fileName);
		}
		
		// NONE means the cache has no record, so the default wins. For example, DOWNLOADED is
		// returned as it is, while NONE, or a missing cache service, gives the default such as
		// PLAYING.
		return (state != CacheState.NONE) ? state : defaultState;
	}
	
	
	void loadTrack(int value)
	{
		if (playlist == null)
		{
			return;
		}
		
		AudioItem item = playlist.getItem(value);
    	if (item == null)
    	{
    		// A null item leaves trackIndex and the screen as they were.
    		return;
    	}
    	
    	// Update the track index (just incase its changed).
    	trackIndex = value;
    	
		// Extract the current item properties and store them for easier editing.
		String itemTitle = item.getTitle();
		String itemDescription = item.getDescription();
		String itemCreationDate = "";
		
		// Parse the date (if any) and convert it into ago format.
		if (item.getPubDate() != null && item.getPubDate().length() > 0)
    	{
    		Date date = DateParser.parse(item.getPubDate());
    		Date now = new Date();
    		if (date != null)
    		{
    			// The pub date is shown relative to now, with minutes as the smallest unit and
    			// abbreviated; a date DateParser can't read is shown as the raw string.
    			itemCreationDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    		}
    		else
    		{
    			itemCreationDate = item.getPubDate();
    		}
    	}

    	// Update the title.
    	TextView title = (TextView)findViewById(R.id.title_text);
    	if (title != null)
    	{
    		title.setText(itemTitle);
    	}
    	
    	// Track information if there is a selected track.
    	TextView trackText = (TextView)findViewById(R.id.track_text);
    	if (trackIndex != -1 && playlist != null)
    	{
			// Format the string.
	    	String trackTextValue = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
	    	
	    	// Set the text (show it if needed).
	    	if (trackText != null)
	    	{
	    		trackText.setText(trackTextValue);
	    		trackText.setVisibility(View.VISIBLE);
	    	}
    	}
    	else
    	{
    		// Hide the text if needed.
    		if (trackText != null)
    		{
    			trackText.setVisibility(View.GONE);
    		}
    	}

    	TextView dateText = (TextView)findViewById(R.id.date_text);
    	if (itemCreationDate != null && itemCreationDate.length() > 0)
    	{
    		if (dateText != null)
    		{
    			dateText.setText(itemCreationDate);
    			dateText.setVisibility(View.VISIBLE);
    		}
    	}
    	else
    	{
    		if (dateText != null)
    		{
    			dateText.setVisibility(View.GONE);
    		}
    	}
    		
    	// Set the description.
    	TextView description = (TextView)findViewById(R.id.description_text);
    	if (description != null)
    	{
	    	if (itemDescription != null)
	    	{
	    		description.setText(itemDescription);
	    	}
	    	else
	    	{
	    		// A missing description shows the no_description text so the field never keeps the
	    		// previous episode's text.
	    		description.setText(getString(R.string.no_description));
	    	}
    	}
    	
		// Artist UI elements.
		TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
		View artistSeparatorLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		
		final boolean hasArtist = "".length() > 0;
	    if (hasArtist)
    	{
			if (artistHeadingText != null)
			{				
	    		artistHeadingText.setVisibility(View.VISIBLE);
			}
			
			if (artistSeparatorLine != null)
			{
				artistSeparatorLine.setVisibility(View.VISIBLE);
			}
	    	
	    	if (artistText != null)
	    	{
	    		artistText.setText("");
	    		artistText.setVisibility(View.VISIBLE);
	    	}
	    }
	    else
	    {
			if (artistHeadingText != null)
			{				
	    		artistHeadingText.setVisibility(View.GONE);
			}
			
			if (artistSeparatorLine != null)
			{
				artistSeparatorLine.setVisibility(View.GONE);
			}
			
			if (artistText != null)
			{
				artistText.setVisibility(View.GONE);
			}
	    }
	    
	    // Update the download status indicator.
	    updateStatusFor(item.getUri());
	    
	    // Load the cached seek position.
	    loadCachedProgress(item.getUri());
	    
	    // Set the total time if specified.
	    if (item.getDuration() > 0)
	    {
	    	setTotalTimeText(FormatUtils.formatTime(item.getDuration()));
	    	
	    	if (getSeekBar() != null)
	    	{
	    		// The max is the item duration times 1000, to match the positions the bar shows
	    		// through formatMillis; for example 1800 becomes 1,800,000.
	    		seekBar.setMax(item.getDuration() * 1000);
	    	}
	    }
	    
	    // Update the goto current menu item.
    	updateGotoItem();
    	
    	// Redraw the menu.
    	refreshMenuItems();
    	
    	// Update the play button state.
    	if (audioService != null)
    	{
    		// With a bound player, buttons and status follow its current state, as the audio
    		// receiver does on state changes.
    		updatePlayButtons(audioService.isPlaying());
    		
	    	PlayerState state = audioService.getState();
	    	if (state == PlayerState.Playing)
	    	{
		    	// Setup the seek bar.
		    	setupSeekBar();
		    	
		    	// Show the time steadily.
		    	showTimeSteadily();
	    		
	    		updateStatusText(statusOr(getCurrentFile(), CacheState.PLAYING));
	    	}
	    	else if (state == PlayerState.Paused)
	    	{
	    		blinkTime();
	    		updateStatusText(CacheState.PAUSED);
	    	}
	    	else if (state == PlayerState.Stopped)
	    	{
	    		// Reset the progress.
	    		resetProgress();
	    		
	    		// Show the time steadily.
	    		showTimeSteadily();
	    		
	    		updateStatusText(statusOr(getCurrentFile(), CacheState.STOPPED));
	    	}
	    	else if (state == PlayerState.Preparing)
	    	{
	    		// Show the time steadily.
	    		showTimeSteadily();

	    		if (playlist != null)
	    		{
		    		item = playlist.getItem(trackIndex);
		    		if (item != null && item.isDownloadable())
		    		{
		    			if (audioCacheService == null || !audioCacheService.isLoaded(item.getUri()))
		    			{
		    				// Buffering is shown only for a downloadable item that isn't cached,
		    				// meaning it plays over the network.
		    				setStatusText(getString(R.string.buffering));
		    			}
		    		}
	    		}
	    	}
    	}

    	String podcastTitle = ActivityUtils.getActivityTitle(this, activityIndex);
    	
    	Analytics.trackEvent("Podcast (" + podcastTitle + ")", "Show Track", itemTitle);
	}
	
	
	void startAndBind(Intent serviceIntent)
	{
		// Started before binding so the service keeps running after this activity unbinds in
		// onStop.
		startService(serviceIntent);

		if (!serviceBound)
		{
			bindRequested = true;
			// Binding is requested only when not bound; when already bound, the seek bar is
			// refreshed right away instead.
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);			
		}
		else
		{
	    	// Setup the seek bar.
			setupSeekBar();
		}
	}


	void updateStatusText(CacheState state)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			// STOPPED and READY clear the text instead of showing a label.
			if (state == CacheState.STOPPED || state == CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(state.getLabel(this));
			}
		}
	}


	void playWithMode(PlayMode playMode)
	{
		// Does nothing unless trackIndex is a valid index for the playlist.
		if (playlist != null && playlist.isValidIndex(trackIndex))
    	{
			if (audioService != null)
			{
				// Runs before any play intent below, so the service already holds this playlist
				// when the intent's TRACK_INDEX arrives.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
	    	}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				// Remote, non-live, downloadable items go through the cache; local files, assets,
				// live streams and non-downloadable items are played directly in the else branch.
				if (!item.isLocalFile() && !item.isAsset() && !item.isLiveStream() && item.isDownloadable())
				{
					// Only downloadable items go through the cache.
					if (!item.isLiveStream() && item.isDownloadable())
					{
						if (audioCacheService != null)
						{
							// A cached file plays from the cache whatever the play mode.
							if (audioCacheService.isLoaded(item.getUri()))
							{
								// Build the intent.
								Intent localPlayIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
								localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								// The start position comes from the seek bar, so playback resumes
								// where the bar points; the same value is stored in the cache
								// under the item URI.
								int localSeekPosition = getSeekPosition();
								localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", localSeekPosition);					
								
								// Save the current position.
								audioCacheService.putInt(item.getUri(), localSeekPosition);
								// The label is STREAMING only when the service is already
								// streaming this track; otherwise it is PLAYING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
								{
									updateStatusText(CacheState.STREAMING);
								}
								else
								{
									updateStatusText(CacheState.PLAYING);							
								}
								
								// Start the service and bind to it.
								startAndBind(localPlayIntent);
							}
							else
							{
						    	// Uncached in stream mode: play at once over the network. In any
						    	// other mode the file is downloaded with autoplay.
						    	if (playMode == PlayMode.STREAM)
						    	{
									// Build the intent.
									Intent localPlayIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
									localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
									localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
									int localSeekPosition = getSeekPosition();
									localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", localSeekPosition);					
									
									// Save the current position.
									audioCacheService.putInt(item.getUri(), localSeekPosition);
									if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached())
									{
										updateStatusText(CacheState.PLAYING);
									}
									else
									{
										updateStatusText(CacheState.STREAMING);							
									}
									
									// Start the service and bind to it.
									startAndBind(localPlayIntent);
						    	}
						    	else
						    	{
						    		// canDownload is false while QUEUED, DOWNLOADING, DOWNLOADED
						    		// or PLAYING, so a repeated tap doesn't issue a second
						    		// download of the same file.
						    		if (canDownload(item.getUri()))
						    		{
						    			String fileName = item.getUri();
						    			if (fileName != null && fileName.length() > 0)
						    			{
						    				// Without external storage a toast reports it and no
						    				// download starts.
						    				if (StorageUtils.isExternalStorageAvailable())
						    				{
							    				// The seek position is stored before the download
							    				// starts, as on the other play paths.
							    				audioCacheService.putInt(item.getUri(), getSeekPosition());

							    				// A false return from download is reported with an
							    				// error toast.
							    				if (!audioCacheService.download(fileName, false, true))
							    				{
							    					Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
							    				}
						    				}
						    				else
						    				{
						    					Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();					    					
						    				}
						    			}
						    		}
						    	}
							}
						}
						else
						{
							// Cache-bound items can't be played from here while the cache is
							// unbound.
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
		    		// Play the item directly.
					Intent localPlayIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
					localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					// Direct playback still saves its start position in the cache when the cache
					// is bound.
					int seekPosition = getSeekPosition();
					localPlayIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
					
					// Save the current position.
					if (audioCacheService != null)
					{
						audioCacheService.putInt(item.getUri(), seekPosition);
					}
					updateStatusText(CacheState.PLAYING);
					
					// Start the service and bind to it.
					startAndBind(localPlayIntent);
				}				
			}
    	}
	}


	void updatePlayButtons(boolean isPlaying)
	{
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}
		
		// Make sure the button could be found.
		if (buttonsView != null)
		{
			// A tap on the button area pauses while playing and plays otherwise, and exactly one
			// of the play and pause buttons stays visible.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}		
	}
	
	
	private boolean canDownload(String fileName)
	{
		// Starts false, so with the cache unbound the download items stay hidden.
		boolean result = false;
		
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getState(fileName);
			result = (state != CacheState.QUEUED &&
					state != CacheState.DOWNLOADING &&
					state != CacheState.DOWNLOADED &&
					state != CacheState.PLAYING);
		}
		
		return result;
	}
	
	
	private boolean isPlaylistPlaying()
	{
		// True when the service holds this playlist, whichever track it is on.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());		
	}


	private boolean isDownloadingOrQueued(String fileName)
	{
		boolean result = false;
		
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getState(fileName);
			// Both states count as a download in progress, which is what the cancel items in the
			// context menu and onPrepareOptionsMenu use.
			result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		
		return result;
	}
	
	
	private boolean isCurrentTrackActive()
	{
		// Narrower than isPlaylistPlaying: the service's track index must also equal the shown
		// trackIndex.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}
	
	
	final boolean isCurrentTrack(String file)
	{
		// Compares URI strings, so a null or empty file never matches.
		return (file != null && file.length() > 0 && file.equals(getCurrentFile()));
	}
	

	final void pausePlayback()
	{
		// The same test as isCurrentTrackActive, written out inline.
		boolean isCurrentTrack = audioService != null && playlist != null && 
		playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;

		if (isCurrentTrack)
		{
			// PAUSED is recorded in the cache before the pause intent is sent.
			if (audioCacheService != null)
			{
				// Save the cache item so that it can be resumed correctly.
				audioCacheService.putItem(getCurrentFile(), CacheState.PAUSED);
			}
			
			// Pause the episode.
			startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
		}
	}
	
	
	final void setStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	

	private int getSeekPosition()
	{
    	// Get the seek position if supported.
    	int result = 0;
    	
    	if (getSeekBar() != null)
    	{
    		// Stays 0 when the seek bar view is missing, so playback then starts from the
    		// beginning.
    		result = seekBar.getProgress();
    	}
    	
    	return result;
	}
	
	
	final void updateStatusFor(String fileName)
	{
		// Without the cache service the status text is left as it was.
		if (audioCacheService != null)
		{
			CacheState state = audioCacheService.getState(fileName);
			
			// Show the current state.
			updateStatusText(state);					
		}		
	}
	
	
	final String getCurrentFile()
	{
		// With no playlist this is an empty string, which isCurrentTrack and the receivers' length
		// checks treat as no match.
		return (playlist != null) ? playlist.getItem(trackIndex).getUri() : "";
	}
	

	final void loadCachedProgress(String fileName)
	{
		// If the item is cacheable get the current position.
		int seekPosition = 0;
		
		if (audioCacheService != null)
		{
			seekPosition = audioCacheService.getInt(fileName);
			
			// Only a positive saved position moves the bar; 0 leaves the bar and time text
			// unchanged.
			if (seekPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(FormatUtils.formatMillis(seekPosition));
				}
			}
		}		
	}
	

	final void updateGotoItem()
	{
		if (gotoCurrentItem != null)
    	{
    		boolean currentState = gotoCurrentItem.isVisible();
    		
    		// Visible when the service plays this playlist and its current index differs from the
    		// shown track.
    		boolean targetState = (audioService != null && trackIndex != -1 && isPlaylistPlaying() &&
				(playlist != null && playlist.getCurrentIndex() != trackIndex));
    		
			if (currentState != targetState)
			{
				gotoCurrentItem.setVisible(targetState);
				
				// The menu is invalidated only when visibility actually changes.
				invalidateOptionsMenu();
			}
    	}
	}
	
	
	private void setTotalTimeText(String value)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null)
		{
			totalTimeText.setText(value);
		}
	}
	
	
	final void refreshMenuItems()
	{
		boolean needsRefresh = false;
		
		if (audioCacheService != null && playlist != null)
		{
			String fileName = getCurrentFile();
			
			// Work out what the current item is.
			AudioItem currentItem = playlist.getItem(trackIndex);
			boolean canDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(fileName));
			
			// Show download item if we aren't already downloading.
			if (downloadItem != null)
    		{
				boolean currentState = downloadItem.isVisible();
    			boolean targetState = canDownload && canDownload(fileName);
    			
    			// Each item is changed only when its visibility differs, and a single
    			// invalidateOptionsMenu at the end covers every change.
    			if (currentState != targetState)
    			{
    				downloadItem.setVisible(targetState);
    				needsRefresh = true;
    			}
    		}
			
			// Cancel download item, shown while downloading.
			if (cancelDownloadItem != null)
    		{
				boolean currentState = cancelDownloadItem.isVisible();
    			// Here cancel shows only for DOWNLOADING, whereas onPrepareOptionsMenu also
    			// accepts QUEUED.
    			boolean targetState = canDownload && audioCacheService.getState(fileName) == CacheState.DOWNLOADING;
    			
    			if (currentState != targetState)
    			{
    				cancelDownloadItem.setVisible(targetState);
    				needsRefresh = true;
    			}
    		}
			
			if (deleteItem != null)
    		{
				boolean currentState = deleteItem.isVisible();
    			boolean targetState = audioCacheService.isLoaded(getCurrentFile());
    			
    			if (currentState != targetState)
    			{
    				deleteItem.setVisible(targetState);
    				needsRefresh = true;
    			}
    		}
		}
		else
		{
			// Without a cache service or a playlist, any visible cache item is hidden.
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				needsRefresh = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				needsRefresh = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				needsRefresh = true;
			}
		}
		
		if (needsRefresh)
		{
			invalidateOptionsMenu();
		}
	}	
	
	
	final void setCurrentTimeText(String value)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null)
		{
			currentTimeText.setText(value);
		}
	}
	
	
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null)
		{
			// The time text below is reset even when the bar view isn't found.
			seekBar.setProgress(0);
		}
		
	    setCurrentTimeText("0:00");
	}


	final void setupSeekBar()
	{		
		// Looked up again on every call, unlike in getSeekBar, so a field cleared in onStop is
		// filled again.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null)
		{
			boolean isCurrentPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrentTrack = (isCurrentPlaylist && audioService.getTrackIndex() == trackIndex);
					
			// Setup the seek position if supported.
			if (audioService.isPrepared() && isCurrentTrack)
			{
				// For the prepared current track the bar follows the service: max is its duration
				// and progress its position, both shown through formatMillis.
				int max = audioService.getDuration();
				seekBar.setMax(max);
				
		    	int progress = audioService.getPosition();
		    	if (progress > 0)
		    	{
		    		seekBar.setProgress(progress);
		    		setCurrentTimeText(FormatUtils.formatMillis(progress));
		    	}
		    	else
		    	{
		    		seekBar.setProgress(0);
		    		setCurrentTimeText("0:00");
		    	}
		    	
		    	int duration = audioService.getDuration();
		    	if (duration > 0)
		    	{
		    		setTotalTimeText(FormatUtils.formatMillis(duration));
		    	}
		    	else
		    	{
		    		setTotalTimeText("0:00");
		    	}
		    	
		    	// While playing, progressUpdater is posted on the bar to run one second later.
		    	if (audioService.isPlaying())
		    	{
		    		// Schedule the next progress update.
		    		seekBar.postDelayed(progressUpdater, 1000);
		    	}
			}
			else
			{
		    	// Get the current item.
		    	AudioItem item = null;
		    	if (playlist != null)
		    	{
		    		item = playlist.getItem(trackIndex);
		    	}
		    	
		    	if (audioCacheService != null && item != null)
		    	{
		    		// Otherwise the position cached for the shown item fills the bar, and 0 or
		    		// less resets it to 0:00.
		    		int progress = audioCacheService.getInt(item.getUri());
		    		
			    	if (progress > 0)
			    	{
			    		seekBar.setProgress(progress);
			    		setCurrentTimeText(FormatUtils.formatMillis(progress));
			    	}
			    	else
			    	{
			    		seekBar.setProgress(0);
			    		setCurrentTimeText("0:00");
			    	}
		    	}
		    	else
		    	{
					// With no cache service or item the bar is zeroed, but the time text is left
					// as it was.
					seekBar.setProgress(0);
		    	}
			}
			
			// A new listener replaces the previous one on each call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));				
			
			// Check the play state (not pause state) so old UI is removed.
	    	updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}


	final void blinkTime()
	{
		if (timeBlinker != null)
		{
			// Does nothing if the blinker is null.
			timeBlinker.start();
		}				
	}


	final void showTimeSteadily()
	{
		// The indicator stops only after currentTimeText has been looked up; before that, the
		// call is skipped.
		if (timeBlinker != null && currentTimeText != null)
		{
			timeBlinker.stop();
			currentTimeText.setVisibility(TextView.VISIBLE);
		}		
	}		
}
