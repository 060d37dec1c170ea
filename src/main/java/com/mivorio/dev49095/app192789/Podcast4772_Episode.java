/*
 * Shows one podcast episode from a playlist and controls its playback and download. The activity
 * binds to the audio service and the audio cache service in onStart and releases both in onStop;
 * between those calls, three broadcast receivers call back into its package-visible fields and
 * methods. loadTrack fills the views for a track index and sets currentTrack, which the other
 * methods use through getCurrentFile to choose the file. playWithMode chooses between playing a
 * local file, playing from cache, streaming, or downloading and then playing. Either service may
 * be unbound when a method runs, so most paths check for null, and some send an intent to the
 * service instead.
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

public class Podcast4772_Episode extends SherlockActivity {
	
	/**
	 * Created with the activity, so it posts to the thread that builds the activity. The cache
	 * receiver posts delayed runnables through it.
	 */
	final Handler handler = new Handler();
	
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Started by blinkTime while playback is paused and stopped by showTimeSteadily.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeVisibilityToggler(this));

	AudioService audioService;
	boolean audioBound;
	/**
	 * Set as soon as bindService is called. This lets onStart avoid binding twice and lets onStop
	 * unbind even before the connection has reported back.
	 */
	private boolean audioBindRequested;

	AudioCacheService audioCacheService;
	private boolean cacheBindRequested;
	boolean cacheBound;
	
	/**
	 * Adds the item only when no item with that id exists, so rebuilding the context menu does not
	 * create duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	private Podcast4772_Episode$AudioServiceReceiver audioServiceReceiver;
	
	private Podcast4772_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4772_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	private ImageView frostingImage;

	Playlist playlist;
			
	private boolean shareEnabled = false;

	/**
	 * Position of this screen in the app's activity list, or -1 until it is looked up. It chooses
	 * the action bar title and the analytics label.
	 */
	int activityIndex = -1;
	/**
	 * Playlist index of the displayed track, or -1 for none. It is saved under "Track" across
	 * recreation.
	 */
	int currentTrack = -1;
	
	/**
	 * Default mode only. onStart replaces it with the stored preference.
	 */
	PlayMode playMode = PlayMode.STREAM;

    private EpisodePlayClick playClickListener = new EpisodePlayClick(this, (byte) 0);
    private EpisodePlayPauseClick pauseClickListener = new EpisodePlayPauseClick(this, (byte) 0);

	SeekBar seekBar;

	private TextView statusText;
	TextView currentTimeText;

	/** Blink phase of the time text: visible on the next blink when true. */
	boolean blinkVisible;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast4772);

        Analytics.init(this);

        // Views are looked up on first use and kept in fields, and each click target also gets the
        // context menu.
        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);  
        	registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        	
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }
    	
        if (activityIndex == -1) {
        	activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4772");
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityUtils.configureHomeButton(actionBar, true);
	    	if (activityIndex >= 0) {
	    		ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
	    	} else {
	    		ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
	    	}
        }

        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	// An ARGB colour: alpha 0x7F is about half opaque over dark grey.
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }

    	// The saved index is reloaded only when a playlist is already present. Otherwise onStart
    	// loads the track after reading the playlist from the intent.
    	if (savedInstanceState != null) {
    		currentTrack = savedInstanceState.getInt("Track");
    		if (playlist != null && currentTrack != -1) {
    			loadTrack(currentTrack);
    		}
    	}

    	// When a playlist exists but no track has been chosen, the track index and playlist are
    	// taken from the launching intent.
    	if (playlist != null && currentTrack == -1) {
    		final Intent intent = getIntent();
    		if (intent != null) {
		    	final int track = intent.getIntExtra("TRACK_INDEX", -1);
		    	playlist = intent.getParcelableExtra("PLAYLIST");
		    	loadTrack(track);
    		}
    	}

    	ActivityTracker.onCreate();

        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Returns the seek bar progress in milliseconds, or 0 when the bar is missing, so playback
	 * then starts from the beginning.
	 */
	private int getSeekPosition() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			return seekBar.getProgress();
		}
		return 0;
	}
	
    void playWithMode(PlayMode mode) {
    	// Nothing happens unless currentTrack is a valid index. The service receives this playlist
    	// before any PLAY intent, so the TRACK_INDEX extra refers to it.
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    			audioService.refreshPlaylist();
    			audioService.setActive(true);
    		}
    
			AudioItem item = playlist.getItem(currentTrack);
	    	if (item != null) {
				// Assets and local files are played at once. The seek bar position is sent as
				// SEEK_TO and also stored in the cache.
				if (item.isAsset() || item.isLocalFile()) {
					// Local asset or file: Always just play it.
			    	Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
			    	intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
			    	intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					int seekTo = this.getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
					if (audioCacheService != null) {
						audioCacheService.putInt(item.getUri(), seekTo);
					}
					setStatus(CacheState.PLAYING); 
			    	startAndBind(intent);
				} else {
					// Only non-live, downloadable items continue past this point. Other items get
					// no action from this method.
					if (!item.isLiveStream()) {
						if (item.isDownloadable()) {
							if (audioCacheService != null) {
								if (audioCacheService.isCached(item.getUri())) {
									// In cache: Play it.
							    	Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
							    	intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
							    	intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
									int seekTo = this.getSeekPosition();
									intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
									audioCacheService.putInt(item.getUri(), seekTo);
									// The label is STREAMING when the service is already streaming
									// this same file, and PLAYING otherwise.
									if (this.audioService != null && this.isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
										setStatus(CacheState.STREAMING);
									} else {
										setStatus(CacheState.PLAYING);
									}
									startAndBind(intent);
								} else {
									// An uncached item is streamed in STREAM mode. In any other
									// mode, a download is requested with the same arguments that
									// the download-and-play context item uses.
									if (mode == PlayMode.STREAM) {
										// Not in cache: Stream it.
								    	Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								    	intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
								    	intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
										int seekTo = this.getSeekPosition();
										intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
										audioCacheService.putInt(item.getUri(), seekTo);
										if (this.audioService != null && this.isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
											setStatus(CacheState.PLAYING);
										} else {
											setStatus(CacheState.STREAMING);
										}
								    	startAndBind(intent);
									} else {						
										// Download and play.
										if (canDownload(item.getUri())) {
											final String url = item.getUri();
											if ((url != null) && (url.length() > 0)) {
													if (StorageUtils.isExternalStorageAvailable()) {
													audioCacheService.putInt(item.getUri(), this.getSeekPosition());
													if (audioCacheService.download(url, false, true)) {
														// Download in progress...
													} else {
														Toast.makeText(Podcast4772_Episode.this, "Error: unable start download.", Toast.LENGTH_LONG).show();
													}
												} else {
														Toast.makeText(Podcast4772_Episode.this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
												}
											}
										}
									}								
								}
							} else {
								Toast.makeText(Podcast4772_Episode.this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
	    	}
    	}
    }
		
	/**
	 * startService comes first so that the service keeps running after this activity unbinds.
	 * Binding happens only once; when already bound, the seek bar is refreshed at once.
	 */
	void startAndBind(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBindRequested = true;
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshSeekBar();
		}
	}
	
	final void pausePlayback() {
    	if (audioService != null) {
    		// Pauses only when the service holds this playlist at the displayed track. PAUSED is
    		// recorded in the cache before the PAUSE intent is sent.
    		if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
    	    	if (audioCacheService != null) {
    				audioCacheService.putItem(getCurrentFile(), CacheState.PAUSED);
    	    	}
    	    	startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
    		}
    	}		
	}
	
	/**
	 * URI of the displayed track, or an empty string when no playlist is loaded. Receivers and
	 * menus compare broadcast URIs against this value.
	 */
	final String getCurrentFile() {
		if (playlist != null) {
			return playlist.getItem(currentTrack).getUri();
		} else {
			return "";
		}
	}
	
	/**
	 * Returns false when the cache service is unbound, which hides the download options.
	 */
	private boolean canDownload(String file) {
		if (audioCacheService != null) {
			final CacheState cacheState = audioCacheService.getState(file);
			if (((cacheState != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING) && (cacheState != CacheState.DOWNLOADED)) && (cacheState != CacheState.PLAYING)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Computes the visibility of each download-related item and calls invalidateOptionsMenu only
	 * if at least one changed. Example: a downloadable, uncached file whose state is DOWNLOADING
	 * shows Cancel and hides Download and Delete.
	 */
	final void updateDownloadItems() {
		boolean menuChanged = false;

		if (audioCacheService != null && playlist != null) {
			final String currentFile = this.getCurrentFile();
			final AudioItem audioItem = playlist.getItem(currentTrack);
			// "External" means the item can be downloaded but is not yet in the cache.
			final boolean isExternal = (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(currentFile));

			if (downloadItem != null) {
				boolean visible = isExternal && canDownload(currentFile);
				if (downloadItem.isVisible() != visible) {
					downloadItem.setVisible(visible);
					menuChanged = true;
				}
			}
						
			if (cancelDownloadItem != null) {
				boolean visible = isExternal && audioCacheService.getState(currentFile) == CacheState.DOWNLOADING;
				if (cancelDownloadItem.isVisible() != visible) {
					cancelDownloadItem.setVisible(visible);
					menuChanged = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visible = audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(this.getCurrentFile());
				if (deleteItem.isVisible() != visible){
					deleteItem.setVisible(visible);
					menuChanged = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		
		// invalidateOptionsMenu makes the menu be rebuilt through onCreateOptionsMenu and
		// onPrepareOptionsMenu, so it is called only when something changed.
		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
  
   		// Read back under the same key in onCreate.
   		savedInstanceState.putInt("Track", currentTrack);
    }

	@Override
    public Object onRetainNonConfigurationInstance() {
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
    protected void onResume() {
    	super.onResume();
    	
    	ActivityTracker.onResume(this);
    }

	@Override
    protected void onDestroy() {
    	super.onDestroy();

    	if (frostingImage != null) {
    		frostingImage.setImageDrawable(null);
    		frostingImage.setBackgroundDrawable(null);
    		frostingImage = null;
    	}
    }

	@Override
    protected void onPause() {
    	super.onPause();
    	
    	ActivityTracker.onPause();
		ActivityTracker.onPause();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// A new playlist replaces the current one only when the intent carries one. A track of
			// -1 leaves the display unchanged.
			final Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			final int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				loadTrack(track);
			}
		}
	}

	/**
	 * Does nothing unless the playlist returns an item for the index; in that case currentTrack is
	 * left as it was. Otherwise it fills every text view, restores the cached status and position,
	 * sizes the seek bar, updates the menus, and mirrors the audio service's current state.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
	    	final AudioItem item = playlist.getItem(trackIndex);
	    	if (item != null) {
	    		this.currentTrack = trackIndex;
				final String title = item.getTitle();
				final String author = "";
				final String description = item.getDescription();
				String date = item.getPubDate();
	    		// A parseable date is shown relative to now, abbreviated and to the minute. An
	    		// unparseable date is shown raw, and an empty date hides the view.
	    		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date d = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (d != null) {
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();  
					} else {
						date = item.getPubDate();
					}
				} else {
					date = "";
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The index is shown counting from one. Example: currentTrack 2 in a 10-item
					// playlist passes 3 and 10 to the x_of_y format.
					final String s = this.getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(s);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if ((date == null) || (date.length() == 0)) {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				} else {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if (author.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
					if (artistText != null) {
						artistText.setText(author);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				updateCacheStatus(item.getUri());
				
				updateProgressFor(item.getUri());
				
				// The item duration is multiplied by 1000 to match the millisecond positions used
				// elsewhere. Example: 125 gives a seek bar max of 125000. A duration of 0 or less
				// leaves the total and the max unchanged.
				int duration = item.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatTime(duration));
					if (getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}
				
				updateGotoItem();
				updateDownloadItems();
				
				// Repeats the state handling of the audio receiver, so the screen is correct even
				// when no broadcast arrives after the track changes.
				if (audioService != null) {
					this.updatePlayButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						refreshSeekBar();
						showTimeSteadily();
						setStatus(queryState(this.getCurrentFile(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						blinkTime();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						showTimeSteadily();
						setStatus(queryState(this.getCurrentFile(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						showTimeSteadily();
						if (playlist != null) {
							final AudioItem item1 = playlist.getItem(currentTrack);
							if (item1 != null && item1.isDownloadable()) {
								boolean needToBuffer = true;
								if (this.audioCacheService != null && this.audioCacheService.isCached(item1.getUri())) {
									needToBuffer = false;
								}
								
								if (needToBuffer) {
									showStatus(this.getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				final String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
				Analytics.trackEvent("Podcast (" + activityTitle + ")", "Show Track", title);
			}
	   	}
	}
	
	/**
	 * Shows free text, such as errors or progress. setStatus shows the label of a cache state
	 * instead.
	 */
	final void showStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(status);
		}
	}
	
	void setStatus(CacheState cacheState) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			// STOPPED and READY clear the status text instead of showing a label.
			if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(cacheState.getLabel(this));
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
	
    final void blinkTime() {
    	if (timeBlinker != null) {
	    	timeBlinker.start();
    	}
	}

	final void showTimeSteadily() {
    	// Does nothing until currentTimeText has been looked up by setCurrentTime.
    	if ((timeBlinker != null) && (currentTimeText != null)) {
	    	timeBlinker.stop();
	    	currentTimeText.setVisibility(View.VISIBLE);
    	}
	}     
	
	/**
	 * True when the service holds this playlist at the displayed track, whether it is playing,
	 * paused or stopped.
	 */
	private boolean isCurrentTrackPlaying() {
		if (audioService != null) {
			if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		if (audioService != null) {
			if (playlist != null) {
				return playlist.isSamePlaylist(audioService.getPlaylist());
			}
		}
		
		return false;
	}
	
	private boolean isQueuedOrDownloading(String file) {
		if (audioCacheService != null) {
			final CacheState cacheState = audioCacheService.getState(file);
			if ((cacheState == CacheState.QUEUED) || (cacheState == CacheState.DOWNLOADING)) {
				return true;
			}
		}
		
		return false;
	}
	
	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			// Visible only while the service plays this playlist on a track other than the one
			// displayed.
			boolean enabled = (audioService != null) && (currentTrack != -1) && isPlaylistPlaying() && (playlist != null && (playlist.getCurrentIndex() != currentTrack));
			if (visible != enabled) {
				gotoCurrentTrackItem.setVisible(enabled);
				invalidateOptionsMenu();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}

	final boolean isCurrentFile(String fileName) {
		// A null or empty name never matches, even though getCurrentFile returns an empty string
		// when there is no playlist.
		if ((fileName != null) && (fileName.length() > 0) && (fileName.equals(getCurrentFile()))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    
	    switch (item.getItemId()) {
	    case R.id.stop:
	    	if (isPlaylistPlaying()) {
	    		this.startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
	    	}
	    	break;
	    case R.id.rewind:
	    	// Rewinding zeroes the stored position of the playlist's current item, which may not
	    	// be the displayed track. The seek bar is reset only when the displayed track is the
	    	// active one.
	    	if (isPlaylistPlaying()) {
	    		audioService.seekTo(0);
	    		if (audioCacheService != null && playlist != null) {
	    			final AudioItem currentItem = playlist.getCurrentItem();
	    			if (currentItem != null) {
	    				audioCacheService.putInt(currentItem.getUri(), 0);
	    			}
	    		}
	    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	    		}
	    	}
	    	break;
	    case R.id.delete:
	    	// With the cache service unbound, the request is sent as a DELETE intent instead, and
	    	// the service answers with the DELETED broadcast.
	    	if (audioCacheService != null) {
	    		audioCacheService.deleteCachedFile(this.getCurrentFile());
			} else {
	    		final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
	        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFile());
		    	startService(intent);	    		
			}
	    	break;
	    case R.id.goto_current_track:
	    	if (playlist != null) {
	    		int track = playlist.getCurrentIndex();
	    		if (track != -1) {
	    			loadTrack(track);
	    		} else {
	    			Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
	    	break;
	    case R.id.download:
	    	if (audioCacheService != null) {
	    		// A plain download without autoplay. The intent fallback sets AUTOPLAY false for
	    		// the same effect.
	    		audioCacheService.download(getCurrentFile(), false, false);
			} else {
	    		final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
	        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFile());
	    		intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
		    	startService(intent);	    		
			}
	    	break;
	    case R.id.cancel_download:
	    	if (audioCacheService != null) {
	    		audioCacheService.cancelDownload(this.getCurrentFile());
			}
	    	break;
        case R.id.preferences:
        	startActivity(new Intent(this, PodcastPreferences.class));
        	break;
	    default:
	    	// Unknown ids go first to the shared ActivityUtils handler and then to the superclass.
	    	handled = ActivityUtils.handleOptionsItemSelected(this, item);
	    	if (!handled) {
	    		handled = super.onOptionsItemSelected(item);
	    	}
	    	break;
	    }
	    
	    return handled;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
				final AudioItem audioItem = playlist.getItem(currentTrack);
				// A downloadable, uncached file gets download, cancel, stream, pause and stop
				// entries. Otherwise, play, pause and stop entries are offered depending on the
				// audio service.
				if (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(getCurrentFile())) {
					if (canDownload(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					
					// Streaming is offered only when the file is not already streaming, downloading or in use.
					final String currentFile = getCurrentFile();
					boolean canStream = false;
					if (audioCacheService != null) {
						final CacheState cacheState = audioCacheService.getState(currentFile);
						// Example: a file in state QUEUED or NONE offers Stream, and one in state
						// DOWNLOADING does not.
						canStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING
								&& cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING
								&& cacheState != CacheState.PAUSED;
					}
					if (canStream) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				}
				
				// Rewind is offered only once the seek bar has moved past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}
				// The cache service is non-null inside this block, so the cached check is always
				// reached.
				if (audioCacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean handled = true;
	    
	    switch (item.getItemId()) {
    	// Item ids match those added in onCreateContextMenu. Item 15 uses the preferred play mode,
    	// and item 14 always streams.
    	case 15:
    		playWithMode(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4772");
    		break;
    	case 11:
    		if (audioCacheService != null) {
	    		// Download with autoplay. The intent fallback sets AUTOPLAY true, which the cache
	    		// receiver uses to start playback after DOWNLOADED or ALREADY_IN_CACHE.
	    		audioCacheService.download(this.getCurrentFile(), false, true);
			} else {
	    		final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
	        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFile());
	    		intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
		    	startService(intent);	    		
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4772");
	    	break;
    	case 12:
    		if (audioCacheService != null) {
	    		audioCacheService.download(this.getCurrentFile(), false, false);
			} else {
	    		final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
	        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFile());
	    		intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
		    	startService(intent);	    		
			}
	    	break;
    	case 13:
    		if (audioCacheService != null) {
	    		audioCacheService.cancelDownload(this.getCurrentFile());
			}
	    	break;
    	case 14:
    		playWithMode(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4772");
	    	break;
    	case 16:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
    		break;
    	case 17:
	    	if (isPlaylistPlaying()) {
	    		this.startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
	    	}
    		break;
    	case 18:
	    	if (isPlaylistPlaying()) {
	    		audioService.seekTo(0);
	    		if (audioCacheService != null && playlist != null) {
	    			final AudioItem currentItem = playlist.getCurrentItem();
	    			if (currentItem != null) {
	    				audioCacheService.putInt(currentItem.getUri(), 0);
	    			}
	    		}
	    		if (getSeekBar() != null && isCurrentTrackPlaying()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	    		}
	    	}
    		break;
    	case 19:
    		if (audioCacheService != null) {
	    		audioCacheService.deleteCachedFile(this.getCurrentFile());
			} else {
	    		final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
	        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFile());
		    	startService(intent);	    		
			}
    		break;
	    default:
	    	handled = super.onContextItemSelected(item);
	    	break;
	    }
	    
	    return handled;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog id 0 is the about dialog. Its analytics notice is refreshed on each show in
        // onPrepareDialog.
        case 0:
        	dialog = DialogHelper.createAboutDialog(this);
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			// Go-to-track is visible when the service holds this playlist and its current index is
			// neither -1 nor the displayed track.
			if (playlist != null && audioService != null) {
				boolean gotoEnabled = playlist.isSamePlaylist(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				gotoEnabled = gotoEnabled && (track != -1) && (track != currentTrack);
				gotoCurrentTrackItem.setVisible(gotoEnabled);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}

		if (audioCacheService != null && playlist != null) {
			final String currentFile = this.getCurrentFile();
			final AudioItem audioItem = playlist.getItem(currentTrack);
			final boolean isExternal = (audioItem != null && audioItem.isDownloadable() && !audioCacheService.isCached(currentFile));

			if (downloadItem != null) {
				downloadItem.setVisible(isExternal && canDownload(currentFile));
			}

			if (cancelDownloadItem != null) {
				// Unlike updateDownloadItems, this also shows Cancel for queued files.
				cancelDownloadItem.setVisible(isExternal && this.isQueuedOrDownloading(currentFile));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(this.getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	

	@Override
     public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
    	// References are kept so that other methods can toggle visibility without a Menu object.
    	gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
    	deleteItem = menu.findItem(R.id.delete);
        
		// When sharing is disabled, the share item is removed from the inflated menu.
		if (shareEnabled) {
    		final MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
    			actionProvider.setShareHistoryFileName("share_history.xml");
    			
    			String text = "";
    			
    			final String what = getString(R.string.listening_to);
    			final String all = this.getTitle().toString();

    			if (playlist != null) {
			    	final AudioItem audioItem = playlist.getItem(currentTrack);
			    	if (audioItem != null) {
						String title = what + " " + audioItem.getTitle();
			    		final String artist = audioItem.getArtist();
			    		final String album = audioItem.getAlbum();
			    		final String date = audioItem.getPubDate();
			    		
			    		final boolean hasAuthor = (artist != null && artist.length() > 0);
			    		final boolean hasAlbum = (album != null && album.length() > 0);
			    		final boolean hasDate = (date != null && date.length() > 0);
			    		
						// Example: with an artist and an album but an unparseable date, the text
						// becomes what + " " + title + " (artist, album) " + URI. Without a
						// playlist, it is what + " " + the activity title.
						if (hasAuthor || hasAlbum || hasDate) {
				    		title += " (";
				    		if (hasAuthor) {
				    			title += artist;
				    			if (hasAlbum) {
				    				title += ", " + album;
				    			}
				    			if (hasDate) {
				    				final Date d = DateParser.parse(date);
				    				if (d != null) {
				    					final String dateTimeString = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				    					title += ", " + dateTimeString;
				    				}
				    			}
				    		} else if (hasAlbum) {
				    			title += album;
				    			if (hasDate) {
				    				final Date d = DateParser.parse(date);
				    				if (d != null) {
				    					final String dateTimeString = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
				    					title += ", " + dateTimeString;
				    				}
				    			}
				    		} else if (hasDate) {
			    				final Date d = DateParser.parse(date);
			    				if (d != null) {
			    					final String dateTimeString = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
			    					title += dateTimeString;
			    				}
				    		}

				    		title += ")";
				    	}
						title += " ";
						text = title + audioItem.getUri();
			    	}
    			} else {
			    	text = what + " " + all;
    			}
    	        
    	        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	        shareIntent.setType("text/plain");

    	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    	        
    	        actionProvider.setShareIntent(shareIntent);
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
		
	    ActivityUtils.inflateOptionsMenu(inflater, menu);
		
        return super.onCreateOptionsMenu(menu);
     }
	
	/**
	 * refreshSeekBar posts this runnable 1000 ms later while audio is playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater7(this);
	
	final void resetProgress() {
    	if (getSeekBar() != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");		
	}
	
	/**
	 * The view is looked up on first use. onStop clears the field, so the next call looks it up
	 * again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	final void refreshSeekBar() {
		// Always looked up again, then filled either from the live service, when the displayed
		// track is prepared and active, or from the position saved in the cache.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean currentTrackIsActive = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
			
			if (audioService.isPrepared() && currentTrackIsActive) {
				seekBar.setMax(audioService.getDuration());
				final int pos = audioService.getPosition();
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(FormatUtils.formatMillis(pos));
				} else {
			    	seekBar.setProgress(0);
		    		setCurrentTime("0:00");
				}
				
				final int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// Scheduled only while playing, so a paused or stopped player gets no periodic
					// updates from here.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCacheService != null && item != null) {
					// The saved resume position is in milliseconds. A value of 0 or less shows
					// 0:00.
					final int pos = audioCacheService.getInt(item.getUri());
			    	if (pos > 0) {
			    		seekBar.setProgress(pos);
			    		setCurrentTime(FormatUtils.formatMillis(pos));
			    	} else {
			    		seekBar.setProgress(0);
			    		setCurrentTime("0:00");
			    	}
				} else {
			    	seekBar.setProgress(0);
				}
			}
			
		   	// A new listener is attached on every refresh.
		   	seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));
		   	
		   	// The pause button shows only when the service is playing the displayed track itself.
		   	boolean showPause = audioService.isPlaying() && currentTrackIsActive;
			this.updatePlayButtons(showPause);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}
	
	final void updateProgressFor(String file) {
    	if (audioCacheService != null) {
			final int cachePosition = audioCacheService.getInt(file);
			// Moves the bar only when a positive position is saved. Otherwise the bar is left as
			// it is.
			if (cachePosition > 0) {
				if (this.getSeekBar() != null) {
					seekBar.setProgress(cachePosition);
					setCurrentTime(FormatUtils.formatMillis(cachePosition));
				}
			}
		}
	}
	
	final void updateCacheStatus(String file) {
    	if (audioCacheService != null) {
			setStatus(audioCacheService.getState(file));
		}
	}
	
	void updatePlayButtons(boolean showPause) {
		if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play);
	    }
		
		if (pauseButton == null) {
	    	pauseButton = (ImageButton) findViewById(R.id.pause);
	    }

		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// The whole buttons area follows the visible button, so tapping anywhere in it pauses
			// or plays.
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	final CacheState queryState(final String fromUri, final CacheState defaultValue) {
		// Example: a cache entry of DOWNLOADED is returned as it is, while NONE, or an unbound
		// cache service, gives defaultValue.
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getState(fromUri);
		}
		
		if (state == CacheState.NONE) {
			state = defaultValue;
		}
		
		return state;
	}

	// Stores the cache state, together with the current playback position when one is known.
	void saveCacheState(String fromUri, CacheState state) {
		// Nothing is stored without a bound cache service and a playlist. Without the audio
		// service, the position is -1, so only the state is stored.
		if (fromUri != null && audioCacheService != null && playlist != null) {
			final int position;
			if (audioService != null) {
				position = audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				audioCacheService.putIntItem(fromUri, position, state);
			} else {
				audioCacheService.putItem(fromUri, state);
			}
		}
	}
	
	private ServiceConnection audioConnection = new EpisodeServiceConnection8(this);

	private ServiceConnection cacheConnection = new EpisodeCacheConnection5(this);

	@Override
	protected void onStart() {
		// The steps run in this order: take the playlist from the intent, load the track, read the
		// play mode, bind both services, register the three receivers, then refresh the seek bar.
		super.onStart();

		ActivityTracker.onStart();
		
		if (playlist == null) {
			Intent intent = this.getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST");
		}

		if (playlist != null) {
    		if (currentTrack != -1) {
    			loadTrack(currentTrack);
    		} else {
	    		final Intent intent = getIntent();
	    		if (intent != null) {
			    	final int track = intent.getIntExtra("TRACK_INDEX", -1);
			    	if (track != -1) {
			    		loadTrack(track);
			    	}
	    		}
    		}
    	}

		playMode = PodcastPreferences.getPlayMode(this);
		
		// The request flags stop repeated onStart calls from binding twice. onStop resets them.
		if (!audioBound && !audioBindRequested) {
			audioBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;

			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered once per start. onStop unregisters them and sets
		// the fields back to null.
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast4772_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast4772_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		if (audioCacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new Podcast4772_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		
		// Until the audio service connects, audioService is null and this call only looks up the
		// seek bar.
		refreshSeekBar();

		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
			// Saved under the file name that the cache receiver matches on LOADED. When the
			// service is unbound, a SAVE_CACHE intent asks it to save instead.
			audioCacheService.saveCache("Podcast4772_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4772_cache.dat");
			startService(intent);
		}
		
		// Unbinds even when only a request was made, then clears both flags so that the next
		// onStart binds again.
		if (audioBound || audioBindRequested) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}
		
        if (audioServiceReceiver != null) {
	       	unregisterReceiver(audioServiceReceiver);
	       	audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
	       	unregisterReceiver(fileDownloaderReceiver);
	       	fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
	       	unregisterReceiver(audioCacheReceiver);
	       	audioCacheReceiver = null;
        }
        
        // Dropping these references makes the next use look the views up again.
        statusText = null;
    	seekBar = null;

        ActivityTracker.onStop();
		Analytics.endSession(this);
	}
}
