/*
 * Shows one podcast episode from a playlist and lets the user play, stream, pause, stop, rewind,
 * download, cancel or delete it. onStart takes the playlist from the launching intent, shows the
 * chosen track, binds the audio player and audio cache services, and registers three broadcast
 * receivers. onStop saves the cache, unbinds both services and unregisters the receivers.
 * trackIndex selects the shown item, and most methods derive the current URL from it through
 * getCurrentUrl. Cache states decide which menu items are offered. Play requests go to the player
 * service as intents, and the receivers handle the broadcasts it sends back.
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

public class Podcast4768_Episode extends SherlockActivity {

	private View buttonsView;
	private TextView statusText;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Index in the playlist of the episode on screen. It is -1 until showTrack succeeds and is
	 * saved under "Track" in onSaveInstanceState.
	 */
	int trackIndex = -1;
	/**
	 * Position of this screen among the app's activities, used for titles. onCreate looks it up
	 * only while it is still -1.
	 */
	int activityIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building its share
	 * intent.
	 */
	private boolean shareEnabled = false;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoCurrentTrackItem;
	AudioService audioService;
	/**
	 * The receivers read this, playlist and trackIndex directly. serviceBinding marks a bind
	 * request in flight so onStart does not bind twice, and onStop clears both flags together with
	 * audioService.
	 */
	boolean serviceBound;
	boolean blinkVisible;
	private boolean serviceBinding;
	/**
	 * Null whenever the cache service is unbound. Most download decisions then treat the episode
	 * as not downloadable, and a few actions fall back to sending intents.
	 */
	AudioCacheService audioCacheService;
	Playlist playlist;
	/**
	 * Replaced in onStart by the user's preference. Context item 15 plays with this mode.
	 */
	PlayMode playMode = PlayMode.STREAM;
	boolean cacheBound;
	private boolean cacheBinding;
	/**
	 * Created on the thread that builds the activity; the cache receiver posts its delayed
	 * runnable here.
	 */
	final Handler handler = new Handler();
	private com.mivorio.dev49095.app192789.Podcast4768_Episode$AudioServiceReceiver audioReceiver;
	private com.mivorio.dev49095.app192789.Podcast4768_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private com.mivorio.dev49095.app192789.Podcast4768_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private TextView timeTotal;
	SeekBar seekBar;
	/**
	 * The play and pause listeners are swapped onto the buttons area by updatePlayPauseButtons.
	 */
	private PlayAnalyticsClickListener playClickListener = new PlayAnalyticsClickListener(this, (byte) 0);
	private EpisodeClickListener2 pauseClickListener = new EpisodeClickListener2(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodeServiceConnection6(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection3(this);
	/**
	 * Drives the blinking time display while paused. blinkTime starts it and showTimeSteadily
	 * stops it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeVisibilityToggleRunnable(this));
	ProgressBar downloadProgress;
	TextView timeCurrent;
	/**
	 * Posted to the seek bar one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable(this);

	/**
	 * Finds the seek bar on first use and keeps it, so callers can use the seekBar field right
	 * after this returns non-null. onStop clears the field, so the view is found again after a
	 * restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * If the cache reports DOWNLOADED, the result is DOWNLOADED. If it reports NONE, or no cache
	 * is bound, the result is defaultState.
	 */
	final CacheState resolveStatus(String file, CacheState defaultState) {
		CacheState queryStatus = audioCacheService != null
			? audioCacheService.getState(file)
			: CacheState.NONE;
		if (queryStatus == CacheState.NONE)
			queryStatus = defaultState;
		return queryStatus;
	}

    /**
     * Returns early without a playlist or when getItem gives null. trackIndex changes only after
     * these checks, so a bad index leaves the previous track on screen.
     */
    void showTrack(int index) {
    	if (playlist == null)
    		return;
    	AudioItem item = playlist.getItem(index);
    	if (item == null)
    		return;
		trackIndex = index;

		String title = item.getTitle();
		String newDescription = item.getDescription();
		String pubDate = "";
		// A date the parser cannot read is shown as the raw string. A parsed one becomes relative
		// text at minute resolution, abbreviated.
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			Date d = DateParser.parse(item.getPubDate());
			Date now = new Date();
			if (d != null) {
				pubDate = DateUtils.getRelativeTimeSpanString(
						d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			}
			else
				pubDate = item.getPubDate();
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);

		TextView trackText = (TextView) findViewById(R.id.track_text);
		String trackString = null;
		if (trackIndex != -1 && playlist != null) {
			// Shown one-based: index 2 in a 10-item playlist fills x_of_y with 3 and 10.
			trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		}
		else if (trackText != null)
			trackText.setVisibility(View.GONE);

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (pubDate != null && pubDate.length() > 0) {
			if (dateText != null) {
				dateText.setText(pubDate);
				dateText.setVisibility(View.VISIBLE);
			}
		}
		else if (dateText != null)
			dateText.setVisibility(View.GONE);

		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (newDescription != null)
				descriptionText.setText(newDescription);
			else
				descriptionText.setText(getString(R.string.no_description));
		}

		// artist stays empty here, so the artist heading, line and text are always hidden.
		String artist = "";

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		if (artist.length() > 0) {
			if (artistHeading != null)
				artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeading != null)
				artistHeading.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// Status and saved position come from the cache first. The live player state below
		// overrides them when the service is bound.
		updateStatusFromCache(item.getUri());
		updateProgressFromCache(item.getUri());

		// Item durations are in seconds, so a 300-second item gives a seek bar maximum of 300000
		// milliseconds. A duration of 0 leaves the total time and maximum unchanged.
		if (item.getDuration() > 0) {
			setTotalTime(FormatUtils.formatTime(item.getDuration()));
			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}

		updateMenuItems();
		refreshDownloadMenuItems();

		// Same state handling as the audio receiver's STATE_CHANGED branch, applied here so the
		// screen is right before any broadcast arrives.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());

			PlayerState playerState = audioService.getState();
			if (playerState == PlayerState.Playing) {
				refreshPlaybackUi();
				showTimeSteadily();
				CacheState currentState = resolveStatus(getCurrentUrl(), CacheState.PLAYING);
				showStatus(currentState);
			}
			else if (playerState == PlayerState.Paused) {
				blinkTime();
				showStatus(CacheState.PAUSED);
			}
			else if (playerState == PlayerState.Stopped) {
				resetProgress();
				showTimeSteadily();
				CacheState currentState = resolveStatus(getCurrentUrl(), CacheState.STOPPED);
				showStatus(currentState);
			}
			else if (playerState == PlayerState.Preparing) {
				showTimeSteadily();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null && currentItem.isDownloadable() && (audioCacheService == null || !audioCacheService.isLoaded(currentItem.getUri())))
						setStatusText(getString(R.string.buffering));
				}
			}
		}

		// The event is tagged with the screen title and the episode title.
		String title2 = ActivityUtils.getActivityTitle(this, activityIndex);
        Analytics.trackEvent("Podcast (" + title2 + ")", "Show Track", title);
    }

	/**
	 * The service is started before binding. The bind is requested only when not yet bound;
	 * otherwise the playback UI is refreshed at once.
	 */
	void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
			refreshPlaybackUi();
	}

	/**
	 * Skips ids already in the menu, so repeated calls add no duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null)
			menu.add(0, itemId, 0, stringId);
	}

	/**
	 * STOPPED and READY show an empty status line; any other state shows its label.
	 */
	void showStatus(CacheState state) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);

		if (statusText != null) {
			CharSequence result;
			if (state == CacheState.STOPPED || state == CacheState.READY)
				result = "";
			else
				result = state.getLabel(this);
			statusText.setText(result);
		}
	}

    /**
     * Needs a playlist and a valid trackIndex. The bound player is given this playlist and
     * activated first. Local files and assets play directly, live streams do nothing, and any
     * other item must be downloadable. Cached items play from the cache, STREAM mode plays
     * uncached items, and otherwise a download starts when canDownload allows. Each play intent
     * carries the seek bar's position as SEEK_TO, and that position is also saved in the cache.
     */
    void playWithMode(PlayMode newMode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			if (item.isLocalFile() || item.isAsset()) {
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
				if (audioCacheService != null)
					audioCacheService.putInt(item.getUri(), seekPosition);
				showStatus(CacheState.PLAYING);
				startPlaybackService(intent);
			}
			else if (!item.isLiveStream()) {
				if (!item.isDownloadable())
					return;

				if (audioCacheService != null) {
					if (audioCacheService.isLoaded(item.getUri())) {
						Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
						audioCacheService.putInt(item.getUri(), seekPosition);
						// STREAMING is shown when the player is already streaming this same file;
						// otherwise PLAYING is shown.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
							showStatus(CacheState.STREAMING);
						else
							showStatus(CacheState.PLAYING);
						startPlaybackService(intent);
					}
					else if (newMode == PlayMode.STREAM) {
						Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						int seekPosition = getSeekPosition();
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
						audioCacheService.putInt(item.getUri(), seekPosition);
						// The reverse of the cached case: PLAYING only if the player is already
						// playing this file from the cache.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached())
							showStatus(CacheState.PLAYING);
						else
							showStatus(CacheState.STREAMING);
						startPlaybackService(intent);
					}
					else if (canDownload(item.getUri())) {
						String fileName = item.getUri();
						if (fileName != null && fileName.length() > 0) {
							if (StorageUtils.isExternalStorageAvailable()) {
								int seekPosition = getSeekPosition();
								audioCacheService.putInt(item.getUri(), seekPosition);
								// A false result means the cache service did not start the
								// download, which is reported with a toast.
								boolean success = audioCacheService.download(fileName, false, true);
								if (!success)
									Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
							}
							else
								Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
						}
					}
				}
				else
					Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * When pause is true, the pause button is shown and clicks on the buttons area go to the pause
	 * listener; false does the reverse.
	 */
	void updatePlayPauseButtons(boolean pause) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		if (buttonsView != null)
			buttonsView.setOnClickListener(pause ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(pause ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(pause ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns false without a cache. Otherwise it returns true unless the file is queued,
	 * downloading, downloaded or playing; NONE, for example, allows a download.
	 */
	boolean canDownload(String file) {
		if (audioCacheService == null)
	        return false;
        CacheState state = audioCacheService.getState(file);
        return state != CacheState.QUEUED &&
		        state != CacheState.DOWNLOADING &&
		        state != CacheState.DOWNLOADED &&
		        state != CacheState.PLAYING;
    }

	/**
	 * True when the bound player holds the same playlist, whichever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * False without a cache, and otherwise true only for QUEUED or DOWNLOADING.
	 */
	boolean isQueuedOrDownloading(String file) {
		boolean isBusy = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(file);
            isBusy = state == CacheState.QUEUED ||
                    state == CacheState.DOWNLOADING;
        }
        return isBusy;
    }

	/**
	 * Narrower than isPlaylistPlaying, because the player must also be on the shown track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Null and empty names never match, even when getCurrentUrl itself returns the empty string.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentUrl());
	}

	/**
	 * Pauses only when the player is on this playlist and track. PAUSED is stored in the cache
	 * before the pause intent is sent.
	 */
	final void pausePlayback() {
		boolean currentTrackPlaying = audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
    	if (!currentTrackPlaying)
    		return;

		if (audioCacheService != null)
			audioCacheService.putItem(getCurrentUrl(), CacheState.PAUSED);
    	startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
    }

	final void setStatusText(String text) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(text);
	}

	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a cache, the status text is left unchanged.
	 */
	final void updateStatusFromCache(String url) {
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getState(url);
			showStatus(state);
		}
	}

	/**
	 * Returns the empty string when no playlist is loaded; otherwise it returns the URI of the
	 * item at trackIndex.
	 */
	final String getCurrentUrl() {
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}

	/**
	 * Only a positive saved position moves the seek bar, so a track with nothing saved keeps its
	 * current progress.
	 */
	final void updateProgressFromCache(String url) {
		if (audioCacheService != null) {
			int lastPosition = audioCacheService.getInt(url);
			if (lastPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(lastPosition);
				setCurrentTime(FormatUtils.formatMillis(lastPosition));
			}
		}
	}

	/**
	 * The go-to item shows when a player is bound, a track is shown, the player holds this
	 * playlist and the playlist's current index is another track. The menu is invalidated only
	 * when visibility actually changes.
	 */
	final void updateMenuItems() {
		if (gotoCurrentTrackItem != null) {
			boolean wasVisible = gotoCurrentTrackItem.isVisible();
			boolean newIsVisible = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (wasVisible != newIsVisible) {
				gotoCurrentTrackItem.setVisible(newIsVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String formatted) {
		if (timeTotal == null)
			timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(formatted);
	}

	/**
	 * Compares each item's visibility with its target and invalidates the menu once, only if
	 * something changed. Download needs a downloadable, uncached item that canDownload allows.
	 * Cancel needs that same item in state DOWNLOADING. Delete needs the item to be cached.
	 * Without a cache or playlist, all three are hidden.
	 */
	final void refreshDownloadMenuItems() {
		boolean needsInvalidate = false;
		if (audioCacheService != null && playlist != null) {
			String currentFile = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);

			boolean canDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(currentFile));
			if (downloadItem != null) {
				boolean wasShown = downloadItem.isVisible();
				boolean shouldShow = canDownload && this.canDownload(currentFile);
				if (wasShown != shouldShow) {
					downloadItem.setVisible(shouldShow);
					needsInvalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean wasShown = cancelDownloadItem.isVisible();
				boolean shouldShow = canDownload && audioCacheService != null && audioCacheService.getState(currentFile) == CacheState.DOWNLOADING;
				if (wasShown != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					needsInvalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean wasShown = deleteItem.isVisible();
				boolean shouldShow = currentItem != null && currentItem.isDownloadable() && audioCacheService.isLoaded(getCurrentUrl());
				if (wasShown != shouldShow) {
					deleteItem.setVisible(shouldShow);
					needsInvalidate = true;
				}
			}
		}
		else {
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

		if (needsInvalidate)
			invalidateOptionsMenu();
	}

	/**
	 * Looks the view up lazily; showTimeSteadily depends on this having run first.
	 */
	final void setCurrentTime(String time) {
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(time);
	}

	/**
	 * Shows "0:00" even when the seek bar view is missing.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * The seek bar is re-found on each call, and nothing happens until a player is bound. When the
	 * player is prepared on this track, the seek bar and times follow the service. Otherwise the
	 * saved position of the shown item is restored from the cache.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;

        boolean currentTrackPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		if (audioService.isPrepared() && currentTrackPlaying) {
			seekBar.setMax(audioService.getDuration());
			int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTime(FormatUtils.formatMillis(position));
			}
			else {
				seekBar.setProgress(0);
                setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();
			if (duration > 0)
				setTotalTime(FormatUtils.formatMillis(duration));
			else
				setTotalTime("0:00");

			// The updater is posted only while the service is playing, first running one second
			// later.
			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000);
		}
        else {
            // A shown track that the player is not on shows its last saved position, or 0:00 if
            // none was saved.
            AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
            if (audioCacheService != null && item != null) {
                int lastPosition = audioCacheService.getInt(item.getUri());
                if (lastPosition > 0) {
	                seekBar.setProgress(lastPosition);
                    setCurrentTime(FormatUtils.formatMillis(lastPosition));
                }
                else {
	                seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            else
	            seekBar.setProgress(0);
        }
		// A new listener is attached on each refresh.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
		updatePlayPauseButtons(audioService.isPlaying() && currentTrackPlaying);
	}

	/**
	 * A no-op when timeBlinker is null.
	 */
	final void blinkTime() {
		if (timeBlinker != null)
			timeBlinker.start();
	}

	/**
	 * Does nothing until timeCurrent has been found by setCurrentTime, so a blink started before
	 * then keeps running.
	 */
	final void showTimeSteadily() {
		if (timeBlinker == null || timeCurrent == null)
			return;

		timeBlinker.stop();
		timeCurrent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the activity finishes.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 11:
	            if (this.audioCacheService != null) {
		            // Item 11 downloads and plays; its fallback intent sets AUTOPLAY true, while
		            // item 12 below sets it false.
		            this.audioCacheService.download(getCurrentUrl(), false, true);
	            }
	            else {
		            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
		            intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
		            intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
		            startService(intent);
	            }
	            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4768");
	            break;
            case 12:
	            if (this.audioCacheService != null) {
		            this.audioCacheService.download(getCurrentUrl(), false, false);
	            }
	            else {
		            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
		            intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
		            intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
		            startService(intent);
	            }
	            break;
            case 13:
	            if (this.audioCacheService != null) {
		            this.audioCacheService.cancelDownload(getCurrentUrl());
	            }
	            break;
            case 14:
	            playWithMode(PlayMode.STREAM);
	            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4768");
	            break;
            case 15:
	            playWithMode(playMode);
	            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4768");
	            break;
            case 16:
	            if (isCurrentTrackActive())
		            pausePlayback();
	            break;
            case 17:
	            if (isPlaylistPlaying())
		            startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
	            break;
            case 18:
	            if (isPlaylistPlaying()) {
		            // Rewind seeks the player to 0 and clears the saved position of the playlist's
		            // current item. The seek bar is reset only when that item is also the shown
		            // track.
		            audioService.seekTo(0);
		            if (audioCacheService != null && playlist != null) {
			            AudioItem currentItem = playlist.getCurrentItem();
			            if (currentItem != null)
				            audioCacheService.putInt(currentItem.getUri(), 0);
		            }
		            if (getSeekBar() != null && isCurrentTrackActive()) {
			            seekBar.setProgress(0);
			            setCurrentTime("0:00");
		            }
	            }
	            break;
            case 19:
	            if (this.audioCacheService != null) {
		            this.audioCacheService.deleteCachedFile(getCurrentUrl());
	            }
	            else {
		            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
		            intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4768);
	    Analytics.init(this);

	    if (playButton == null)
		    playButton = (ImageButton) findViewById(R.id.play);
	    if (playButton != null) {
		    playButton.setOnClickListener(playClickListener);
		    registerForContextMenu(playButton);
	    }
	    if (pauseButton == null)
		    pauseButton = (ImageButton) findViewById(R.id.pause);
	    if (pauseButton != null) {
		    pauseButton.setOnClickListener(pauseClickListener);
		    registerForContextMenu(pauseButton);
	    }
	    if (buttonsView == null)
		    buttonsView = findViewById(R.id.buttons);
	    if (buttonsView != null)
		    registerForContextMenu(buttonsView);

	    if (activityIndex == -1)
	        activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4768");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, true);
            if (activityIndex >= 0)
                ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
            else
	            ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
        }

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);

	    if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
	        // On a new instance the playlist is still null at this point, so onStart shows the
	        // restored trackIndex instead.
	        if (playlist != null && trackIndex != -1)
		        showTrack(trackIndex);
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                // Here the playlist from the intent replaces the current one before the track is
                // shown.
                playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
	            showTrack(index);
            }
        }

	    ActivityTracker.onCreate();

	    // The volume keys adjust music volume while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
                AudioItem currentItem = playlist.getItem(trackIndex);
                if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(getCurrentUrl())) {
                    if (canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl()))
	                    addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    boolean canStream = false;
                    String url = getCurrentUrl();
	                if (audioCacheService != null) {
		                CacheState state = audioCacheService.getState(url);
		                // Streaming is offered only when the episode is not already streaming,
		                // downloading, downloaded, playing or paused.
		                canStream = state != CacheState.STREAMING &&
				                state != CacheState.DOWNLOADING &&
				                state != CacheState.DOWNLOADED &&
				                state != CacheState.PLAYING &&
				                state != CacheState.PAUSED;
	                }

                    if (canStream)
	                    addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    if (isCurrentTrackActive() && audioService.isPlaying())
	                    addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
	                    addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                }
                else if (audioService != null) {
                    if (!isCurrentTrackActive() || !audioService.isPlaying())
	                    addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                    if (isCurrentTrackActive() && audioService.isPlaying())
	                    addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
	                    addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                }
                else if (!isCurrentTrackActive() || !audioService.isPlaying())
		            addMenuItem(menu, 15, R.string.podcast_context_menu_play);

                if (seekBar != null && seekBar.getProgress() > 0)
	                addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                if (audioCacheService.isLoaded(getCurrentUrl()))
	                addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
            }
        }
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 0 is the about dialog. onPrepareDialog updates its analytics notice each time it
            // is shown.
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = ((SherlockActivity) this).getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// These references are kept for later visibility updates by refreshDownloadMenuItems,
		// updateMenuItems and onPrepareOptionsMenu.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				String text = "";
				String header = getString(R.string.listening_to);
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						String content = header + " " + currentItem.getTitle();

						String artist = currentItem.getArtist();
						String webSite = currentItem.getAlbum();
						String pubDate = currentItem.getPubDate();

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasWebSite = webSite != null && webSite.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;
						// Builds header, title, then in parentheses whichever of artist, album and
						// date are present, comma-separated, then the URI. With only a parseable
						// date, for example, the text is header title (date) uri. A date the
						// parser rejects is left out.
						if (hasArtist || hasWebSite || hasPubDate) {
							content = content + " (";
							if (hasArtist) {
								content = content + artist;
								if (hasWebSite)
									content = content + ", " + webSite;
								if (hasPubDate) {
									final Date d = DateParser.parse(pubDate);
									if (d != null) {
										content = content + ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_ABBREV_MONTH
														| DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasWebSite) {
								content = content + webSite;
								if (hasPubDate) {
									final Date d = DateParser.parse(pubDate);
									if (d != null) {
										content = content + ", " + DateUtils.formatDateTime(this, d.getTime(),
												DateUtils.FORMAT_ABBREV_MONTH
														| DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if (hasPubDate) {
								final Date d = DateParser.parse(pubDate);
								if (d != null) {
									content = content + DateUtils.formatDateTime(this, d.getTime(),
											DateUtils.FORMAT_ABBREV_MONTH
													| DateUtils.FORMAT_SHOW_DATE);
								}
							}
							content = content + ")";
						}
						content = content + " ";
						content = content + currentItem.getUri();
						text = content;
					}
				}
				else
					text = header + " " + title;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else
			menu.removeItem(R.id.share);

		// Shared app-wide items are added after this screen's own items.
		ActivityUtils.inflateOptionsMenu(menuInflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
	    if (frostingView != null) {
		    frostingView.setImageDrawable(null);
		    //noinspection deprecation
		    frostingView.setBackgroundDrawable(null);
		    frostingView = null;
	    }
    }

    @Override
	protected void onNewIntent(Intent intent) {
        if (intent != null) {
        	setIntent(intent);
            Playlist p = (Playlist) intent.getParcelableExtra("PLAYLIST");
            if (p != null)
            	playlist = p;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
            	showTrack(index);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
        	case R.id.stop:
        		if (isPlaylistPlaying())
    	            startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            // The options-menu download always sends AUTOPLAY false, like context item 12.
            case R.id.download:
	            if (this.audioCacheService != null) {
		            this.audioCacheService.download(getCurrentUrl(), false, false);
	            }
                else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
	            if (this.audioCacheService != null) {
		            this.audioCacheService.cancelDownload(getCurrentUrl());
	            }
                break;
	        case R.id.goto_current_track:
		        if (playlist != null) {
			        // An index of -1 means the playlist has no current track, which is reported
			        // with a toast.
			        int index = playlist.getCurrentIndex();
			        if (index != -1)
				        showTrack(index);
			        else
				        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
		        }
		        else
			        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        break;
	        case R.id.rewind:
		        if (isPlaylistPlaying()) {
			        audioService.seekTo(0);
			        if (this.audioCacheService != null && playlist != null) {
				        AudioItem currentItem = playlist.getCurrentItem();
				        if (currentItem != null)
					        audioCacheService.putInt(currentItem.getUri(), 0);
			        }
			        if (getSeekBar() != null && isCurrentTrackActive()) {
				        seekBar.setProgress(0);
				        setCurrentTime("0:00");
			        }
		        }
		        break;
	        case R.id.delete:
		        if (this.audioCacheService != null) {
			        this.audioCacheService.deleteCachedFile(getCurrentUrl());
		        }
                else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
		        break;
            default:
                // Unknown items go to the shared handler first and then to the superclass; the
                // item counts as unhandled only if both decline it.
                if (!ActivityUtils.handleOptionsItemSelected(this, item)
                        && !super.onOptionsItemSelected(item))
                    handled = false;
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
		switch (id) {
            case 0:
                DialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes all visibilities from scratch before the menu is shown. The go-to item needs
		// the player on this playlist and a current index that is neither -1 nor the shown track.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean showGotoItem = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				showGotoItem = showGotoItem && currentIndex != -1 && currentIndex != trackIndex;
				gotoCurrentTrackItem.setVisible(showGotoItem);
			}
			else
				gotoCurrentTrackItem.setVisible(false);
		}

		if (audioCacheService != null && playlist != null) {
			String currentFile = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);

			boolean canDownload = (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(currentFile));
			if (downloadItem != null)
				downloadItem.setVisible(canDownload && canDownload(currentFile));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFile));
			if (deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && audioCacheService.isLoaded(getCurrentUrl()));
		}
		else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Restored in onCreate and shown again by onStart.
        savedInstanceState.putInt("Track", trackIndex);
    }

    @Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		// The playlist is kept across stop and start, so only the first start reads it from the
		// intent.
		if (playlist == null) {
			playlist = (Playlist) this.getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			// A track already shown, such as one restored from saved state, wins over the intent's
			// TRACK_INDEX.
			if (trackIndex != -1)
				showTrack(trackIndex);
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1)
						showTrack(index);
				}
			}
		}

        // The play mode is re-read on every start, so preference changes apply when returning to
        // this screen.
        playMode = PodcastPreferences.getPlayMode(this);

        // The binding flags prevent a second bind while a request is pending. The player bind
        // carries player type 2, the type the receivers filter on.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
	        intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"),
					cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start; onStop unregisters it and nulls
        // the field.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new com.mivorio.dev49095.app192789.Podcast4768_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new com.mivorio.dev49095.app192789.Podcast4768_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, filter);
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
            audioCacheReceiver = new com.mivorio.dev49095.app192789.Podcast4768_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, filter);
        }

	    refreshPlaybackUi();

		Analytics.trackPageView(this, "Podcast Episode");
    }

    @Override
	protected void onStop() {
		super.onStop();

        // Saved under the file name whose LOADED broadcast the cache receiver reacts to. Without a
        // bound cache, the save is requested by intent.
        if (audioCacheService != null)
	        audioCacheService.saveCache("Podcast4768_cache.dat");
        else {
	        Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
	        intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4768_cache.dat");
	        startService(intent);
        }

		// Unbinding when only the binding flag is set covers a stop that comes before the
		// connection completes. The service fields are nulled so that methods called afterwards
		// treat the services as unbound.
		if (serviceBound || serviceBinding) {
        	unbindService(audioConnection);
		    serviceBound = false;
		    serviceBinding = false;
		    audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
		    cacheBound = false;
		    cacheBinding = false;
		    audioCacheService = null;
		}

		if (audioReceiver != null) {
    	    unregisterReceiver(audioReceiver);
    	    audioReceiver = null;
        }
		if (fileDownloaderReceiver != null) {
    	    unregisterReceiver(fileDownloaderReceiver);
    	    fileDownloaderReceiver = null;
        }
		if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // These views are found again after the next start.
        statusText = null;
        seekBar = null;

		ActivityTracker.onStop();
		Analytics.endSession(this);
	}
}
