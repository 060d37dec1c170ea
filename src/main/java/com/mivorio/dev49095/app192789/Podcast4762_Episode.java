/*
 * Activity that shows one episode of a Playlist passed in the PLAYLIST and TRACK_INDEX intent
 * extras, and controls its playback and caching. onStart binds the audio and audio-cache services
 * and registers three broadcast receivers that call back into this class's package-private
 * methods. onStop saves the cache file, unbinds both services and unregisters the receivers.
 * Status line, seek bar, time texts, buttons and menu items are recomputed from the shown index
 * currentTrack and the CacheState the cache service holds for that track's URI. playInMode plays
 * local or cached files, streams, or downloads with autoplay.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast4762_Episode extends SherlockActivity {
    /**
     * Position of this activity as reported by ActivityUtils. It is -1 until onCreate looks it up,
     * and a negative result makes the action bar fall back to the app name.
     */
    int activityIndex = -1;
    Playlist playlist;
    /**
     * Index into playlist of the track on screen, where -1 means none. showTrack sets it, and
     * onCreate restores it from the saved "Track" value.
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;
    /**
     * Mode used by the Play context action. onStart replaces it with the value from
     * PodcastPreferences.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Handler created with the activity. The cache receiver posts a delayed runnable on it after a
     * delete.
     */
    final Handler handler = new Handler();
    private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);
    private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
    /**
     * audioBound and audioBindRequested together decide whether onStart binds and onStop unbinds.
     * The requested flag is set as soon as bindService is called, so onStop unbinds even before
     * the connection has reported.
     */
    boolean audioBound;
    private boolean audioBindRequested;
    AudioService audioService;
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
    /**
     * Same pairing of flags for the cache service connection.
     */
    boolean cacheBound;
    private boolean cacheBindRequested;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);
    /**
     * Wraps EpisodeBlinkRunnable2. blinkTime starts it for the paused state, and showTimeSteadily
     * stops it.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable2(this));
    /**
     * The blink runnable shows the current time when set and hides it otherwise, then flips it.
     */
    boolean blinkVisible;
    /**
     * Posted on the seek bar one second after refreshPlaybackProgress finds the service playing
     * this track.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);
    boolean userSeeking;
    /**
     * Each receiver is created and registered in onStart only while null and set back to null in
     * onStop, so every start registers it exactly once.
     */
    private Podcast4762_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4762_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4762_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Keeps references to the goto-track, download, cancel and delete items.
     * updateGotoTrackVisibility and updateDownloadMenuItems can then toggle them later without
     * inflating again.
     */
    private void inflateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // With sharing on, the share provider gets a text/plain intent describing the shown track.
        // With sharing off, the share item is removed.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                String track = "";
                String message = getString(R.string.listening_to);
                String myTitle = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        track = message + " " + item.getTitle();
                        String artistName = item.getArtist();
                        String albumName = item.getAlbum();
                        String publishDateStr = item.getPubDate();

                        boolean hasArtist = (artistName != null && artistName.length() > 0);
                        boolean hasAlbum = (albumName != null && albumName.length() > 0);
                        boolean hasDate = (publishDateStr != null && publishDateStr.length() > 0);
                        // The bracketed part lists artist, album and date in that order, skipping
                        // empty ones and any date DateParser cannot parse. Example: title "Ep 5",
                        // artist "Artist", no album and a parsable date give "<listening_to> Ep 5
                        // (Artist, <date>) <uri>".
                        if ((hasArtist || hasAlbum || hasDate)) {
                            track += " (";
                            if (hasArtist) {
                                track += artistName;
                                if (hasAlbum) {
                                    track += ", " + albumName;
                                }
                                if (hasDate) {
                                    Date publishDate = DateParser.parse(publishDateStr);
                                    if (publishDate != null) {
                                        String relativeDate = DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        track += ", " + relativeDate;
                                    }
                                }
                            } else if (hasAlbum) {
                                track += albumName;
                                if (hasDate) {
                                    Date publishDate = DateParser.parse(publishDateStr);
                                    if (publishDate != null) {
                                        String relativeDate = DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        track += ", " + relativeDate;
                                    }
                                }
                            } else if (hasDate) {
                                Date publishDate = DateParser.parse(publishDateStr);
                                if (publishDate != null) {
                                    String relativeDate = DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    track += relativeDate;
                                }
                            }
                            track += ")";
                        }
                        track += " ";
                        track += item.getUri();
                    }
                } else {
                    // Without a playlist the text names the activity title instead of a track.
                    track = message + " " + myTitle;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, track);
                shareProvider.setShareIntent(share);
            }

        } else {
            menu.removeItem(R.id.share);
        }

        // ActivityUtils.inflateOptionsMenu receives the same inflater and menu after the episode
        // items are in place.
        ActivityUtils.inflateOptionsMenu(mi, menu);
    }

    /**
     * Adds an item only when its id is not in the menu yet, so an id already present after
     * super.onCreateContextMenu keeps a single entry.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int stringId) {
        android.view.MenuItem existing = menu.findItem(itemId);
        if (existing == null) {
            menu.add(android.view.Menu.NONE, itemId, android.view.Menu.NONE, stringId);
        }
    }

    /**
     * Start position for play requests, read from the seek bar. It is 0 when the layout has no
     * seek bar.
     */
    private int getSeekPosition() {
        int start = 0;
        if (getSeekBar() != null) {
            start = seekBar.getProgress();
        }
        return start;
    }

    /**
     * True only for a non-empty name equal to the shown track's URL. The audio receiver uses it to
     * filter position broadcasts.
     */
    final boolean isCurrentFile(String filename) {
        boolean found = false;
        if (filename != null && filename.length() > 0 && filename.equals(getCurrentUrl())) {
            found = true;
        }
        return found;
    }

    /**
     * True whenever the bound service holds this same playlist, whatever its play state or track.
     * Stop and rewind act on that basis.
     */
    private boolean isPlaylistPlaying() {
        boolean playingCurrent = false;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            playingCurrent = true;
        }
        return playingCurrent;
    }

    /**
     * Stricter than isPlaylistPlaying: the service must also be on the shown track.
     */
    private boolean isCurrentTrackActive() {
        boolean activeCurrent = false;
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
            activeCurrent = true;
        }
        return activeCurrent;
    }

    /**
     * Pauses only when the service is on the shown track. PAUSED is written to the cache before
     * the PAUSE action is sent.
     */
    final void pausePlayback() {
        if (isCurrentTrackActive()) {
            if (audioCacheService != null) {
                audioCacheService.putItem(getCurrentUrl(), CacheState.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
            startService(intent);

        }
    }

    /**
     * False while the cache service is unbound. Otherwise it is true for every state except
     * QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, CANCELLED or ERROR, for example, allow
     * a new download.
     */
    private boolean canDownload(String currentUrl2) {
        boolean canDownload = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(currentUrl2);
            canDownload = !(state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING);
        }
        return canDownload;
    }

    /**
     * True only for QUEUED or DOWNLOADING, and false while the cache service is unbound. It
     * decides whether a cancel option is offered.
     */
    private boolean isQueuedOrDownloading(String currentUrl2) {
        boolean active = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(currentUrl2);
            active = (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
        }
        return active;
    }

    /**
     * Looks the seek bar up once and caches it in the field. Callers then use seekBar directly
     * after a non-null check.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }
        return seekBar;
    }

    /**
     * The cached state wins unless it is NONE. Example: a DOWNLOADED item shown while playing
     * still displays DOWNLOADED, and an uncached item shows the fallback, such as PLAYING. With
     * the cache service unbound, the fallback is always returned.
     */
    final CacheState resolveState(String currentUrl2, CacheState playing) {
        CacheState state = CacheState.NONE;

        if (audioCacheService != null) {
            state = audioCacheService.getState(currentUrl2);
        }

        if (state == CacheState.NONE) {
            state = playing;
        }

        return state;
    }

    /**
     * Stops timeBlinker and makes the current time visible. Nothing happens unless the time
     * text has already been looked up.
     */
    final void showTimeSteadily() {
        if (timeBlinker != null && currentTimeText != null) {
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts timeBlinker. Called for the paused state.
     */
    final void blinkTime() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * startService keeps the service running apart from the binding. A new bind is made only while
     * not bound, and an existing binding just refreshes the seek bar and buttons at once.
     */
    void startAndBind(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            refreshPlaybackProgress();
        }
    }

    /**
     * Makes track the shown one and refreshes every view from its item. An index whose item is
     * null leaves currentTrack and the screen unchanged.
     */
    void showTrack(int track) {
        if (playlist != null) {
            AudioItem current = playlist.getItem(track);
            if (current != null) {
                currentTrack = track;

                String title = current.getTitle();
                String description = current.getDescription();
                String artist = "";
                String publishDate = "";

                // A parsable date is rendered relative to now with minute resolution, and an
                // unparsable one is shown as given.
                if (current.getPubDate() != null && current.getPubDate().length() > 0) {
                    Date publishDateVal = DateParser.parse(current.getPubDate());
                    Date now = new Date();
                    if (publishDateVal != null) {
                        publishDate = DateUtils.getRelativeTimeSpanString(
                                publishDateVal.getTime(),
                                now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        publishDate = current.getPubDate();
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // x_of_y gets the 1-based position, so index 2 in a 10-item playlist passes 3
                    // and 10.
                    String tracklbl = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if (trackText != null) {
                        trackText.setText(tracklbl);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                boolean hasDate = (publishDate != null && publishDate.length() > 0);
                if (hasDate) {
                    if (dateText != null) {
                        dateText.setText(publishDate);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
                View artistHLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                boolean hasArtist = (artist.length() > 0);
                if (hasArtist) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistHLine != null) {
                        artistHLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistHLine != null) {
                        artistHLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Status and saved position come from the cache service before the duration is
                // applied, so a positive saved position shows even before playback starts.
                refreshStatus(current.getUri());
                restoreProgress(current.getUri());

                // The item duration is scaled by 1000 for the seek bar, whose positions are
                // formatted as milliseconds elsewhere, so 90 gives a maximum of 90000. A
                // non-positive duration leaves the total time and range as they were.
                if (current.getDuration() > 0) {
                    setTotalTimeText(FormatUtils.formatTime(current.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(current.getDuration() * 1000);
                    }
                }

                updateGotoTrackVisibility();

                updateDownloadMenuItems();
                // Mirrors the audio receiver's STATE_CHANGED handling using the bound service's
                // current state. A newly shown track gets matching buttons and status without
                // waiting for a broadcast.
                if (audioService != null) {
                    setPlayingButtons(audioService.isPlaying());

                    PlayerState s = audioService.getState();
                    if (s == PlayerState.Playing) {
                        refreshPlaybackProgress();
                        showTimeSteadily();
                        updateStatus(resolveState(getCurrentUrl(), CacheState.PLAYING));
                    } else if (s == PlayerState.Paused) {
                        blinkTime();
                        updateStatus(CacheState.PAUSED);
                    } else if (s == PlayerState.Stopped) {
                        resetProgress();
                        showTimeSteadily();
                        updateStatus(resolveState(getCurrentUrl(), CacheState.STOPPED));
                    } else if (s == PlayerState.Preparing) {
                        showTimeSteadily();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrack);
                            if (item != null && item.isDownloadable()) {
                                boolean cacheReady = (audioCacheService != null && audioCacheService.isCached(item.getUri()));
                                if (!cacheReady) {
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
     * Does nothing without a valid shown track. The service first receives this playlist and is
     * activated. Local files, assets and already cached files are then played directly, and an
     * uncached downloadable item is streamed in STREAM mode. In other modes it is downloaded with
     * autoplay when canDownload allows.
     */
    void playInMode(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                // Local files and assets need no cache, so they skip all cache checks.
                boolean fileReady = item.isLocalFile() || item.isAsset();

                if (fileReady) {
                    Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    // Each play request carries the seek bar position as SEEK_TO and also stores
                    // it in the cache for this URI.
                    int seekTo = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(item.getUri(), seekTo);
                    }
                    updateStatus(CacheState.PLAYING);
                    startAndBind(playIntent);
                } else {
                    boolean isExternal = item.isLiveStream();
                    boolean cacheable = item.isDownloadable();
                    if (!isExternal && cacheable) {
                        if (audioCacheService != null) {
                            boolean cacheReady = audioCacheService.isCached(item.getUri());
                            if (cacheReady) {
                                Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                                playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                                playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                                audioCacheService.putInt(item.getUri(), seekTo);
                                // STREAMING is shown instead of PLAYING when the service is
                                // already on this file and streaming it.
                                boolean playing = (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming());
                                if (playing) {
                                    updateStatus(CacheState.STREAMING);
                                } else {
                                    updateStatus(CacheState.PLAYING);
                                }
                                startAndBind(playIntent);
                            } else {
                                // audioCacheService is known non-null in this branch from the
                                // check above.
                                if (playMode == PlayMode.STREAM) {
                                    Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                                    audioCacheService.putInt(item.getUri(), seekTo);
                                    boolean playing = (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached());
                                    if (playing) {
                                        updateStatus(CacheState.PLAYING);
                                    } else {
                                        updateStatus(CacheState.STREAMING);
                                    }
                                    startAndBind(playIntent);
                                } else {
                                    if (canDownload(item.getUri())) {
                                        // download and play
                                        final String url = item.getUri();
                                        if (url != null && url.length() > 0) {
                                            boolean started = false;
                                            if (StorageUtils.isExternalStorageAvailable()) {
                                                audioCacheService.putInt(item.getUri(), getSeekPosition());
                                                // Stores the start position first, then requests the
                                                // download with the third argument true. The
                                                // download-and-play context item pairs that same
                                                // call with AUTOPLAY true in its intent fallback,
                                                // and the cache receiver starts playback when
                                                // AUTOPLAY is set.
                                                started = audioCacheService.download(url, false, true);
                                                if (!started) {
                                                    Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                            }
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
    }

    /**
     * Options menu items captured in inflateOptionsMenu. They are null until the menu is first
     * created, which every visibility helper checks.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * These views are looked up lazily by their helpers and cached. onStop clears statusText and
     * seekBar so they are fetched again after a restart.
     */
    private TextView statusText;
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundFrosting;

    private void setTotalTimeText(String newTime) {
        if (totalTimeText == null) {
            totalTimeText = ((TextView) findViewById(R.id.time_total));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(newTime);
        }
    }

    final void setCurrentTimeText(String newTime) {
        if (currentTimeText == null) {
            currentTimeText = ((TextView) findViewById(R.id.time_current));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(newTime);
        }
    }

    /**
     * Puts the seek bar and current time back to the start, looking the bar up again if onStop
     * cleared it.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Shows exactly one of play or pause. The shared buttons area is pointed at pauseClickListener
     * while playing and at playClickListener otherwise.
     */
    final void setPlayingButtons(boolean playing) {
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
            if (playing) {
                buttonsView.setOnClickListener(pauseClickListener);
            } else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the goto item when the service holds this playlist and the playlist's current index is
     * a different track from the shown one. The menu is invalidated only when the visibility
     * actually changes.
     */
    final void updateGotoTrackVisibility() {
        if (gotoTrackItem != null) {
            boolean canChange = gotoTrackItem.isVisible();
            boolean show = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));
            if (canChange != show) {
                gotoTrackItem.setVisible(show);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Download shows for a cacheable, uncached item that canDownload allows. Cancel shows only
     * while the cache reports DOWNLOADING here, whereas onPrepareOptionsMenu also counts QUEUED.
     * Delete shows whenever the file is cached, and all three are hidden without a cache service
     * or playlist. Changes are collected so invalidateOptionsMenu runs at most once.
     */
    final void updateDownloadMenuItems() {
        boolean invalidate = false;
        if (audioCacheService != null && playlist != null) {
            String currentUrl = getCurrentUrl();
            AudioItem current = playlist.getItem(currentTrack);
            boolean cacheable = current != null && current.isDownloadable();
            // cached requires cacheable, so a non-downloadable item never counts as cached.
            boolean cached = cacheable && audioCacheService.isCached(currentUrl);
            if (downloadItem != null) {
                boolean canChange = downloadItem.isVisible();
                boolean show = (!cached && cacheable && canDownload(currentUrl));
                if (canChange != show) {
                    downloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean canChange = cancelDownloadItem.isVisible();
                boolean show = (!cached && cacheable && audioCacheService != null && audioCacheService.getState(currentUrl) == CacheState.DOWNLOADING);
                if (canChange != show) {
                    cancelDownloadItem.setVisible(show);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean canChange = deleteItem.isVisible();
                boolean show = (cacheable && audioCacheService.isCached(getCurrentUrl()));
                if (canChange != show) {
                    deleteItem.setVisible(show);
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

    /**
     * Recomputes every item's visibility from scratch each time the menu is prepared. A current
     * index of -1 means the playlist has no current track, which hides goto.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                int pc = playlist.getCurrentIndex();
                boolean show = playlistActive && pc != -1 && (pc != currentTrack);
                gotoTrackItem.setVisible(show);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (audioCacheService != null && playlist != null) {
            String currentUrl = getCurrentUrl();
            AudioItem current = playlist.getItem(currentTrack);
            boolean cacheable = current != null && current.isDownloadable();
            boolean cached = cacheable && audioCacheService.isCached(currentUrl);
            if (downloadItem != null) {
                downloadItem.setVisible(cacheable && !cached && canDownload(currentUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(cacheable && !cached && isQueuedOrDownloading(currentUrl));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(cacheable && audioCacheService.isCached(getCurrentUrl()));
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


    /**
     * STOPPED and READY clear the status line. Any other state shows its label from
     * CacheState.getLabel.
     */
    void updateStatus(CacheState state) {
        if (statusText == null) {
            statusText = ((TextView) findViewById(R.id.status_text));
        }
        if (statusText != null) {
            if (state == CacheState.STOPPED || state == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(state.getLabel(this));
            }
        }
    }

    final void setStatusText(String newText) {
        if (statusText == null) {
            statusText = ((TextView) findViewById(R.id.status_text));
        }
        if (statusText != null) {
            statusText.setText(newText);
        }
    }

    /**
     * URI of the shown track, used as the key for cache lookups and for matching broadcasts. It is
     * empty while no playlist is set.
     */
    final String getCurrentUrl() {
        String url = "";
        if (playlist != null) {
            url = playlist.getItem(currentTrack).getUri();
        }
        return url;
    }

    final void refreshStatus(String url) {
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(url);
            updateStatus(state);
        }
    }

    /**
     * Only a positive saved position is applied. A value of 0 or less leaves the seek bar and time
     * as they are.
     */
    final void restoreProgress(String url) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getInt(url);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(FormatUtils.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Always looks the seek bar up again rather than trusting the cached field. When the service
     * is prepared on this track, the bar follows the live position and duration. Otherwise it
     * shows the position saved in the cache for the shown item, or 0.
     */
    final void refreshPlaybackProgress() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (seekBar != null && audioService != null) {
            boolean playlistActive = false;
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                playlistActive = true;
            }
            // Example: the service on index 2 of this playlist while index 3 is shown takes the
            // else branch and shows the saved position of track 3.
            boolean isThisTrack = playlistActive && audioService.getTrackIndex() == currentTrack;
            if (audioService.isPrepared() && isThisTrack) {
                seekBar.setMax(audioService.getDuration());
                int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(FormatUtils.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int trackDuration = audioService.getDuration();
                if (trackDuration > 0) {
                    setTotalTimeText(FormatUtils.formatMillis(trackDuration));
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying() == true) {
                    // While playing, positionUpdater is scheduled one second later to keep the bar
                    // moving.
                    seekBar.postDelayed(positionUpdater, 1000);
                }
            } else {
                int currentPosition = 0;
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(currentTrack);
                }
                if (audioCacheService != null && item != null) {
                    currentPosition = audioCacheService.getInt(item.getUri());
                    if (currentPosition > 0) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(FormatUtils.formatMillis(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A fresh seek listener is attached on every call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
            if (audioService.isPlaying() && isThisTrack) {
                setPlayingButtons(true);
            } else {
                setPlayingButtons(false);
            }
        }
    }

	/**
	 * Sets up the layout, the click listeners and context menus for the play, pause and buttons
	 * views, and the action bar title.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4762);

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
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4762");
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

		// The frosting view gets a translucent dark background colour.
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7F333333);
		}

		// Restores the shown track from the "Track" value written in onSaveInstanceState.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
            }
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			// The playlist and index come from the launching intent's PLAYLIST and TRACK_INDEX
			// extras.
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				Playlist playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
				this.playlist = playlist;
				showTrack(track);
			}
		}

        ActivityTracker.onCreate();

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// handled stays true for every id listed here. Other ids go to ActivityUtils and then to
		// the superclass, and are unhandled only if both decline.
		boolean handled = true;
		switch (item.getItemId()) {
            // A bound cache service is called directly. Otherwise the same request goes out as a
            // DOWNLOAD action with AUTOPLAY false, which starts the service for it.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
                    startService(intent);
                }
                break;
			case R.id.goto_current_track:
                if (playlist != null) {
                    // This local currentTrack shadows the field, so the field changes only through
                    // showTrack.
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
				break;
			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item, which may not be the shown one. The seek bar is reset only when the
			// shown track is the active one.
			case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem next = playlist.getCurrentItem();
                        if (next != null) {
                            audioCacheService.putInt(next.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
				break;
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
			case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
			default:
                if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
                    if (!super.onOptionsItemSelected(item)) {
                        handled = false;
                    }
                }
                break;
		}
		return handled;
	}

	/**
	 * Builds the play-button context menu from the shown track's cache state. Playable items,
	 * meaning not downloadable or already cached, get play, pause and stop according to the
	 * service. Downloadable uncached items get download, cancel, stream, pause and stop options.
	 * Only the header is set while the cache service or playlist is missing.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null) {
                AudioItem current = playlist.getItem(currentTrack);
                boolean cacheable = current != null && current.isDownloadable();
                boolean cached = cacheable && audioCacheService.isCached(getCurrentUrl());
                // An item that cannot be downloaded needs no cache, so it is treated like a cached
                // one.
                if (!cacheable || cached) {
                    if (audioService != null) {
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItemIfAbsent(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItemIfAbsent(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        // With no bound service isCurrentTrackActive() is false, so Play is always
                        // offered here.
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItemIfAbsent(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                        }
                    }
                } else {
                    if (canDownload(getCurrentUrl())) {
                        addMenuItemIfAbsent(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
                        addMenuItemIfAbsent(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItemIfAbsent(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }

                    String currentFile = getCurrentUrl();
                    boolean cacheOk = audioCacheService != null;
                    CacheState state = CacheState.NONE;
                    if (cacheOk) {
                        state = audioCacheService.getState(currentFile);
                    }
                    boolean isStreaming = state == CacheState.STREAMING;
                    boolean isDownloading = state == CacheState.DOWNLOADING;
                    boolean isDownloaded = state == CacheState.DOWNLOADED;
                    boolean isPlaying = state == CacheState.PLAYING;
                    boolean isPaused = state == CacheState.PAUSED;

                    // Stream is offered only when the cache reports none of streaming,
                    // downloading, downloaded, playing or paused for this URI.
                    boolean ok = !(isStreaming || isDownloading || isDownloaded || isPlaying || isPaused) && cacheOk;
                    if (ok) {
                        addMenuItemIfAbsent(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
                    }

                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                    }
                }
                // Rewind appears once the seek bar has moved past 0, and delete whenever the file
                // is cached.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfAbsent(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
                }
                if (audioCacheService.isCached(getCurrentUrl())) {
                    addMenuItemIfAbsent(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
                }
            }
        }

    }

    /**
     * Context menu ids added in onCreateContextMenu and dispatched in onContextItemSelected. Each
     * must stay distinct from the others.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4762");
                break;
            case MENU_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case MENU_CANCEL_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            // Stream forces PlayMode.STREAM, while Play uses the preference-derived playMode,
            // which may download first.
            case MENU_STREAM:
                playInMode(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4762");
                break;
            case MENU_PLAY:
                playInMode(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4762");
                break;
            case MENU_PAUSE:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;
            case MENU_STOP:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
                    startService(intent);
                }
                break;
            case MENU_REWIND:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem next = playlist.getCurrentItem();
                        if (next != null) {
                            audioCacheService.putInt(next.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTimeText("0:00");
                        }
                    }
                }
                break;
            case MENU_DELETE:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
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
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Object obj = super.onRetainNonConfigurationInstance();
        return obj;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Saves the shown track under "Track" for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", currentTrack);
    }

    @Override
	protected void onPause() {
		super.onPause();

        ActivityTracker.onPause();
        ActivityTracker.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.onResume(this);
    }

    /**
     * A PLAYLIST extra replaces the current playlist only when present, and the track is shown
     * only when TRACK_INDEX is given.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                showTrack(track);
            }
        }
    }

    /**
     * Settles the playlist and shown track first, rereads the play mode, binds both services and
     * registers the receivers once, and refreshes the seek bar last.
     */
    @Override
	protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        // The playlist is taken from the launching intent only when none is held yet.
        if (playlist == null) {
            Intent intent = getIntent();
            playlist = (Playlist)intent.getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        showTrack(track);
                    }
                }
            }
        }

        playMode = PodcastPreferences.getPlayMode(this);

        // Binds with a START action and player type 2 without starting the service.
        // BIND_AUTO_CREATE creates the service for the binding.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Only STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR
        // reach the audio receiver.
        if (audioServiceReceiver == null) {
            // Create filter for audioService messages
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast4762_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            // Create filter for fileDownloader messages
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast4762_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (audioCacheReceiver == null) {
            // Create filter for audioCacheService messages
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new Podcast4762_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        refreshPlaybackProgress();


        Analytics.trackPageView(this, "Podcast Episode");
    }

	/**
	 * Undoes onStart: saves the cache, unbinds both services, unregisters the receivers and drops
	 * cached views.
	 */
	@Override
    protected void onStop() {
        super.onStop();

        /*
         * Save the cache data file.
         */
        if (audioCacheService != null) {
            // The cache receiver's LOADED branch matches this same file name. When the service is
            // unbound, a SAVE_CACHE action with the same name is sent instead.
            audioCacheService.saveCache("Podcast4762_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4762_cache.dat");
            startService(intent);
        }

        // Unbinding also clears the service reference, so code running after this sees no service
        // and the next onStart binds again.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }

        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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

        // Cleared so the status and seek bar helpers look the views up again after a restart.
        statusText = null;
        seekBar = null;

        ActivityTracker.onStop();
        Analytics.endSession(this);
    }

    /**
     * Dialog id 0 is the about dialog, and other ids go to the superclass.
     */
    @Override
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

    /**
     * Each time dialog 0 is shown, it is passed to DialogHelper.updateAnalyticsNotice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogHelper.updateAnalyticsNotice(dialog);
                break;
            default:
                break;
        }
    }
}
