/*
 * Shows one episode of a Playlist and lets the user stream, download, play, pause, rewind or
 * delete it through an audio service and a cache service. onStart loads the playlist from the
 * intent, displays the track, binds both services, registers three broadcast receivers and syncs
 * the seek bar; onStop saves the cache file and undoes all of that. User actions from the buttons
 * and both menus end in playTrack, service intents or direct cache-service calls. The services
 * answer through broadcasts, which the receivers turn into calls on the static helpers here. The
 * playlist, trackIndex and the two service references are the shared state; the service references
 * stay null until the connection objects supply them and are cleared in onStop.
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

public class Podcast4790_Episode extends SherlockActivity {

	/**
	 * Options-menu items captured in onCreateOptionsMenu. They are null until the menu is
	 * inflated, so every updater checks them before use.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Views looked up lazily with findViewById and cached. onStop clears statusText and seekBar so
	 * they are looked up again after a restart.
	 */
	SeekBar seekBar;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ImageView frostingView;

	/**
	 * Set in onCreate by looking up this activity's entry; -1 means not found. It selects the
	 * action-bar title and labels analytics events.
	 */
	int activityIndex = -1;
	/**
	 * Position of the displayed item in playlist, with -1 meaning none yet. It is saved under
	 * "Track" so a recreated activity can show the same episode.
	 */
	int trackIndex = -1;
	Playlist playlist;
	private boolean shareEnabled = false;

	/**
	 * Default mode for the plain "play" action. onStart replaces it with the user's preference.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Each bound flag pairs with a pending flag set when bindService is called, so onStart does
	 * not bind twice before the connection arrives. onStop unbinds when either flag is set and
	 * then clears both.
	 */
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	boolean audioServiceBound;
	private boolean audioBindPending;
	boolean blinkVisible;
	boolean cacheServiceBound;
	private boolean cacheBindPending;
	AudioService audioService;
	AudioCacheService cacheService;
	private Podcast4790_Episode$AudioServiceReceiver audioReceiver;
	private Podcast4790_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast4790_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Created with the activity, on its thread. The cache receiver posts its delayed runnable here
	 * after a file is deleted.
	 */
	final Handler handler = new Handler();
	private PlayClickListener5 playClickListener = new PlayClickListener5(this, (byte) 0);
	private PlaybackToggleClickListener pauseClickListener = new PlaybackToggleClickListener(this, (byte) 0);
	/**
	 * Started when playback is paused to blink the current time and stopped when it resumes or
	 * stops.
	 */
	private ProgressTimer timeBlinker;
	/**
	 * Posted on the seek bar one second after a sync while audio is playing.
	 */
	Runnable progressTicker;

	/**
	 * Connections, blinker and ticker are built here so they exist before onStart first binds or
	 * syncs.
	 */
	public Podcast4790_Episode() {
		this.audioConnection = new EpisodeAudioServiceConnection2(this);
		this.cacheConnection = new EpisodeCacheServiceConnection6(this);
		this.timeBlinker = new ProgressTimer(new BlinkVisibilityRunnable(this));
		this.progressTicker = new ProgressUpdateRunnable4(this);
	}

	final SeekBar getSeekBar() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}

		return this.seekBar;
	}

	/**
	 * Cache state wins over the fallback unless it is NONE. For example, resolveStatus(url,
	 * PLAYING) gives DOWNLOADED for a cached file and PLAYING for an unknown one. Without a bound
	 * cache service it always returns the fallback.
	 */
	final CacheState resolveStatus(String url, CacheState fallback) {
		CacheState status = this.cacheService != null ? this.cacheService.getState(url) : CacheState.NONE;
		if(status == CacheState.NONE) {
			status = fallback;
		}

		return status;
	}

	/**
	 * Fills the screen from playlist item index and becomes the new trackIndex. If there is no
	 * playlist, or the index has no item, nothing on screen or in trackIndex changes.
	 */
	void showTrack(int index) {
		if(this.playlist != null) {
			AudioItem item = this.playlist.getItem(index);
			if(item != null) {
				this.trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String dateText = "";
				// A parsable date becomes a relative span such as minutes or days ago, measured
				// from now with minute resolution. An unparsable date is shown as the raw feed
				// text, and an empty one hides the date line.
				if(item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if(pubDate != null) {
						dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					}
					else {
						dateText = item.getPubDate();
					}
				}

				TextView titleView = (TextView)this.findViewById(R.id.title_text);
				if(titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView)this.findViewById(R.id.track_text);
				if(this.trackIndex != -1 && this.playlist != null) {
					// The position is shown 1-based. For example, trackIndex 0 in a 12-item
					// playlist passes 1 and 12 to the x_of_y format.
					String trackText = this.getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
					if(trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else if(trackView != null) {
					trackView.setVisibility(View.GONE);
				}

				TextView dateView = (TextView)this.findViewById(R.id.date_text);
				if(dateText != null && dateText.length() > 0) {
					if(dateView != null) {
						dateView.setText(dateText);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else if(dateView != null) {
					dateView.setVisibility(View.GONE);
				}

				TextView descriptionView = (TextView)this.findViewById(R.id.description_text);
				if(descriptionView != null) {
					if(description != null) {
						descriptionView.setText(description);
					}
					else {
						descriptionView.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistView = (TextView)this.findViewById(R.id.artist_text);
				if("".length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if(artistView != null) {
						artistView.setText("");
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if(artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// Cache status and the saved listening position come first, so a track that was
				// never played still shows where the user left off.
				this.updateStatusFromCache(item.getUri());
				this.restoreCachedPosition(item.getUri());
				// The bar's max is the item duration times 1000, for example 1800 gives 1,800,000,
				// so it uses the same units as the service positions shown with formatMillis. A
				// zero or missing duration leaves the old max and total text.
				if(item.getDuration() > 0) {
					this.showTotalTime(FormatUtils.formatTime(item.getDuration()));
					if(this.getSeekBar() != null) {
						this.seekBar.setMax(item.getDuration() * 1000);
					}
				}

				this.updateGotoItem();
				this.updateMenuVisibility();
				// Same per-state handling as showPlayerState, applied to the service's current state
				// when the track is displayed.
				if(this.audioService != null) {
					this.updatePlayPauseButtons(this.audioService.isPlaying());
					PlayerState state = this.audioService.getState();
					if(state == PlayerState.Playing) {
						this.syncProgressBar();
						this.showTimeSteadily();
						this.updateStatus(this.resolveStatus(this.getCurrentFileUrl(), CacheState.PLAYING));
					}
					else if(state == PlayerState.Paused) {
						this.blinkTime();
						this.updateStatus(CacheState.PAUSED);
					}
					else if(state == PlayerState.Stopped) {
						this.resetProgress();
						this.showTimeSteadily();
						this.updateStatus(this.resolveStatus(this.getCurrentFileUrl(), CacheState.STOPPED));
					}
					else if(state == PlayerState.Preparing) {
						this.showTimeSteadily();
						if(this.playlist != null) {
							AudioItem current = this.playlist.getItem(this.trackIndex);
							// "Buffering" is shown only for a downloadable item that is not
							// already in the cache. A cached file keeps whatever status is already
							// shown.
							if(current != null && current.isDownloadable() && (this.cacheService == null || !this.cacheService.isLoaded(current.getUri()))) {
								this.showStatus(this.getString(R.string.buffering));
							}
						}
					}
				}

				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, this.activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * startService comes first so the service keeps running after this screen unbinds. A second
	 * bind is skipped when already bound; in that case no connection callback will follow, so the
	 * bar is synced directly.
	 */
	private void startAndBindService(Intent intent) {
		this.startService(intent);
		if(!this.audioServiceBound) {
			this.audioBindPending = true;
			this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			this.syncProgressBar();
		}
	}

	/**
	 * Skips an id already in the menu, so a branch that may add the same item more than once
	 * cannot duplicate it.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
		if(menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleRes);
		}
	}

	/**
	 * Static helpers from here on let the receiver and listener classes reach private behaviour
	 * through the episode instance they hold.
	 */
	static void showTrackAt(Podcast4790_Episode episode, int index) {
		episode.showTrack(index);
	}

	/**
	 * The bar is visible only while progress is below max. For example, 40 of 100 shows it, and
	 * 100 of 100 hides it.
	 */
	static void showDownloadProgress(Podcast4790_Episode episode, int progress, int max) {
		if(episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}

		if(episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void startAndBind(Podcast4790_Episode episode, Intent intent) {
		episode.startAndBindService(intent);
	}

	/**
	 * Maps a service state onto the buttons, the seek bar, the time blinking and the status line.
	 * showTrack repeats the same mapping for the service's current state.
	 */
	static void showPlayerState(Podcast4790_Episode episode, PlayerState state) {
		episode.updatePlayPauseButtons(state == PlayerState.Playing);
		if(state == PlayerState.Playing) {
			episode.syncProgressBar();
			episode.showTimeSteadily();
			episode.updateStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.PLAYING));
		}
		else if(state == PlayerState.Paused) {
			episode.blinkTime();
			episode.updateStatus(CacheState.PAUSED);
		}
		else if(state == PlayerState.Stopped) {
			episode.resetProgress();
			episode.showTimeSteadily();
			episode.updateStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheState.STOPPED));
		}
		else if(state == PlayerState.Preparing) {
			episode.showTimeSteadily();
			if(episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if(item != null && item.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isLoaded(item.getUri()))) {
					episode.showStatus(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showCacheState(Podcast4790_Episode episode, CacheState state) {
		episode.updateStatus(state);
	}

	static void playInMode(Podcast4790_Episode episode, PlayMode mode) {
		episode.playTrack(mode);
	}

	// Stores the cache state for the file, together with the playback position when one is known.
	static void saveCacheState(Podcast4790_Episode episode, String url, CacheState state) {
		// Nothing is stored without a URL, a cache service and a playlist.
		if(url != null && episode.cacheService != null && episode.playlist != null) {
			int position;
			if(episode.audioService != null) {
				position = episode.audioService.getPosition();
			}
			else {
				position = -1;
			}

			// When no audio service is bound the position is -1, so only the state is stored
			// through putItem.
			if(position != -1) {
				episode.cacheService.putIntItem(url, position, state);
			}
			else {
				episode.cacheService.putItem(url, state);
			}
		}
	}

	void updateStatus(CacheState state) {
		if(this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}

		if(this.statusText != null) {
			// STOPPED and READY clear the status line instead of showing a label; every other
			// state shows its label.
			if(state != CacheState.STOPPED && state != CacheState.READY) {
				this.statusText.setText(state.getLabel(this));
			}
			else {
				this.statusText.setText("");
			}
		}
	}

	/**
	 * Does nothing unless trackIndex is valid in the playlist. Local files and assets play at
	 * once. A downloadable remote item plays from the cache when loaded, streams when mode is
	 * STREAM, and otherwise starts a download. Remote items that are live streams or not
	 * downloadable match no branch.
	 */
	void playTrack(PlayMode mode) {
		if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
			if(this.audioService != null) {
				// The service is handed this playlist before the PLAY intent, so the intent's
				// TRACK_INDEX refers to the same list.
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refreshPlaylist();
				this.audioService.setActive(true);
			}

			AudioItem item = this.playlist.getItem(this.trackIndex);
			Intent intent;
			int position;
			String url;
			if(item != null) {
				if(item.isLocalFile() || item.isAsset()) {
					intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", this.trackIndex);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					// Playback starts from the seek bar's current progress, and that position is
					// stored so the cache agrees with what was requested.
					position = this.getSeekPosition();
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
					if(this.cacheService != null) {
						this.cacheService.putInt(item.getUri(), position);
					}
					this.updateStatus(CacheState.PLAYING);
					this.startAndBindService(intent);
				}
				else if(!item.isLiveStream() && item.isDownloadable()) {
					if(this.cacheService != null) {
						if(this.cacheService.isLoaded(item.getUri())) {
							intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", this.trackIndex);
							intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							position = this.getSeekPosition();
							intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
							this.cacheService.putInt(item.getUri(), position);
							// A cached file that the service is already streaming keeps the
							// STREAMING label rather than PLAYING.
							if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
								this.updateStatus(CacheState.STREAMING);
							}
							else {
								this.updateStatus(CacheState.PLAYING);
							}

							this.startAndBindService(intent);
						}
						else if(mode == PlayMode.STREAM) {
							intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", this.trackIndex);
							intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							position = this.getSeekPosition();
							intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
							this.cacheService.putInt(item.getUri(), position);
							// Conversely, when streaming is requested but the service is already
							// playing the cached copy of this file, PLAYING is shown.
							if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingCached()) {
								this.updateStatus(CacheState.PLAYING);
							}
							else {
								this.updateStatus(CacheState.STREAMING);
							}

							this.startAndBindService(intent);
						}
						else if(this.canDownload(item.getUri())) {
							url = item.getUri();
							if(url != null && url.length() > 0) {
								if(StorageUtils.isExternalStorageAvailable()) {
									this.cacheService.putInt(item.getUri(), this.getSeekPosition());
									// A false return from download is reported to the user as a
									// start failure.
									if(!this.cacheService.download(url, false, true)) {
										Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else {
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. It also points the shared buttons container at the
	 * listener that matches, so a tap there pauses while playing and plays otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}

		if(this.buttonsView != null) {
			this.buttonsView.setOnClickListener(playing ? this.pauseClickListener : this.playClickListener);
		}

		if(this.playButton != null) {
			this.playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * False without a cache service. Otherwise true unless the file is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING, so CANCELLED or ERROR files can be downloaded again.
	 */
	private boolean canDownload(String url) {
		boolean result = false;
		if(this.cacheService != null) {
			CacheState state = this.cacheService.getState(url);
			if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the service holds this same playlist, whatever track it is on and whether or not
	 * it is playing.
	 */
	private boolean isPlaylistPlaying() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String url) {
		boolean result = false;
		if(this.cacheService != null) {
			CacheState state = this.cacheService.getState(url);
			if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				result = true;
			}
		}

		return result;
	}

	static void hideDownloadProgress(Podcast4790_Episode episode) {
		if(episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}

		if(episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Stricter than isPlaylistPlaying: the service must also be on the track shown here.
	 */
	private boolean isCurrentTrackActive() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
	}

	/**
	 * Null and empty URLs never match, so a broadcast missing its file extra is ignored even when
	 * no playlist gives an empty current URL.
	 */
	final boolean isCurrentFile(String url) {
		return url != null && url.length() > 0 && url.equals(this.getCurrentFileUrl());
	}

	/**
	 * Only pauses when the service is on this playlist and track. PAUSED is recorded in the cache
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex) {
			if(this.cacheService != null) {
				this.cacheService.putItem(this.getCurrentFileUrl(), CacheState.PAUSED);
			}

			this.startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
		}
	}

	final void showStatus(String text) {
		if(this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}

		if(this.statusText != null) {
			this.statusText.setText(text);
		}
	}

	private int getSeekPosition() {
		return this.getSeekBar() == null ? 0 : this.seekBar.getProgress();
	}

	final void updateStatusFromCache(String url) {
		if(this.cacheService != null) {
			this.updateStatus(this.cacheService.getState(url));
		}
	}

	/**
	 * Gives an empty string when there is no playlist, which isCurrentFile and the receivers'
	 * length checks treat as no match.
	 */
	final String getCurrentFileUrl() {
		return this.playlist == null ? "" : this.playlist.getItem(this.trackIndex).getUri();
	}

	/**
	 * Only positive saved positions are applied; zero leaves the bar and time text as they were.
	 */
	final void restoreCachedPosition(String url) {
		if(this.cacheService != null) {
			int position = this.cacheService.getInt(url);
			if(position > 0 && this.getSeekBar() != null) {
				this.seekBar.setProgress(position);
				this.showCurrentTime(FormatUtils.formatMillis(position));
			}
		}
	}

	/**
	 * The item is hidden when there is no service, no track, another playlist is loaded in the
	 * service, or the shown track is already the playlist's current one. The menu is invalidated
	 * only when visibility actually flips.
	 */
	final void updateGotoItem() {
		boolean show = true;
		if(this.gotoCurrentTrackItem != null) {
			boolean visible = this.gotoCurrentTrackItem.isVisible();
			if(this.audioService == null || this.trackIndex == -1 || !this.isPlaylistPlaying() || (this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex)) {
				show = false;
			}

			if(visible != show) {
				this.gotoCurrentTrackItem.setVisible(show);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void showTotalTime(String text) {
		if(this.totalTimeText == null) {
			this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
		}

		if(this.totalTimeText != null) {
			this.totalTimeText.setText(text);
		}
	}

	/**
	 * Mirrors onPrepareOptionsMenu but compares each item's current visibility first and
	 * invalidates the menu only if something changed. Receivers call this on every progress
	 * broadcast, so unchanged states cost nothing. Without the cache service or playlist, all
	 * three items are hidden.
	 */
	final void updateMenuVisibility() {
		boolean changed = false;
		if(this.cacheService != null && this.playlist != null) {
			String url = this.getCurrentFileUrl();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			// Download and cancel apply only to a downloadable item not yet cached, while delete
			// depends only on whether the file is cached.
			boolean notCached = item != null && item.isDownloadable() && !this.cacheService.isLoaded(url);
			if(this.downloadItem != null) {
				boolean visible = this.downloadItem.isVisible();
				boolean show = notCached && this.canDownload(url);
				if(visible != show) {
					this.downloadItem.setVisible(show);
					changed = true;
				}
			}

			if(this.cancelDownloadItem != null) {
				boolean visible = this.cancelDownloadItem.isVisible();
				boolean show = notCached && this.cacheService != null && this.cacheService.getState(url) == CacheState.DOWNLOADING;
				if(visible != show) {
					this.cancelDownloadItem.setVisible(show);
					changed = true;
				}
			}

			if(this.deleteItem != null) {
				boolean visible = this.deleteItem.isVisible();
				boolean show = this.cacheService.isLoaded(this.getCurrentFileUrl());
				if(visible != show) {
					this.deleteItem.setVisible(show);
					changed = true;
				}
			}
		}
		else {
			if(this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				changed = true;
			}

			if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if(this.deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				changed = true;
			}
		}

		if(changed) {
			this.invalidateOptionsMenu();
		}
	}

	final void showCurrentTime(String text) {
		if(this.currentTimeText == null) {
			this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeText != null) {
			this.currentTimeText.setText(text);
		}
	}

	/**
	 * Clears progress to 0 and shows "0:00" but leaves the bar's max and the total time untouched.
	 */
	final void resetProgress() {
		if(this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}

		if(this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		this.showCurrentTime("0:00");
	}

	/**
	 * Re-finds the seek bar on each call because onStop drops it. When the service has prepared
	 * this playlist's shown track, the bar takes the service's duration and position. Otherwise it
	 * takes the cached position for the item, or 0 if there is none. Without an audio service
	 * nothing changes.
	 */
	final void syncProgressBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if(this.seekBar != null && this.audioService != null) {
			boolean active = this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.trackIndex;
			if(this.audioService.isPrepared() && active) {
				this.seekBar.setMax(this.audioService.getDuration());
				int position = this.audioService.getPosition();
				if(position > 0) {
					this.seekBar.setProgress(position);
					this.showCurrentTime(FormatUtils.formatMillis(position));
				}
				else {
					this.seekBar.setProgress(0);
					this.showCurrentTime("0:00");
				}

				int duration = this.audioService.getDuration();
				if(duration > 0) {
					this.showTotalTime(FormatUtils.formatMillis(duration));
				}
				else {
					this.showTotalTime("0:00");
				}

				if(this.audioService.isPlaying()) {
					// The ticker is posted only when audio is actually playing, one second out.
					this.seekBar.postDelayed(this.progressTicker, 1000L);
				}
			}
			else {
				AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
				if(this.cacheService != null && item != null) {
					int cachedPosition = this.cacheService.getInt(item.getUri());
					if(cachedPosition > 0) {
						this.seekBar.setProgress(cachedPosition);
						this.showCurrentTime(FormatUtils.formatMillis(cachedPosition));
					}
					else {
						this.seekBar.setProgress(0);
						this.showCurrentTime("0:00");
					}
				}
				else {
					this.seekBar.setProgress(0);
				}
			}

			// A new seek-bar listener is installed on each sync, replacing the previous one.
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener7(this));
			// Pause is shown only when the service is playing this very track; playing another
			// track leaves the play button.
			this.updatePlayPauseButtons(this.audioService.isPlaying() && active);
		}
	}

	final void blinkTime() {
		if(this.timeBlinker != null) {
			this.timeBlinker.start();
		}
	}

	final void showTimeSteadily() {
		// Does nothing until currentTimeText has been looked up, for example by showCurrentTime.
		if(this.timeBlinker != null && this.currentTimeText != null) {
			this.timeBlinker.stop();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	static void showPlayButton(Podcast4790_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		this.finish();
	}

	/**
	 * Item ids 11 to 19 are the ones onCreateContextMenu adds. Without a bound cache service,
	 * download and delete fall back to service intents carrying the URL; cancel has no fallback.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
			case 11: {
				if(this.cacheService != null) {
					this.cacheService.download(this.getCurrentFileUrl(), false, true);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFileUrl());
					// The AUTOPLAY extra is what makes the cache receiver's DOWNLOADED branch
					// start playback when the download finishes.
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
					this.startService(intent);
				}

				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4790");
				break;
			}
			case 12: {
				if(this.cacheService != null) {
					this.cacheService.download(this.getCurrentFileUrl(), false, false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					this.startService(intent);
				}
				break;
			}
			case 13: {
				if(this.cacheService != null) {
					this.cacheService.cancelDownload(this.getCurrentFileUrl());
				}
				break;
			}
			case 14: {
				this.playTrack(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4790");
				break;
			}
			case 15: {
				// Plain "play" follows the preferred mode, while id 14 forces streaming.
				this.playTrack(this.playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4790");
				break;
			}
			case 16: {
				if(this.isCurrentTrackActive()) {
					this.pausePlayback();
				}

				break;
			}
			case 17: {
				if(this.isPlaylistPlaying()) {
					this.startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
				}

				break;
			}
			case 18: {
				if(this.isPlaylistPlaying()) {
					// Rewind seeks the service to 0 and clears the saved position of the
					// playlist's current item, the one being played. The bar resets only if that
					// item is also the track on screen.
					this.audioService.seekTo(0);
					if(this.cacheService != null && this.playlist != null) {
						AudioItem currentItem = this.playlist.getCurrentItem();
						if(currentItem != null) {
							this.cacheService.putInt(currentItem.getUri(), 0);
						}
					}

					if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
						this.seekBar.setProgress(0);
						this.showCurrentTime("0:00");
					}
				}

				break;
			}
			case 19: {
				if(this.cacheService != null) {
					this.cacheService.deleteCachedFile(this.getCurrentFileUrl());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFileUrl());
					this.startService(intent);
				}

				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				return handled;
			}
		}

		handled = true;
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ordering: the content view must be set before any findViewById below.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.podcast_episode_podcast4790);
		Analytics.init(this);
		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// Play, pause and the buttons container are registered for the context menu, so a long
			// press on any of them opens the episode actions.
			this.registerForContextMenu(this.playButton);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			this.registerForContextMenu(this.pauseButton);
		}

		if(this.buttonsView == null) {
			this.buttonsView = this.findViewById(R.id.buttons);
		}

		if(this.buttonsView != null) {
			this.registerForContextMenu(this.buttonsView);
		}

		if(this.activityIndex == -1) {
			this.activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4790");
		}

		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, true);
			if(this.activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, this.activityIndex));
			}
			else {
				ActivityUtils.setActionBarTitle(actionBar, this.getString(R.string.app_name));
			}
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if(frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		// The restored index is shown here if a playlist exists. If the playlist is still null
		// here, onStart shows the track after loading the playlist.
		if(savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt("Track");
			if(this.playlist != null && this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			}
		}

		if(this.playlist != null && this.trackIndex == -1) {
			Intent intent = this.getIntent();
			if(intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = (Playlist)intent.getParcelableExtra("PLAYLIST");
				this.showTrack(index);
			}
		}

		ActivityTracker.onCreate();
		// Hardware volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The menu stays empty apart from its title until both the cache service and a
			// playlist are available.
			if(this.cacheService != null && this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.trackIndex);
				// A downloadable item not yet cached offers download, cancel and stream choices.
				// Cached or local items get the plain play, pause and stop set instead.
				if(item != null && item.isDownloadable() && !this.cacheService.isLoaded(this.getCurrentFileUrl())) {
					if(this.canDownload(this.getCurrentFileUrl())) {
						Podcast4790_Episode.addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						Podcast4790_Episode.addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}

					if(this.isQueuedOrDownloading(this.getCurrentFileUrl())) {
						Podcast4790_Episode.addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}

					String url = this.getCurrentFileUrl();
					boolean canStream = false;
					if(this.cacheService != null) {
						CacheState state = this.cacheService.getState(url);
						// Streaming is offered unless the file is already streaming, downloading,
						// downloaded, playing or paused. For example, CANCELLED or NONE offer it,
						// DOWNLOADING does not.
						if(state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED) {
							canStream = true;
						}
					}

					if(canStream) {
						Podcast4790_Episode.addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
						Podcast4790_Episode.addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						Podcast4790_Episode.addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				}
				else if(this.audioService != null) {
					if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
						Podcast4790_Episode.addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}

					if(this.isCurrentTrackActive() && this.audioService.isPlaying()) {
						Podcast4790_Episode.addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						Podcast4790_Episode.addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				}
				else if(!this.isCurrentTrackActive() || !this.audioService.isPlaying()) {
					Podcast4790_Episode.addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				}

				// Rewind is offered only when the bar is past 0.
				if(this.seekBar != null && this.seekBar.getProgress() > 0) {
					Podcast4790_Episode.addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}

				if(this.cacheService.isLoaded(this.getCurrentFileUrl())) {
					Podcast4790_Episode.addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			// Dialog 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
			// time it is shown.
			case 0: {
				dialog = DialogHelper.createAboutDialog(this);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// These references let updateMenuVisibility and updateGotoItem toggle items later without
		// a Menu argument.
		this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if(this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				// The share text has the form "<listening_to> <title> (<author>, <album>, <date>)
				// <uri>", with absent parts dropped. For example, author and date with no album
				// give "... (Author, <date>) <uri>". An unparsable date is simply left out.
				// Without a playlist it becomes "<listening_to> <activity title>".
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				String shareText = "";
				String listeningTo = this.getString(R.string.listening_to);
				String activityTitle = this.getTitle().toString();
				if(this.playlist != null) {
					AudioItem item = this.playlist.getItem(this.trackIndex);
					if(item != null) {
						String text = listeningTo + " " + item.getTitle();
						String author = item.getArtist();
						String album = item.getAlbum();
						String pubDate = item.getPubDate();
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						if(hasAuthor || hasAlbum || hasDate) {
							text = text + " (";
							if(hasAuthor) {
								text = text + author;
								if(hasAlbum) {
									text = text + ", " + album;
								}

								if(hasDate) {
									Date date = DateParser.parse(pubDate);
									if(date != null) {
										text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if(hasAlbum) {
								text = text + album;
								if(hasDate) {
									Date date = DateParser.parse(pubDate);
									if(date != null) {
										text = text + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							else if(hasDate) {
								Date date = DateParser.parse(pubDate);
								if(date != null) {
									text = text + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}

							text = text + ")";
						}

						text = text + " ";
						shareText = text + item.getUri();
					}
				}
				else {
					shareText = listeningTo + " " + activityTitle;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else {
			// When sharing is off the share item is removed from the menu.
			menu.removeItem(R.id.share);
		}

		// Shared app-wide items are added after the episode items.
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the frosting image and background so their drawables can be released with the
		// activity.
		if(this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			// setIntent makes the new extras what onStart reads from getIntent later. A missing
			// playlist extra keeps the current playlist, and index -1 leaves the shown track as it
			// is.
			this.setIntent(intent);
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
			if(newPlaylist != null) {
				this.playlist = newPlaylist;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if(index != -1) {
				this.showTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
			case R.id.goto_current_track: {
				if(this.playlist != null) {
					int currentIndex = this.playlist.getCurrentIndex();
					// Index -1 means the playlist has no current track, which is reported to the
					// user instead of being displayed.
					if(currentIndex != -1) {
						this.showTrack(currentIndex);
					}
					else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				break;
			}
			case R.id.rewind: {
				if(this.isPlaylistPlaying()) {
					this.audioService.seekTo(0);
					if(this.cacheService != null && this.playlist != null) {
						AudioItem currentItem = this.playlist.getCurrentItem();
						if(currentItem != null) {
							this.cacheService.putInt(currentItem.getUri(), 0);
						}
					}

					if(this.getSeekBar() != null && this.isCurrentTrackActive()) {
						this.seekBar.setProgress(0);
						this.showCurrentTime("0:00");
					}
				}

				break;
			}
			case R.id.delete: {
				if(this.cacheService != null) {
					this.cacheService.deleteCachedFile(this.getCurrentFileUrl());
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFileUrl());
					this.startService(intent);
				}

				break;
			}
			case R.id.download: {
				if(this.cacheService != null) {
					this.cacheService.download(this.getCurrentFileUrl(), false, false);
				}
				else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", this.getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					this.startService(intent);
				}

				break;
			}
			case R.id.cancel_download: {
				if(this.cacheService != null) {
					this.cacheService.cancelDownload(this.getCurrentFileUrl());
				}

				break;
			}
			case R.id.preferences: {
				this.startActivity(new Intent(this, PodcastPreferences.class));
				break;
			}
			case R.id.stop: {
				if(this.isPlaylistPlaying()) {
					this.startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
				}
				break;
			}
			default: {
				// Unknown items go first to the shared app-wide handler and then to the
				// superclass.
				handled = ActivityUtils.handleOptionsItemSelected(this, item);
				if(!handled) {
					handled = super.onOptionsItemSelected(item);
				}

				break;
			}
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
		switch(id) {
			case 0: {
				DialogHelper.updateAnalyticsNotice(dialog);
				break;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown and sets visibility outright, with no change check.
		// Cancel appears here for QUEUED as well as DOWNLOADING files.
		if(this.gotoCurrentTrackItem != null) {
			if(this.playlist != null && this.audioService != null) {
				boolean inPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentIndex = this.playlist.getCurrentIndex();
				// "Go to current track" needs the service on this playlist, a current index, and
				// that index differing from the shown track.
				this.gotoCurrentTrackItem.setVisible(inPlaylist && currentIndex != -1 && currentIndex != this.trackIndex);
			}
			else {
				this.gotoCurrentTrackItem.setVisible(false);
			}
		}

		if(this.cacheService != null && this.playlist != null) {
			String url = this.getCurrentFileUrl();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean notCached = item != null && item.isDownloadable() && !this.cacheService.isLoaded(url);

			if(this.downloadItem != null) {
				this.downloadItem.setVisible(notCached && this.canDownload(url));
			}

			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(notCached && this.isQueuedOrDownloading(url));
			}

			if(this.deleteItem != null) {
				this.deleteItem.setVisible(this.cacheService.isLoaded(this.getCurrentFileUrl()));
			}
		}
		else {
			if(this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}

			if(this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}

			if(this.deleteItem != null) {
				this.deleteItem.setVisible(false);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the displayed track after recreation.
		outState.putInt("Track", this.trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		// The playlist comes from the launching intent the first time; later starts keep the
		// existing one.
		if(this.playlist == null) {
			this.playlist = (Playlist)this.getIntent().getParcelableExtra("PLAYLIST");
		}

		if(this.playlist != null) {
			if(this.trackIndex != -1) {
				this.showTrack(this.trackIndex);
			}
			else {
				Intent intent = this.getIntent();
				if(intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if(index != -1) {
						this.showTrack(index);
					}
				}
			}
		}

		this.playMode = PodcastPreferences.getPlayMode(this);
		// bindService returns before the connection callback, so the pending flag blocks a second
		// bind if the screen restarts before the service connects.
		if(!this.audioServiceBound && !this.audioBindPending) {
			this.audioBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			// Player type 2 identifies this screen's player to the audio service; the audio
			// receiver checks the same value.
			startIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			this.bindService(startIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}

		if(!this.cacheServiceBound && !this.cacheBindPending) {
			this.cacheBindPending = true;
			this.bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only when null. onStop unregisters and nulls them,
		// so each start registers exactly one of each.
		if(this.audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Podcast4790_Episode$AudioServiceReceiver(this);
			if(this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, audioFilter);
			}
		}

		if(this.downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new Podcast4790_Episode$FileDownloaderReceiver(this);
			if(this.downloaderReceiver != null) {
				this.registerReceiver(this.downloaderReceiver, downloaderFilter);
			}
		}

		if(this.cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new Podcast4790_Episode$AudioCacheServiceReceiver(this);
			if(this.cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, cacheFilter);
			}
		}

		// Services usually have not connected yet at this point, and syncProgressBar does nothing
		// without an audio service.
		this.syncProgressBar();
		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(this.cacheService != null) {
			// The cache is saved under the same name the cache receiver's LOADED branch matches.
			// Without a bound service, a SAVE_CACHE intent asks the service to do it.
			this.cacheService.saveCache("Podcast4790_cache.dat");
		}
		else {
			Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4790_cache.dat");
			this.startService(saveIntent);
		}

		// Pending binds are unbound too, since bindService was called even if no connection has
		// arrived. The service references are nulled so every null check here and in the receivers
		// treats the services as gone.
		if(this.audioServiceBound || this.audioBindPending) {
			this.unbindService(this.audioConnection);
			this.audioServiceBound = false;
			this.audioBindPending = false;
			this.audioService = null;
		}

		if(this.cacheServiceBound || this.cacheBindPending) {
			this.unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
			this.cacheBindPending = false;
			this.cacheService = null;
		}

		if(this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}

		if(this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}

		if(this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}

		// Cached views are dropped so the next start looks them up afresh.
		this.statusText = null;
		this.seekBar = null;
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}
}
