/*
 * Shows one track of a playlist and lets the user play, pause, stream, download, cancel or delete
 * it, keeping the screen in step with two bound services: audio playback and audio cache. onStart
 * reads the playlist from the launching intent, shows the track, binds both services and registers
 * the three broadcast receivers; onStop saves the cache, unbinds, unregisters and sets the service
 * fields to null. trackIndex picks the shown item, and getCurrentFile turns it into the URI that
 * every receiver matches and that serves as the cache key for state and resume position. Menu and
 * context-menu entries are derived from that URI's cache state and from whether the service is on
 * this playlist and track.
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

public class Podcast4792_Episode extends SherlockActivity {
	/**
	 * Playback service reference; set to null in onStop, so code paths check it before use.
	 */
	AudioService audioService;
	
	/**
	 * audioBound is set once the connection is up; together with audioBinding it keeps onStart and
	 * startAudioService from binding twice.
	 */
	boolean audioBound, blinkVisible;
	/**
	 * True from the bindService call until onStop, so a bind that is still pending is also unbound
	 * there.
	 */
	private boolean audioBinding;	
	
	/**
	 * Cache service reference; holds the per-URI state and seek position, and is null whenever
	 * unbound.
	 */
	AudioCacheService audioCache;
	/**
	 * Same bound/binding pair as for the audio service, for the cache connection.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	
	/**
	 * -1 until onCreate looks it up; feeds the action bar title and the analytics labels.
	 */
	int activityIndex = -1;
	/**
	 * Playlist index of the shown track; -1 until showTrack accepts an index. Saved as "Track"
	 * across recreation.
	 */
	int trackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
	
	Playlist playlist;
	/**
	 * Default play mode; onStart replaces it with the preference, and context entry 15 uses it.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	// Controls
	private MenuItem goToTrackItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * Package-private because both download-related receivers fill it lazily and hide it.
	 */
	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText, statusText;
	private ImageView frostingImage;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
	
	/**
	 * Created with the activity and so bound to the main thread's looper;
	 * AudioCacheServiceReceiver posts its delayed status reset here.
	 */
	final Handler handler = new Handler();
	/**
	 * updatePlayPauseButtons swaps these two listeners on the buttons container as playback starts
	 * and stops.
	 */
	private EpisodePlayClickListener7 playClickListener = new EpisodePlayClickListener7(this, (byte) 0);
	private EpisodePlayPauseClickListener pauseClickListener = new EpisodePlayPauseClickListener(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodePlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection7(this);
	
	private Podcast4792_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4792_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4792_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	/**
	 * Started by blinkTime while paused and stopped by showTimeSteadily.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable4(this));
	/**
	 * Posted by updateSeekBar 1000 ms ahead while the service is playing this track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable2(this);
	
	/**
	 * Lazy lookup; callers then use the seekBar field directly. onStop clears the field, so the
	 * next call finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}	
	
	/**
	 * The cache's state wins unless the cache is unbound or reports NONE. Example: a downloaded
	 * episode shown while playing reads DOWNLOADED, while an uncached stream falls back to
	 * defaultState.
	 */
	final CacheState resolveCacheStatus(final String file, CacheState defaultState) {
		CacheState state = CacheState.NONE;
		if (audioCache != null) {
			state = audioCache.getState(file);
		}
		if (state == CacheState.NONE) {
			state = defaultState;
		}
		return state;
	}
	
	void showTrack(final int position) {
			
		// Without a playlist or an item at the index, trackIndex and the screen stay unchanged.
		if (playlist == null) {
			return;
		}
		
		final AudioItem item = playlist.getItem(position);
		if (item == null) {
			return;
		}
		
		// Set before the views are filled because getCurrentFile and the cache lookups below key
		// on it.
		trackIndex = position;
		
		final String title = item.getTitle();
		final String description = item.getDescription();
		String date = "";
		
		// A parsable pubDate becomes relative text at minute resolution, an unparsable one is
		// shown as is, and an empty one hides the date view.
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			final Date parsed = DateParser.parse(item.getPubDate());
			if (parsed != null) {
				date = DateUtils.getRelativeTimeSpanString(parsed.getTime(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				date = item.getPubDate();
			}
		}
		
		// Episode title
		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		// Track X of Y
		final TextView trackView = (TextView) findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// The label uses a 1-based number: trackIndex 0 in a 12-item playlist gives track 1 of
			// 12.
			final String trackLabel = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
			if (trackView != null) {
				trackView.setText(trackLabel);
				trackView.setVisibility(View.VISIBLE);
			}
		} else if (trackView != null) {
			trackView.setVisibility(View.GONE);
		}
		
		// Episode date
		TextView dateView = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateView != null) {
				dateView.setText(date);
				dateView.setVisibility(View.VISIBLE);
			}
		} else if (dateView != null) {
			dateView.setVisibility(View.GONE);
		}
		
		// Episode description
		TextView descriptionView = (TextView) findViewById(R.id.description_text);
		if (descriptionView != null) {
			if (description != null) {
				descriptionView.setText(description);
			} else {
				descriptionView.setText(getString(R.string.no_description));
			}
		}
		
		// Artist
		TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
		View artistLineView = findViewById(R.id.artist_line);
		TextView artistTextView = (TextView) findViewById(R.id.artist_text);

		final String artist = "";
		if (artist.length() > 0) {
			if (artistHeadingView != null) {
				artistHeadingView.setVisibility(View.VISIBLE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.VISIBLE);
			}
			if (artistTextView != null) {
				artistTextView.setText(artist);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingView != null) {
				artistHeadingView.setVisibility(View.GONE);
			}
			if (artistLineView != null) {
				artistLineView.setVisibility(View.GONE);
			}
			if (artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}	
		}		
		
		// Status and stored resume position come from the cache entry for this URI; both do
		// nothing while the cache is unbound.
		updateStatusForFile(item.getUri());		
		restoreProgress(item.getUri());
		
		// The item's duration is in seconds and the bar counts milliseconds, so 1800 s gives a max
		// of 1800000; updateSeekBar later replaces it with the service's duration once prepared.
		if (item.getDuration() > 0) {
			setTotalTimeText(FormatUtils.formatTime(item.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		
		updateMenuVisibility();
		refreshMenuItems();
		
		// Applies the same per-state display as AudioServiceReceiver's STATE_CHANGED branch to
		// what the service is doing now, so a newly shown track does not wait for the next
		// broadcast.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			
			PlayerState state = audioService.getState();
			if (state == PlayerState.Playing) {
				updateSeekBar();
				showTimeSteadily();
				setStatusText(resolveCacheStatus(getCurrentFile(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				blinkTime();
				setStatusText(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				showTimeSteadily();
				setStatusText(resolveCacheStatus(getCurrentFile(), CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				showTimeSteadily();
				
				if (playlist != null) {
					AudioItem preparing = playlist.getItem(trackIndex);
					if (preparing != null) {
						if (preparing.isDownloadable()) {
							if (audioCache == null || !audioCache.isLoaded(preparing.getUri())) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}				
			}
		}		
		
		Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
	}

	/**
	 * Always starts the service so it receives the intent's command, and binds only once; while
	 * already bound it just refreshes the seek bar. audioBinding is set before bindService so that
	 * onStop also unbinds a pending bind.
	 */
	void startAudioService(Intent intent) {
		startService(intent);

		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}		
	}
	
	/**
	 * The item id is also what onContextItemSelected switches on (11 to 19).
	 */
	private static void addMenuItem(final ContextMenu menu, final int itemId, final int stringId) {
		// Adds the item only if the menu doesn't contain it yet
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, stringId);
		}
	}
	
	/**
	 * STOPPED and READY clear the line instead of showing a label; every other value needs a
	 * non-null status, because its label is read.
	 */
	void setStatusText(final CacheState status) {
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
	
	// Plays the current track, streaming or downloading it when needed.
	void startPlayback(final PlayMode playMode) {
		// Does nothing without a playlist or when trackIndex is not a valid index.
		if (this.playlist == null || !this.playlist.isValidIndex(trackIndex)) {
			return;
		}
		
		// Hands this screen's playlist to the service before PLAY is sent, so the TRACK_INDEX
		// extra points into this list.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
		}
		
		final AudioItem item = this.playlist.getItem(trackIndex);
		if (item != null) {
			// Local files and assets play right away from the seek bar position, which is also
			// stored in the cache as the resume point.
			if (item.isLocalFile()) {
				final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				
				int seekPosition = getSeekPosition();
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
				if (audioCache != null) {
					audioCache.putInt(item.getUri(), seekPosition);
				}
				
				setStatusText(CacheState.PLAYING);
				startAudioService(playIntent);
			} else if (item.isAsset()) {
				final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				
				int seekPosition = getSeekPosition();
				playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
				if (audioCache != null) {
					audioCache.putInt(item.getUri(), seekPosition);
				}
				
				setStatusText(CacheState.PLAYING);
				startAudioService(playIntent);
			} else if (!item.isLiveStream() && item.isDownloadable()) {
				if (audioCache != null) {
					// For streams, check the cache for an existing file
					if (audioCache.isLoaded(item.getUri())) {
						// Start playing from the file
						final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						
						int seekPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
						audioCache.putInt(item.getUri(), seekPosition);
						
						// The status reads STREAMING only if the service is already streaming this
						// same file; otherwise PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatusText(CacheState.STREAMING);
						} else {
							setStatusText(CacheState.PLAYING);
						}
						
						startAudioService(playIntent);
					} else if (playMode == PlayMode.STREAM) {
						// Start streaming the file
						final Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						
						int seekPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
						audioCache.putInt(item.getUri(), seekPosition);
						
						// The reverse case: if the service already plays a cached copy of this
						// file, the status reads PLAYING instead of STREAMING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
							setStatusText(CacheState.PLAYING);
						} else {
							setStatusText(CacheState.STREAMING);
						}
						
						startAudioService(playIntent);
					} else if (isDownloadable(item.getUri())) {
						// Download the file
						final String fileName = item.getUri();
						if (fileName != null && fileName.length() > 0) {
							if (StorageUtils.isExternalStorageAvailable()) {
								// The seek position is stored before the download so that autoplay
								// afterwards can resume there.
								audioCache.putInt(item.getUri(), getSeekPosition());
								// Same call as the download-and-play context entry; a false result
								// means the download did not start.
								final boolean started = audioCache.download(fileName, false, true);
								if (!started) {
									Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					// With no cache bound, downloadable items are neither played nor downloaded.
					Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	// Shows either the play or the pause button for the given playing state
	void updatePlayPauseButtons(final boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}	
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		// A click on the container pauses while playing and plays otherwise; exactly one of the
		// two buttons is visible.
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }		
		
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
		
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
	}	
	
	/**
	 * True only with a bound cache and a state other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; PAUSED, CANCELLED or ERROR, for example, allow a new download.
	 */
	private boolean isDownloadable(String fileName) {
		if (audioCache != null) {
			final CacheState state = audioCache.getState(fileName);
			return (state != CacheState.QUEUED &&
					state != CacheState.DOWNLOADING &&
					state != CacheState.DOWNLOADED &&
					state != CacheState.PLAYING);
		}
		
		return false;
	}
	
	/**
	 * Checks only that the service holds the same playlist; which track is playing, and whether it
	 * plays at all, is not checked.
	 */
	private boolean isPlaylistPlaying() {
		return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}	
	
	/**
	 * Used for the cancel entries, which are offered while a download is waiting or running.
	 */
	private boolean isQueuedOrDownloading(final String fileName) {
		if (audioCache != null) {
			final CacheState state = audioCache.getState(fileName);
			return (state == CacheState.QUEUED ||
					state == CacheState.DOWNLOADING);
		}
		
		return false;
	}
	
	/**
	 * Stricter than isPlaylistPlaying: the service must hold this playlist and be on the shown
	 * track. Playing versus paused is not checked.
	 */
	private boolean isCurrentTrackActive() {
		return (audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == trackIndex);
	}
	
	/**
	 * Null and empty names never match, so broadcasts without a file extra are ignored.
	 */
	final boolean isCurrentFile(final String fileName) {
		return (fileName != null &&
				fileName.length() > 0 &&				
				fileName.equals(getCurrentFile()));
	}
	
	/**
	 * Stores PAUSED in the cache before sending PAUSE, and does so only when the service is on
	 * this playlist and track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean activeTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								  audioService.getTrackIndex() == trackIndex);
			if (activeTrack) {
				if (this.audioCache != null) {
					audioCache.putItem(getCurrentFile(), CacheState.PAUSED);
				}
				
				startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
			}						
		}		
	}
	
	/**
	 * Free-text counterpart of setStatusText; both share the lazily found status view.
	 */
	final void setStatusMessage(final String statusText) {
		if (this.statusText == null) {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (this.statusText != null) {
			this.statusText.setText(statusText);
		}
	}
	
	/**
	 * Progress in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}
	
	final void updateStatusForFile(String fileName) {
		if (audioCache != null) {
			setStatusText(audioCache.getState(fileName));
		}
	}

	/**
	 * URI of the shown item, used as the cache key and as the value the receivers match against;
	 * with no playlist the result is empty.
	 */
	final String getCurrentFile() {
		return (playlist != null) ? playlist.getItem(trackIndex).getUri() : "";
	}
	
	/**
	 * Only a positive stored position moves the bar; 0 leaves whatever the bar shows now.
	 */
	final void restoreProgress(final String fileName) {
		if (audioCache != null) {
			final int seek = audioCache.getInt(fileName);
			if (seek > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seek);
					setCurrentTimeText(FormatUtils.formatMillis(seek));
				} 
			}
		}
	}
	
	/**
	 * The go-to-track entry is visible only when the service plays this playlist at an index other
	 * than the shown one; the menu is invalidated only when visibility changes.
	 */
	final void updateMenuVisibility() {
		if (goToTrackItem != null) {
			final boolean visible = goToTrackItem.isVisible();
			final boolean shouldbeVisible = (audioService != null && 
											 trackIndex != -1 && 
											 isPlaylistPlaying() &&
											 (playlist != null && playlist.getCurrentIndex() != trackIndex));
			if (visible != shouldbeVisible) {
				goToTrackItem.setVisible(shouldbeVisible);
				invalidateOptionsMenu();
			}			
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}	
	
	/**
	 * Only items whose visibility changes are toggled, and the menu is invalidated once for all of
	 * them. The item fields stay null until onCreateOptionsMenu has run, so earlier calls do
	 * nothing.
	 */
	final void refreshMenuItems() {
		boolean invalidate = false;
		
		if (this.audioCache != null && playlist != null) {
			final String fileName = getCurrentFile();
			final AudioItem track = this.playlist.getItem(this.trackIndex);
			
			// streaming means the item is downloadable, and canDownload also needs it not to be
			// cached. Example: an uncached episode in state NONE shows Download and hides Cancel
			// and Delete.
			final boolean streaming = (track != null && track.isDownloadable());
			final boolean downloaded = audioCache.isLoaded(fileName);
			final boolean canDownload = streaming && !downloaded;
			
			if (downloadItem != null) {
				final boolean visible = downloadItem.isVisible();
				final boolean shouldbeVisible = canDownload && isDownloadable(fileName);
				if (visible != shouldbeVisible) {
					downloadItem.setVisible(shouldbeVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				final boolean visible = cancelDownloadItem.isVisible();
				final boolean shouldbeVisible = canDownload && (audioCache != null && audioCache.getState(fileName) == CacheState.DOWNLOADING);
				if (visible != shouldbeVisible) {
					cancelDownloadItem.setVisible(shouldbeVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				final boolean visible = deleteItem.isVisible();
				// Delete is offered only for downloadable items that have a cached copy.
				final boolean shouldbeVisible = streaming && audioCache.isLoaded(getCurrentFile());
				if (visible != shouldbeVisible) {
					deleteItem.setVisible(shouldbeVisible);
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
		
		if (invalidate) {
			invalidateOptionsMenu();
		}		
	}	
	
	final void setCurrentTimeText(final String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Sets the bar and the elapsed time to zero without touching the stored resume position.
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
	
	final void updateSeekBar() {
		// Looks the bar up again on each call and returns early while the playback service is
		// unbound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}
		
		boolean activeTrack = (playlist != null &&
				  			   playlist.isSamePlaylist(audioService.getPlaylist()) &&
				  			   audioService.getTrackIndex() == trackIndex);		
		
		// With a prepared service on this track, max, position and total time come from the
		// service in milliseconds; otherwise the bar shows the cached resume position.
		if (audioService.isPrepared() && activeTrack) {
			seekBar.setMax(audioService.getDuration());

			final int activeSeek = audioService.getPosition();
			// A position of 0 or less shows 0:00.
			if (activeSeek > 0) {
				seekBar.setProgress(activeSeek);
				setCurrentTimeText(FormatUtils.formatMillis(activeSeek));					
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
			
			final int duration = audioService.getDuration();
			if (duration > 0) {
				setTotalTimeText(FormatUtils.formatMillis(duration));
			} else {
				setTotalTimeText("0:00");
			}
			
			if (audioService.isPlaying()) {
				// The first progress update is scheduled 1000 ms ahead, and only while playing.
				seekBar.postDelayed(progressUpdater, 1000);	
			}
		} else {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}
			
			if (audioCache != null && item != null) {
				int seek = audioCache.getInt(item.getUri());
				if (seek > 0) {
					seekBar.setProgress(seek);
					setCurrentTimeText(FormatUtils.formatMillis(seek));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}
		
		// A new seek listener is attached on every call.
		seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener8(this));		
		// Pause is shown only when the service is playing this track.
		updatePlayPauseButtons(audioService.isPlaying() && activeTrack);
	}	
	
	final void blinkTime() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	final void showTimeSteadily() {
		// Does nothing until currentTimeText has been found by setCurrentTimeText.
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}		
	}	
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The ids match onCreateContextMenu: 11 download and play, 12 download, 13 cancel, 14
		// stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch(item.getItemId()) {
		case 11:
			// Without a bound cache, the request goes to the cache service as a DOWNLOAD intent
			// with AUTOPLAY true, which later makes AudioCacheServiceReceiver send PLAY.
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, true);
			} else {
				final Intent after = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				after.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				after.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
				startService(after);
			}
			
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4792");
			
			return true;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				final Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
			
			return true;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			
			return true;
		case 14:
			startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4792");
			return true;
		case 15:
			startPlayback(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4792");
			return true;
		case 16:
			// Pauses only when the service is on this playlist and track.
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
				
			return true;
		case 17:
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
			}
			
			return true;
		case 18:
			if (isPlaylistPlaying()) {
				// Seeks the service to 0 and stores 0 as the resume point of the playlist's
				// current item; the bar is reset only if this screen shows that track.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem resume = playlist.getCurrentItem();
					if (resume != null) {
						audioCache.putInt(resume.getUri(), 0);
					}
				}
				
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}				
			}
			
			return true;
		case 19:
			// Deletes through the bound cache, or else asks the cache service with a DELETE
			// intent; the DELETED broadcast updates the screen.
			if (this.audioCache != null) {
				audioCache.deleteCachedFile(getCurrentFile());
			} else {
				final Intent inBackground = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				inBackground.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				startService(inBackground);
			}
			
			return true;
		default:
			return super.onContextItemSelected(item);
		}		
	}
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.podcast_episode_podcast4792);
		
		Analytics.init(this);
		
		// Play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
        }
		if (playButton != null) {
			// Each button gets a click listener and also opens the context menu on long press.
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
        }
		
		// Pause button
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
		
		// Looked up once; a later onCreate on the same instance keeps the value it already has.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4792");
		}

		// Configure action bar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
	        ActivityUtils.configureHomeButton(ab, true);
			if (activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(ab, ActivityUtils.getActivityTitle(this, activityIndex));
			} else {
				ActivityUtils.setActionBarTitle(ab, getString(R.string.app_name));
			}
		}

		// Background 'frosting' (translucent layer behind the content)
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		

		
		// The restored index is what onStart shows once it has loaded the playlist.
		if (state != null) {
			trackIndex = state.getInt("Track");
			
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent started = getIntent();
			if (started != null) {
				int track = started.getIntExtra("TRACK_INDEX", -1);
				playlist = started.getParcelableExtra("PLAYLIST");
		
				showTrack(track);
			}
		}
		
		ActivityTracker.onCreate();
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built each time it opens; addMenuItem prevents duplicate ids.
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Add dynamic menu items
			if (this.audioCache != null && playlist != null) {
				final AudioItem item = this.playlist.getItem(this.trackIndex);
				final boolean streaming = (item != null && item.isDownloadable());
				final boolean downloaded = streaming ? this.audioCache.isLoaded(getCurrentFile()) : false;
				
				// Uncached downloadable item: download entries when no download is active, cancel
				// when one is queued or running, and stream unless the cache already reports
				// streaming, downloading, downloaded, playing or paused.
				if (streaming && !downloaded) {
					if (isDownloadable(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					
					final String fileName = getCurrentFile();
					final CacheState state = audioCache != null ? audioCache.getState(fileName) : CacheState.NONE;
					final boolean canPlay = (audioCache != null &&
											 state != CacheState.STREAMING && 
											 state != CacheState.DOWNLOADING &&
											 state != CacheState.DOWNLOADED &&
											 state != CacheState.PLAYING &&
											 state != CacheState.PAUSED);
					if (canPlay) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					if ((!isCurrentTrackActive() || !audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				}
				
				// Rewind needs progress above zero; before the bar has been looked up, the field
				// is null and the entry is left out.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}
				if (audioCache.isLoaded(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}	
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    Dialog dialog;
	    switch(id) {
	    // Dialog 0 is the about dialog; onPrepareDialog refreshes its notice each time it is
	    // shown.
	    case 0:
	        dialog = DialogHelper.createAboutDialog(this);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Kept so that refreshMenuItems and updateMenuVisibility can toggle them between menu
		// rebuilds.
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// The share text is the "listening to" label, the title, then artist, album and date in
		// parentheses as available, joined by ", ", then the URI.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =	(ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");

				// Figure out what the share message should be.
				String title = getString(R.string.listening_to);
				String currentTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(trackIndex);
					if (currentItem != null) {
						title += " " + currentItem.getTitle();

						String artist = currentItem.getArtist();
						String album = currentItem.getAlbum();
						String date = currentItem.getPubDate();

						final boolean hasArtist = artist != null && artist.length() > 0;
						final boolean hasAlbum = album != null && album.length() > 0;
						final boolean hasDate = date != null && date.length() > 0;

						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									final Date parsed = DateParser.parse(date);
									if (parsed != null) {
										title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									final Date parsed = DateParser.parse(date);
									if (parsed != null) {
										title += ", " + DateUtils.formatDateTime(this, parsed.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
									}
								}
							} else if (hasDate) {
								final Date parsed = DateParser.parse(date);
								if (parsed != null) {
									title += DateUtils.formatDateTime(this, parsed.getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
								}
							}
							title += ")";
						}

						title += " ";
						title += currentItem.getUri();
					} else {
						// With a playlist but no item at the index, the share text is empty.
						title = "";
					}
				} else {
					// Without a playlist, the share text uses the activity title instead.
					title += " " + currentTitle;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, title);
				shareProvider.setShareIntent(shareIntent);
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

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}
	
	/**
	 * For a reused instance, a passed playlist replaces the current one and a missing one keeps
	 * it; a TRACK_INDEX other than -1 shows that track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {				
		if (intent != null) {
			setIntent(intent);
			
			final Playlist passedPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (passedPlaylist != null) {
				playlist = passedPlaylist;
			}
			
			final int track = intent.getIntExtra("TRACK_INDEX", -1); 
			if (track != -1) {
				showTrack(track);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    case R.id.preferences:
	    	startActivity(new Intent(this, PodcastPreferences.class));
	        return true;
	    case R.id.stop:
	    	if (isPlaylistPlaying()) {
	    		startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
	    	}
	    	
	    	return true;
	    case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				final Intent download = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				download.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				download.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
				startService(download);
			}
	        return true; 
	    case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
	    	
	    	return true;
	    // Jumps to the playlist's current index; -1 means there is none and a toast says so.
	    case R.id.goto_current_track:
	    	if (playlist != null) {
	    		int current = playlist.getCurrentIndex();
	    		if (current != -1) {
	    			showTrack(current);
	    		} else {
	    			Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
	    	
	    	return true;
	    case R.id.rewind:
	    	if (isPlaylistPlaying()) {
	    		audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem resume = playlist.getCurrentItem();
					if (resume != null) {
						audioCache.putInt(resume.getUri(), 0);
					}
				}				
				
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
	    	}
	    	
	    	return true;
	    case R.id.delete:
			if (this.audioCache != null) {
				audioCache.deleteCachedFile(getCurrentFile());
			} else {
				final Intent inBackground = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				inBackground.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				startService(inBackground);
			}

			return true;
	    default:
	        if (ActivityUtils.handleOptionsItemSelected(this, item))
	        	return true;
	        else		        
	    	return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();

		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case 0:
			DialogHelper.updateAnalyticsNotice(dialog);
		    break;
	    default:
	    	break;
		}
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes every item each time the menu is prepared; refreshMenuItems handles changes
		// in between.
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				final int current = playlist.getCurrentIndex();
				goToTrackItem.setVisible(same && current != -1 && current != trackIndex);
			} else {
				goToTrackItem.setVisible(false);
			}
		}
		
		if (this.audioCache != null && playlist != null) {
			final String fileName = getCurrentFile();
			final AudioItem track = this.playlist.getItem(this.trackIndex);
			
			final boolean streaming = (track != null && track.isDownloadable());
			final boolean downloaded = this.audioCache.isLoaded(fileName);
			final boolean canDownload = streaming && !downloaded;
			
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && isDownloadable(fileName));
			}
			if (cancelDownloadItem != null) {
				// Cancel is shown for QUEUED as well as DOWNLOADING here.
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(streaming && audioCache.isLoaded(getCurrentFile()));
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
	protected void onRestoreInstanceState(final Bundle state) 
	{
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		ActivityTracker.onResume(this);
	}	

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		return super.onRetainNonConfigurationInstance();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// Only the index is saved; onStart reads the playlist again from the launching intent.
		state.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart();
		
		// On first start the playlist comes from the launching intent's PLAYLIST extra; a restored
		// trackIndex takes priority over its TRACK_INDEX.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent started = getIntent();
				if (started != null) {
					int track = started.getIntExtra("TRACK_INDEX", -1);
					
					if (track != -1) {
						showTrack(track);
					}
				}			
			}
		}
		
		// Load preferences
		playMode = PodcastPreferences.getPlayMode(this);
		
		// Connect to services
		if (!audioBound && !audioBinding) {
			// audioBinding marks a pending bind so that repeated starts do not bind twice; player
			// type 2 is the type the receivers filter on.
			audioBinding = true;
			Intent startAudio = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			startAudio.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(startAudio, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
		}	
		
		// Intent filters
		if (audioServiceReceiver == null) {
			// Receivers are created only when onStop has cleared them, so each one is registered
			// once per start.
			final IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4792_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}		
		}
		if (fileDownloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4792_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}		
		}		
		if (audioCacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4792_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}			
		}
		
		// Returns at once until audioService is set, because updateSeekBar needs the service.
		updateSeekBar();
		
		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCache != null) {
			// Saved under the same file name that AudioCacheServiceReceiver checks for LOADED;
			// when unbound, the cache service is asked with a SAVE_CACHE intent.
			audioCache.saveCache("Podcast4792_cache.dat");
		} else {
			final Intent save = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			save.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4792_cache.dat");
			startService(save);
		}
		
		// Disconnect services
		if (audioBound || audioBinding) {
			// Also unbinds a pending bind, then drops the service so that later code sees it as
			// unbound.
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}
		
		// Broadcast Receivers
		if (audioServiceReceiver != null) {
			// Unregistering stops broadcasts from reaching the stopped screen; the fields go back
			// to null so onStart registers again.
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
		
		// Clean up
		statusText = null;
		// The lazy lookups find the view again after a restart.
		seekBar = null;
		
		ActivityTracker.onStop();
		
		Analytics.endSession(this);
	}	
}
