/*
 * Runs the detail screen for one playlist track: it shows the track's title, date, description,
 * timing and cache status, and lets the user stream, download, play, pause, stop, rewind or delete
 * it from a context menu and the options menu. onStart binds an audio player service and an audio
 * cache service and registers three broadcast receivers; onStop saves the cache, unbinds both,
 * unregisters the receivers and nulls audioService and audioCacheService. showTrack is the central
 * refresh. It sets trackIndex, fills the views, restores status and progress, updates the menus
 * and, when the player is bound, applies the same per-state handling as handlePlayerState.
 * Playback requests go to the player service as action intents; many helpers do nothing while the
 * playlist is null or a service is unbound.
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

public class Podcast4761_Episode extends SherlockActivity {
	/**
	 * Comes from the launching intent's PLAYLIST extra in onStart, onCreate or onNewIntent; it is
	 * null until then, so most paths check it first.
	 */
	Playlist playlist;
	/**
	 * Stays -1 until onCreate looks it up by activity name; a negative result makes the action bar
	 * show the app name.
	 */
	int activityIndex = -1;
	/**
	 * -1 means no track is shown. showTrack sets it only for an index whose item exists, and
	 * onSaveInstanceState stores it under "Track".
	 */
	int trackIndex = -1;
	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean showShare = false;
	
	/**
	 * Replaced in each onStart by the stored preference; the context menu's play item uses it.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	
	/**
	 * Filled by onCreateOptionsMenu and null before that, which is why the menu updaters check
	 * each one.
	 */
	private MenuItem downloadItem, cancelDownloadItem, deleteItem, gotoCurrentTrackItem;
	
	TextView timeCurrent;
	private TextView timeTotal, statusText;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private ImageView frostingImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private PlayClickListener6 playClickListener = new PlayClickListener6(this);
	private PrevClickListener pauseClickListener = new PrevClickListener(this);
	
	/**
	 * Created with the activity on the main thread, so tasks posted to it, such as the delayed
	 * status refresh, run where views may be touched.
	 */
	final Handler handler = new Handler();
	/**
	 * blinkTime starts this timer and showTimeSteadily stops it. In this class only the Paused
	 * state starts it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new BlinkTask(this));
	
	boolean blinkVisible;
	AudioService audioService;
	boolean serviceBound;
	/**
	 * Raised before bindService so onStart does not bind a second time. onStop unbinds when either
	 * flag is set and clears both.
	 */
	private boolean bindingPending;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	private boolean cacheBindingPending;
	/**
	 * The same connection instance must be passed to bindService and unbindService, so these are
	 * built once per activity.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop, so each start
	 * registers exactly one instance of each.
	 */
	private Podcast4761_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4761_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4761_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Returns the seek bar, looking it up if needed.
	 * 
	 * @return the seek bar
	 */
	final SeekBar getSeekBar() {
		// The view is looked up once and cached. onStop nulls the field, so the next call finds it
		// again.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Queries the cache state but will not return "NONE", will use the given
	 * default 
	 * 
	 * @param uri the URI of the item to query
	 * @param defaultState the default state to use if the cache itself returns "NONE"
	 * @return the cache state of the item, never returns "NONE"
	 */
	final CacheState getStateOr(String uri, CacheState defaultState) {
		// An unbound cache counts as NONE, so getStateOr(url, PLAYING) gives PLAYING both before
		// the cache connects and when the cache has no entry.
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getState(uri);
		}
		
		return (state == CacheState.NONE ? defaultState : state);
	}
	
	/**
	 * Loads all the data for the given track.
	 * 
	 * @param index the track index of the track in the current playlist to show
	 */
	void showTrack(int index) {
		// With no playlist, or no item at the index, nothing changes, not even trackIndex.
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				
				String titleString = item.getTitle();
				String descriptionString = item.getDescription();
				String dateTimeString = "";
				
				if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date publishedDate = DateParser.parse(item.getPubDate()); 
					Date now = new Date();
					// A pub date that DateParser cannot read is shown as the raw string instead of
					// a relative time.
					if (publishedDate != null) {
						// Shown relative to now in abbreviated form, with minutes as the smallest
						// unit.
						dateTimeString = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), 
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE)
								.toString();
					} else {
						dateTimeString = item.getPubDate();
					}
				}
				
				
				TextView titleTextView = (TextView)findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(titleString);
				}
				
				TextView trackCountTextView = (TextView)findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The counter is 1-based: index 2 in a 10-item playlist passes 3 and 10 to the
					// x_of_y format.
					String trackCountString = this.getString(R.string.x_of_y, 
							Integer.valueOf(trackIndex + 1), 
							Integer.valueOf(playlist.size()));
					if (trackCountTextView != null) {
						trackCountTextView.setText(trackCountString);
						trackCountTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackCountTextView != null) {
						trackCountTextView.setVisibility(View.GONE);
					}
				}
				
				TextView dateTextView = (TextView)findViewById(R.id.date_text);
				if (dateTimeString != null && dateTimeString.length() > 0) {
					if (dateTextView != null) {
						dateTextView.setText(dateTimeString);
						dateTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
				if (descriptionTextView != null) {
					if (descriptionString != null) {
						descriptionTextView.setText(descriptionString);
					} else {						
						descriptionTextView.setText(this.getString(R.string.no_description));
					}
				}
				
				TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)findViewById(R.id.artist_text);
				
				String artistString = "";
				if (artistString.length() > 0) {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {						
						artistTextView.setText(artistString);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {						
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				// determine the state of the item
				refreshStatus(item.getUri());
				
				// restore the progress
				restoreProgress(item.getUri());
				
				// Item durations are seconds and the seek bar works in milliseconds: a 300 s item
				// gives a max of 300000, matching the millisecond positions the player broadcasts.
				if (item.getDuration() > 0) {
					setTotalTime(FormatUtils.formatTime(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Menus are refreshed after trackIndex changes, since both updaters read it
				// through getCurrentFileUrl.
				updateMenuItems();
				updateDownloadMenu();
				
				// Per-state handling taken from the bound service's current state;
				// handlePlayerState repeats it for broadcast states, so a change to one should be
				// made to both.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());
					
					PlayerState serviceState = audioService.getState();
					if (serviceState == PlayerState.Playing) {
						// we sync progress just in case the player is way ahead or behind us
						syncProgress();
						
						showTimeSteadily();						
						
						// fall back to the PLAYING state if the cache has no state for the file
						updateStatus(getStateOr(getCurrentFileUrl(), CacheState.PLAYING));
					} else if (serviceState == PlayerState.Paused) {
						// Only Paused blinks the time; the other states show it steadily.
						blinkTime();
						updateStatus(CacheState.PAUSED);
					} else if (serviceState == PlayerState.Stopped) {
						resetProgress();
						
						showTimeSteadily();
						
						// fall back to the STOPPED state if the cache has no state for the file
						updateStatus(getStateOr(getCurrentFileUrl(), CacheState.STOPPED));
					} else if (serviceState == PlayerState.Preparing) {
						showTimeSteadily();
						
						// then check to see if the current track is meant to be streamed and it is not loaded from cache
						if (playlist != null) {
							// While preparing, "buffering" is shown only for downloadable items
							// the cache has not loaded; local, asset and cached items keep their
							// current status.
							AudioItem audioItem = playlist.getItem(trackIndex);
							if (audioItem != null && audioItem.isDownloadable()) {
								// a remote file that is not cached has to buffer
								if (audioCacheService == null || !audioCacheService.isLoaded(audioItem.getUri())) {									
									setStatusText(this.getString(R.string.buffering));
								}
							}
						}						
					}
				}
				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", titleString);
			}
		}
	}
	

	/**
	 * Starts the given service and if the service is not yet bound to, starts
	 * binding and sets the "binding pending" flag ... otherwise syncs the
	 * progress
	 * 
	 * @param intent the service intent to start and bind to
	 */
	void startAndBind(Intent intent) {
		// startService hands over the action intent and keeps the service running; binding alone
		// would not deliver the action.
		startService(intent);
		if (!serviceBound) {
			bindingPending = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			// When already bound, the service reference is live, so the display is synced at once
			// instead of waiting for the connection.
			syncProgress();
		}
	}
	
	
	/**
	 * Adds a menu item with the specified information in case it does not yet
	 * exist in the menu.
	 * 
	 * @param menu the menu to add the item to
	 * @param id the ID of the menu to add
	 * @param titleId the string resource title ID for the menu item
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		// Skips IDs already in the menu, so each action appears at most once per menu.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}
		
	/**
	 * Shows the progress of the current download operation.
	 * 
	 * @param current the amount downloaded so far
	 * @param total the total amount to download
	 */
	void setDownloadProgress(int current, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(current);
			// The bar stays visible only while current is below total: 1500 of 3000 shows it half
			// full, and 3000 of 3000 hides it.
			downloadProgress.setVisibility(current < total ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Called by the state receiver only after it has checked that the broadcast concerns this
	 * screen's track.
	 */
	void handlePlayerState(PlayerState playerState) {
		// update the play/pause button
		updateButtons(playerState == PlayerState.Playing);
		
		if (playerState == PlayerState.Playing) {
			// we sync progress just in case the player is way ahead or behind us
			syncProgress();
			
			showTimeSteadily();						
			
			// fall back to the PLAYING state if the cache has no state for the file
			updateStatus(getStateOr(getCurrentFileUrl(), CacheState.PLAYING));
		} else if (playerState == PlayerState.Paused) {
			blinkTime();
			updateStatus(CacheState.PAUSED);
		} else if (playerState == PlayerState.Stopped) {
			resetProgress();
			
			showTimeSteadily();
			
			// fall back to the STOPPED state if the cache has no state for the file
			updateStatus(getStateOr(getCurrentFileUrl(), CacheState.STOPPED));
		} else if (playerState == PlayerState.Preparing) {
			showTimeSteadily();
			
			// then check to see if the current track is meant to be streamed and it is not loaded from cache
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isDownloadable()) {
					// a remote file that is not cached has to buffer
					if (audioCacheService == null || !audioCacheService.isLoaded(audioItem.getUri())) {									
						setStatusText(this.getString(R.string.buffering));
					}
				}
			}						
		}
	}
	
	void putCacheState(String url, CacheState state) {
		// Nothing is recorded unless there is a URL, a bound cache and a playlist.
		if (url != null && audioCacheService != null && playlist != null) {
			// get the current seek position
			int seekPosition = -1;
			if (audioService != null) {
				seekPosition = audioService.getPosition();
			}
			// A -1 position, which is also what an unbound player leaves, stores the state without
			// a position.
			if (seekPosition != -1) {
				audioCacheService.putIntItem(url, seekPosition, state);
			} else {
				audioCacheService.putItem(url, state);
			}
		} 
	}
	
	void updateStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY blank the status line; every other state shows its own label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}
	
	/**
	 * Starts playback of the current track, streaming or downloading it as the
	 * given mode requires.
	 */
	void startPlayback(PlayMode playMode) {
		// Nothing happens unless trackIndex is valid for the playlist.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// set the playlist before playback starts
				audioService.setPlaylist(playlist);
				
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}
			
			
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				
				// audio that is played without the cache
				if (audioItem.isAsset() || audioItem.isLocalFile()) {
					// start playback
					Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					
					// start at the seek bar position
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.putInt(audioItem.getUri(), seekPosition);
					}
					
					if (audioItem.isAsset() || audioItem.isLocalFile()) {
						// because these are non-streaming, we will assume that we are playing 
						updateStatus(CacheState.PLAYING);
					}
					
					startAndBind(intent);
				} else if (audioItem.isLiveStream()) {
					// do nothing for these files
				} else if (audioItem.isDownloadable()) {
					if (audioCacheService != null) {						
						// A downloadable file already in the cache is played from its local copy.
						if (audioCacheService.isLoaded(audioItem.getUri())) {
							// start playback
							Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							
							// start at the seek bar position
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
							audioCacheService.putInt(audioItem.getUri(), seekPosition);

							// STREAMING is shown only if the player is already on this file and
							// streaming it; otherwise PLAYING is shown.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								updateStatus(CacheState.STREAMING);
							} else {
								updateStatus(CacheState.PLAYING);
							}
							startAndBind(intent);
						} else {
							// An uncached file streams when the mode is STREAM. Any other mode
							// downloads it, and only when canDownload allows, so nothing happens
							// while it is queued, downloading, downloaded or playing.
							if (playMode == PlayMode.STREAM) {
								// start the player service
								Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								
								// start at the seek bar position
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
								audioCacheService.putInt(audioItem.getUri(), seekPosition);
	
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
									updateStatus(CacheState.PLAYING);
								} else {
									updateStatus(CacheState.STREAMING);
								}
								startAndBind(intent);
							} else if (canDownload(audioItem.getUri())) {
								String uri = audioItem.getUri();
								if (uri != null && uri.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable())
									{
										// store the seek position for the playback after the download
										audioCacheService.putInt(audioItem.getUri(), getSeekPosition());
										
										// start the download
										if (!audioCacheService.download(uri, false, true)) {
											Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
									}														
								}									
							}
						}
					} else {
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			} 

		}
	}
	
	/**
	 * Shows the play or the pause button depending on whether the track is
	 * playing.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			// The container's click listener follows the visible button: pauseClickListener while
			// playing, playClickListener otherwise.
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	private boolean canDownload(String uri) {
		boolean canDownload = false;
		
		if (audioCacheService != null) {
			CacheState cacheState = audioCacheService.getState(uri);
			// Downloading is offered for any state other than QUEUED, DOWNLOADING, DOWNLOADED and
			// PLAYING; an unbound cache gives false.
			canDownload = cacheState != CacheState.QUEUED &&
					cacheState != CacheState.DOWNLOADING &&
					cacheState != CacheState.DOWNLOADED && 
					cacheState != CacheState.PLAYING;
		}
		return canDownload;
	}
	
	private boolean isPlaylistPlaying() {
		// True whenever the service holds this playlist, whichever track it is on; isCurrentTrack
		// also requires the same track.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isDownloading(String uri) {
		boolean downloading = false;
		
		if (audioCacheService != null) {
			CacheState cacheState = audioCacheService.getState(uri);
			// Covers both waiting in the queue and actively downloading, unlike
			// updateDownloadMenu's cancel check, which looks only at DOWNLOADING.
			downloading = cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING;
		}
		
		return downloading;
	}
	
	void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	private boolean isCurrentTrack() {
		// Requires a bound service on the same playlist with its track index equal to the shown
		// one.
		return (audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == trackIndex);
	}
	
	final boolean isCurrentFile(String url) {
		// Null and empty URLs never match, so a missing extra or a missing playlist never counts
		// as current.
		return url != null && url.length() > 0 &&
				url.equals(getCurrentFileUrl());
	}
	
	final void pausePlayback() {
		// Acts only on the player's current track. It records PAUSED in the cache first, then
		// sends the pause action through startService.
		if (audioService != null && playlist != null && isCurrentTrack()) {
			if (audioCacheService != null) {
				audioCacheService.putItem(getCurrentFileUrl(), CacheState.PAUSED);
			}
			
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
			startService(intent);
		}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	private int getSeekPosition() {
		// Falls back to 0 (the start) when there is no seek bar.
		int seekPosition = 0;
		// the position is taken from the seek bar
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		} 
		
		return seekPosition;
	}
	
	final void refreshStatus(String url) {
		// An unbound cache leaves the status text untouched.
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(url);
			updateStatus(state);
		}
	}

	final String getCurrentFileUrl() {
		// Returns "" with no playlist; isCurrentFile rejects empty strings, so no broadcast
		// matches then.
		return (playlist != null ? playlist.getItem(trackIndex).getUri() : "");
	}

	
	/**
	 * Restores the seek progress for the given URL.
	 * 
	 * @param url the URL for which to restore the seek progress
	 */
	final void restoreProgress(String url) {
		if (audioCacheService != null) {
			int startPos = audioCacheService.getInt(url);
			// Only positive saved positions apply: a stored 65000 puts the bar at 65000 and shows
			// that time formatted; 0 leaves the bar as it was.
			if (startPos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(startPos);
					final int timeMs = startPos; 
					setCurrentTime(FormatUtils.formatMillis(timeMs));
				}														
			}
		}
	}

	final void updateMenuItems() {
		if (gotoCurrentTrackItem != null) {
			boolean oldVisible = gotoCurrentTrackItem.isVisible();
			
			// Visible when the service plays this playlist but its current index is another track:
			// playing track 2 while showing track 5 makes it visible.
			boolean newVisible = 
					audioService != null && 
					trackIndex != -1 &&
					isPlaylistPlaying() && 
					!(playlist != null && playlist.getCurrentIndex() == trackIndex);
			
			// The menu is rebuilt only when visibility actually changes, since
			// invalidateOptionsMenu runs onPrepareOptionsMenu again.
			if (oldVisible != newVisible) {
				gotoCurrentTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}
	
	final void updateDownloadMenu() {
		boolean invalidate = false;
		
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentFileUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			// Counts as downloadable only for a downloadable item that the cache has not loaded
			// yet.
			boolean isDownloadable = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isLoaded(uri);
			
			if (downloadItem != null) {
				boolean oldVisible = downloadItem.isVisible();
				boolean newVisible = isDownloadable && canDownload(uri);
				if (oldVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldVisible = cancelDownloadItem.isVisible();
				// Cancel shows only while the state is DOWNLOADING, not QUEUED;
				// onPrepareOptionsMenu also accepts QUEUED.
				boolean newVisible = isDownloadable && 
						(audioCacheService != null && audioCacheService.getState(uri) == CacheState.DOWNLOADING);
				if (oldVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean oldVisible = deleteItem.isVisible();
				// Delete follows the cache alone: it shows whenever the file is loaded,
				// downloadable or not.
				boolean newVisible = audioCacheService.isLoaded(getCurrentFileUrl());
				if (oldVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		} else {
			// ensure menus are invisible
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		// All three changes share one rebuild.
		if (invalidate) {
			
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Sets the current playback time text.
	 * 
	 * @param time the current playback time as a text string
	 */
	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	
	final void resetProgress() {
		// Zeroes both the bar and the time text, as the Stopped state and unrelated player
		// broadcasts need.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Attempts to find and sync the progress display with any playback progress
	 * in the audio service.
	 */
	final void syncProgress() {
		// Unlike getSeekBar, this always looks the view up again. With no bound player the method
		// does nothing further.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = 
					playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.getTrackIndex() == trackIndex;
			
			// Live values are used only when the player is prepared and on this track; otherwise
			// the progress saved in the cache is shown.
			if (audioService.isPrepared() && isCurrentTrack) {
				// The max comes from the service in milliseconds and replaces the duration * 1000
				// value showTrack set.
				seekBar.setMax(audioService.getDuration());

				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(FormatUtils.formatMillis(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(FormatUtils.formatMillis(total));
				} else {
					setTotalTime("0:00");
				}

				// check to see if we should be updating the progress
				if (audioService.isPlaying()) {
					// While playing, progressTicker is posted one second later to keep the bar
					// moving.
					seekBar.postDelayed(progressTicker, 1000);
				}
			} else {
				// if we do not have a current track, we show the saved progress instead
				AudioItem playItem = null;
				if (playlist != null) {
					playItem = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null && playItem != null) {
					int savedProgress = audioCacheService.getInt(playItem.getUri());
					
					// check if we have a starting position for this track
					if (savedProgress > 0) {
						seekBar.setProgress(savedProgress);
						setCurrentTime(FormatUtils.formatMillis(savedProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			// A new seek listener is attached on every sync.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
			
			// The pause button appears only if the service is playing and on this track.
			updateButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}
	
	//This is the runnable that will be used to update the progress bar
	Runnable progressTicker = new ProgressUpdater3(this);
	
	
	final void blinkTime() {
		// start the timer
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	final void showTimeSteadily() {
		// stop the timer
		if (timeBlinker != null && timeCurrent != null) {
			timeBlinker.stop();
			// make this always visible
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// because we're moving away, pause the time tracking
		ActivityTracker.onBackPressed(this);
		
		// Back finishes the activity directly after the tracker is told.
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean useDefault = false;
		
		// These IDs match those added in onCreateContextMenu: 11 download and play, 12 download,
		// 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (item.getItemId()) {
		case 11:
			// download the file and play it when it is done
			if (audioCacheService != null) {
				// With the cache bound, the service is called directly. Otherwise a DOWNLOAD
				// intent with AUTOPLAY true is sent, and the cache receiver reads that flag when
				// DOWNLOADED arrives.
				audioCacheService.download(getCurrentFileUrl(), false, true);
			} else {
				// queue this for download
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4761");
			break;
			
		case 12:
			// download the file, but don't play it yet
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFileUrl(), false, false);
			} else {
				// queue this for download
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
			
		case 13:
			if (audioCacheService != null) {
				// Cancelling needs the bound cache; without it the item does nothing.
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			break;
			
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentFileUrl());
			} else {
				// queue this for deleting
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				startService(intent);
			}
			break;
			
		case 14:
			// stream the file
			startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4761");
			break;

		case 15:
			// play in the preferred mode
			startPlayback(playbackMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4761");
			break;
			
		case 16:
			if (isCurrentTrack()) {
				pausePlayback();
			}
			break;
			
		case 17:
			if (isPlaylistPlaying()) {	
				// stop the player service
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(intent);
			}
			break;

		case 18:
			if (isPlaylistPlaying()) {				
				// Rewinding seeks the service to 0 and stores 0 for the playlist's current item.
				// The seek bar resets only if the shown track is the one playing.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem playItem = playlist.getCurrentItem();
					if (playItem != null) {
						audioCacheService.putInt(playItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrack()) {
				    // seek is to 0
					seekBar.setProgress(0);									
					setCurrentTime("0:00");
				}
			}
			break;
			
		default:
			useDefault = true;
		}
		
		// Unhandled IDs go to the superclass; handled ones return true.
		return useDefault ? super.onContextItemSelected(item) : true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast4761);

		Analytics.init(this);
		
		// prepare context menus
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			// Each button both handles taps and opens onCreateContextMenu on long press.
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4761");
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityUtils.configureHomeButton(ab, true);
			if (activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(ab, ActivityUtils.getActivityTitle(this, activityIndex));
			} else {
				ActivityUtils.setActionBarTitle(ab, this.getString(R.string.app_name));
			}
		}
		
		// set these
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// restore state
		if (savedInstanceState != null) {
			// getInt gives 0 when "Track" is missing, so an empty bundle selects the first track.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		// we only take the intent's track if we haven't already restored it
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// the track index of the passed-in track
				int  trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				// get the playlist from the intent
				playlist = intent.getParcelableExtra("PLAYLIST");
				// The local trackIndex shadows the field; showTrack sets the field only if the
				// item exists.
				showTrack(trackIndex);
			}
		}
		
		ActivityTracker.onCreate();
		
		// we tell android to use only the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);		
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Only the header is set unless the cache is bound and a playlist is loaded.
			if (audioCacheService != null && playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				
				boolean isDownloadable = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isLoaded(getCurrentFileUrl());
				
				// do we queue?
				if (isDownloadable) {
					if (canDownload(getCurrentFileUrl())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isDownloading(getCurrentFileUrl())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					
					// get the status
					CacheState cacheState;	
					// Streaming is offered unless the file is streaming, downloading, downloaded,
					// playing or paused; NONE or ERROR, for example, allow it.
					boolean canStream = 
							audioCacheService != null && 
							(cacheState = audioCacheService.getState(getCurrentFileUrl())) != CacheState.STREAMING &&
							cacheState != CacheState.DOWNLOADING &&
							cacheState != CacheState.DOWNLOADED &&
							cacheState != CacheState.PLAYING &&
							cacheState != CacheState.PAUSED;					
					
					// can we stream this file?
					if (canStream) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					// play unless this track is already playing, pause or stop it if it is the current one
					if (!isCurrentTrack() || !audioService.isPlaying()) {
						// Play is offered unless this exact track is already playing.
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
					if (isCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {

					// there is no audio service yet, so the track can only be played
					if (!isCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
				}
				
				// Rewind appears only when the bar is past 0; a seekBar field that has not been
				// looked up hides it.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}
				
				// Delete appears for any cached file, whichever branch ran above.
				if (audioCacheService.isLoaded(getCurrentFileUrl())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}		
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Dialog ID 0 is the about dialog; onPrepareDialog updates its analytics notice.
			return DialogHelper.createAboutDialog(this);
		}

		return super.onCreateDialog(id);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
				
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// find these
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShare) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				
				// prepare a message to share
				String currentStory = "";
				String message = this.getString(R.string.listening_to);
				
				String title = this.getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						title = audioItem.getTitle();
						message += " " + title;
						
						String artist = audioItem.getArtist();
						String album = audioItem.getAlbum();
						String published = audioItem.getPubDate();
						
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = published != null && published.length() > 0;
						// The parenthesised part joins what exists. Artist "A", album "B" and a
						// date give "Title (A, B, date)"; a date alone gives "(date)" with no
						// comma, and an unreadable date is left out.
						if (hasArtist || hasAlbum || hasDate) {
							message += " (";
							if (hasArtist) {
								message += artist;
								if (hasAlbum) {
									message += ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(published);
									if (date != null) {
										message += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								message += album;
								if (hasDate) {
									Date date = DateParser.parse(published);
									if (date != null) {
										message += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								
							} else if (hasDate) {
								Date date = DateParser.parse(published);
								if (date != null) {
									message += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							message += ")";
						}
						// With an item, the message ends with its URI; without a playlist, it ends
						// with the activity title.
						currentStory = message + " " + audioItem.getUri();
					}
				} else {
					currentStory = message + " " + title;
				}	
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, currentStory);

				provider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Shared items are added after this screen's own items.
		ActivityUtils.inflateOptionsMenu(menuInflater, menu);		
		
		return super.onCreateOptionsMenu(menu);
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
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls, such as the one in onStart, see the new
			// extras.
			setIntent(intent);
			
			// get the playlist from the intent
			Playlist tempPlaylist = intent.getParcelableExtra("PLAYLIST"); 
			// An intent without a playlist keeps the current one.
			if (tempPlaylist != null) {
				playlist = tempPlaylist;
			}
			
			// the track index of the passed-in track
			int trackIndex = 
					intent.getIntExtra("TRACK_INDEX", -1);
			
			// show the passed-in track
			if (trackIndex != -1) {
				// A TRACK_INDEX of -1 or a missing one leaves the shown track unchanged.
				showTrack(trackIndex);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean useDefault = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (isPlaylistPlaying()) {	
				// stop the player service
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(intent);
			}
			break;
			
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
			
		case R.id.download:
			// download the file, but don't play it yet
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFileUrl(), false, false);
			} else {
				// queue this for download
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;

		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				// getCurrentIndex of -1 means no track is current, which produces the error toast
				// instead.
				final int playTrackIndex = playlist.getCurrentIndex();
				
				// show the currently playing track
				if (playTrackIndex != -1) {
					showTrack(playTrackIndex);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
			
		case R.id.rewind:
			if (isPlaylistPlaying()) {				
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem playItem = playlist.getCurrentItem();
					if (playItem != null) {
						audioCacheService.putInt(playItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrack()) {
				    // seek is to 0
					seekBar.setProgress(0);									
					setCurrentTime("0:00");
				}
			}
			break;

			
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentFileUrl());
			} else {
				// queue this for deleting
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				startService(intent);
			}
			break;
			
		default:
			// ActivityUtils gets the item first and the superclass second; the result is true
			// whenever either handles it.
			useDefault = !ActivityUtils.handleOptionsItemSelected(this, item);
			if (useDefault) {
				useDefault = !super.onOptionsItemSelected(item);
			}
		}
		
		return !useDefault;
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		// because we're moving away, pause the time tracking
		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 0:
			// Dialog 0 is refreshed each time before it is shown.
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
			
		}
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean servicePlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int playTrackIndex = playlist.getCurrentIndex();
				// Shows the item when the service holds this playlist and its current track
				// differs from the shown one: current 2, shown 5 makes it visible.
				gotoCurrentTrackItem.setVisible(
						servicePlaying && playTrackIndex != -1 && playTrackIndex != trackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		// update the download items
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentFileUrl();
			AudioItem audioItem = playlist.getItem(trackIndex);
			boolean isDownloadable = audioItem != null && audioItem.isDownloadable() && !audioCacheService.isLoaded(uri);
			
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
				// Cancel appears both while queued and while downloading.
				cancelDownloadItem.setVisible(isDownloadable && isDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioCacheService.isLoaded(getCurrentFileUrl()));
			}
		} else {
			// ensure menus are invisible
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// resume the time tracking
		ActivityTracker.onResume(this);
	}


	@Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored by onCreate under the same key.
		outState.putInt("Track", trackIndex);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// resume the last time tracker
		ActivityTracker.onStart();
		
		if (playlist == null) {
			// A playlist already loaded, for example from onNewIntent, is kept.
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		
		if (playlist != null) {			
			// A shown track is redisplayed on each start, since the service states may have
			// changed while stopped.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		
		// grab the preferred playback mode
		playbackMode = 
				PodcastPreferences.getPlayMode(this);

		// The START action binds without playing; bindingPending stops a second bind before the
		// connection arrives.
		if (!serviceBound && !bindingPending) {
			// start but don't play yet
			bindingPending = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindingPending) {
			// start but don't play yet
			cacheBindingPending = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// The null checks keep each receiver registered once between onStart and onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			// DEFAULT is added to each filter so broadcasts that carry that category still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4761_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4761_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4761_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		// Bind callbacks arrive later on the main thread and onStop nulled audioService, so after
		// a fresh bind this call only looks up the seek bar.
		syncProgress();
	

		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// save the cache state, through the service intent if it is not bound
		if (audioCacheService != null) {
			// The cache is saved under the same filename the cache receiver's LOADED check
			// expects; without the bound service, a SAVE_CACHE intent carries the name.
			audioCacheService.saveCache("Podcast4761_cache.dat");
		} else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveCacheIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4761_cache.dat");
			startService(saveCacheIntent);
		}
		
		// A pending bind is released too, since bindService was already called for it.
		if (serviceBound || bindingPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBindingPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindingPending = false;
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

		// Cached views are dropped so the next start looks them up again.
		statusText = null;
		seekBar = null;
		
		// pause the timer
		ActivityTracker.onStop();
		
		Analytics.endSession(this);
	}
	
}
