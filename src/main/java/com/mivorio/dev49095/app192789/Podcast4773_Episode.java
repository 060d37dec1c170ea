/*
 * Screen for one podcast episode that shows its metadata and controls its playback and download.
 * In onStart it binds to the audio service and the audio cache service and registers three
 * receivers for their broadcasts. In onStop it saves the cache under a fixed file name and drops
 * all of these. The shown track is a playlist plus trackIndex, taken from the launching intent, a
 * new intent or saved state. loadTrack fills the views, and the receivers call back into
 * package-private methods to keep the status, seek bar, buttons and menu in step. startPlayback
 * plays local, cached or streamed audio, or queues a download.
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

public class Podcast4773_Episode extends SherlockActivity
{
	/**
	 * Episode list from the launching or a new intent; null until onStart or onNewIntent reads it,
	 * and most methods do nothing while it is null.
	 */
	Playlist playlist;

	/**
	 * -1 until onCreate resolves it by activity name; it selects the action bar title and the
	 * analytics label.
	 */
	int activityIndex = -1;
	/**
	 * Index in playlist of the episode shown, -1 for none; it is saved under "Track" in the
	 * instance state.
	 */
	int trackIndex = -1;

	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = false;

	/**
	 * Default mode, replaced from preferences in onStart. startPlayback streams an uncached file
	 * only in STREAM mode and otherwise queues a download.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * The bound and in-progress flags together stop onStart and startAndBindService from binding
	 * twice. onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceBound;
	boolean cacheBound;
	private boolean bindingInProgress;
	private boolean cacheBindingInProgress;
	boolean blinkVisible;

	/**
	 * Options menu items captured in onCreateOptionsMenu. They stay null until the menu is built,
	 * so the refresh methods skip them until then.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView background;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView statusText;
	/**
	 * Looked up lazily and shared with the download receivers, which set its max, progress and
	 * visibility.
	 */
	ProgressBar downloadProgress;

	/**
	 * Handler on the thread that creates the activity; the cache receiver posts a delayed status
	 * update to it.
	 */
	final Handler handler = new Handler();

	/**
	 * Audio service reference; onStop sets it to null after unbinding.
	 */
	AudioService audioService;
	private Podcast4773_Episode$AudioServiceReceiver audioReceiver;

	/**
	 * Cache service reference. While it is null, the download, delete and save actions send
	 * intents to the cache service instead.
	 */
	AudioCacheService audioCache;
	private Podcast4773_Episode$AudioCacheServiceReceiver cacheReceiver;

	private Podcast4773_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Looks the view up again whenever the field is null, which onStop forces. Callers must still
	 * check the result for null.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * The cache state wins; absentStatus is used only when the cache is unbound or reports NONE.
	 * For example, an episode cached as DOWNLOADED keeps that label while playing, while an
	 * uncached one shows absentStatus.
	 */
	final CacheState resolveStatus(String uri, CacheState absentStatus)
	{
		CacheState rval = audioCache != null ? audioCache.getState(uri) : CacheState.NONE;

		if (rval == CacheState.NONE)
			rval = absentStatus;

		return rval;
	}

	/**
	 * Makes trackIndex the shown episode and rebuilds the screen: text views, cached status and
	 * position, total time, menu items, then the controls from the live service state. An index
	 * without an item changes nothing, including this.trackIndex.
	 */
	void loadTrack(int trackIndex)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				this.trackIndex = trackIndex;

				String title = item.getTitle();
				String summary = item.getDescription();
				String date = "";

				// A parsed date is shown relative to now, abbreviated and at minute resolution. A
				// string that fails to parse is shown as it stands.
				if (item.getPubDate() != null && item.getPubDate().length() > 0)
				{
					Date d = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (d != null)
						date = android.text.format.DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						date = item.getPubDate();
				}

				TextView mediaTitleView = (TextView) findViewById(R.id.title_text);
				if (mediaTitleView != null)
					mediaTitleView.setText(title);

				TextView trackText = (TextView) findViewById(R.id.track_text);
				// The label is 1-based: index 2 in a 7-item playlist reads as 3 of 7 through the
				// x_of_y string.
				boolean showTrackText = this.trackIndex != -1 && playlist != null;

				if (showTrackText)
				{
					String trackString = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

					if (trackText != null)
					{
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null)
						dateText.setVisibility(View.GONE);
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					// A null summary shows the no_description text, so the view never keeps the
					// previous episode's description.
					if (summary != null)
						descriptionText.setText(summary);
					else
						descriptionText.setText(getString(R.string.no_description));
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";

				if (artist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				// The cache's state and saved position are applied first; the live service state
				// below may overwrite them.
				refreshStatusFor(item.getUri());
				updateProgressFor(item.getUri());

				// The item's duration is in seconds and the bar works in milliseconds, so 1800
				// gives max 1,800,000. A zero duration leaves the old total and max.
				if (item.getDuration() > 0)
				{
					setTotalTimeText(FormatUtils.formatTime(item.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}

				refreshMenuItems();
				refreshMenuState();

				// Uses the same per-state handling as AudioServiceReceiver's STATE_CHANGED branch,
				// applied from the bound service's current state without waiting for a broadcast.
				if (audioService != null)
				{
					setPlayPauseVisible(audioService.isPlaying());

					PlayerState state = audioService.getState();

					if (state == PlayerState.Playing)
					{
						updateSeekBar();
						showTimeSteadily();
						setStatusText(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						blinkTime();
						setStatusText(CacheState.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						showTimeSteadily();
						setStatusText(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						showTimeSteadily();
						if (playlist != null)
						{
							AudioItem playItem = playlist.getItem(this.trackIndex);
							if (playItem != null && playItem.isDownloadable() && (audioCache == null || !audioCache.isLoaded(playItem.getUri())))
								setStatusMessage(getString(R.string.buffering));
						}
					}
				}

				// The category wraps the activity title in "Podcast (...)", and the episode title
				// is the label.
				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, this.activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Always starts the service with the intent. It binds with that same intent only when not
	 * bound, and otherwise refreshes the seek bar at once. bindingInProgress is set first so
	 * onStop unbinds even before the connection reports in.
	 */
	void startAndBindService(Intent serviceIntent)
	{
		startService(serviceIntent);

		if (!serviceBound)
		{
			bindingInProgress = true;
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already in the menu, so a context menu built again never shows duplicates.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleRes)
	{
		if (menu.findItem(id) == null)
			menu.add(Menu.NONE, id, Menu.NONE, titleRes);
	}

	/**
	 * Looks up the status view if needed. STOPPED and READY clear the text; every other state
	 * shows its label.
	 */
	void setStatusText(CacheState state)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			if (state == CacheState.STOPPED || state == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(state.getLabel(this));
		}
	}

	/**
	 * Selects the track, hands the playlist to the service, then branches on the item. Local or
	 * bundled items play directly. A remote item plays from the cache if loaded, streams in STREAM
	 * mode, or else is queued for download. The seek bar position is stored in the cache before
	 * each start so the resume point survives. Nothing happens if trackIndex is not a valid index.
	 */
	void startPlayback(PlayMode mode)
	{
		if (playlist != null)
		{
			if (playlist.isValidIndex(trackIndex))
			{
				// The service gets this playlist before any PLAY intent, so the intent's track
				// index refers to this list.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					audioService.setActive(true);
				}

				AudioItem item = playlist.getItem(trackIndex);
				if (item != null)
				{
					// Local and bundled files skip the cache. Remote items go on only when not
					// live and downloadable; any other item is ignored.
					if (item.isLocalFile() || item.isAsset())
					{
						Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

						// Progress is in milliseconds, so a bar at 90000 asks the service to seek
						// to 1:30.
						int seekPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);

						if (audioCache != null)
							audioCache.putInt(item.getUri(), seekPosition);

						setStatusText(CacheState.PLAYING);
						startAndBindService(playIntent);
					}
					else if (!item.isLiveStream() && item.isDownloadable())
					{
						if (audioCache == null)
						{
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						}
						else
						{
							if (audioCache.isLoaded(item.getUri()))
							{
								Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
								audioCache.putInt(item.getUri(), seekPosition);

								// If the service is still streaming this same file, STREAMING is
								// kept even though the cache now holds it.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
									setStatusText(CacheState.STREAMING);
								else
									setStatusText(CacheState.PLAYING);
								startAndBindService(playIntent);
							}
							else if (mode == PlayMode.STREAM)
							{
								Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
								audioCache.putInt(item.getUri(), seekPosition);

								// If the service is already playing this file from the cache, the
								// PLAYING label is kept.
								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached())
									setStatusText(CacheState.PLAYING);
								else
									setStatusText(CacheState.STREAMING);
								startAndBindService(playIntent);
							}
							else
							{
								// canDownload rejects files that are already queued, downloading,
								// downloaded or playing, so repeated taps do not queue duplicates.
								if (canDownload(item.getUri()))
								{
									String audioUri = item.getUri();
									if (audioUri != null && audioUri.length() > 0)
									{
										if (StorageUtils.isExternalStorageAvailable())
										{
											int seekPosition = getSeekPosition();
											audioCache.putInt(item.getUri(), seekPosition);
											// These are the arguments of the Download and Play
											// menu entry, whose intent fallback sets AUTOPLAY to
											// true. A false result only shows a toast.
											boolean ok = audioCache.download(audioUri, false, true);
											if (!ok)
												Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
										}
										else
											Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the two buttons and points the buttons container at the matching
	 * listener. A tap on the container therefore pauses while playing and plays otherwise.
	 */
	void setPlayPauseVisible(boolean playing)
	{
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);

		View.OnClickListener buttonListener = playing ? pauseClickListener : playClickListener;
		if (buttonsView != null)
			buttonsView.setOnClickListener(buttonListener);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private PlayClickListener playClickListener = new PlayClickListener();

	/**
	 * Ignores the tap while this track is the service's current track and playing, so a second tap
	 * does not restart it; a paused track resumes.
	 */
	private class PlayClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			if (!isCurrentTrackPlaying() || !audioService.isPlaying())
				startPlayback(playMode);
		}
	}

	/**
	 * Listener for the pause button and for the container while playing.
	 */
	private ControlClickListener pauseClickListener = new ControlClickListener();

	private class ControlClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			// If another track or playlist is playing, nothing is paused; the buttons are only
			// redrawn from isPlaylistPlaying.
			if (isCurrentTrackPlaying())
				pausePlayback();
			else
				setPlayPauseVisible(isPlaylistPlaying());
		}
	}

	/**
	 * False while the cache is unbound. Otherwise true for any state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String uri)
	{
		boolean rval = false;

		if (audioCache != null)
		{
			CacheState state = audioCache.getState(uri);
			rval = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
		}

		return rval;
	}

	/**
	 * True when the service holds this same playlist, whichever track it is on.
	 */
	private boolean isPlaylistPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Decides whether Cancel is offered; false while the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String uri)
	{
		boolean rval = false;

		if (audioCache != null)
		{
			CacheState state = audioCache.getState(uri);
			rval = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}

		return rval;
	}

	/**
	 * As isPlaylistPlaying, but also requires the service's track index to equal the one shown.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Null or empty URIs never match, even when getCurrentUrl itself returns an empty string.
	 */
	final boolean isCurrentFile(String uri)
	{
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
	}

	/**
	 * Pauses only when the service holds this playlist on this track. PAUSED is written to the
	 * cache before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null)
		{
			boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;

			if (playing)
			{
				if (audioCache != null)
					audioCache.putItem(getCurrentUrl(), CacheState.PAUSED);
				Intent pauseIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
				startService(pauseIntent);
			}
		}
	}

	/**
	 * Free-text version of setStatusText that shares the same lazily looked-up view.
	 */
	final void setStatusMessage(String message)
	{
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}

	/**
	 * The bar's progress in milliseconds, or 0 when the bar is missing.
	 */
	private int getSeekPosition()
	{
		int seekPosition = 0;

		if (getSeekBar() != null)
			seekPosition = seekBar.getProgress();

		return seekPosition;
	}

	final void refreshStatusFor(String uri)
	{
		if (audioCache != null)
			setStatusText(audioCache.getState(uri));
	}

	/**
	 * Empty string when there is no playlist; isCurrentFile and the receivers treat that as no
	 * match.
	 */
	final String getCurrentUrl()
	{
		String rval = "";

		if (playlist != null)
		{
			AudioItem currentItem = playlist.getItem(trackIndex);
			rval = currentItem.getUri();
		}

		return rval;
	}

	/**
	 * Restores only a positive saved position; zero or no saved position leaves the bar as it is.
	 */
	final void updateProgressFor(String filename)
	{
		if (audioCache != null)
		{
			int position = audioCache.getInt(filename);

			if (position > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(position);
				setCurrentTimeText(FormatUtils.formatMillis(position));
			}
		}
	}

	/**
	 * Shows the go-to-current item when the service plays this playlist on a different index. The
	 * menu is invalidated only when that visibility actually flips.
	 */
	final void refreshMenuItems()
	{
		if (gotoCurrentItem != null)
		{
			boolean visible = gotoCurrentItem.isVisible();
			boolean newVisible = audioService != null && trackIndex != -1 && isPlaylistPlaying() && (playlist != null && playlist.getCurrentIndex() != trackIndex);

			if (visible != newVisible)
			{
				gotoCurrentItem.setVisible(newVisible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String value)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(value);
	}

	/**
	 * Same rules as onPrepareOptionsMenu, except that Cancel shows only for DOWNLOADING and not
	 * also for QUEUED. The called flag collects all changes into one invalidateOptionsMenu.
	 */
	final void refreshMenuState()
	{
		boolean called = false;

		if (audioCache != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// "downloading" means downloadable and not yet fully cached, whatever the actual cache
			// state is.
			boolean downloading = currentItem != null && currentItem.isDownloadable() && !audioCache.isLoaded(uri);

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean newVisible = downloading && canDownload(uri);
				if (visible != newVisible)
				{
					downloadItem.setVisible(newVisible);
					called = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = downloading && audioCache != null && audioCache.getState(uri) == CacheState.DOWNLOADING;
				if (visible != newVisible)
				{
					cancelDownloadItem.setVisible(newVisible);
					called = true;
				}
			}

			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean newVisible = currentItem != null && currentItem.isDownloadable() && audioCache.isLoaded(getCurrentUrl());
				if (visible != newVisible)
				{
					deleteItem.setVisible(newVisible);
					called = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				called = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				called = true;
			}
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				called = true;
			}
		}

		if (called)
			this.invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String value)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(value);
	}

	/**
	 * Zeroes the bar and current time but leaves the total time as it is.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Always looks the view up again. For this track on a prepared service it copies duration and
	 * position from the service and re-posts itself each second while playing; otherwise it shows
	 * the cached resume position. It then attaches a fresh seek listener and updates the
	 * play/pause buttons.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			boolean playing = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean isThisTrack = playing && audioService.getTrackIndex() == trackIndex;

			if (audioService.isPrepared() && isThisTrack)
			{
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(FormatUtils.formatMillis(position));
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

				if (audioService.isPlaying())
				{
					// progressRunnable calls back only while playing, so this one-second loop ends
					// once playback pauses or stops.
					seekBar.postDelayed(progressRunnable, 1000l);
				}
			}
			else
			{
				// Another track, or a service that is not prepared, falls back to the position
				// saved in the cache.
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

				if (audioCache != null && item != null)
				{
					int progress = audioCache.getInt(item.getUri());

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
					seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

			// Pause shows only while the service plays this exact track.
			setPlayPauseVisible(audioService.isPlaying() && isThisTrack);
		}
	}

	/**
	 * Runs once for each post from updateSeekBar and re-enters it only while the service is
	 * playing.
	 */
	Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (audioService.isPlaying())
				{
					updateSeekBar();
				}
			}
		}
	};

	/**
	 * Drives the blinking of the current time while paused; showTimeSteadily stops it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new IndicatorBlinkRunnable(this));

	final void blinkTime()
	{
		// Progress has stopped: the time blinks until playback resumes.
		if (timeBlinker != null)
			timeBlinker.start();
	}

	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTimeText. The blinking
	 * ends and the time stays shown.
	 */
	final void showTimeSteadily()
	{
		if (timeBlinker != null)
		{
			if (currentTimeText != null)
			{
				timeBlinker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Finishes directly instead of calling the superclass.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean rval = true;

		// Ids 11 to 19 are the ones onCreateContextMenu adds. The download entries fall back to
		// DOWNLOAD intents when the cache is unbound, with AUTOPLAY true only for 11; cancel (13)
		// needs the bound cache.
		switch (item.getItemId())
		{
			case 11:
				if (audioCache != null)
					audioCache.download(getCurrentUrl(), false, true);
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4773");
				break;

			case 12:
				if (audioCache != null)
					audioCache.download(getCurrentUrl(), false, false);
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;

			case 13:
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUrl());
				break;

			case 14:
				startPlayback(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4773");
				break;

			case 15:
				startPlayback(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4773");
				break;

			case 16:
				if (isCurrentTrackPlaying())
					pausePlayback();
				break;

			case 17:
				if (isPlaylistPlaying())
				{
					Intent stopIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
					startService(stopIntent);
				}
				break;

			case 18:
				// Rewind seeks the service to zero and saves zero for the playlist's current item.
				// The bar is zeroed only if that item is the one shown.
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							audioCache.putInt(currentItem.getUri(), 0);
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			case 19:
				// Deletes through the bound cache, or else sends a DELETE intent; the cache
				// receiver then reports DELETED.
				if (audioCache != null)
					audioCache.deleteCachedFile(getCurrentUrl());
				else
				{
					Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				break;

			default:
				rval = super.onContextItemSelected(item);
				break;
		}

		return rval;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Wires the controls and action bar, then picks the track from saved state or the
		// launching intent. onStart later fills the playlist and binds the services.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4773);

		Analytics.init(this);

		// The play, pause and container views all open the same context menu on long press.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);

		if (activityIndex == -1)
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4773");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityUtils.configureHomeButton(actionBar, true);
			if (activityIndex >= 0)
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
			else
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// Dark grey frosting at alpha 0x7F, about half opacity, over the background.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null)
		{
			// Restores the index written under "Track" by onSaveInstanceState.
			trackIndex = savedInstanceState.getInt("Track");

			if (playlist != null)
			{
				if (trackIndex != -1)
				{
					loadTrack(trackIndex);
				}
			}
		}

		if (playlist != null)
		{
			if (trackIndex == -1)
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int index = intent.getIntExtra("TRACK_INDEX", -1);

					// The intent's playlist replaces the field before the index is loaded.
					playlist = intent.getParcelableExtra("PLAYLIST");

					loadTrack(index);
				}
			}
		}

		ActivityTracker.onCreate();

		// The hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		// Entries depend on the cache. An uncached downloadable episode gets download, cancel,
		// stream, pause and stop entries as its state allows; otherwise play, pause and stop
		// follow the service. Rewind and delete are checked in both cases. While the cache or
		// playlist is missing, only the title is set.
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null)
			{
				AudioItem currentItem = playlist.getItem(trackIndex);
				boolean downloading = currentItem != null && currentItem.isDownloadable() && !audioCache.isLoaded(getCurrentUrl());

				if (downloading)
				{
					if (canDownload(getCurrentUrl()))
					{
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUrl()))
					{
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}

					String uri = getCurrentUrl();
					boolean showStreaming = false;
					if (audioCache != null)
					{
						CacheState state = audioCache.getState(uri);
						// Stream is offered only when no playback or full download of this file is
						// under way, e.g. in NONE, QUEUED, CANCELLED or ERROR.
						showStreaming = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED;
					}
					if (showStreaming)
					{
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				}
				else
				{
					if (audioService != null)
					{
						if (!isCurrentTrackPlaying() || !audioService.isPlaying())
						{
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}

						if (isCurrentTrackPlaying() && audioService.isPlaying())
						{
							addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
						}

						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
						}
					}
					else
					{
						if (!isCurrentTrackPlaying() || !audioService.isPlaying())
						{
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
					}
				}

				// Rewind appears only once the bar shows some progress.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);

				if (audioCache.isLoaded(getCurrentUrl()))
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 0:
				// Dialog 0 is the about dialog; onPrepareDialog refreshes its analytics notice
				// each time it is shown.
				dialog = DialogHelper.createAboutDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// Captures the items the refresh methods toggle. The share item is filled in only when
		// showShareAction is set and removed otherwise.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				String shareText = "";
				String listeningTo = getString(R.string.listening_to);
				String pageTitle = getTitle().toString();

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);

					if (item != null)
					{
						// The text is the listening-to label and title, then in parentheses the
						// artist, album and date each when present, then the URI. A date that
						// fails to parse is left out.
						shareText = listeningTo + " " + item.getTitle();

						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getPubDate();

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;

						if (hasArtist || hasAlbum || hasDate)
						{
							shareText += " (";
							if (hasArtist)
							{
								shareText += artist;
								if (hasAlbum)
									shareText += ", " + album;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
										shareText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							else if (hasAlbum)
							{
								shareText += album;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
										shareText += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}

							if (!hasArtist && !hasAlbum && hasDate)
							{
								Date d = DateParser.parse(date);
								if (d != null)
									shareText += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
							}

							shareText += ")";
						}

						shareText += " ";
						shareText += item.getUri();
					}
				}
				else
					shareText = listeningTo + " " + pageTitle;

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				actionProvider.setShareIntent(shareIntent);
			}
		}
		else
			menu.removeItem(R.id.share);

		ActivityUtils.inflateOptionsMenu(menuInflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears both drawables on the background view and drops the field so the activity no
		// longer holds them.
		if (background != null)
		{
			background.setImageDrawable(null);
			background.setBackgroundDrawable(null);
			background = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent may bring a playlist and an index. A missing playlist keeps the old one,
		// and index -1 keeps the shown track.
		if (intent != null)
		{
			setIntent(intent);

			Playlist p = intent.getParcelableExtra("PLAYLIST");
			if (p != null)
				playlist = p;

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean rval = true;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (isPlaylistPlaying())
				{
					Intent stopIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
					startService(stopIntent);
				}
				break;

			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;

			case R.id.download:
				if (audioCache != null)
					audioCache.download(getCurrentUrl(), false, false);
				else
				{
					Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				break;

			case R.id.cancel_download:
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUrl());
				break;

			case R.id.goto_current_track:
				// Jumps to the playlist's own current index, with a toast when there is no current
				// track or no playlist.
				if (playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					if (currentTrack != -1)
					{
						loadTrack(currentTrack);
					}
					else
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;

			case R.id.rewind:
				// Same rewind steps as the context menu's rewind entry.
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
							audioCache.putInt(currentItem.getUri(), 0);
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			case R.id.delete:
				if (audioCache != null)
					audioCache.deleteCachedFile(getCurrentUrl());
				else
				{
					Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
					startService(deleteIntent);
				}
				break;

			default:
				if (!ActivityUtils.handleOptionsItemSelected(this, item))
					rval = super.onOptionsItemSelected(item);
				break;
		}

		return rval;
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

		if (id == 0)
		{
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// Recomputes visibility every time the menu is prepared. Go-to-current needs the service
		// on this playlist at a current index other than the shown one.
		if (gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				gotoCurrentItem.setVisible(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != trackIndex);
			}
			else
				gotoCurrentItem.setVisible(false);
		}

		if (audioCache != null && playlist != null)
		{
			String uri = getCurrentUrl();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// Download shows for an uncached downloadable file that canDownload allows, Cancel
			// while it is queued or downloading, and Delete once it is loaded.
			boolean downloading = currentItem != null && currentItem.isDownloadable() && !audioCache.isLoaded(uri);

			if (downloadItem != null)
			{
				boolean visible = downloading && canDownload(uri);
				downloadItem.setVisible(visible);
			}

			if (cancelDownloadItem != null)
			{
				boolean visible = downloading && isQueuedOrDownloading(uri);
				cancelDownloadItem.setVisible(visible);
			}

			if (deleteItem != null)
			{
				boolean visible = currentItem != null && currentItem.isDownloadable() && audioCache.isLoaded(getCurrentUrl());
				deleteItem.setVisible(visible);
			}
		}
		else
		{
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
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Stores the shown index under the key that onCreate reads back.
		outState.putInt("Track", this.trackIndex);
	}

	@Override
	protected void onStart()
	{
		// Resolves the playlist and track, reads the play mode, then binds both services and
		// registers the three receivers. Each guard stops a repeated onStart without onStop from
		// binding or registering twice.
		super.onStart();

		ActivityTracker.onStart();

		if (playlist == null)
		{
			playlist = getIntent().getParcelableExtra("PLAYLIST");
			Playlist pl = playlist;
		}

		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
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

		playMode = PodcastPreferences.getPlayMode(this);

		if (!serviceBound && !bindingInProgress)
		{
			bindingInProgress = true;
			Intent audioIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			// Same player type that AudioServiceReceiver accepts in STATE_CHANGED.
			audioIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindingInProgress)
		{
			cacheBindingInProgress = true;
			Intent cacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null)
		{
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4773_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, receiverFilter);
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4773_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, receiverFilter);
		}

		if (cacheReceiver == null)
		{
			IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			receiverFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4773_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, receiverFilter);
		}

		// Returns without changes while audioService is still null.
		updateSeekBar();

		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
	protected void onStop()
	{
		// Saves the cache under the file name that the cache receiver's LOADED check uses. It then
		// unbinds both services and unregisters every receiver, nulling the fields so onStart
		// binds and registers again. statusText and seekBar are cleared so the next lookup fetches
		// the views anew.
		super.onStop();

		if (audioCache != null)
			audioCache.saveCache("Podcast4773_cache.dat");
		else
		{
			Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4773_cache.dat");
			startService(saveIntent);
		}

		if (serviceBound || bindingInProgress)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
			audioService = null;
		}

		if (cacheBound || cacheBindingInProgress)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindingInProgress = false;
			audioCache = null;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		statusText = null;
		seekBar = null;

		ActivityTracker.onStop();

		Analytics.endSession(this);
	}

	/**
	 * Connection objects built with this activity; onStart and startAndBindService bind them, and
	 * onStop unbinds them.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection5(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
}
