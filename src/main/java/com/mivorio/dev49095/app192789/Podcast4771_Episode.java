/*
 * Shows one episode of a playlist and lets the user play, stream, download, delete, rewind, pause
 * or stop it. The playlist and track index come from the launching intent. The saved track index
 * survives recreation, and onStart loads the playlist and shows the track. onStart binds to the
 * audio service and the audio cache service and registers three broadcast receivers. onStop saves
 * the cache, unbinds and unregisters them, so service references are valid only between those
 * calls. The receivers share state with the activity through package-private fields (playlist,
 * trackIndex, audioService, cacheService, downloadProgress, seekBar, handler) and call its helpers
 * to keep the views and menu items in step with the services.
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

public class Podcast4771_Episode extends SherlockActivity {
	/**
	 * Item ids 11 to 19 identify the entries that onCreateContextMenu adds and
	 * onContextItemSelected handles.
	 */
	private static final int CTX_MENU_PLAY_AND_DOWNLOAD = 11;
	private static final int CTX_MENU_DOWNLOAD = 12;
	private static final int CTX_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CTX_MENU_STREAM = 14;
	private static final int CTX_MENU_PLAY = 15;
	private static final int CTX_MENU_PAUSE = 16;
	private static final int CTX_MENU_STOP = 17;
	private static final int CTX_MENU_REWIND = 18;
	private static final int CTX_MENU_DELETE = 19;
	/**
	 * The same name is written by onStop and checked by the cache receiver's LOADED branch.
	 */
	private static final String CACHE_FILE_NAME = "Podcast4771_cache.dat";
	/**
	 * Used by the cache receiver to post a delayed status reset after a file is deleted.
	 */
	final Handler handler = new Handler();
	/**
	 * -1 until onCreate looks up this screen's position among the app's activities. It feeds the
	 * action bar title and analytics labels.
	 */
	int activityIndex = -1;
	/**
	 * -1 means no track has been shown yet. showTrack sets it only after the playlist returns an
	 * item for the index.
	 */
	int trackIndex = -1;
	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem goToCurrentItem;
	private MenuItem deleteItem;
	ProgressBar downloadProgress;
	private boolean showShare = false;
	/**
	 * Replaced in onStart by the preference value. The plain Play context item passes it to
	 * playTrack.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private PlayClickListener3 playListener = new PlayClickListener3(this, (byte) 0);
	private EpisodeClickListener3 pauseListener = new EpisodeClickListener3(this, (byte) 0);
	
	/**
	 * The connection callbacks are expected to set audioService and serviceBound. onStop clears
	 * both.
	 */
	private ServiceConnection audioConnection = new EpisodeServiceConnection7(this);
    boolean serviceBound;
    /**
     * Set before bindService returns so a second onStart or startAndBind does not bind again while
     * a connection is still on its way.
     */
    private boolean serviceBindPending;
    AudioService audioService;
    private Podcast4771_Episode$AudioServiceReceiver audioReceiver;
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection5(this);
    private Podcast4771_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean cacheBound;
    private boolean cacheBindPending;
    private Podcast4771_Episode$FileDownloaderReceiver downloadReceiver;
    boolean blinkVisible;
    private ProgressTimer timeBlinker;
	/**
	 * Posted one second after refreshPlaybackUi when the service is playing the shown track.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater6(this);
	
    public Podcast4771_Episode() {
    	// Built in the constructor, before any view exists. showTimeSteadily still waits for the
    	// time view to be looked up.
    	timeBlinker = new ProgressTimer(new EpisodeVisibilityToggleTask(this));
    }
    
	/**
	 * Finds the seek bar only when the field is null, for example after onStop cleared it.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Example: the cache reports DOWNLOADED, so DOWNLOADED is returned. The cache reports NONE or
	 * is unbound, so the fallback is returned (for example PLAYING).
	 */
	final CacheState resolveStatus(String url, CacheState fallback) {
		CacheState state = cacheService != null ? cacheService.getState(url) : CacheState.NONE;
		if (state == CacheState.NONE) {
			return fallback;
		} else {
			return state;
		}
	}

	/**
	 * Fills every text view for the track at index, restores its status and stored position, sets
	 * up the menu items and matches the buttons to the audio service's state. It returns without
	 * changing trackIndex when there is no playlist or no item at that index.
	 */
	void showTrack(int index) {
		if (playlist == null) {
			return;
		}
		AudioItem track = playlist.getItem(index);
		if (track == null) {
			return;
		}

		trackIndex = index;
		String title = track.getTitle();
		String description = track.getDescription();
		String date = "";
		if (track.getPubDate() != null && track.getPubDate().length() > 0) {
			// A date that parses is shown as relative time with minute precision against now. An
			// unparsable one is shown as its raw text.
			Date pubDate = DateParser.parse(track.getPubDate());
			Date now = new Date();
			if (pubDate != null) {
				date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				date = track.getPubDate();
			}
		}
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// Example: index 0 in a 12-item playlist formats the x_of_y string with 1 and 12.
			String trackStatus = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackStatus);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		TextView textView = (TextView) findViewById(R.id.description_text);
		if (textView != null) {
			if (description != null) {
				textView.setText(description);
			} else {
				textView.setText(getString(R.string.no_description));
			}
		}

		// Episodes carry no artist, so the artist views stay hidden
		String artist = "";
		TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		// artist is always empty here, so only the else branch runs.
		if (artist.length() > 0) {
			if (artistLabel != null)
				artistLabel.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistLabel != null)
				artistLabel.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null) artistText.setVisibility(View.GONE);
		}
		
		// Shows the cache state for the URI, then moves the seek bar to the stored position when
		// it is above 0.
		updateStatusFor(track.getUri());
		updateProgressFor(track.getUri());
		if (track.getDuration() > 0) {
			setTotalTime(FormatUtils.formatTime(track.getDuration()));
			if (getSeekBar() != null) {
				// The duration is multiplied by 1000 to match the millisecond positions of the
				// broadcasts. For example, 90 gives a max of 90000.
				seekBar.setMax(track.getDuration() * 1000);
			}
		}
		updateGotoItem();
		updateDownloadItems();
		// These steps repeat the STATE_CHANGED handling of the audio receiver, so a newly shown
		// track starts in the same visual state a broadcast would give.
		if (audioService != null) {
			updateButtons(audioService.isPlaying());
			PlayerState state = audioService.getState();
			if (state == PlayerState.Playing) {
				refreshPlaybackUi();
				showTimeSteadily();
				showStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				blinkTime();
				showStatus(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				showTimeSteadily();
				showStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				showTimeSteadily();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isLoaded(item.getUri()))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
		// Analytics event labelled with this screen's activity title and the track title.
		Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
	}

	void startAndBind(Intent intent) {
		// Starting the service, as well as binding it, keeps it running after this activity
		// unbinds in onStop.
		startService(intent);
		if (!serviceBound) {
			serviceBindPending = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshPlaybackUi();
		}
	}

	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}

	/**
	 * STOPPED and READY empty the status line. Every other state shows its label.
	 */
	void showStatus(CacheState status) {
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
	 * Needs a playlist and a valid trackIndex. When the audio service is bound, it first receives
	 * the playlist and is marked active, so the PLAY intent's track index refers to this playlist.
	 */
	void playTrack(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		// Local files and assets play at once from the seek bar position, which is also stored in
		// the cache.
		if (item.isLocalFile() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			int seekTo = getSeekPosition();
			intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
			if (cacheService != null) {
				cacheService.putInt(item.getUri(), seekTo);
			}
			showStatus(CacheState.PLAYING);
			startAndBind(intent);
		} else if (!item.isLiveStream() && item.isDownloadable()) {
			if (cacheService != null) {
				if (cacheService.isLoaded(item.getUri())) {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
					cacheService.putInt(item.getUri(), seekTo);
					// When the service is already streaming this same file, the label stays
					// STREAMING even though the file is now cached.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
						showStatus(CacheState.STREAMING);
					} else {
						showStatus(CacheState.PLAYING);
					}
					startAndBind(intent);
				} else if (mode == PlayMode.STREAM) {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
					cacheService.putInt(item.getUri(), seekTo);
					// The opposite case: a stream request for a file the service already plays
					// from the cache is labelled PLAYING.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
						showStatus(CacheState.PLAYING);
					} else {
						showStatus(CacheState.STREAMING);
					}
					startAndBind(intent);
				} else if (isDownloadable(item.getUri())) {
					String url = item.getUri();
					if (url != null && url.length() > 0) {
						if (StorageUtils.isExternalStorageAvailable()) {
							cacheService.putInt(item.getUri(), getSeekPosition());
							// The third argument is true here, as with "download and play", whose
							// intent fallback sends AUTOPLAY true. The cache receiver then starts
							// playback when the download finishes.
							if (!cacheService.download(url, false, true)) {
								Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A click on the shared buttons area calls the listener that matches the visible button: pause
	 * while playing, play otherwise.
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
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * True only with a bound cache service and a state that is not QUEUED, DOWNLOADING, DOWNLOADED
	 * or PLAYING. No cache service gives false.
	 */
	private boolean isDownloadable(String uri) {
		if (cacheService != null) {
			CacheState status = cacheService.getState(uri);
			return !(status == CacheState.QUEUED || status == CacheState.DOWNLOADING || 
					status == CacheState.DOWNLOADED || status == CacheState.PLAYING);
		}
		return false;
	}
	
	/**
	 * True when the bound audio service holds the same playlist as this screen, whatever track it
	 * is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isDownloadPending(String uri) {
		if (cacheService != null) {
			CacheState status = cacheService.getState(uri);
			return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}
		return false;
	}
	
	/**
	 * Stricter than isServicePlayingPlaylist: the service's track index must also equal the shown
	 * trackIndex.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) && 
				audioService.getTrackIndex() == trackIndex;
	}

	final boolean isCurrentFile(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUri());
	}

	/**
	 * Does nothing unless the service is on this playlist and this track. Otherwise it records
	 * PAUSED in the cache first, then asks the service to pause.
	 */
	final void pausePlayback() {
		if (audioService == null || playlist == null ||
				!(playlist.isSamePlaylist(audioService.getPlaylist()) && 
				 audioService.getTrackIndex() == trackIndex)) {
			return;
		}
		if (cacheService != null) {
			cacheService.putItem(getCurrentUri(), CacheState.PAUSED);
		}
		Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
		startService(intent);
	}

	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	final void updateStatusFor(String uri) {
		if (cacheService != null) {
			showStatus(cacheService.getState(uri));
		}
	}

	/**
	 * An empty string when there is no playlist. Callers use that to match nothing.
	 */
	final String getCurrentUri() {
		if (playlist != null) {
			return playlist.getItem(trackIndex).getUri();
		} else {
			return "";
		}
	}

	final void updateProgressFor(String uri) {
		if (cacheService != null) {
			int seekTo = cacheService.getInt(uri);
			if (seekTo > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekTo);
					setCurrentTime(FormatUtils.formatMillis(seekTo));
				}
			}
		}
	}

	/**
	 * Visible when the service plays this playlist and the playlist's current index is not the
	 * shown track. The menu is invalidated only when visibility changes, to avoid needless
	 * rebuilds.
	 */
	final void updateGotoItem() {
		if (goToCurrentItem != null) {
			boolean wasVisible = goToCurrentItem.isVisible();
			boolean visible = audioService != null &&
					trackIndex != -1 &&
					isServicePlayingPlaylist() &&
					!(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (wasVisible != visible) {
				goToCurrentItem.setVisible(visible);
				invalidateOptionsMenu();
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

	/**
	 * Download is offered for an unloaded downloadable item in a state that allows it. Cancel is
	 * offered only while DOWNLOADING. Delete is offered whenever the file is loaded. Without a
	 * cache service or playlist all three are hidden.
	 */
	final void updateDownloadItems() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean showDownload = item != null && item.isDownloadable() && !cacheService.isLoaded(uri);
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = showDownload && isDownloadable(uri);
				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					invalidate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean visible = showDownload && cacheService != null && cacheService.getState(uri) == CacheState.DOWNLOADING;
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean visible = cacheService.isLoaded(getCurrentUri());
				if (wasVisible != visible) {
					deleteItem.setVisible(visible);
					invalidate = true;
				}
			}
		} else {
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
		// One invalidateOptionsMenu covers all three items and runs only if at least one changed.
		if (invalidate) invalidateOptionsMenu();
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Always looks up the seek bar again rather than trusting the field, because onStop clears it.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					audioService.getTrackIndex() == trackIndex;
			// Live values from the service are used only when it is prepared and on this track.
			// Otherwise the position saved in the cache is shown, as after a restart.
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(FormatUtils.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// Starts the one-second progress updater only while playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int seekTo = cacheService.getInt(item.getUri());
					if (seekTo > 0) {
						seekBar.setProgress(seekTo);
						setCurrentTime(FormatUtils.formatMillis(seekTo));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new seek listener is installed on every refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
			updateButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void blinkTime() {
		// Progress has stopped: the time blinks until playback resumes.
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Does nothing until the current-time view has been looked up, which setCurrentTime does.
	 * The blinking ends and the time stays shown.
	 */
	final void showTimeSteadily() {
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key always finishes this screen after notifying the tracker.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case CTX_MENU_PLAY_AND_DOWNLOAD:
			if (cacheService != null) {
				// Direct call with a bound cache. Without one, the same request goes as a DOWNLOAD
				// intent to the cache service with AUTOPLAY set.
				cacheService.download(getCurrentUri(), false, true);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
				startService(download);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4771");
			break;
		case CTX_MENU_DOWNLOAD:
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, false);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
			break;
		case CTX_MENU_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case CTX_MENU_STREAM:
			playTrack(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4771");
			break;
		case CTX_MENU_PLAY:
			playTrack(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4771");
			break;
		case CTX_MENU_PAUSE:
			// pausePlayback repeats this check, so a stale menu entry does nothing.
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case CTX_MENU_STOP:
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(intent);
			}
			break;
		case CTX_MENU_REWIND:
			if (isServicePlayingPlaylist()) {
				// Rewinds the service to 0 and stores 0 for the playlist's current item. The seek
				// bar resets only when that item is the shown track.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case CTX_MENU_DELETE:
			if (cacheService != null) {
				// The cache's DELETED broadcast later updates the status and menu through the
				// cache receiver.
				cacheService.deleteCachedFile(getCurrentUri());
			} else {
				Intent delete = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				delete.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
				startService(delete);
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the views below are looked up.
		setContentView(R.layout.podcast_episode_podcast4771);
		Analytics.init(this);
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4771");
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
			// ARGB colour with alpha 0x7F, about half opacity, over the background.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		if (savedInstanceState != null) {
			// A fresh instance has no playlist yet, so the restored index is shown in onStart once
			// the playlist is loaded from the intent.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				showTrack(index);
			}
		}
		ActivityTracker.onCreate();
		// The hardware volume keys control music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			// Entries are added only with a bound cache and a playlist. Without them the menu has
			// only its header.
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				boolean showDownload = item != null && item.isDownloadable() && !cacheService.isLoaded(getCurrentUri());
				// An item not yet in the cache gets download, cancel, stream, pause and stop
				// choices. A cached or non-downloadable item gets play, pause and stop.
				if (showDownload) {
					if (isDownloadable(getCurrentUri())) {
						addMenuItem(menu, CTX_MENU_PLAY_AND_DOWNLOAD, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, CTX_MENU_DOWNLOAD, R.string.podcast_context_menu_download);
					}
					if (isDownloadPending(getCurrentUri())) {
						addMenuItem(menu, CTX_MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					CacheState status = cacheService != null ? cacheService.getState(getCurrentUri()) : CacheState.NONE;
					// Stream is offered only when the file is not already streaming, downloading,
					// downloaded, playing or paused.
					boolean stopped = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && 
						status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
					if (stopped) {
						addMenuItem(menu, CTX_MENU_STREAM, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, CTX_MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, CTX_MENU_STOP, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CTX_MENU_PLAY, R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, CTX_MENU_PAUSE, R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, CTX_MENU_STOP, R.string.podcast_context_menu_stop);
						}
					} else {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, CTX_MENU_PLAY, R.string.podcast_context_menu_play);
						}
					}
				}
				// Rewind appears only after the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, CTX_MENU_REWIND, R.string.podcast_context_menu_rewind);
				}
				if (cacheService.isLoaded(getCurrentUri())) {
					addMenuItem(menu, CTX_MENU_DELETE, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is the about dialog. onPrepareDialog updates its analytics notice each time
		// it is shown.
		case 0: dialog = DialogHelper.createAboutDialog(this); break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept in fields so updateDownloadItems and updateGotoItem can change their
		// visibility later without rebuilding the menu.
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// showShare starts false and nothing shown sets it, so the share item is removed.
		if (showShare) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				String shareString = "";
				String listeningText = getString(R.string.listening_to);
				String shareText = getTitle().toString();
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						shareString = listeningText + " " + item2.getTitle();
						String artist = item2.getArtist();
						String album = item2.getAlbum();
						String pubDate = item2.getPubDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;
						// Example: title "Ep 3", artist "Host", album "Season 2" and no date give
						// the listening_to text, " Ep 3 (Host, Season 2)" and then the URI.
						if (hasArtist || hasAlbum || hasPubDate) {
							shareString += " (";
							if (hasArtist) {
								shareString += artist;
								if (hasAlbum) shareString += ", " + album;
								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										shareString += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | 
												DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								shareString += album;
								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										shareString += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | 
												DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasPubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									shareString += DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | 
											DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							shareString += ")";
						}
						shareString += " " + item2.getUri();
					}
				} else {
					shareString = listeningText + " " + shareText;
				}
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
    	// Replaces the playlist only when the new intent carries one, so a track-index-only intent
    	// moves within the current playlist.
    	if (intent != null) {
			setIntent(intent);
    		Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
    		if (newPlaylist != null) {
    			playlist = newPlaylist;
    		}
    		int track = intent.getIntExtra("TRACK_INDEX", -1);
    		if (track != -1) {
    			showTrack(track);
    		}
    	}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent prefs = new Intent(this, PodcastPreferences.class);
			startActivity(prefs);
			break;
		case R.id.stop:
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
				startService(intent);
			}
			break;
		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentUri(), false, false);
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				// -1 from getCurrentIndex means the playlist has no current track, and a toast
				// explains it.
				if (index != -1) {
					showTrack(index);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isServicePlayingPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCachedFile(getCurrentUri());
			} else {
				Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
				startService(download);
			}
			break;
		default:
			// Items this screen does not handle go to the shared menu helper first, then to the
			// superclass.
			if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputed on every menu preparation. Unlike updateDownloadItems, cancel here also shows
		// while a download is QUEUED.
		if (goToCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean visible = playlist.isSamePlaylist(audioService.getPlaylist()) && 
						 	playlist.getCurrentIndex() != -1 && 
						 	playlist.getCurrentIndex() != trackIndex;
				goToCurrentItem.setVisible(visible);
			} else {
				goToCurrentItem.setVisible(false);
			}
		}
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean showDownload = item != null && item.isDownloadable() && !cacheService.isLoaded(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(showDownload && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showDownload && isDownloadPending(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(cacheService.isLoaded(getCurrentUri()));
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate under the same "Track" key.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();

		// The playlist is read from the launching intent only when none is held yet, so one set by
		// onNewIntent is kept.
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		// Read on every start so a changed preference applies on return from the preferences
		// screen.
		playMode = PodcastPreferences.getPlayMode(this);
		// Bound or pending means a bind is already in place or in progress. onStop resets both
		// flags, so each start binds at most once.
		if (!serviceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent bindIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			// Player type 2 matches the PLAY intents and the audio receiver's type check.
			bindIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent bindIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, so the next onStart registers it again.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4771_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast4771_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4771_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		
		// Runs after binding is requested. Until the connection sets audioService this does
		// nothing, so the connection callbacks are expected to refresh again.
		refreshPlaybackUi();
		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved under the name the cache receiver's LOADED branch checks. Without a
		// bound cache service, a SAVE_CACHE intent is used instead.
		if (cacheService != null) {
			cacheService.saveCache(CACHE_FILE_NAME);
		} else {
			Intent saveCache = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveCache.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", CACHE_FILE_NAME);
			startService(saveCache);
		}
		// A pending bind is unbound too, since bindService was already called for it.
		if (serviceBound || serviceBindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
			audioService = null;
		}
		if (cacheBound || cacheBindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindPending = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cleared so the next start looks the views up again rather than keeping stale references.
		statusText = null;
		seekBar = null;
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}

}
