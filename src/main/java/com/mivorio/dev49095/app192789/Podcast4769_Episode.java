/*
 * Activity that shows one episode of a playlist and lets the user play, stream, download, cancel,
 * rewind or delete it. onStart loads the playlist from the launching intent, shows the track,
 * binds the audio and audio cache services and registers three broadcast receivers. onStop saves
 * the cache file, unbinds both services, unregisters the receivers and clears the service
 * references and some cached views. The receivers and service connections call back into the
 * package-private fields and methods here to update the seek bar, status text and menus. The shown
 * track is trackIndex, which is saved across recreation; together with playlist it gives the
 * current file URI that every cache lookup is keyed on.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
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

public class Podcast4769_Episode extends SherlockActivity {

    /**
     * Playlist the shown track comes from; it stays null until taken from an intent, and while it
     * is null getCurrentFile returns an empty string.
     */
    Playlist playlist;
    /**
     * Shared click listeners; showPlayButton switches the buttons container between them to match
     * the playing state.
     */
    private PlayClickListener7 playClickListener = new PlayClickListener7(this);
    private PauseClickListener2 pauseClickListener = new PauseClickListener2(this);
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView statusText;
    SeekBar seekBar;
    /**
     * Looked up lazily here and by the receivers; it stays null when the layout has no such view.
     */
    ProgressBar downloadProgress;
    
    /**
     * Handler the cache receiver uses to post a delayed runnable after a file is deleted.
     */
    final Handler handler = new Handler();
    /**
     * Posted one second ahead by updateProgressDisplay while the player is playing this track.
     */
    Runnable seekUpdater = new SeekUpdateRunnable(this);

    private Podcast4769_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4769_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4769_Episode$AudioCacheServiceReceiver audioCacheReceiver ;
    /**
     * Stays -1 until onCreate resolves it; a negative result makes the action bar fall back to the
     * app name.
     */
    int activityIndex = -1;
    private boolean shareMenuEnabled = false;
    /**
     * These flags mark a bind request still in flight, so onStart does not bind twice before the
     * connection reports back, and onStop unbinds even if binding never completed.
     */
    private boolean audioServiceBinding;
    private boolean audioCacheBinding;
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean blinkVisible;
    /**
     * A value of -1 means no track is shown yet; the index is saved under "Track" in
     * onSaveInstanceState.
     */
    int trackIndex = -1;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection2(this);
    /**
     * The bound flags are read by startAndBind and onStart to avoid binding again, and onStop
     * resets them.
     */
    boolean audioServiceBound;
    boolean audioCacheBound;
    private View buttonsView;
    /**
     * Refreshed from preferences on each onStart; it is STREAM until then.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Started by blinkTime for the paused state and stopped by showTimeSteadily.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new ProgressUpdateCallback(this));
    /**
     * The menu items are captured in onCreateOptionsMenu and are null before the menu exists,
     * which every update method checks.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looks the seek bar up once and keeps it; onStop clears the reference, so a fresh lookup
     * happens after a restart.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * A NONE state from the cache, or an unbound cache service, yields the caller's default; for
     * example a DOWNLOADED file shows DOWNLOADED while playing, and a file unknown to the cache
     * shows the PLAYING default.
     */
    final CacheState getCacheState(String file, CacheState defaultState) {
        CacheState state = CacheState.NONE;

        if (audioCacheService != null) {
            state = audioCacheService.getState(file);
        }

        if (state == CacheState.NONE) {
            state = defaultState;
        }

        return state;
    }

    /**
     * Makes index the shown track and redraws title, position text, date, description, status,
     * saved position, duration and menus, then syncs the play controls with the audio service if
     * it is bound. If the playlist is missing or has no item at index, nothing changes and
     * trackIndex keeps its old value.
     */
    void showTrack(int index) {
        if (playlist == null) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }

        trackIndex = index;

        String title = item.getTitle();
        String description = item.getDescription();
        // A parsable publication date becomes an abbreviated relative span with a resolution of
        // one minute; an unparsable one is shown as the raw string; no date hides the date view.
        String dateText = "";
        if (item.getPubDate() != null && item.getPubDate().length() > 0) {
            Date date = DateParser.parse(item.getPubDate());
            Date currentDate = new Date();
            if (date != null) {
                dateText = DateUtils.getRelativeTimeSpanString(date.getTime(),
                        currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            } else {
                dateText = item.getPubDate();
            }
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        
        String trackText;
        TextView trackView = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // Positions are shown 1-based; trackIndex 2 in a 10-item playlist passes 3 and 10 to
            // the x_of_y format.
            trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackView != null) {
                trackView.setText(trackText);
                trackView.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackView != null) {
                trackView.setVisibility(View.GONE);
            }
        }

        TextView dateView = (TextView) findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0) {
            if (dateView != null) {
                dateView.setText(dateText);
                dateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }

        TextView descriptionView = (TextView) findViewById(R.id.description_text);
        if (descriptionView != null) {
            if (description != null) {
                descriptionView.setText(description);
            } else {
                descriptionView.setText(getString(R.string.no_description));
            }
        }

        // artist starts empty and is not assigned anywhere below, so the else branch runs and
        // hides the heading, the line and the text view.
        String artist = "";
        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) findViewById(R.id.artist_text);

        if (artist.length() > 0) {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
                artistTextView.setText(artist);
                artistTextView.setVisibility(View.VISIBLE);
            }
        } else {
            if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
                artistTextView.setVisibility(View.GONE);
            }
        }

        // Both calls read the cache service and do nothing while it is unbound.
        refreshStatus(item.getUri());
        restoreProgress(item.getUri());

        // Durations here are in seconds and the seek bar works in milliseconds; a 300-second item
        // gives a maximum of 300000 to match player positions. A duration of 0 or less leaves the
        // total time and the maximum unchanged.
        if (item.getDuration() > 0) {
            setTotalTime(FormatUtils.formatTime(item.getDuration()));
            if (getSeekBar() != null) {
                seekBar.setMax(item.getDuration() * 1000);
            }
        }

        updateGotoItem();
        updateDownloadMenu();
        
        // Applies the same per-state handling as the audio receiver's STATE_CHANGED branch to the
        // player state at the moment the track is shown.
        if (audioService != null) {
            showPlayButton(audioService.isPlaying());
            
            PlayerState state = audioService.getState();
            if (state == PlayerState.Playing) {
                updateProgressDisplay();
                showTimeSteadily();
                setStatus(getCacheState(getCurrentFile(), CacheState.PLAYING));
            } else if (state == PlayerState.Paused) {
                blinkTime();
                setStatus(CacheState.PAUSED);
            } else if (state == PlayerState.Stopped) {
                resetSeekBar();
                showTimeSteadily();
                setStatus(getCacheState(getCurrentFile(), CacheState.STOPPED));
            } else if (state == PlayerState.Preparing) {
                showTimeSteadily();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isDownloadable() && (audioCacheService == null ||
                            !audioCacheService.isCached(audioItem.getUri()))) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }

        Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) +
                ")", "Show Track", title);
    }

    /**
     * Starting the service with the intent delivers the play command; it binds only when not yet
     * bound, and otherwise refreshes the progress display at once.
     */
    void startAndBind(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        } else {
            updateProgressDisplay();
        }
    }

    /**
     * Items whose id already exists are skipped, so building the context menu never adds
     * duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, stringId);
        }
    }

    /**
     * STOPPED and READY clear the status text, and every other state shows its label.
     */
    void setStatus(CacheState state) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    /**
     * Decides how to play the shown track. Remote, downloadable, non-live items play from the
     * cache if cached, are streamed in STREAM mode, or are otherwise downloaded first if the cache
     * allows it. Local files, assets, live streams and non-downloadable items are played directly.
     * Every play path sends PLAY with the track index, player type 2 and the seek bar position,
     * and stores that position in the cache when it is bound.
     */
    void playWithMode(PlayMode playMode) {
        Intent intent;

        // Without a playlist, or with an index the playlist rejects, nothing happens.
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }

        // When bound, the service receives this playlist and is marked active before any play
        // intent is sent.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setActive(true);
        }

		AudioItem audioItem = playlist.getItem(trackIndex);
		
		if (audioItem != null) {
    		if (!audioItem.isLocalFile() && !audioItem.isAsset() && !audioItem.isLiveStream() && audioItem.isDownloadable()) {
    		    if (!audioItem.isLiveStream() && audioItem.isDownloadable()) {
    		        if (audioCacheService != null) {
    		            if (audioCacheService.isCached(audioItem.getUri())) {
                            // already downloaded, play cached file
                            intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                            int position = getSeekPosition();
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
                            audioCacheService.putInt(audioItem.getUri(), position);
                            // A cached file that the service is currently streaming for this track
                            // is labelled STREAMING; otherwise the status shows PLAYING from the
                            // cache.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) &&
                                    audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAndBind(intent);
                        } else {
                            // Not cached: STREAM mode plays over the network; any other mode
                            // downloads first, but only if the cache state allows a new download.
                            if (playMode == PlayMode.STREAM) {
                                intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
                                audioCacheService.putInt(audioItem.getUri(), position);
                                // The reverse of the cached case: the label shows PLAYING only
                                // when the service is already playing a cached copy of this file.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) &&
                                        audioService.isPlayingCached()) {
                                    setStatus(CacheState.PLAYING);
                                } else {
                                    setStatus(CacheState.STREAMING);
                                }
                                startAndBind(intent);
                            } else if (isDownloadable(audioItem.getUri())) {
                                // download first, playback starts when it is finished
    							String downloadPath = audioItem.getUri();
       							if (downloadPath != null && downloadPath.length() > 0) {
       								if (StorageUtils.isExternalStorageAvailable()) {
						                // The current position is saved before downloading; the
						                // third download argument is true here, as in the
						                // download-and-play menu item, whose intent form sets
						                // AUTOPLAY to true.
						                audioCacheService.putInt(audioItem.getUri(), getSeekPosition());
                                        if (!audioCacheService.download(downloadPath, false, true)) {
                                            Toast.makeText(this,
                                                    "Error: unable start download.",
                                                    Toast.LENGTH_LONG).show();
                                        }
       								} else {
   				        				Toast.makeText(this, "Error: external storage not " +
                                                "available (no SD card).",
   				        						Toast.LENGTH_LONG).show();
       								}
       							}
    		                }
    		            }
    		        } else {
    		            // With the cache service unbound, a downloadable remote item cannot be
    		            // played or downloaded, and only a toast is shown.
    		            Toast.makeText(this, "Error: unable to access cache.",
					        		Toast.LENGTH_LONG).show();
    		        }
                }
            } else {
                // Items that bypass the cache play directly; the position is stored only when the
                // cache service is bound.
                intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                int position = getSeekPosition();
                intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
                if (audioCacheService != null) {
                    audioCacheService.putInt(audioItem.getUri(), position);
                }
                setStatus(CacheState.PLAYING);
                startAndBind(intent);
            }
        }
    }

    /**
     * show true means playing: the pause button is visible and tapping the container pauses. false
     * shows the play button, and tapping the container starts playback.
     */
    void showPlayButton(boolean show) {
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
            buttonsView.setOnClickListener(show ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound and the file is not queued, downloading,
     * downloaded or playing; for example NONE, CANCELLED or ERROR allow a new download.
     */
    private boolean isDownloadable(String path) {
        boolean downloadable = false;

        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(path);

            if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING &&
                    state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
                downloadable = true;
            }
        }

        return downloadable;
    }

    /**
     * True when the bound service plays this same playlist, on any of its tracks.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Returns whether the file is queued or downloading; it is false while the cache service is
     * unbound.
     */
    private boolean isQueuedOrDownloading(String path) {
        boolean downloadable = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(path);
            if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    /**
     * Like isPlaylistPlaying, but it also requires the service to be on the shown track.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex);
    }

    /**
     * Null and empty paths never match, even though getCurrentFile returns an empty string when
     * there is no playlist.
     */
    final boolean isCurrentFile(String path) {
        return (path != null && path.length() > 0 && path.equals(getCurrentFile()));
    }

    /**
     * Acts only when the service is on this playlist and this track; PAUSED is stored in the cache
     * before the pause command is sent.
     */
    final void pauseIfCurrent() {
        if (audioService != null && playlist != null &&
                (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        audioService.getTrackIndex() == trackIndex)) {
            if (audioCacheService != null) {
                audioCacheService.putItem(getCurrentFile(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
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
     * Seek bar progress in milliseconds, or 0 when the view is missing.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Unlike getCacheState, there is no fallback, so a NONE state is shown with its own label.
     */
    final void refreshStatus(String file) {
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(file);
            setStatus(state);
        }
    }

    /**
     * With a playlist set, this expects an item at trackIndex; without a playlist it returns an
     * empty string, which isCurrentFile treats as no match.
     */
    final String getCurrentFile() {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a positive saved position moves the seek bar, so a stored 0 leaves the current display
     * as it is.
     */
    final void restoreProgress(String currentFile) {
        if (audioCacheService != null) {
            int pos = audioCacheService.getInt(currentFile);
            if (pos > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMillis(pos));
                }
            }
        }
    }

    /**
     * The item shows when the service plays this playlist but its current index differs from the
     * shown track; for example the service is on track 4 while track 2 is shown. The menu is
     * invalidated only when the visibility actually changes.
     */
    final void updateGotoItem() {
        if (gotoCurrentTrackItem != null) {
            boolean current = false;

            boolean visible = gotoCurrentTrackItem.isVisible();

            if (audioService != null && trackIndex != -1 && isPlaylistPlaying()) {
                current = !(playlist != null && (playlist.getCurrentIndex() == trackIndex));
            }

            Playlist playlistCopy = playlist;

            if (visible != current) {
                gotoCurrentTrackItem.setVisible(current);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Recomputes the visibility of download, cancel and delete, and invalidates the menu only if
     * one of them changed. Download needs a downloadable, uncached item whose state allows a new
     * download. Cancel needs a downloadable, uncached item in state DOWNLOADING. Delete needs a
     * cached, downloadable item. Without a bound cache service or a playlist all three are hidden.
     */
    final void updateDownloadMenu() {
        boolean divider = false;

        if (audioCacheService != null && playlist != null) {
            String file = getCurrentFile();

            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean downloadable = (audioItem != null && audioItem.isDownloadable() &&
                    !audioCacheService.isCached(file));

            if (downloadItem != null) {
                boolean hidden = downloadItem.isVisible();
                boolean show = (downloadable && isDownloadable(file));
                if (hidden != show) {
                    downloadItem.setVisible(show);
                    divider = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean hidden = cancelDownloadItem.isVisible();

                boolean show = (downloadable && audioCacheService != null &&
                        audioCacheService.getState(file) == CacheState.DOWNLOADING);
                if (hidden != show) {
                    cancelDownloadItem.setVisible(show);
                    divider = true;
                }
            }
            if (deleteItem != null) {
                boolean hidden = deleteItem.isVisible();
                boolean show = (audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
                if (hidden != show) {
                    deleteItem.setVisible(show);
                    divider = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                divider = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                divider = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                divider = true;
            }
        }

        if (divider) {
            invalidateOptionsMenu();
        }
    }

	final void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Moves the bar and the current time back to zero without touching the bar's maximum or the
     * total time.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

	/**
	 * Fetches the seek bar again on every call. If the service is prepared on this playlist and
	 * this track, the bar takes the player's duration and position, and a one-second update is
	 * scheduled while playing. Otherwise the position saved in the cache for the shown item is
	 * displayed, or zero. Nothing happens while the audio service is unbound.
	 */
	final void updateProgressDisplay() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                int pos = 0;
                int max = 0;

                boolean playlistActive = isPlaylistPlaying();

                boolean trackMatch = false;
                if (playlistActive) {
                    trackMatch = audioService.getTrackIndex() == trackIndex;
                }

                boolean matched = (audioService.isPrepared() && trackMatch);

                // Sanity-test that current mediaplayer playlist is for this activity, if not then
                // we will update the displayed progress from our media cache.

                if (!matched) {
                    AudioItem currentItem = null;
                    if (playlist != null) {
                        currentItem = playlist.getItem(trackIndex);
                    }
                    if (audioCacheService != null && currentItem != null) {
                        int savedPosition = audioCacheService.getInt(currentItem.getUri());
                        if (savedPosition > 0) {
                            seekBar.setProgress(savedPosition);
                            setCurrentTime(FormatUtils.formatMillis(savedPosition));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                } else {
                    // The player's duration replaces the maximum that showTrack derived from the
                    // item, so the bar matches what is actually loaded.
                    max = audioService.getDuration();
                    seekBar.setMax(max);
                    pos = audioService.getPosition();

                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    max = audioService.getDuration();
                    if (max > 0) {
                        setTotalTime(FormatUtils.formatMillis(max));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The update is scheduled only while playing; a paused or stopped player
                        // leaves the position static.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }

                }

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

                // Pause is shown only when the service is playing and is on this track, so
                // playback of another track leaves the play button visible.
                boolean playing = audioService.isPlaying();
                showPlayButton(playing && trackMatch);
            }
        }
    }
	
	/**
	 * Makes the current time blink, which the paused state uses.
	 */
	final void blinkTime() {
	    if (timeBlinker != null) {
	        timeBlinker.start();
	    }
	}

	/**
	 * Requires timeCurrentView to be looked up already, which setCurrentTime does. Until then the
	 * timer does not stop.
	 */
	final void showTimeSteadily() {
	    if (timeBlinker != null && timeCurrentView != null) {
	        timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
	}

	@Override
    public void onBackPressed() {
		// The tracker is notified before the activity finishes, instead of the default back
		// handling.
		ActivityTracker.onBackPressed(this);
		finish();
	}
	
    /**
     * Handles the context menu built in onCreateContextMenu by its fixed ids 11 to 19. When the
     * cache service is unbound, ids 11, 12 and 19 fall back to starting the cache service with an
     * intent that carries the current file as FROM_URI; cancel does nothing without the service.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean matched = true;
		switch (item.getItemId()) {
		case 14: // stream
            playWithMode(PlayMode.STREAM);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4769");
		    break;
		case 15: // play as configured in the preferences
		    playWithMode(playMode);
		    Analytics.trackEvent("Podcast Episode", "Play", "Podcast4769");
            break;
		case 11: // download and play
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast4769");
			break;
		case 12: // download
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFile(), false, false);
    		} else {
    			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
    			intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
    			intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
    			startService(intent);
    		}
    		break;
		case 13: // cancel download
		    if (audioCacheService != null) {
		        audioCacheService.cancelDownload(getCurrentFile());
            }
            break;
		case 16: // pause
            // Pause needs the service on this track; stop and rewind need only this playlist to be
            // playing.
            if (isCurrentTrackActive()) {
                pauseIfCurrent();
            }
            break;
		case 17: // stop
            if (isPlaylistPlaying()) {
                startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
            }
            break;
		case 18: // rewind
   			if (isPlaylistPlaying()) {
   	            // The zero position is stored for the playlist's current item, and the seek bar
   	            // resets only when the shown track is the active one.
   	            audioService.seekTo(0);
   	            if (audioCacheService != null && playlist != null) {
	                AudioItem currentItem = playlist.getCurrentItem();
	                if (currentItem != null) {
	                    audioCacheService.putInt(currentItem.getUri(), 0);
	                }
	            }
   	            if (getSeekBar() != null && isCurrentTrackActive()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
   	            }
   			}
            break;
			case 19: { // delete
				if (audioCacheService != null) {
					audioCacheService.deleteCachedFile(getCurrentFile());
				} else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				break;
			}
            default:
                matched = super.onContextItemSelected(item);
		}
        return matched;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, the buttons with their context menus, the action bar and the
        // background, and restores trackIndex from saved state. On a new instance playlist is
        // still null here, so showing the track is left to onStart, which loads the playlist from
        // the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4769);

        Analytics.init(this);

		// Wire up current play button found in main layout
        if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play);
	    }
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		// Wire up current pause button found in main layout
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		// Show play/pause menus from buttons
        if (buttonsView == null) {
		    buttonsView = findViewById(R.id.buttons);
		}
        if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Set up action-bar with Up navigation
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4769");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, true);
			if (activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(actionBar,
						ActivityUtils.getActivityTitle(this, activityIndex));
			} else {
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		// Check for translucency background
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// An ARGB colour with alpha 0x7f, so the frosting layer is partly see-through.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Check for saved instance state
        if (savedInstanceState != null) {
        	// getInt returns 0 for a missing key, but onSaveInstanceState always writes this one.
        	trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null) {
        		if (trackIndex != -1) {
			        showTrack(trackIndex);
        		}
        	}
        }

        // Check if we have a playlist to show track info from
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
            	int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                showTrack(index);
            }
        }

		ActivityTracker.onCreate();
 
        // Set media volume as default
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View aView, ContextMenu.ContextMenuInfo menuInfo) {
	    // Rebuilt each time the menu opens, from the cache state, the item's downloadability and
	    // the service's state for this track. Only the header is added while the cache service or
	    // the playlist is missing.
	    super.onCreateContextMenu(menu, aView, menuInfo);
        if (menu != null) {
        	menu.setHeaderTitle(R.string.audio_context_menu_title);
        	
        	if (audioCacheService != null && playlist != null) {
	        	AudioItem audioItem = playlist.getItem(trackIndex);
	        	if (audioItem != null && audioItem.isDownloadable() &&
	        			!audioCacheService.isCached(getCurrentFile())) {
	        		if (isDownloadable(getCurrentFile())) {
		    			addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
		    			addMenuItem(menu, 12, R.string.podcast_context_menu_download);
				    }
				    if (isQueuedOrDownloading(getCurrentFile())) {
				        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
				    }
				    String file = getCurrentFile();
				    
	                boolean downloadable = false;
	
	                if (audioCacheService != null) {
	                    CacheState state = audioCacheService.getState(file);
	            
	            		// Stream is offered only when the file is not streaming, downloading,
	            		// downloaded, playing or paused.
	            		if (state != CacheState.STREAMING &&
	    			    		state != CacheState.DOWNLOADING &&
	    			    		state != CacheState.DOWNLOADED &&
	    			    		state != CacheState.PLAYING &&
	    			    		state != CacheState.PAUSED) {
	                        downloadable = true;
	                    }
	                }
	            
	                if (downloadable)  {
	                	addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
	                }
		            if (isCurrentTrackActive() && audioService.isPlaying()) {
	    	    		addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	    	        }
		            if (isCurrentTrackActive() &&
		            		(audioService.isPlaying() || audioService.isPaused())) {
	    	    		addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
	    	        }
		        } else if (audioService != null) {
    	    		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
	    	    		addMenuItem(menu, 15,
                                R.string.podcast_context_menu_play);
	    	        }
		            if (isCurrentTrackActive() && audioService.isPlaying()) {
	    	    		addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	    	        }
		            if (isCurrentTrackActive() &&
		            		(audioService.isPlaying() || audioService.isPaused())) {
	    	    		addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
	    	        }
		        } else {
    	    		// With no audio service, isCurrentTrackActive is false, so the condition
    	    		// short-circuits before touching audioService and Play is always added.
    	    		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
	    	    		addMenuItem(menu, 15,
                                R.string.podcast_context_menu_play);
	    	        }
		        }
		        // Rewind appears only when the seek bar is past zero.
		        if (seekBar != null) {
		        	if (seekBar.getProgress() > 0) {
		        		addMenuItem(menu, 18,
		        				R.string.podcast_context_menu_rewind);
		        	}
		        }
	        	if (audioCacheService.isCached(getCurrentFile())) {
		        	addMenuItem(menu, 19,
		        			R.string.podcast_context_menu_delete);
		        }
	        }
        }
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
        // time it is shown.
        Dialog dialog = null;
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

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps references to the goto, download, cancel and delete items so that updateGotoItem,
		// updateDownloadMenu and onPrepareOptionsMenu can toggle them later.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem  = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)share.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				String text = "";
				String listeningTo = getString(R.string.listening_to);
				String titleNoArtwork = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						text = listeningTo + " " + audioItem.getTitle();
						String artistName = audioItem.getArtist();
						String collectionName = audioItem.getAlbum();
						String trackDate = audioItem.getPubDate();
						boolean haveArtist = artistName != null && artistName.length() > 0;
						boolean haveCollection = collectionName != null && collectionName.length() > 0;
						boolean haveDate = trackDate != null && trackDate.length() > 0;
						if (haveArtist || haveCollection || haveDate) {
							text += " (";
							if (haveArtist) {
								text += artistName;
								if (haveCollection) {
									text += ", " + collectionName;
								}
								if (haveDate) {
									Date date = DateParser.parse(trackDate);
									if (date!= null) {
										text +=  ", " + DateUtils.formatDateTime(this,
												date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveCollection) {
								text += collectionName;
								if (haveDate) {
									Date date = DateParser.parse(trackDate);
									if (date!= null) {
										text +=  ", " + DateUtils.formatDateTime(this,
												date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (haveDate) {
								Date date = DateParser.parse(trackDate);
								if (date != null) {
									text += DateUtils.formatDateTime(this, date.getTime(),
											DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
								}
							}
							text += ")"; 
						}
						text += " ";
						text += audioItem.getUri();
					}
				} else {
					text = listeningTo + " " + titleNoArtwork;
				}
				Intent share_intent = new Intent(Intent.ACTION_SEND);
				share_intent.setType("text/plain");
				share_intent.putExtra(Intent.EXTRA_TEXT, text);
				shareProvider.setShareIntent(share_intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActivityUtils.inflateOptionsMenu(menuInflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
		
		// Both drawables are cleared from the view before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            if (playlist != null) {
        		this.playlist = playlist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Repeats several context-menu actions for action-bar items; unhandled items go to
		// ActivityUtils first and then to the superclass.
		boolean matched = true;

		switch (item.getItemId()) {
		case R.id.stop:
            if (isPlaylistPlaying()) {
                startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
            }
            break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.download:
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFile(), false, false);
    		} else {
    			intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
    			intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
    			intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
    			startService(intent);
    		}
    		break;
		case R.id.cancel_download:
		    if (audioCacheService != null) {
		        audioCacheService.cancelDownload(getCurrentFile());
            }
            break;
		case R.id.goto_current_track:
            if (playlist != null) {
                // Shows the playlist's current index; -1 means nothing is current, and a toast
                // reports it.
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    showTrack(index);
                } else {
                    Toast.makeText(this, R.string.error_no_current_track,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            break;
		case R.id.rewind:
   			if (isPlaylistPlaying()) {
	            audioService.seekTo(0);
	            if (audioCacheService != null && playlist != null) {
	                // As in the context menu, the zero position is stored for the playlist's
	                // current item.
	                AudioItem currentItem = playlist.getCurrentItem();
	                if (currentItem != null) {
	                    audioCacheService.putInt(currentItem.getUri(), 0);
	                }
	            }
	            if (getSeekBar() != null && isCurrentTrackActive()) {
        			seekBar.setProgress(0);
        			setCurrentTime("0:00");
   	            }
   			}
            break;
		case R.id.delete: {
			if (audioCacheService != null) {
				audioCacheService.deleteCachedFile(getCurrentFile());
			} else {
				intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			break;
		}
		default:
            if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
                matched = super.onOptionsItemSelected(item);
            }
		}
		return matched;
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
        // Recomputes visibility from scratch before each display. Go-to needs the service on this
        // playlist and a current index other than -1 and other than the shown track. Here cancel
        // shows for queued as well as downloading files.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoCurrentTrackItem.setVisible(active && currentIndex != -1 && currentIndex != trackIndex);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }

        if (audioCacheService != null && playlist != null) {
            String file = getCurrentFile();

            AudioItem audioItem = playlist.getItem(trackIndex);
            boolean downloadable = (audioItem != null && audioItem.isDownloadable() &&
                    !audioCacheService.isCached(file));

            if (downloadItem != null) {
                downloadItem.setVisible((downloadable && isDownloadable(file)));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(file));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((audioItem != null && audioItem.isDownloadable() && audioCacheService.isCached(getCurrentFile())));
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
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // Only trackIndex is saved; onStart reads the playlist from the intent again.
	    outState.putInt("Track", trackIndex);
	}

	@Override
    protected void onStart() {
        // The playlist must be loaded before showTrack, which does nothing without it. A saved
        // trackIndex wins over the intent's TRACK_INDEX. The binding flags prevent a second bind
        // while a request is pending. Receivers are registered only when null, and onStop nulls
        // them, so each start registers one of each.
        super.onStart();

		ActivityTracker.onStart();

        if (playlist == null) {
			Intent intent = this.getIntent();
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

        // Read on every start, so a mode changed in the preferences screen applies on return.
        playMode = PodcastPreferences.getPlayMode(this);

        // Bind to audio service
        if (!audioServiceBound && !audioServiceBinding) {
        	audioServiceBinding = true;
            // The bind intent carries player type 2, the same value as the PLAY intents this
            // screen sends.
            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Bind to audio cache service
        if (!audioCacheBound && !audioCacheBinding) {
        	audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(intent, audioCacheServiceConnection, BIND_AUTO_CREATE);
        }

	    // Initialise audio broadcast receiver
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            audioServiceReceiver = new Podcast4769_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Initialise FileDownloader broadcast receiver
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver =
                new Podcast4769_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        // Initialise AudioCache broadcast receiver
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

	        audioCacheReceiver =
	            new Podcast4769_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
	            registerReceiver(audioCacheReceiver, filter);
            }
        }

		// Update displayed progress
		updateProgressDisplay();
		
		// The page view is recorded on every start, including returns from other screens.
		Analytics.trackPageView(this, "Podcast Episode");
	}

	@Override
    protected void onStop() {
        // Saves the cache under the file name that the LOADED broadcast is matched against,
        // directly when bound or through a SAVE_CACHE intent otherwise. It then unbinds,
        // unregisters and drops cached views so that the next onStart begins from a clean state.
        super.onStop();
		
        if (audioCacheService != null) {
        	audioCacheService.saveCache("Podcast4769_cache.dat");
        } else {
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4769_cache.dat");
			startService(intent);
        }
        
		// Unbind from audio service
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			// Clearing the reference makes every method that checks audioService skip the service
			// until the connection sets it again.
			audioService = null;
		}

		// Unbind from audio cache service
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheServiceConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCacheService = null;
		}

		// Deinitialise audio broadcast receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Deinitialise download progress broadcast receiver
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        
        // Deinitialise audio cache progress broadcast receiver
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Cleared so that setStatus, setStatusText and getSeekBar look the views up again after a
        // restart.
        statusText = null;
        seekBar = null;

		ActivityTracker.onStop();
		
		Analytics.endSession(this);
	}

}
