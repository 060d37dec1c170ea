/*
 * Activity that shows one podcast episode from a Playlist and lets the user play, stream, pause,
 * rewind, download, cancel or delete it. onStart loads the playlist from the intent, shows the
 * track, binds the audio and cache services and registers the three receivers. onStop saves the
 * cache file, unbinds, unregisters and nulls the service fields and view references. currentTrack
 * indexes the shown item and drives getCurrentFileUrl, which the receivers and menu actions use to
 * choose the episode they act on. Requests go out as PLAY, PAUSE and STOP intents or as
 * cache-service calls, and results come back as broadcasts handled by the receivers.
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

public class Podcast4765_Episode extends SherlockActivity {
	/**
	 * Filled in onCreate from ActivityUtils. It stays -1 if lookup fails, and any negative value
	 * makes the action bar show the app name.
	 */
	int activityIndex = -1;
	/**
	 * Index of the shown playlist item, or -1 for none. Only showTrack sets it, and only for an
	 * index that has an item. It is saved under "Track" across recreation.
	 */
	int currentTrack = -1;

	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	private Podcast4765_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4765_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4765_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	/**
	 * Set in onCreateOptionsMenu, so the menu-update methods do nothing until the menu has been
	 * created.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Package-visible so the receivers can find it lazily and show or hide it.
	 */
	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView timeCurrentText;
	private TextView timeTotalText;
	private TextView statusText;

	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	Playlist playlist;
	AudioService audioService;
	/**
	 * audioConnecting is set before bindService so onStart and startAudio do not bind twice while
	 * a connection is pending. onStop unbinds when either flag is set.
	 */
	boolean audioBound;
	private boolean audioConnecting;
	AudioCacheService audioCacheService;
	boolean cacheBound;
	private boolean cacheConnecting;
	boolean blinkVisible;
	/**
	 * STREAM is only the initial value; onStart replaces it with the value from
	 * PodcastPreferences.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Shared with the cache receiver, which posts the delayed refresh after a file is deleted.
	 */
	final Handler handler = new Handler();
	private EpisodePlayClickListener3 playClickListener = new EpisodePlayClickListener3(this);
	private EpisodeControlClickListener2 pauseClickListener = new EpisodeControlClickListener2(this);

	private ServiceConnection audioConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection3(this);
	/**
	 * Started by blinkTime and stopped by showTimeSteadily, so the time display blinks only while
	 * paused.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkTask(this));
	/**
	 * Posted by syncSeekBar one second ahead while the service is playing this track.
	 */
	Runnable progressRunnable = new EpisodeProgressUpdater3(this);

	/**
	 * Finds the seek bar lazily. Callers then use the seekBar field directly after this non-null
	 * check, and onStop clears the field so it is found again after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * The cache state wins unless it is NONE or the cache service is unbound. For example, a file
	 * in the cache as DOWNLOADED reports DOWNLOADED even while playing, and an uncached stream
	 * reports the given default.
	 */
	final CacheState resolveStatus(String uri, CacheState defaultState) {
		CacheState status = CacheState.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getState(uri);
		}
		if (status == CacheState.NONE) {
			status = defaultState;
		}
		return status;
	}

	/**
	 * Does nothing without a playlist or when getItem returns null for the index. Otherwise it
	 * fixes currentTrack first, because getCurrentFileUrl and the status, menu and player calls
	 * below all read it.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrack = index;

				String title = item.getTitle();
				String desc = item.getDescription();
				
				String formattedDate = "";
				String dateString = item.getPubDate();
				if (dateString != null && dateString.length() > 0) {
					// Parsed dates become a relative span to now at minute resolution. An
					// unparseable string is shown as given.
					Date date = DateParser.parse(dateString);
					Date now = new Date();
					if (date != null) {
						formattedDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						formattedDate = dateString;
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (this.currentTrack != -1 && playlist != null) {
					String trackStringFormat = getString(R.string.x_of_y);
					// The position is shown one-based. For example, currentTrack 0 in a playlist
					// of 12 formats x_of_y with 1 and 12.
					String track = String.format(trackStringFormat, this.currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(track);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (formattedDate != null && formattedDate.length() > 0) {
					if (dateText != null) {
						dateText.setText(formattedDate);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
								
				TextView descText = (TextView) findViewById(R.id.description_text);
				if (descText != null) {
					if (desc != null) {
						descText.setText(desc);
					} else {
						descText.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				
				String artist = "";
				String album = "";
				
				String artistAlbumText = "";
				if (artist != null && artist.length() > 0) {
					artistAlbumText += artist;
					if (album != null && album.length() > 0) {
						artistAlbumText += " - " + album;
					}
				}
				if (artistAlbumText != null && artistAlbumText.length() > 0) {
					if (artistHeadingText != null) {
						artistHeadingText.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artistAlbumText);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingText != null) {
						artistHeadingText.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				// The cache status and saved position are restored before the player state below
				// overrides them.
				updateStatus(item.getUri());
				updateCacheProgress(item.getUri());
				
				int duration = item.getDuration();
				if (duration > 0) {
					String durationString = FormatUtils.formatTime(duration);
					setTotalTimeText(durationString);
					if (getSeekBar() != null) {
						// The item duration is in seconds and the bar works in milliseconds, so
						// 1800 s gives a max of 1800000. That matches the positions sent by
						// POSITION_CHANGED.
						seekBar.setMax(duration * 1000);
					}
				}

				updateMenuVisibility();
				updateMenuItems();
				
				// Mirrors the receiver's STATE_CHANGED handling so the screen is right straight
				// after a track switch, without waiting for the next broadcast.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());
					
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						syncSeekBar();
						showTimeSteadily();
						setStatus(resolveStatus(getCurrentFileUrl(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						blinkTime();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						showTimeSteadily();
						setStatus(resolveStatus(getCurrentFileUrl(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						showTimeSteadily();					
						if (playlist != null) {
							AudioItem i = playlist.getItem(currentTrack);
							if (i != null && i.isDownloadable()) {
								if (audioCacheService != null && audioCacheService.isLoaded(i.getUri())) {
									// Leave status as is
								} else {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * startService comes first so playback does not depend only on this activity's binding. The
	 * bind happens once; when already bound, the seek bar is just resynced to the service.
	 */
	void startAudio(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioConnecting = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}

	/**
	 * Adds an item only if one with that id is not already present, so repeated calls for the same
	 * menu add no duplicates. groupId is used as the item id.
	 */
	private static void addMenuItem(ContextMenu menu, int groupId, int stringId) {
		if (menu.findItem(groupId) == null) {
			menu.add(Menu.NONE, groupId, Menu.NONE, stringId);
		}
	}

	/**
	 * STOPPED and READY blank the status line, and any other state shows its label.
	 */
	void setStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Needs a playlist and a valid currentTrack. Local files and assets play at once, while live
	 * streams and non-downloadable items do nothing. Cached downloadable items play from the
	 * cache. Uncached ones stream in STREAM mode, or are otherwise downloaded with playback to
	 * follow when the download completes. Every PLAY intent carries the seek bar position, which
	 * is also saved in the cache service.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist != null) {
			if (playlist.isValidIndex(currentTrack) == false) {
				return;
			}
		} else {
			return;
		}

		// The service gets this playlist before PLAY is sent, so TRACK_INDEX refers to this list.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(currentTrack);
		if (item != null) {

			if (item.isLocalFile() || item.isAsset()) {
				// Play the item directly
				Intent play = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
				play.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
				play.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				int seekPos = getSeekPosition();
				play.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPos);
				if (audioCacheService != null) {
					audioCacheService.putInt(item.getUri(), seekPos);
				}

				setStatus(CacheState.PLAYING);

				startAudio(play);
			} else if (item.isLiveStream() || !item.isDownloadable()) {
				// Nothing to play
			} else if (item.isDownloadable()) {
				if (audioCacheService != null) {
					if (audioCacheService.isLoaded(item.getUri())) {
						// Cached file requested
						Intent play = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						play.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
						play.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						int seekPos = getSeekPosition();
						play.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPos);
						audioCacheService.putInt(item.getUri(), seekPos);
						
						// The status is chosen from what the service is doing now: if it is
						// already streaming this same file, STREAMING is shown instead of PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatus(CacheState.STREAMING);
						} else {
							setStatus(CacheState.PLAYING);
						}

						startAudio(play);
					} else {
						// Not cached: stream it or download it first
						if (mode == PlayMode.STREAM) {
							Intent play = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
							play.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
							play.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekPosition();
							play.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPos);
							audioCacheService.putInt(item.getUri(), seekPos);
							
							// This mirrors the cached case: if the service is already playing this
							// file from the cache, PLAYING is shown rather than STREAMING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
								setStatus(CacheState.PLAYING);
							} else {
								setStatus(CacheState.STREAMING);
							}

							startAudio(play);
						} else if (isDownloadable(item.getUri())) {
							String file = item.getUri();
							if (file != null && file.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCacheService.putInt(item.getUri(), getSeekPosition());
									// Passes true as the third argument, as the download-and-play
									// entry does. Playback then starts when the cache receiver
									// gets DOWNLOADED with AUTOPLAY.
									if (!audioCacheService.download(file, false, true)) {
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

	/**
	 * The play and pause buttons swap visibility. The listener on the whole buttons area is
	 * swapped too, so a tap there pauses while playing and plays otherwise.
	 */
	void updateButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Is false without the cache service. For example, NONE, CANCELLED or ERROR allow a download,
	 * while QUEUED, DOWNLOADING, DOWNLOADED and PLAYING block it.
	 */
	private boolean isDownloadable(String uri) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(uri);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Is true when the service holds this same playlist, whatever its track or playing state.
	 */
	private boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isDownloading(String uri) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(uri);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stricter than isPlaylistPlaying, because the service's track index must also equal the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack);
	}

	final boolean isCurrentFile(String file) {
		return (file != null && file.length() > 0 && file.equals(getCurrentFileUrl()));
	}

	/**
	 * Pauses only when the service is on this playlist and track. PAUSED is stored in the cache
	 * first, so the state survives even before the service reports back.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isCurrentTrack = ((playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack));
			if (isCurrentTrack) {
				Intent pause = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
				if (audioCacheService != null) {
					audioCacheService.putItem(getCurrentFileUrl(), CacheState.PAUSED);
				}
				startService(pause);
			}
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Returns 0 when the layout has no seek bar, which makes playback start from the beginning.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * Without the cache service, the status text is left unchanged.
	 */
	final void updateStatus(String uri) {
		CacheState state;
		if (audioCacheService != null) {
			state = audioCacheService.getState(uri);
			setStatus(state);
		}
	}

	/**
	 * Returns "" when there is no playlist. Otherwise currentTrack must index an existing item,
	 * because getUri is called on the result directly.
	 */
	final String getCurrentFileUrl() {
		return (playlist != null) ? playlist.getItem(currentTrack).getUri() : "";
	}

	/**
	 * Only a positive saved position moves the bar, so 0 leaves the bar where it is.
	 */
	final void updateCacheProgress(String uri) {
		if (audioCacheService != null) {
			int seekTo = audioCacheService.getInt(uri);
			if (seekTo > 0) {
				if (getSeekBar() != null) {					
					seekBar.setProgress(seekTo);
					setCurrentTimeText(FormatUtils.formatMillis(seekTo));
				}
			}			
		}
	}

	/**
	 * The entry is shown when the service is playing this playlist but the playlist's current
	 * index is not the shown track. For example, it is shown with the service on track 2 while
	 * track 5 is viewed. The menu is invalidated only when visibility actually changes.
	 */
	final void updateMenuVisibility() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean newVisible = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));

			if (visible != newVisible) {
				gotoCurrentTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String timeString) {
		if (timeTotalText == null) {
			timeTotalText = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalText != null) {
			timeTotalText.setText(timeString);
		}
	}
	
	/**
	 * Each entry's visibility is computed from the cache state and changed only when it differs.
	 * All changes share a single invalidateOptionsMenu call. With no cache service or no playlist,
	 * the entries are hidden.
	 */
	final void updateMenuItems() {
		boolean needsInvalidate = false;
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrack);

			boolean downloadable = false;
			// downloadable means the item can be downloaded and is not yet loaded, and the
			// download and cancel entries both build on it.
			if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(file)) {
				downloadable = true;
			}

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = (downloadable && isDownloadable(file));
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					needsInvalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = (downloadable && audioCacheService != null && audioCacheService.getState(file) == CacheState.DOWNLOADING);
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					needsInvalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = (item != null && item.isDownloadable() && audioCacheService.isLoaded(file));
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					needsInvalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsInvalidate = true;
			}
		}

		if (needsInvalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String timeString) {
		if (timeCurrentText == null) {
			timeCurrentText = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(timeString);
		}
	}

	/**
	 * Used when playback stops or the event belongs to another track.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Always finds the bar again, because onStop clears the field. If the service is prepared on
	 * this track, the max, position and total time come from the service, and the progress updater
	 * is scheduled while playing. Otherwise the position saved in the cache is shown.
	 */
	final void syncSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack));
			if ((audioService.isPrepared() && isCurrentTrack)) {
				int max = audioService.getDuration();

				seekBar.setMax(max);
				int position = audioService.getPosition();

				// Positions of 0 or below show as 0:00.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(FormatUtils.formatMillis(duration));
				} else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {				
				AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
				if (audioCacheService != null && item != null) {
					int seekTo = audioCacheService.getInt(item.getUri());
					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						setCurrentTimeText(FormatUtils.formatMillis(seekTo));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new seek listener is installed on each sync, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
			// The buttons show pause only when the service is playing this exact track.
			boolean buttonsSet = (audioService.isPlaying() && isCurrentTrack);
			updateButtons(buttonsSet);
		}
	}

	final void blinkTime() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Takes effect only once timeCurrentText has been found, and it leaves the display visible in
	 * case the blinker had hidden it.
	 */
	final void showTimeSteadily() {
		if (timeBlinker != null && timeCurrentText != null) {
			timeBlinker.stop();
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These ids are the ones onCreateContextMenu adds: 11 download and play, 12 download, 13
	 * cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 18:
			if (isPlaylistPlaying()) {
				// isPlaylistPlaying has already checked that audioService is non-null.
				audioService.seekTo(0);
				// Also reset the saved seek position
				if (audioCacheService != null && playlist != null) {
					// This resets the saved position of the service's current item, which need not
					// be the shown track.
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.putInt(audioItem.getUri(), 0);
					}
				}
				
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 17:
			if (isPlaylistPlaying()) {
				Intent stop = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(stop);
			}
			break;
		case 16:
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case 15:
			// Uses the play mode read from preferences in onStart.
			startPlayback(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4765");
			break;
		case 14:
			startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4765");
			break;
		case 12:
			// If the cache service is not bound, the request goes out as a DOWNLOAD intent
			// instead.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFileUrl(), false, false);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
			break;
		case 11:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFileUrl(), false, true);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
				startService(download);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4765");
			break;
		case 19:
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentFileUrl());
			} else {
				Intent delete = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				delete.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				startService(delete);
			}
			break;
		case 13:
			// Cancelling needs the bound cache service, because there is no intent fallback.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Sets up the layout, click listeners and context-menu registration, plus the action bar
	 * title. Loading the playlist is left to onStart.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4765);

		Analytics.init(this);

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
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4765");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, true);
			if (activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
			} else {
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		// The restored index is kept even though playlist is still unset here, so onStart shows
		// that track once the playlist is loaded.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		// Show track passed in the starting intent
		if (playlist != null && currentTrack == -1) {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = startIntent.getParcelableExtra("PLAYLIST");

				showTrack(trackIndex);
			}
		}

		ActivityTracker.onCreate();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Nothing beyond the header is added until the cache service is bound and a playlist
			// is set.
			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				// An item that is downloadable and not yet cached gets the download and stream
				// choices. Otherwise it gets plain play, pause and stop.
				if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(getCurrentFileUrl())) {
					if (isDownloadable(getCurrentFileUrl())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isDownloading(getCurrentFileUrl())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					
					String url = getCurrentFileUrl();
					CacheState state;
					// The assignment inside the condition reads the state once. Stream is offered
					// only when the file is not streaming, downloading, downloaded, playing or
					// paused.
					boolean notPlaying = (audioCacheService != null
							&& (state = audioCacheService.getState(url)) != CacheState.STREAMING
							&& state != CacheState.DOWNLOADING
							&& state != CacheState.DOWNLOADED
							&& state != CacheState.PLAYING
							&& state != CacheState.PAUSED);
					if (notPlaying) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
						}
					} else {
						// Here audioService is null, so isCurrentTrackActive is false. The
						// negation short-circuits, isPlaying is never reached, and Play is always
						// added.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
					}
				}
				
				// Rewind is offered only once the bar has moved past 0.
				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
					}
				}
				
				// Delete depends only on the file being loaded in the cache.
				if (audioCacheService.isLoaded(getCurrentFileUrl())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}				
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// These references let updateMenuItems and onPrepareOptionsMenu toggle entries without
		// looking them up again.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				String shareText = "";
				String listeningText = getString(R.string.listening_to);
				String titleText = getTitle().toString();
				if (playlist != null) {
					AudioItem playingItem = playlist.getItem(currentTrack);
					if (playingItem != null) {
						shareText = listeningText + " " + playingItem.getTitle();
						
						String artist = playingItem.getArtist();
						String album = playingItem.getAlbum();
						String date = playingItem.getPubDate();
						
						boolean hasArtist = (artist != null && artist.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						// Builds a parenthesised suffix from whichever of artist, album and date
						// exist. For example, a title T with artist A, no album and an unparseable
						// date gives the listening text, then T (A), then the URI.
						if (hasArtist || hasAlbum || hasDate) {
							String formattedDate;
							shareText += " (";
							if (hasArtist) {
								shareText += artist;
								if (hasAlbum) {
									shareText += ", " + album;
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										formattedDate = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										shareText += ", " + formattedDate;
									}
								}
							} else if (hasAlbum) {
								shareText += album;
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										formattedDate = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										shareText += ", " + formattedDate;
									}
								}
							} else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									formattedDate = DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									shareText += formattedDate;
								}
							}
							shareText += ")";
						}
						shareText += " " + playingItem.getUri();
					}
				} else {
					shareText = listeningText + " " + titleText;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// ActivityUtils adds its own items after this screen's menu.
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();

		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Show the track requested by the new intent
			setIntent(intent);

			Playlist suppliedPlaylist = intent.getParcelableExtra("PLAYLIST");
			// If the new intent has no playlist, the current one is kept.
			if (suppliedPlaylist != null) {
				playlist = suppliedPlaylist;
			}

			int track = intent.getIntExtra("TRACK_INDEX", -1);
			// An index of -1 leaves the shown track unchanged.
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				// -1 means the playlist has no current item, so an error toast is shown.
				if (current != -1) {
					showTrack(current);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.stop:
			if (isPlaylistPlaying()) {
				Intent stop = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(stop);
			}
			break;
		case R.id.rewind:
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				// Also reset the saved seek position
				if (audioCacheService != null && playlist != null) {
					AudioItem audioItem = playlist.getCurrentItem();
					if (audioItem != null) {
						audioCacheService.putInt(audioItem.getUri(), 0);
					}
				}
				
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFileUrl(), false, false);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFileUrl());
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentFileUrl());
			} else {
				Intent delete = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				delete.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
				startService(delete);
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		default:
			// Items not handled above go to ActivityUtils first, and to the superclass only if it
			// declines them.
			if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	protected void onPause() {
		super.onPause();

		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}

	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
		case 0:
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
		default:
		}
	}

	/**
	 * Visibility is recomputed from scratch every time the menu is prepared. Here the cancel entry
	 * also covers queued downloads, through isDownloading.
	 */
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				boolean show = (isActivePlaylist && current != -1 && current != currentTrack);

				gotoCurrentTrackItem.setVisible(show);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrack);

			boolean downloadable = false;
			if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(file)) {
				downloadable = true;
			}

			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isLoaded(file));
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

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The "Track" key is read back in onCreate.
		outState.putInt("Track", currentTrack);
	}

	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart();

		// The playlist is read before showTrack, since showTrack does nothing without one.
		if (playlist == null) {
			Intent playlistIntent = getIntent();
			playlist = (Playlist) playlistIntent.getParcelableExtra("PLAYLIST");
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent startIntent = getIntent();
				if (startIntent != null) {
					int trackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);
		// bindService is asynchronous, so audioService stays null until the connection reports.
		// The flag prevents a second bind in the meantime.
		if (!audioBound && !audioConnecting) {			
			audioConnecting = true;
			Intent audioService = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			audioService.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(audioService, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheConnecting) {
			cacheConnecting = true;
			Intent cache = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(cache, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start. onStop unregisters it and nulls
		// the field, so the next onStart registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast4765_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}	
		
		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast4765_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new Podcast4765_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}

		// Does nothing while audioService is still null, as it is right after onStop cleared it.
		syncSeekBar();

		Analytics.trackPageView(this, "Podcast Episode");
	}

	protected void onStop() {
		super.onStop();
		if (audioCacheService != null) {
			// Uses the same file name that the cache receiver's LOADED branch matches. When the
			// service is unbound, a SAVE_CACHE intent is sent instead.
			audioCacheService.saveCache("Podcast4765_cache.dat");
		} else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveCacheIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4765_cache.dat");
			startService(saveCacheIntent);
		}
		
		if (audioBound || audioConnecting) {
			unbindService(audioConnection);
			audioBound = false;
			audioConnecting = false;
			// The service fields are nulled after unbinding, so later callbacks see no bound
			// service.
			audioService = null;
		}
		if (cacheBound || cacheConnecting) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheConnecting = false;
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
		
		// The cached views are cleared so the lazy lookups find them again after a restart.
		statusText = null;
		seekBar = null;

		ActivityTracker.onStop();
		Analytics.endSession(this);
	}
}
