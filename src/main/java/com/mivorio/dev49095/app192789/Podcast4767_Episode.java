/*
 * Drives a single-episode screen. It shows one track of a Playlist taken from the launching
 * intent, binds to the audio and cache services in onStart, and releases them in onStop. Play,
 * pause, download and delete requests go to those services, or to service intents while they are
 * unbound. The three receivers registered in onStart call back into its package-visible members,
 * so playlist, trackIndex, audioService, audioCacheService and the lazily found views are state
 * they all share. loadTrack fills the screen from one AudioItem; startPlayback chooses between
 * direct, streamed, cached and download-first playback. Play positions are stored per file URI in
 * the cache service, so a later visit resumes from them.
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

/**
 * Shows a single podcast episode with its playback and download controls.
 */
public class Podcast4767_Episode extends SherlockActivity {
	/**
	 * Index of this screen among the app's activities, used for the action-bar title and analytics
	 * labels. It is -1 until onCreate finds it.
	 */
	int activityIndex = -1;

	boolean blinkVisible;

	/**
	 * serviceConnected and serviceBinding together keep onStart and startPlaybackService from
	 * binding twice; onStop clears both after unbinding.
	 */
	boolean serviceConnected;

	private boolean serviceBinding;

	/**
	 * The cache-service counterpart of the two audio flags, checked in onStart and cleared in
	 * onStop.
	 */
	boolean cacheConnected;

	private boolean cacheBinding;

  /**
   * Loaded from the PLAYLIST extra in onStart, or replaced by onNewIntent. Most methods treat null
   * as nothing to show or do.
   */
  Playlist playlist;

	AudioService audioService;

	AudioCacheService audioCacheService;


  /**
   * Index of the shown track in playlist, or -1 when none. It is saved under the "Track" key in
   * the instance state.
   */
  int trackIndex = -1;

  private boolean shareEnabled = false;

	/**
	 * Replaced from the preferences on every onStart. STREAM only holds before the first start.
	 */
	PlayMode playMode = PlayMode.STREAM;

  private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	/**
	 * Package-visible so the receivers can find and hide the download bar; filled lazily on first
	 * use.
	 */
	ProgressBar downloadProgress;

	private TextView statusText;

	private ImageView frostingView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private View buttonsView;

	/**
	 * Cached seek bar. onStop clears it, so getSeekBar looks it up again after the next start.
	 */
	SeekBar seekBar;

  TextView currentTimeText;

  private TextView totalTimeText;

  private Podcast4767_Episode$AudioServiceReceiver audioServiceReceiver;

  private Podcast4767_Episode$FileDownloaderReceiver fileDownloaderReceiver;

  private Podcast4767_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Created along with the activity on the main thread, so runnables posted to it, such as the
	 * cache receiver's delayed updater, run on the UI thread.
	 */
	final Handler handler = new Handler();

  /**
   * These two listeners are swapped onto the buttons container by updatePlayPauseButtons and set
   * on the individual buttons in onCreate.
   */
  private EpisodePlayClickListener5 playClickListener = new EpisodePlayClickListener5(this, (byte) 0);

	private EpisodeToggleClickListener pauseClickListener = new EpisodeToggleClickListener(this, (byte) 0);

  /**
   * Finds the seek bar on first use and keeps it; callers must still handle null when the layout
   * has none.
   */
  final SeekBar getSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }

    return seekBar;
  }

	/**
	 * Gives the URI of the item at trackIndex, or an empty string without a playlist. Every
	 * receiver compares broadcast URIs against this value.
	 */
	final String getCurrentFileUrl () {
		if (playlist != null)
			return playlist.getItem(trackIndex).getUri();

		return "";
	}

  /**
   * The cache's recorded state takes priority, and the given state is only a fallback for NONE or
   * an unbound cache. For example, a DOWNLOADED file that starts playing keeps showing DOWNLOADED
   * rather than PLAYING.
   */
  final CacheState resolveStatus(String filenameUri, CacheState state) {
		CacheState currentState = CacheState.NONE;
		if (audioCacheService != null) {
			currentState = audioCacheService.getState(filenameUri);
		}

		if (currentState == CacheState.NONE) {
			return state;
		}
		
		return currentState;
	}

  /**
   * Makes the given index the shown track and refreshes text, status, seek bar, menus and buttons
   * from its AudioItem. A missing playlist or an index with no item returns before trackIndex
   * changes.
   */
  final void loadTrack(int trackIndex) {
		if (playlist == null) return;

		AudioItem trackItem = playlist.getItem(trackIndex);
		if (trackItem == null) {
			return;
		}

		this.trackIndex = trackIndex;

		String headline = trackItem.getTitle();
		String description = trackItem.getDescription();
		String date = "";

		if (trackItem.getPubDate() != null
				&& trackItem.getPubDate().length() > 0) {
			// A date that parses is shown relative to now at minute resolution, in abbreviated
			// form. A date that fails to parse is shown as its raw text.
			Date itemDate = DateParser.parse(trackItem.getPubDate());
			Date today = new Date();
			if (itemDate != null) {
				date = DateUtils.getRelativeTimeSpanString(
						itemDate.getTime(), today.getTime(),
						DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				date = trackItem.getPubDate();
			}
		}

		TextView headlineText = (TextView) findViewById(R.id.title_text);
		if (headlineText != null) {
			headlineText.setText(headline);
		}

		TextView trackHeading = (TextView) findViewById(R.id.track_text);
		
		if (this.trackIndex != -1 && playlist != null)
		{
			// The heading is 1-based: index 2 in a 10-item playlist passes 3 and 10 to the x_of_y
			// string.
			String trackText = getString(
				R.string.x_of_y,
				this.trackIndex + 1,
					playlist.size());
			if (trackHeading != null) {
				trackHeading.setText(trackText);
				trackHeading.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (trackHeading != null) {
				trackHeading.setVisibility(View.GONE);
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
		
		TextView descriptionText = (TextView) findViewById(R.id.description_text);

		if (descriptionText != null) {
			// A null description shows the no_description text; an empty one is shown as it is.
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}

		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artist = (TextView) findViewById(R.id.artist_text);

		String artistName = "";
		if (artistName.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}

			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}

			if (artist != null) {
				artist.setText(artistName);
				artist.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}

			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}

			if (artist != null) {
				artist.setVisibility(View.GONE);
			}
		}

		// Status and saved position come from the cache service first; both steps do nothing while
		// it is unbound.
		this.updateStatusForFile(trackItem.getUri());

		this.updateProgressFromCache(trackItem.getUri());

		// The item's duration is in seconds and the seek bar works in milliseconds: 300 s gives a
		// max of 300000. Durations of 0 or less leave the total time and max unchanged.
		if (trackItem.getDuration() > 0) {
			this.setTotalTimeText(
					FormatUtils.formatTime(
							trackItem.getDuration()));
			if (this.getSeekBar() != null) {
				seekBar.setMax(trackItem.getDuration() * 1000);
			}
		}

		// Menu visibility is recomputed after the status, since both menu methods read the cache
		// state for the new track.
		updateMenuItems();
		refreshDownloadMenu();

		// Sync the UI with the player state
		if (audioService != null) {
			// Applies the same per-state updates as the audio receiver's STATE_CHANGED branch, but
			// reads the service's current state instead of waiting for a broadcast.
			updatePlayPauseButtons(audioService.isPlaying());

			PlayerState playerState = audioService.getState();
			if (playerState == PlayerState.Playing) {
				syncPlaybackUi();
				showTimeSteadily();
				CacheState status = resolveStatus(getCurrentFileUrl(), CacheState.PLAYING);
				updateStatusText(status);
			} else if (playerState == PlayerState.Paused) {
				blinkTime();
				updateStatusText(CacheState.PAUSED);
			} else if (playerState == PlayerState.Stopped) {
				resetSeekBar();
				showTimeSteadily();
				CacheState status = resolveStatus(getCurrentFileUrl(), CacheState.STOPPED);
				updateStatusText(status);
			} else if (playerState == PlayerState.Preparing) {
	            showTimeSteadily();
	            if (playlist != null) {
	              AudioItem item = playlist.getItem(this.trackIndex);
	              if (item != null && item.isDownloadable()) {
	                if (audioCacheService == null || !audioCacheService.isLoaded(item.getUri())) {
	                  setStatusMessage(getString(R.string.buffering));
	                }
	              }
	            }
	        }
		}

		// Record the track view
		Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(Podcast4767_Episode.this, activityIndex) + ")",
				"Show Track", headline);
	}
  /**
   * Null or empty names never match, even though getCurrentFileUrl returns an empty string when
   * there is no playlist.
   */
  final boolean isCurrentFile(String filename) {
    return filename != null
            && filename.length() > 0
            && filename.equals(getCurrentFileUrl());
  }
  /**
   * Writes free text to the same status view that updateStatusText fills with state labels, so
   * whichever call comes last wins.
   */
  final void setStatusMessage(String statusMessage) {
    if (statusText == null) {
      statusText = (TextView) findViewById(R.id.status_text);
    }
    if (statusText != null) {
      statusText.setText(statusMessage);
    }
  }
  /**
   * Gives the seek bar's progress in milliseconds, or 0 without a seek bar. This is the start
   * position sent with PLAY intents.
   */
  private int getSeekPosition() {
    int seekPosition = 0;
    if (getSeekBar() != null) {
      seekPosition = seekBar.getProgress();
    }

    return seekPosition;
  }

  /**
   * Returns without effect when the playlist is missing or trackIndex is out of range. Assets and
   * local files play directly. Live or non-downloadable items return without a PLAY intent. An
   * uncached file either streams or, outside STREAM mode, starts a download with autoplay. A
   * cached file plays from the cache. Every PLAY path stores the seek position for the file before
   * starting the service.
   */
  final void startPlayback(PlayMode playMode) {
		if (playlist == null
				|| !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The bound service gets this playlist before any PLAY intent, so the TRACK_INDEX extra
		// refers to these items.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
		}

		AudioItem audioItem = playlist.getItem(trackIndex);
		if (audioItem == null) {
			return;
		}

		if (audioItem.isAsset() || audioItem.isLocalFile()) {
			// These items are played directly, without the cache
      Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);

			// The direct-play position is stored only when the cache is bound. The PLAY intent is
			// sent either way.
			if (this.audioCacheService != null) {
				this.audioCacheService.putInt(audioItem.getUri(), seekPosition);
			}
			updateStatusText(CacheState.PLAYING);
			startPlaybackService(intent);
			return;
		}

		boolean useExternalStorage = !audioItem.isLiveStream() && audioItem.isDownloadable();
		if (!useExternalStorage) {
			// Not caching
			return;
		}

		// Downloadable items cannot be played from here without the cache service, because every
		// later path needs its state.
		if (audioCacheService == null) {
			Toast.makeText(
					Podcast4767_Episode.this,
					"Error: unable to access cache.",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!audioCacheService.isLoaded(audioItem.getUri())) {
			if (playMode == PlayMode.STREAM) {
				// just stream this one
        Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				int seekPosition = getSeekPosition();
				intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
				audioCacheService.putInt(audioItem.getUri(), seekPosition);

				// STREAMING is shown unless the bound service is already playing this same file
				// from the cache.
				if (this.audioService == null
						|| !this.isCurrentFile(this.audioService.getCurrentItem().getUri())
						|| !this.audioService.isPlayingCached()) {
					updateStatusText(CacheState.STREAMING);
				} else {
					updateStatusText(CacheState.PLAYING);
				}
				startPlaybackService(intent);
			} else {
				// canDownload refuses files that are queued, downloading, downloaded or playing,
				// so a repeated tap does not start a second download. The download call passes the
				// same arguments as the download-and-play menu item, so the cache receiver's
				// DOWNLOADED branch starts playback later.
				if (canDownload(audioItem.getUri())) {
					String file = audioItem.getUri();
					if (file != null && file.length() > 0) {
						if (StorageUtils.isExternalStorageAvailable()) {
							// The position is stored before the download, so autoplay after
							// completion can resume from it.
							this.audioCacheService.putInt(audioItem.getUri(), getSeekPosition());

							if (!audioCacheService.download(file, false, true)) {
								Toast.makeText(
										Podcast4767_Episode.this,
										"Error: unable start download.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									Podcast4767_Episode.this,
									"Error: external storage not available (no SD card).",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
		else {
			// The cached file resumes from the seek bar's progress, the same value getSeekPosition
			// returns.
			int seekPosition = 0;
			if (getSeekBar() != null) {
				seekPosition = seekBar.getProgress();
			}
			// play episode from cache file
      Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
			audioCacheService.putInt(audioItem.getUri(), seekPosition);

			// The label reads STREAMING only while the service is still streaming this file;
			// otherwise the cached copy is announced as PLAYING.
			if (this.audioService != null
					&& this.isCurrentFile(this.audioService.getCurrentItem().getUri())
					&& this.audioService.isStreaming()) {
				this.updateStatusText(CacheState.STREAMING);
			} else {
				this.updateStatusText(CacheState.PLAYING);
			}
			this.startPlaybackService(intent);
		}
	}

	/**
	 * startService keeps the service running independently of the binding. The bind happens only
	 * while not connected, and serviceBinding tells onStart to skip its own bind and tells onStop
	 * to unbind. When already connected, the UI is resynced instead.
	 */
	final void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceConnected) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
            syncPlaybackUi();
		}
	}

  /**
   * Returns false while the cache is unbound or the file is queued, downloading, downloaded or
   * playing. Any other state, including NONE, CANCELLED and ERROR, allows a download.
   */
  private boolean canDownload(String filenameUri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheState fileState = audioCacheService.getState(filenameUri);
		if (	fileState == CacheState.QUEUED
				|| fileState == CacheState.DOWNLOADING
				|| fileState == CacheState.DOWNLOADED
        || fileState == CacheState.PLAYING) {
			return false;
		}
		
		return true;
	}

  /**
   * True when the bound service plays this same playlist, whichever track it is on.
   */
  private boolean isPlaylistPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
  /**
   * Pauses only when the service plays this playlist at the shown track. PAUSED is stored for the
   * file before the PAUSE intent is sent.
   */
  final void pausePlayback() {
		if (audioService == null || playlist == null) return;
	
		boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		int playingTrack = audioService.getTrackIndex();
	
		if (isPlaylistPlaying && playingTrack == trackIndex) {
			if (this.audioCacheService != null) {
				String filenameUri = getCurrentFileUrl();
				audioCacheService.putItem(filenameUri, CacheState.PAUSED);
			}
			startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
		}
	}
  /**
   * Starts the blinking time display used while paused; showTimeSteadily stops it.
   */
  final void blinkTime() {
		if (timeBlinker != null) timeBlinker.start();
	}
  /**
   * Acts only once currentTimeText has been looked up. Stopping the timeBlinker also makes the time
   * field visible again.
   */
  final void showTimeSteadily() {
		// Does nothing until currentTimeText has been found, so the first display may skip making
		// the field visible.
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
    	currentTimeText.setVisibility(View.VISIBLE);
		}
	}

  /** Sets the total time text field to the specified string. */
  private void setTotalTimeText(String timeString) {
    if (totalTimeText == null) {
      totalTimeText = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeText != null) {
      totalTimeText.setText(timeString);
    }
  }

  /** Sets the current time text field to the specified string. */
  final void setCurrentTimeText(String timeString) {
    if (currentTimeText == null) {
      currentTimeText = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeText != null) {
      currentTimeText.setText(timeString);
    }
  }

  /** When the current track has changed, reset the time information. */
  final void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
		if (seekBar != null) {
    	seekBar.setProgress(0);
		}
    setCurrentTimeText("0:00");
  }

  /** Brings the seek bar, time fields and buttons in line with the player. */
  final void syncPlaybackUi() {
    // Ensure the seek bar is consistent with the player state.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar is always looked up again rather than reusing the cached one. Nothing is
		// synced while the audio service is unbound, so the call at the end of onStart returns at
		// once until a connection exists.
		if (seekBar == null || audioService == null) return;

		boolean isPlaylist = playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		int playingTrack = audioService.getTrackIndex();
		// Live player values are used only when the service plays this playlist at the shown
		// track; otherwise the position saved in the cache is shown.
		boolean trackInPlaylist = isPlaylist && playingTrack == trackIndex;

    if (audioService.isPrepared() && trackInPlaylist) {
			// The max and the position both come from the player in milliseconds, replacing the
			// seconds-based max loadTrack set.
			seekBar.setMax(audioService.getDuration());

			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTimeText(FormatUtils.formatMillis(currentPosition));
			}
			else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int totalTime = audioService.getDuration();
			if (totalTime > 0) {
				setTotalTimeText(FormatUtils.formatMillis(totalTime));
			}
			else {
				setTotalTimeText("0:00");
			}

			// Posts the positionUpdater once, 1000 ms ahead, and only while playing.
			if (audioService.isPlaying()) {
				// Update the progress bar every second
				seekBar.postDelayed(this.positionUpdater, 1000);
			}
		}
		else {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}

			if (audioCacheService != null && item != null) {
				int position = audioCacheService.getInt(item.getUri());
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			else {
				// Without a cache service or an item, only the bar is zeroed and the time text
				// keeps its old value.
				seekBar.setProgress(0);
			}
		}

		// Attaches a new seek listener on every sync.
		seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));

		// The pause button shows only when the service is playing and the shown track is the one
		// playing.
		updatePlayPauseButtons(
				audioService.isPlaying()
						&& trackInPlaylist);
  }

  /**
   * Positions of 0 or less leave the bar unchanged, so a file with no saved position keeps
   * whatever the bar showed.
   */
  final void updateProgressFromCache(String filenameUri) {
		if (audioCacheService == null) return;

    int position = audioCacheService.getInt(filenameUri);
    if (position > 0 && getSeekBar() != null) {
      seekBar.setProgress(position);
      setCurrentTimeText(FormatUtils.formatMillis(position));
    }
  }
  /** Updates the play and pause buttons to match the specified player state. */
  final void updatePlayPauseButtons(boolean isPlaying) {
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
      // The whole buttons area toggles: tapping it plays while stopped and pauses while playing.
      buttonsView.setOnClickListener(!isPlaying ? this.playClickListener : this.pauseClickListener);
    }
    if (playButton != null) {
      playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
  }
  /** Updates the visibility of the "go to current track" menu item. */
  final void updateMenuItems() {
    // The item is visible when this screen shows a track of the playing playlist other than its
    // current one. The menu is invalidated only when visibility actually flips.
    if (gotoTrackItem != null) {
      final boolean wasVisible = gotoTrackItem.isVisible();
      boolean isVisible = this.audioService != null 
				&& this.trackIndex != -1
        && this.isPlaylistPlaying()
        && (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex);
      if (wasVisible != isVisible) {
        gotoTrackItem.setVisible(isVisible);
        invalidateOptionsMenu();
      }
    }
  }

  /**
   * True only when the service plays this playlist at exactly the shown track. It gates pause,
   * stop and the seek-bar reset after a rewind.
   */
  private boolean isCurrentTrackActive() {
    return this.audioService != null
            && this.playlist != null
            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
            && this.audioService.getTrackIndex() == this.trackIndex;
  }

  /**
   * Decides whether cancel is offered: QUEUED or DOWNLOADING count, and any other state or an
   * unbound cache does not.
   */
  private boolean isQueuedOrDownloading(String filenameUri) {
		if (audioCacheService == null) {
			return false;
		}
		
		CacheState fileState = audioCacheService.getState(filenameUri);
		return fileState == CacheState.QUEUED
				|| fileState == CacheState.DOWNLOADING;
	}

  final void updateStatusForFile(String filenameUri) {
		if (audioCacheService == null) return;

		CacheState fileState = audioCacheService.getState(filenameUri);
		this.updateStatusText(fileState);
	}

  /**
   * STOPPED and READY blank the status line; every other state shows its own label.
   */
  final void updateStatusText(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheState.STOPPED
					|| state == CacheState.READY)
			{
				statusText.setText("");
			}
			else {
				statusText.setText(state.getLabel(this));
			}
		}
	}


  /** Updates the visibility of the download, cancel and delete menu items. */
  final void refreshDownloadMenu() {
		// The previous visibility is read first so the menu is invalidated only when at least one
		// of the three items changes.
		final boolean wasDownloadVisible = downloadItem != null && downloadItem.isVisible();
		final boolean wasCancelDownloadVisible = cancelDownloadItem != null && cancelDownloadItem.isVisible();
		final boolean wasDeleteVisible = deleteItem != null && deleteItem.isVisible();

		boolean isDownloadVisible = false;
		boolean isCancelDownloadVisible = false;
		boolean isDeleteVisible = false;

		if (this.audioCacheService != null && this.playlist != null) {
			String filenameUri = getCurrentFileUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to downloadable items not yet cached; delete depends
			// only on whether a cached copy exists.
			boolean isExternalPlayback = item != null && item.isDownloadable()
					&& !audioCacheService.isLoaded(filenameUri);

			if (isExternalPlayback) {
				if (downloadItem != null) {
					isDownloadVisible = (canDownload(filenameUri));
				}
				if (cancelDownloadItem != null) {
					CacheState fileState = audioCacheService.getState(filenameUri);
					// Only DOWNLOADING shows cancel here, whereas onPrepareOptionsMenu also counts
					// QUEUED.
					isCancelDownloadVisible = fileState == CacheState.DOWNLOADING;
				}
			}
			if (deleteItem != null) {
				isDeleteVisible = audioCacheService.isLoaded(getCurrentFileUrl());
			}
		}

		boolean hasChanged = false;

		if (downloadItem != null) {
			if (wasDownloadVisible != isDownloadVisible) {
				downloadItem.setVisible(isDownloadVisible);
				hasChanged = true;
			}
		}

		if (cancelDownloadItem != null) {
			if (wasCancelDownloadVisible != isCancelDownloadVisible) {
				cancelDownloadItem.setVisible(isCancelDownloadVisible);
				hasChanged = true;
			}
		}

    if (deleteItem != null) {
      if (wasDeleteVisible != isDeleteVisible) {
        deleteItem.setVisible(isDeleteVisible);
				hasChanged = true;
      }
    }
			
		if (hasChanged) {
			invalidateOptionsMenu();
		}
	}

  @Override
  public void onBackPressed() {
    // Finishes after notifying the tracker instead of using the default back handling.
    ActivityTracker.onBackPressed(this);
    finish();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    // Ids 11 to 19 are the items added in onCreateContextMenu. While the cache service is unbound,
    // download and delete fall back to service intents carrying the same URI, and cancel does
    // nothing.
    switch (menuItem.getItemId()) {
			case 11:    // download and play
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false, true);				
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4767");
				return true;
			case 12:   // download
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false, false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case 13:    // cancel download
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case 14:    // stream
      this.startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4767");
			return true;
			case 15:    // play
      this.startPlayback(this.playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4767");
			return true;
			case 16:    // pause
				if (this.isCurrentTrackActive()) {
					this.pausePlayback();
				}
				return true;
			case 17:    // stop
				if (this.isPlaylistPlaying()) {
					startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
				}
				return true;
			case 18:    // rewind
				if (this.isPlaylistPlaying()) {
					// The stored position is reset for the playlist's current item, which can
					// differ from the shown track. The seek bar is reset only when the shown track
					// is the active one.
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							audioCacheService.putInt(item.getUri(), 0);
						}
					}
					if (this.getSeekBar() != null) {
						if (this.isCurrentTrackActive()) {
							seekBar.setProgress(0);
							this.setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			case 19:    // delete
				if (this.audioCacheService != null) {
					this.audioCacheService.deleteCachedFile(getCurrentFileUrl());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;

        default:
            return super.onContextItemSelected(menuItem);
    }
  }

  /** Connections to the audio and cache services. */
  private ServiceConnection audioServiceConnection = new EpisodeAudioConnection(this);

  private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection4(this);

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.podcast_episode_podcast4767);

		Analytics.init(this);

		// Both buttons and their container get click listeners where needed and open the same
		// long-press menu built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Looks up this screen's index once. If it is not found (-1), the action bar falls back to
		// the app name.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4767");
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, true);

			if (this.activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(
						actionBar,
						ActivityUtils.getActivityTitle(this, activityIndex));
			}
			else {
				ActivityUtils.setActionBarTitle(
						actionBar,
						getString(R.string.app_name));
			}
		}

		// Semi-transparent grey overlay over the background
		View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
		  frosting.setBackgroundColor(0x7F333333);
		}

    // A restored index is loaded here only if a playlist already exists; otherwise onStart loads
    // it once the playlist comes from the intent.
    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt("Track");

      if (playlist != null && trackIndex != -1) {
        loadTrack(trackIndex);
      }
    }

    // Without a restored track, use the track index from the intent.
    if (playlist != null && trackIndex == -1) {
      // Make sure we select the right track if started by the extras
      final Intent intent = getIntent();
      if (intent != null) {
        // Reads the track index and the playlist from the launching intent, then shows that track.
        int newtrack = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
        loadTrack(newtrack);
      }
    }

		ActivityTracker.onCreate();

    // Let the volume buttons change the music volume
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    if (menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);

      // When the shown item is downloadable and not cached, download, cancel, stream, pause and
      // stop options apply. Otherwise play, pause and stop follow the player state. Rewind and
      // delete are added in both cases, depending on the seek position and the cached copy.
      if (audioCacheService != null && playlist != null) {
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(getCurrentFileUrl())) {
          if (canDownload(getCurrentFileUrl())) {
            addMenuItemIfMissing(menu, 11, R.string.podcast_context_menu_download_and_play);
            addMenuItemIfMissing(menu, 12, R.string.podcast_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentFileUrl())) {
            addMenuItemIfMissing(menu, 13, R.string.podcast_context_menu_cancel_download);
          }

          String filenameUri = getCurrentFileUrl();
          boolean canStream = false;
          if (audioCacheService != null) {
            CacheState fileState = audioCacheService.getState(filenameUri);
            // Streaming is offered only when the file is not already streaming, downloading,
            // downloaded, playing or paused.
            canStream = fileState != CacheState.STREAMING
                && fileState != CacheState.DOWNLOADING
                && fileState != CacheState.DOWNLOADED
                && fileState != CacheState.PLAYING
                && fileState != CacheState.PAUSED;
          }
          if (canStream) {
            addMenuItemIfMissing(menu, 14, R.string.podcast_context_menu_stream);
          }
          if (isCurrentTrackActive() && audioService.isPlaying()) {
            addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
          }
          if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if (audioService != null) {
          if (!isCurrentTrackActive() || !audioService.isPlaying()) {
            addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
          }
          if (isCurrentTrackActive() && audioService.isPlaying()) {
            addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
          }
          if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
            addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
          addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
        }

        // Rewind appears only once the seek bar has moved past 0.
        if (seekBar != null && seekBar.getProgress() > 0) {
          addMenuItemIfMissing(menu, 18, R.string.podcast_context_menu_rewind);
        }

        if (audioCacheService.isLoaded(getCurrentFileUrl())) {
          addMenuItemIfMissing(menu, 19, R.string.podcast_context_menu_delete);
        }
      }
    }
  }

  /** Adds the item to the context menu unless it is already there. */
  private static void addMenuItemIfMissing(ContextMenu menu, int itemId, int titleRes) {
    // The id is looked up first, so the same item is never added twice to one menu.
    if (menu.findItem(itemId) == null) {
      menu.add(0, itemId, 0, titleRes);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // Dialog 0 is the about dialog; onPrepareDialog refreshes its analytics notice every time it
      // is shown.
      case 0:
        return DialogHelper.createAboutDialog(this);
      default:
        return super.onCreateDialog(id);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = getSupportMenuInflater();
    mi.inflate(R.menu.podcast_episode_options_menu, menu);

    // The menu items are kept so refreshDownloadMenu and updateMenuItems can toggle them without
    // the menu being rebuilt.
    gotoTrackItem = menu.findItem(R.id.goto_current_track);

    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);

		// The shared text is the listening_to prefix and the item title, then the artist, album
		// and date in parentheses, comma-separated, with absent parts dropped, then the item URI.
		// The date appears only when it parses.
		if (shareEnabled) {
			// Build the text shared for this episode
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");

				String body = "";
				String prefix = getString(R.string.listening_to);
				String title = getTitle().toString();

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						String text = prefix + " " + item.getTitle();
            String albumArtist = item.getArtist();
            String albumTitle = item.getAlbum();
            String dateTime = item.getPubDate();

            boolean hasArtist = albumArtist != null && albumArtist.length() > 0;
            boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
            boolean hasDate = dateTime != null && dateTime.length() > 0;
            if (hasArtist || hasAlbumTitle || hasDate) {
              text += " (";

              if (hasArtist) {
                text += albumArtist;
                if (hasAlbumTitle) {
                  text += ", " + albumTitle;
                }
                if (hasDate) {
                  Date date = DateParser.parse(dateTime);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasAlbumTitle) {
                text += albumTitle;
                if (hasDate) {
                  Date date = DateParser.parse(dateTime);
                  if (date != null) {
                    text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              else if (hasDate) {
                Date date = DateParser.parse(dateTime);
                if (date != null) {
                  text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              text += ")";
            }
            text += " ";

						body = text + item.getUri();
					}
				}
				else {
					// Without a playlist, the activity title takes the place of the item details.
					body = prefix + " " + title;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, body);
				shareProvider.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

    ActivityUtils.inflateOptionsMenu(mi, menu);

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
    // A new intent replaces the playlist only if it carries one, and reloads the track only if
    // TRACK_INDEX is present.
    if (intent != null) {
      this.setIntent(intent);

      Playlist intentPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
      if (intentPlaylist != null) {
        playlist = intentPlaylist;
      }

      int newtrack = intent.getIntExtra("TRACK_INDEX", -1);
      if (newtrack != -1) {
        loadTrack(newtrack);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Ids handled here return true. Any other id goes to ActivityUtils first, then to the
    // superclass.
    switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				return true;
			case R.id.download:
				if (this.audioCacheService != null) {
					this.audioCacheService.download(getCurrentFileUrl(), false, false);
				}
				else {
        Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(intent);
				}
				return true;
			case R.id.cancel_download:
				if (this.audioCacheService != null) {
					this.audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				return true;
			case R.id.rewind:
				if (this.isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem nowPlaying = playlist.getCurrentItem();
						if (nowPlaying != null) {
							audioCacheService.putInt(nowPlaying.getUri(), 0);
						}
					}
					if (this.getSeekBar() != null) {
						if (this.isCurrentTrackActive()) {
							seekBar.setProgress(0);
							this.setCurrentTimeText("0:00");
						}
					}
				}
				return true;
			case R.id.stop:
				if (this.isPlaylistPlaying()) {
					startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
				}
				return true;
			case R.id.delete:
				if (this.audioCacheService != null) {
					this.audioCacheService.deleteCachedFile(getCurrentFileUrl());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				return true;
			case R.id.goto_current_track:
				if (this.playlist == null) {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					return true;
				}

				// Jumps to the playlist's current index, and uses a toast to report a missing
				// playlist or a missing current index.
				int targetLocation = this.playlist.getCurrentIndex();
				if (targetLocation == -1) {
					Toast.makeText(this,
							R.string.error_no_current_track,
							Toast.LENGTH_LONG).show();
					return true;
				}

				loadTrack(targetLocation);

				return true;
		}

		if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
      return super.onOptionsItemSelected(item);
		}

		return true;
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
				break;
		}
	}
	
	@Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Visibility is recomputed from scratch on every menu preparation, unlike refreshDownloadMenu,
    // which applies only changes. Go-to is visible when the service plays this playlist and its
    // current index differs from the shown track.
    if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playingTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(
						isPlaylist
						&& playingTrack != -1
						&& playingTrack != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		if (this.audioCacheService != null && this.playlist != null) {
			String filenameUri = this.getCurrentFileUrl();
			AudioItem item = playlist.getItem(this.trackIndex);
			boolean isExternalPlayback = item != null && item.isDownloadable()
					&& !this.audioCacheService.isLoaded(filenameUri);

      if (downloadItem != null) {
        downloadItem.setVisible(isExternalPlayback
            && canDownload(filenameUri));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(isExternalPlayback
            && isQueuedOrDownloading(filenameUri));
      }

			if (deleteItem != null) {
				deleteItem.setVisible(
						audioCacheService.isLoaded(
										getCurrentFileUrl()));
			}
		}
		else {
			// With no cache service or no playlist, download, cancel and delete are all hidden.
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
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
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
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // onCreate reads this back under the same key.
    outState.putInt("Track", trackIndex);
  }

  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.onStart();

    // Load the playlist passed in the launching intent
		if (playlist == null) {
			// A playlist already set by onNewIntent or an earlier start is kept; only a null
			// playlist is read from the intent.
			final Intent intent = getIntent();
      playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
      // A known trackIndex is reloaded on every start; otherwise the intent's TRACK_INDEX is used
      // when it is present.
      if (trackIndex != -1) {
        loadTrack(trackIndex);
      }
      else {
        // Make sure we select the right track if started by the extras
        final Intent intent = this.getIntent();
        if (intent != null) {
          int newtrack = intent.getIntExtra("TRACK_INDEX", -1);
          if (newtrack != -1) {
            loadTrack(newtrack);
          }
        }
      }
    }


    playMode = PodcastPreferences.getPlayMode(this);

    // BIND_AUTO_CREATE creates the service if needed. Setting serviceBinding first makes the next
    // onStart skip a second bind.
    if (!serviceConnected && !serviceBinding) {
      // create it if it's not running, but bind regardless
      serviceBinding = true;
      Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
	    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (!cacheConnected && !cacheBinding) {
      // create it if it's not running, but bind regardless
			cacheBinding = true;
			Intent cacheStart = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
      bindService(cacheStart, cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // The receivers are registered here and unregistered in onStop, so broadcasts are handled only
    // while the activity is started.
    if (this.audioServiceReceiver == null) {
      // Create an intent filter to listen to notifications sent from the audio service
      IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.audioServiceReceiver = new Podcast4767_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				// Register the receiver to handle notifications
				registerReceiver(this.audioServiceReceiver, filter);
			}
    }

    if (this.fileDownloaderReceiver == null) {
      // Create an intent filter to listen to notifications sent from the downloader service
      IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.fileDownloaderReceiver = new Podcast4767_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				// Register the receiver to handle notifications
				registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}

    if (this.audioCacheReceiver == null) {
      // Create an intent filter to listen to notifications sent from the Cache service
      IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      this.audioCacheReceiver = new Podcast4767_Episode$AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				// Register the receiver to handle notifications
				registerReceiver(this.audioCacheReceiver, filter);
			}
    }

    // Runs after the binds are requested; while the services are still unbound it returns
    // immediately.
    syncPlaybackUi();

		Analytics.trackPageView(this, "Podcast Episode");
  }

  @Override
  protected void onStop() {
    super.onStop();

		// Saves the cache under the same file name the cache receiver's LOADED branch matches,
		// either directly or through a SAVE_CACHE intent.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast4767_cache.dat");
		}
		else {
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4767_cache.dat");
			startService(intent);
		}

		// Unbinds even while a bind is still pending. The flags and the service reference are then
		// cleared, so receivers and helpers treat the service as unbound.
		if (serviceConnected || serviceBinding) {
      unbindService(audioServiceConnection);
      serviceConnected = false;
      serviceBinding = false;
			audioService = null;
    }
		
		if (cacheConnected || cacheBinding) {
			unbindService(cacheServiceConnection);
      cacheConnected = false;
			cacheBinding = false;
			audioCacheService = null;
    }

    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

		if (this.fileDownloaderReceiver != null) {
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}

		if (this.audioCacheReceiver != null) {
			unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}

		// Release the cached views
		statusText = null;
		// Dropping the cached views makes them be looked up again after the next start.
		seekBar = null;

		ActivityTracker.onStop();
		
		Analytics.endSession(this);
  }

  /**
   * Posted by syncPlaybackUi while playing to refresh the seek position.
   */
  final Runnable positionUpdater = new EpisodeProgressRefresher(this);

  /**
   * Makes the current time blink while paused; blinkTime starts it and showTimeSteadily stops it.
   */
  private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkTask2(this));
}
