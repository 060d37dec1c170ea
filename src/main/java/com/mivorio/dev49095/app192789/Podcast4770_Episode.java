/*
 * Activity that displays one podcast track from a Playlist passed in the launching intent, and
 * lets the user play, stream, pause, stop, rewind, download, cancel or delete it. In onStart it
 * binds an audio playback service and an audio cache service and registers three broadcast
 * receivers; onStop undoes all of these. The receivers call back into the package-private fields
 * and helpers here to refresh the status line, seek bar, play/pause buttons and menus.
 * currentTrack is the index they all read, showTrack changes it, and getCurrentFileUrl derives the
 * cache key from it. Cache commands fall back to intents passed to startService when the cache
 * service is not bound.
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

public class Podcast4770_Episode extends SherlockActivity {
	private Podcast4770_Episode$AudioCacheServiceReceiver cacheReceiver;
	boolean blinkVisible;
	private Podcast4770_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4770_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private TextView statusText;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	/**
	 * Left null until a receiver first needs it; the receivers then look it up and store it here.
	 */
	ProgressBar downloadProgress;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private ImageView frostingView;
		
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Source of every track shown, read from the PLAYLIST extra in onStart or onNewIntent; while
	 * it is null, most helpers show or change nothing.
	 */
	Playlist playlist;
	
	/**
	 * Set through audioConnection. audioServiceBound and audioServiceBinding stop onStart and
	 * startAndBindService from binding twice, and onStop unbinds when either one is set.
	 */
	AudioService audioService;
	private ServiceConnection audioConnection;
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	
	/**
	 * Same pattern as the audio service: the reference is set through cacheConnection and guarded
	 * by the two flags below, and onStop clears all three.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	
	/**
	 * -1 until onCreate resolves it; used for the action bar title and analytics labels.
	 */
	int activityIndex = -1;
	
	/**
	 * Index of the displayed playlist item; -1 means no track shown yet. It is saved under "Track"
	 * across instance state.
	 */
	int currentTrack = -1;
	
	private boolean shareEnabled = false;
	
	/**
	 * Reloaded from preferences on every onStart and passed to startPlayback by the Play context
	 * item.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	final Handler handler = new Handler();
	
	private EpisodePlayClickListener6 playClickListener;
	private EpisodePrivateClickListener pauseClickListener;
	
	private ProgressTimer timeBlinker;
	
	/**
	 * Posted on the seek bar one second after updatePlaybackUi finds the service playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater5(this);
	
	/**
	 * Listeners, service connections and the blinker are created once per instance, so every bind,
	 * unbind and click-handler assignment reuses the same objects.
	 */
	public Podcast4770_Episode() {
		super();
		
		// Create click listeners
		playClickListener = new EpisodePlayClickListener6(this, (byte) 0);
		pauseClickListener = new EpisodePrivateClickListener(this, (byte) 0);
		
		audioConnection = new EpisodeAudioServiceConnection(this);
		cacheConnection = new EpisodeCacheServiceConnection4(this);
		timeBlinker = new ProgressTimer(new EpisodeVisibilityBlinker(this));
	}
	
	/**
	 * Looks the seek bar up when the field is empty; onStop clears the field, so the first call
	 * after a restart finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Resolves the cache state for the specified file url.
	 * @param fileUrl The url of the file to get the state for.
	 * @param defaultState The state to use if none can be resolved.
	 * @return Either <code>defaultState</code> or the item's state.
	 */
	final CacheState resolveStatus(String fileUrl, CacheState defaultState) {
		// A NONE state, or an unbound cache, yields defaultState; for example, a file recorded as
		// DOWNLOADED still shows DOWNLOADED while playing, and a file with no record shows
		// PLAYING.
		final CacheState state = audioCacheService != null ? audioCacheService.getState(fileUrl) : CacheState.NONE;
		return state == CacheState.NONE ? defaultState : state;
	}
	
	/**
	 * Changes currentTrack only if the playlist has an item at newTrack. It then fills the title,
	 * count, date, description and artist views, restores the cached status and position, sizes
	 * the seek bar, refreshes both menus and copies the audio service's current state onto the
	 * screen.
	 */
	void showTrack(final int newTrack) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(newTrack);
			if (item != null) {
				currentTrack = newTrack;
				final String title = item.getTitle();
				final String description = item.getDescription();
				String dateString = ""; //$NON-NLS-1$
				if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					// A date that parses is shown relative to now at minute resolution; one that
					// does not parse is shown as the raw string.
					Date date = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (date != null)
						dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						dateString = item.getPubDate();
				}
				final String artist = ""; //$NON-NLS-1$
				
				// Update title
				TextView text = (TextView)findViewById(R.id.title_text);
				if (text != null)
					text.setText(title);
				
				// Update track count
				text = (TextView)findViewById(R.id.track_text);
				final String trackCountText;
				// The count is one-based: index 2 in a 10-item playlist formats x_of_y with 3 and
				// 10.
				if (currentTrack != -1 && playlist != null)
					trackCountText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
				else
					trackCountText = null;
				if (trackCountText != null) {
					if (text != null) {
						text.setText(trackCountText);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Update date
				text = (TextView)findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0) {
					if (text != null) {
						text.setText(dateString);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null)
						text.setVisibility(View.GONE);
				}
				
				// Update description
				text = (TextView)findViewById(R.id.description_text);
				if (text != null) {
					if (description != null)
						text.setText(description);
					else
						text.setText(getString(R.string.no_description));
				}
				
				// Update artist
				final TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				final View artistLine = findViewById(R.id.artist_line);
				final TextView artistView = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}
				
				// Update state for this file's url
				updateStatusFor(item.getUri());
				
				// Get file's current position (if any)
				updateProgressFor(item.getUri());
				
				// If duration is known, update total time field and max value for seek bar
				if (item.getDuration() > 0) {
					// Item duration is taken in seconds and multiplied by 1000 for the seek bar,
					// whose positions are milliseconds; a 90-second item gives a maximum of 90000.
					setTotalTimeText(FormatUtils.formatTime(item.getDuration()));
					
					// Adjust seek bar
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}
				
				refreshOptionsMenu();
				updateMenuItems();
				
				// Update play/pause icons
				if (audioService != null) {
					// Same state handling as the audio service receiver, so a track shown while
					// the service is already playing, paused or preparing matches it at once.
					setPlayPauseVisible(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						updatePlaybackUi();
						showTimeSteadily();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						blinkTime();
						setStatusText(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetSeekBar();
						showTimeSteadily();
						setStatusText(resolveStatus(getCurrentFileUrl(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						showTimeSteadily();
						// Display 'buffering' status if this is a streamed item or
						// if this is a downloaded item and the file is not yet
						// downloaded.
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(currentTrack);
							if (item2 != null) {
								if (item2.isDownloadable() && (audioCacheService == null || !audioCacheService.isLoaded(item2.getUri()))) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// Analytics
				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}
	
	/**
	 * Starts the service with the intent so it keeps running apart from the binding, then binds
	 * only if not bound yet; when already bound it refreshes the playback UI directly.
	 */
	void startAndBindService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			Podcast4770_Episode.this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else
			updatePlaybackUi();
	}
	
	/**
	 * Adds the item only when its id is not already in the menu.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int textId) {
		if (menu.findItem(itemId) == null)
			menu.add(Menu.NONE, itemId, Menu.NONE, textId);
	}
	
	/**
	 * Plays the current track.
	 * @param playMode How to play a remote file that has not been downloaded yet.
	 */
	void startPlayback(PlayMode playMode) {
		// Chooses a route for the current track. Local files and assets play directly, and a
		// downloadable remote file already in the cache plays from there. Otherwise STREAM mode
		// streams it and any other mode starts a download if canDownload allows. Live streams and
		// remote items that are not downloadable get no action. Every play route sends the seek
		// bar position as SEEK_TO and also stores it under the item's URI.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// Hand the playlist to the audio service
			if (audioService != null) {
				// Handing this playlist over first lets the TRACK_INDEX in the PLAY intent refer
				// to the same list.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
			}
			
			// Get item for current track index
			final AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					// Start playing local file
					final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					
					// The seek bar position becomes the start offset and is also stored in the
					// cache, so a later visit resumes from there.
					final int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
					if (audioCacheService != null)
						audioCacheService.putInt(item.getUri(), seekTo);
					
					// Start playback and bind to service
					setStatusText(CacheState.PLAYING);
					startAndBindService(intent);
				} else if (!item.isLiveStream()) {
					if (item.isDownloadable()) {
						if (audioCacheService != null) {
							if (audioCacheService.isLoaded(item.getUri())) {
								// File has been downloaded to local storage,
								// play it from there.
								final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								
								// The status shows STREAMING when the service is already streaming
								// this same file, and PLAYING otherwise.
								final int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
								audioCacheService.putInt(item.getUri(), seekTo);
								
								// Check if we're streaming
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
									setStatusText(CacheState.STREAMING);
								else
									setStatusText(CacheState.PLAYING);
								startAndBindService(intent);
							} else if (playMode == PlayMode.STREAM) {
								final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								
								// Inverse choice: PLAYING when the service already plays the
								// cached copy of this file, STREAMING otherwise.
								final int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
								audioCacheService.putInt(item.getUri(), seekTo);
	
								// Check if we're playing
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
									setStatusText(CacheState.PLAYING);
								} else
									setStatusText(CacheState.STREAMING);
								startAndBindService(intent);
							} else if (canDownload(item.getUri())) {
								// File has not been downloaded yet: download it.
								final String fileUrl = item.getUri();
								// The seek position is saved before download starts; download is
								// called with the same arguments as the "download and play"
								// context item, and a false result is reported in a toast.
								if (fileUrl != null && fileUrl.length() > 0) {
									// Download file
									if (StorageUtils.isExternalStorageAvailable()) {
										// Save seek position
										audioCacheService.putInt(item.getUri(), getSeekPosition());

										// Start download
										if (!audioCacheService.download(fileUrl, false, true))
											Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
									} else
										Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
								}
							}
						} else
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
					}
				}
			}
		}
	}
	
	/**
	 * STOPPED and READY blank the status line; any other state shows its label.
	 */
	void setStatusText(CacheState stateEnum) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (stateEnum == CacheState.STOPPED || stateEnum == CacheState.READY)
				statusText.setText(""); //$NON-NLS-1$
			else
				statusText.setText(stateEnum.getLabel(this));
		}
	}
	
	/**
	 * showPause true shows the pause button and makes a tap on the buttons area pause; false shows
	 * play and makes the tap play.
	 */
	void setPlayPauseVisible(boolean showPause) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * True only with a bound cache service and a state other than QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING; with the cache unbound the result is false.
	 */
	private boolean canDownload(String fileUrl) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fileUrl);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED &&
					state != CacheState.PLAYING)
				result = true;
		}
		return result;
	}
	
	/**
	 * True when the bound service holds this same playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * QUEUED and DOWNLOADING both count, and either one makes the cancel option available.
	 */
	private boolean isQueued(String fileUrl) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(fileUrl);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
				result = true;
		}
		return result;
	}
	
	/**
	 * Like isPlaylistPlaying, but also requires the service's track index to equal the
	 * displayed track.
	 */
	private boolean isCurrentTrackActive() {
		// Used wherever pause, stop and seek bar resets must apply only to the track on screen.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	}
	
	/**
	 * Checks whether a file url belongs to the displayed track.
	 * @param file The file url to check.
	 * @return <code>true</code> if <code>file</code> is not empty and equals
	 * the url of the displayed track.
	 */
	final boolean isCurrentFile(String file) {
		if (file != null && file.length() > 0) {
			return file.equals(getCurrentFileUrl());
		}
		return false;
	}
	
	final void pausePlayback() {
		// Acts only when the service is on this playlist at the displayed track; PAUSED is
		// recorded in the cache before the PAUSE intent is sent.
		boolean playingCurrent = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
		if (playingCurrent) {
			if (audioCacheService != null) {
				audioCacheService.putItem(getCurrentFileUrl(), CacheState.PAUSED);
			}
			final Intent unpauseIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
			startService(unpauseIntent);
		}
	}
	
	final void setStatusMessage(String statusMessage) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(statusMessage);
	}
	
	/**
	 * @return The seek bar's position, or 0 if there is no seek bar.
	 */
	private int getSeekPosition() {
		int seekTo = 0;
		if (getSeekBar() != null)
			seekTo = seekBar.getProgress();
		return seekTo;
	}
	
	/**
	 * Shows the raw cache state, with no default applied as in resolveStatus.
	 */
	final void updateStatusFor(String fileUrl) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getState(fileUrl));
		}
	}
	
	/**
	 * The returned URL is the key for all cache state and position lookups; without a playlist it
	 * returns an empty string, which the non-empty checks in isCurrentFile and the receivers never
	 * match.
	 */
	final String getCurrentFileUrl() {
		return playlist != null ? playlist.getItem(currentTrack).getUri() : ""; //$NON-NLS-1$
	}
	
	final void updateProgressFor(String fileUrl) {
		if (audioCacheService != null) {
			final int seekPos = audioCacheService.getInt(fileUrl);
			// A stored position of 0 or less leaves the seek bar and time text as they were.
			if (seekPos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPos);
					
					// Update current time field
					setCurrentTimeText(FormatUtils.formatMillis(seekPos));
				}
			}
		}
	}
	
	final void refreshOptionsMenu() {
		if (gotoCurrentTrackItem != null) {
			// Determine if 'Go to playing in playlist' item should
			// be shown.
			final boolean wasShown = gotoCurrentTrackItem.isVisible();
			
			// Goto shows only when the service plays this playlist and its current index differs
			// from the displayed track; invalidateOptionsMenu runs only when the visibility
			// actually changes, since state broadcasts call this often.
			boolean showGoto = true;
			if (audioService == null ||
					currentTrack == -1 ||
					!isPlaylistPlaying()) {
				showGoto = false;
			} else if (playlist != null) {
				// Don't show goto item if the currentTrack is the currently playing
				// track.
				if (playlist.getCurrentIndex() == currentTrack)
					showGoto = false;
			}
			
			// Disable the goto menu item if nothing is currently playing or
			// if no track has been displayed.
			if (wasShown != showGoto) {
				gotoCurrentTrackItem.setVisible(showGoto);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Sets the total time text field.
	 * @param timeString
	 */
	private void setTotalTimeText(String timeString) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(timeString);
	}
	
	/**
	 * Applies the menu visibility rules to the stored items and invalidates the menu only when
	 * some visibility actually changed, because the receivers call this on most broadcasts.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		
		// Without the cache service or a playlist nothing can be downloaded or deleted, so all
		// three items are hidden.
		if (audioCacheService == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		} else {
			final String fileUrl = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(currentTrack);
			// Download applies only to a downloadable item that is not yet cached; Download then
			// also needs canDownload, and Cancel needs the DOWNLOADING state.
			boolean allowDownload = item != null && item.isDownloadable() && !audioCacheService.isLoaded(fileUrl);
			
			if (downloadItem != null) {
				final boolean wasShown = downloadItem.isVisible();
				final boolean shouldShow = allowDownload && canDownload(fileUrl);
				if (wasShown != shouldShow) {
					downloadItem.setVisible(shouldShow);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				final boolean wasShown = cancelDownloadItem.isVisible();
				final boolean shouldShow = allowDownload && audioCacheService != null && audioCacheService.getState(fileUrl) == CacheState.DOWNLOADING;
				if (wasShown != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					changed = true;
				}
			}
			if (deleteItem != null) {
				final boolean wasShown = deleteItem.isVisible();
				// Delete shows once the downloadable item's file is in the cache.
				boolean shouldShow = item != null && item.isDownloadable() && audioCacheService.isLoaded(getCurrentFileUrl());
				if (wasShown != shouldShow) {
					deleteItem.setVisible(shouldShow);
					changed = true;
				}
			}
		}
		
		if (changed)
			invalidateOptionsMenu();
	}
	
	/**
	 * Sets the current time text field.
	 * @param timeString
	 */
	final void setCurrentTimeText(String timeString) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeString);
	}
	
	/**
	 * Zeroes the progress and the time text; the bar's maximum and the total time are kept.
	 */
	final void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00"); //$NON-NLS-1$
	}
	
	final void updatePlaybackUi() {
		// Looks the seek bar up again every time, since onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null) {
				final boolean checkCurrent = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
				// When the service is prepared on this track, the bar's max, progress and total
				// time come from the service, and a one-second position refresh is posted if it is
				// playing; otherwise the position saved in the cache for the track is shown.
				if (audioService.isPrepared() && checkCurrent) {
					seekBar.setMax(audioService.getDuration());
					
					int position = audioService.getPosition();
					if (position > 0) {
						seekBar.setProgress(position);
						
						// Update current time field
						setCurrentTimeText(FormatUtils.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						
						// Update current time field
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}
					
					int duration = audioService.getDuration();
					if (duration > 0)
						setTotalTimeText(FormatUtils.formatMillis(duration));
					else
						setTotalTimeText("0:00"); //$NON-NLS-1$
					
					// Fire timer to update seek bar
					if (audioService.isPlaying())
						seekBar.postDelayed(positionUpdater, 1000);
				} else {
					// Display the saved position for this track if we have it
					AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
					if (audioCacheService != null && item != null) {
						int position = audioCacheService.getInt(item.getUri());
						if (position > 0) {
							seekBar.setProgress(position);
							
							// Update time fields
							setCurrentTimeText(FormatUtils.formatMillis(position));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00"); //$NON-NLS-1$
						}
					} else
						seekBar.setProgress(0);
				}
				
				// The seek listener and buttons are set only while the audio service is bound; the
				// pause button appears only when that service plays this track.
				seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));
				setPlayPauseVisible(audioService.isPlaying() && checkCurrent);
			}
		}
	}
	
	/**
	 * Blinking marks a paused position; showTimeSteadily stops it and makes the time visible
	 * again.
	 */
	final void blinkTime() {
		if (timeBlinker != null)
			timeBlinker.start();
	}
	
	final void showTimeSteadily() {
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Record app use
		ActivityTracker.onBackPressed(this);
		
		// After recording the use, finish() ends the activity directly.
		finish();
	}
	
	/**
	 * Item ids 11 to 19 are the ones added in onCreateContextMenu; any other id goes to the
	 * superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        
        // Handle item selection
        switch (item.getItemId()) {
        case (11):
        	// Without a bound cache service the same request is sent as a DOWNLOAD intent with
        	// AUTOPLAY true.
        	if (audioCacheService != null)
        		audioCacheService.download(getCurrentFileUrl(), false, true);
        	else {
        		final Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
		    	startService(downloadIntent);
        	}
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4770"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	break;
        case (12):
        	// Start downloading file
	        if (audioCacheService != null)
        		audioCacheService.download(getCurrentFileUrl(), false, false);
        	else {
        		final Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
		    	startService(downloadIntent);
        	}
        	break;
        case (13):
        	if (audioCacheService != null)
        		audioCacheService.cancelDownload(getCurrentFileUrl());
        	break;
        case (14):
        	// Stream
        	startPlayback(PlayMode.STREAM);
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4770"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	break;
        case (15):
        	// Play
        	startPlayback(playMode);
        	Analytics.trackEvent("Podcast Episode", "Play", "Podcast4770"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	break;
		case (16):
			// Pause applies only when the service is on the displayed track.
			if (isCurrentTrackActive())
	        	pausePlayback();
	        break;
	    case (17):
			if (isPlaylistPlaying()) {
	            final Intent stopIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
	            startService(stopIntent);
	        }
	        break;
    	case (18):
    		// Rewind
			if (isPlaylistPlaying()) {
	        	audioService.seekTo(0);
	        	
    			// Save the new seek position for this item
    			final AudioCacheService service = audioCacheService;
    			// Position 0 is saved for the playlist's current item, the track being played,
    			// which need not be the one displayed; the seek bar is reset only when the two
    			// match.
    			if (service != null && playlist != null) {
    				final AudioItem currentItem = playlist.getCurrentItem();
    				if (currentItem != null)
    					service.putInt(currentItem.getUri(), 0);
    			}
				
    			// Update seek bar and current time
    			if (getSeekBar() != null) {
    				if (isCurrentTrackActive()) {
    					seekBar.setProgress(0);
    					setCurrentTimeText("0:00"); //$NON-NLS-1$
    				}
    			}
			}
    		break;
    	case (19):
    		// Delete a downloaded file
        	if (audioCacheService != null)
        		audioCacheService.deleteCachedFile(getCurrentFileUrl());
        	else {
        		final Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
		    	deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
		    	startService(deleteIntent);
        	}
        	break;
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        
        return result;
    }
	
	/**
	 * Sets the layout, click handlers, context menu registration for the play, pause and buttons
	 * views, and the action bar title; binding, receivers and the initial track are handled in
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.podcast_episode_podcast4770);
		
		Analytics.init(this);
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Get index of this activity
		if (activityIndex == -1)
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4770"); //$NON-NLS-1$
		
		// Set title and configure up/home button
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Configure the up/home button
			ActivityUtils.configureHomeButton(actionBar, true);
			
			// Set title
			if (activityIndex >= 0)
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
			else
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
		}
		
		// Set background color for frosting effect
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		if (state != null) {
			// Restores the index saved under "Track"; if no playlist is loaded yet, onStart shows
			// the track once it reads the playlist from the intent.
			currentTrack = state.getInt("Track"); //$NON-NLS-1$
			if (playlist != null) {
				if (currentTrack != -1)
					showTrack(currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int start_track = intent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
				playlist = intent.getParcelableExtra("PLAYLIST"); //$NON-NLS-1$
				showTrack(start_track);
			}
		}
		
		ActivityTracker.onCreate();
		
		// Handle volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds the play button's context menu from cache and playback state. With no cache service
	 * or playlist only the header is set. A downloadable track not yet cached gets download,
	 * cancel, stream, pause and stop options; other tracks get play, pause and stop. Rewind and
	 * delete are added by seek position and cache state.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
        	// Set the context menu header
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            
            // Enable/disable items based on context
            if (audioCacheService == null || playlist == null)
            	return;
            final AudioItem item = playlist.getItem(currentTrack);
            if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(getCurrentFileUrl())) {
	        	if (canDownload(getCurrentFileUrl())) {
	            	addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
	            	addMenuItem(menu, 12, R.string.podcast_context_menu_download);
	        	}
	        	if (isQueued(getCurrentFileUrl())) {
	            	addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
	        	}
	        	
	        	// Don't show stream option when downloading, if already streaming,
	        	// or if already playing a downloaded file.
	        	final String fileUrl = getCurrentFileUrl();
	        	final CacheState state = audioCacheService != null ? audioCacheService.getState(fileUrl) : null;
	        	// Stream is offered only when the file is in none of the listed states; a file
	        	// already DOWNLOADING, for example, gets no stream option.
	        	final boolean offerStreaming = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING &&
	        			state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED);
	        	if (offerStreaming)
	        		addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
	        	
	        	if (isCurrentTrackActive() && audioService.isPlaying())
		            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	        	// Stop is offered while this track is playing or paused.
	        	if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
	        		addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
            } else if (audioService != null) {
            	if (!isCurrentTrackActive() || !audioService.isPlaying())
		        	addMenuItem(menu, 15, R.string.podcast_context_menu_play);
	        	if (isCurrentTrackActive() && audioService.isPlaying())
		            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	        	if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
		            addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
	        } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
	        	// With no audio service bound, isCurrentTrackActive is false, so Play is always
	        	// offered in this branch.
	        	addMenuItem(menu, 15, R.string.podcast_context_menu_play);
	        }
            if (seekBar != null) {
		        // Rewind appears once the seek bar has moved past 0.
		        if (seekBar.getProgress() > 0)
		        	addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
            }
        	// Delete is offered whenever the current file is in the cache, whichever branch ran
        	// above.
        	if (audioCacheService.isLoaded(getCurrentFileUrl())) {
        		addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
        	}
        }
    }
	
	/**
	 * Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each time it
	 * is shown.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = DialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
	
	/**
	 * Keeps references to the goto, download, cancel and delete items so that refreshOptionsMenu
	 * and updateMenuItems can toggle them later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// Configure sharing action if sharing option is enabled.
		if (shareEnabled) {
			// With sharing on, the share provider gets a plain-text SEND intent describing the
			// track; with sharing off, the share item is removed.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
				
				// Create a message for the share action
				String shareContent = ""; //$NON-NLS-1$
				final String listening = getString(R.string.listening_to);
				String itemTitle = getTitle().toString();
				if (playlist != null) {
					final AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						// The text has the form "listening title (artist, album, date) uri", and
						// each empty part is left out with its comma; a track with only a date
						// gives "listening title (date) uri". A date is included only if it
						// parses.
						shareContent = listening + " " + item.getTitle(); //$NON-NLS-1$
						
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getPubDate();
						final boolean hasArtist = artist != null && artist.length() > 0;
						final boolean hasAlbum = album != null && album.length() > 0;
						final boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							shareContent += " ("; //$NON-NLS-1$
							if (hasArtist) {
								shareContent += artist;
								if (hasAlbum)
									shareContent += ", " + album; //$NON-NLS-1$
								if (hasDate) {
									final Date d = DateParser.parse(date);
									if (d != null)
										shareContent += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); //$NON-NLS-1$
								}
							} else if (hasAlbum) {
								shareContent += album;
								if (hasDate) {
									final Date d = DateParser.parse(date);
									if (d != null)
										shareContent += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE); //$NON-NLS-1$
								}
							} else if (hasDate) {
								final Date d = DateParser.parse(date);
								if (d != null)
									shareContent += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}
							shareContent += ")"; //$NON-NLS-1$
						}
						shareContent += " " + item.getUri(); //$NON-NLS-1$
					}
				} else {
					// With no playlist, the activity title is shared in place of a track title.
					shareContent = listening + " " + itemTitle; //$NON-NLS-1$
				}
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain"); //$NON-NLS-1$
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

				shareProvider.setShareIntent(shareIntent);
			}
		} else
			menu.removeItem(R.id.share);
		
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Clears the frosting image view's drawables and reference when one is held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	/**
	 * Reuses this instance for a new launch: a PLAYLIST extra replaces the playlist, and a
	 * TRACK_INDEX other than -1 shows that track; setIntent lets later onStart calls read the new
	 * extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Update current track index
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = intent.getParcelableExtra("PLAYLIST"); //$NON-NLS-1$
			if (playlist != null)
				this.playlist = playlist;
			int start_track = intent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
			if (start_track != -1)
				showTrack(start_track);
		}
	}
	
	/**
	 * Handles the options-menu versions of the context commands, plus preferences and "go to
	 * current track"; ids not handled here go to ActivityUtils and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.stop:
			if (isPlaylistPlaying()) {
	            final Intent stopIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
	            startService(stopIntent);
	        }
			break;
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				
				// Save the new seek position for this item
				final AudioCacheService service = audioCacheService;
				if (service != null && playlist != null) {
					final AudioItem cacheItem = playlist.getCurrentItem();
					if (cacheItem != null)
						service.putInt(cacheItem.getUri(), 0);
				}
				
				// Update seek bar and current time
				if (getSeekBar() != null) {
					if (isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}
				}
			}
			break;
		case R.id.preferences:
			intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
        case R.id.download:
        	if (audioCacheService != null) {
        		audioCacheService.download(getCurrentFileUrl(), false, false);
        	} else {
        		final Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
		    	downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
		    	startService(downloadIntent);
        	}
        	break;
        case R.id.cancel_download:
        	if (audioCacheService != null)
        		audioCacheService.cancelDownload(getCurrentFileUrl());
        	break;
		case R.id.delete:
			// Delete a downloaded file
        	if (audioCacheService != null) {
        		audioCacheService.deleteCachedFile(getCurrentFileUrl());
        	} else {
        		final Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
		    	deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
		    	startService(deleteIntent);
        	}
			break;
        case R.id.goto_current_track:
        	// Show the track that is currently playing
        	if (playlist != null) {
        		// This local shadows the field: it holds the playlist's playing index, which
        		// showTrack then makes the displayed track.
        		int currentTrack = playlist.getCurrentIndex();
        		if (currentTrack != -1)
        			showTrack(currentTrack);
        		else
        			Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
        	} else
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	break;
		default:
			result = ActivityUtils.handleOptionsItemSelected(this, item);
	    	if (!result)
	    		result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Record app use
		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        	case 0:
            	DialogHelper.updateAnalyticsNotice(dialog);
            	break;
        	default:
                break;
        }
    }
	
	/**
	 * Recomputes all four item visibilities each time the menu is prepared; goto shows when the
	 * service holds this playlist with a current index that is set and differs from the displayed
	 * track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist == null || audioService == null)
				gotoCurrentTrackItem.setVisible(false);
			else {
				final boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				final int playingTrack = playlist.getCurrentIndex();
				boolean enabled = isPlaying && playingTrack != -1 && playingTrack != currentTrack;
				gotoCurrentTrackItem.setVisible(enabled);
			}
		}
		
		if (audioCacheService == null || playlist == null) {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		} else {
			final String fileUrl = getCurrentFileUrl();
			final AudioItem item = playlist.getItem(currentTrack);
			boolean allowDownload = item != null && item.isDownloadable() && !audioCacheService.isLoaded(fileUrl);
			
			if (downloadItem != null)
				downloadItem.setVisible(allowDownload && canDownload(fileUrl));
			// Here cancel shows for both QUEUED and DOWNLOADING.
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(allowDownload && isQueued(fileUrl));
			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isLoaded(getCurrentFileUrl()));
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Record app use
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// Only the track index is saved; onStart takes the playlist from the launching intent
		// again.
		state.putInt("Track", currentTrack); //$NON-NLS-1$
	}
	
	/**
	 * Loads the playlist from the intent if needed, shows the saved or requested track and reads
	 * the play mode. It then binds both services and registers the three receivers. Each step is
	 * guarded by a flag or null check, so nothing is bound or registered twice before onStop
	 * undoes them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// Record app use
		ActivityTracker.onStart();
		
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST"); //$NON-NLS-1$
		}
		if (playlist != null) {
			if (currentTrack != -1)
				showTrack(currentTrack);
			else {
				Intent intent = getIntent();
				if (intent != null) {
					final int start_track = intent.getIntExtra("TRACK_INDEX", -1); //$NON-NLS-1$
					if (start_track != -1)
						showTrack(start_track);
				}
			}
		}
		
		// Reading the preference on each start lets a change made in PodcastPreferences apply on
		// return.
		playMode = PodcastPreferences.getPlayMode(this);
		
		if (!audioServiceBound) {
			if (!audioServiceBinding) {
				audioServiceBinding = true;
				// Binding uses a START intent with the same player type 2 that the PLAY intents
				// carry.
				Intent streamIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
				streamIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				Podcast4770_Episode.this.bindService(streamIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound) {
			if (!cacheServiceBinding) {
				cacheServiceBinding = true;
				final Intent cacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
				Podcast4770_Episode.this.bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		if (audioServiceReceiver == null) {
	        // These five actions are the ones the audio service receiver checks.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Podcast4770_Episode$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        fileDownloaderReceiver = new Podcast4770_Episode$FileDownloaderReceiver(this);
	        if (fileDownloaderReceiver != null)
	        	registerReceiver(fileDownloaderReceiver, filter);
		}
		if (cacheReceiver == null) {
			// The eight actions registered here are the ones the cache receiver handles.
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			cacheReceiver = new Podcast4770_Episode$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null)
	        	registerReceiver(cacheReceiver, filter);
		}
		
		// On a fresh start audioService is still null here, since binding completes later; this
		// call then only looks up the seek bar again.
		updatePlaybackUi();
		
		// Analytics
		Analytics.trackPageView(this, "Podcast Episode"); //$NON-NLS-1$
	}
	
	/**
	 * Saves the cache under the file name the cache receiver's LOADED check expects, then unbinds
	 * both services, unregisters the receivers and drops the cached views. Flags and references
	 * are reset so the next onStart binds and registers afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		AudioCacheService service = audioCacheService;
		if (service != null) {
			// Save cache
			service.saveCache("Podcast4770_cache.dat"); //$NON-NLS-1$
		} else {
			// When the cache is unbound, the save is requested through a SAVE_CACHE intent with
			// the same file name.
			final Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4770_cache.dat"); //$NON-NLS-1$
			startService(saveIntent);
		}
		
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cleared so that the views are looked up again after a restart; getSeekBar,
		// updatePlaybackUi and the status setters do that lookup.
		statusText = null;
		seekBar = null;
		
		// Record app use
		ActivityTracker.onStop();

		// Analytics
		Analytics.endSession(this);
	}
}
