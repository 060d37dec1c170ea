/*
 * Shows one podcast episode from a playlist and lets the user play, stream, pause, stop, rewind,
 * download, cancel or delete it. onStart reads the playlist from the launching intent, draws the
 * track, binds the audio and cache services and registers three broadcast receivers. onStop saves
 * the cache, unbinds, unregisters and nulls those fields again. Playback and downloads are
 * requested through the bound service objects or through intents; results come back as broadcasts,
 * which the receivers route into the package-visible helpers and static forwarders here. The
 * per-URL cache state drives the status text, the seek position and which context and options menu
 * items appear.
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

public class Podcast4766_Episode extends SherlockActivity {
    /**
     * Dialog id handled by onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_RATING_REQUEST = 0;

    /**
     * Context-menu command ids, added by onCreateContextMenu through addMenuItem and dispatched in
     * onContextItemSelected.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE_DOWNLOAD = 19;

    /**
     * File name passed to saveCache or the SAVE_CACHE intent in onStop. The cache receiver
     * refreshes the menus when a LOADED broadcast names this same file.
     */
    private static final String CACHE_FILE_NAME = "Podcast4766_cache.dat";

    /**
     * Index of this screen's entry, used for the action bar title and the analytics labels. It is
     * -1 until onCreate looks it up, and a negative result makes the title fall back to the app
     * name.
     */
    int activityIndex = -1;
    /**
     * Index of the shown track in playlist, or -1 when none is shown. showTrack sets it only for
     * an index that yields an item, and it is saved under "Track" across recreation.
     */
    int trackIndex = -1;

    private boolean showShareMenu = false;

    boolean blinkVisible;

    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Found by id on first use; the two download receivers also assign it and hide it, so it is
     * shared state.
     */
    ProgressBar downloadProgress;
    /**
     * Tracks this screen can show, read from the PLAYLIST intent extra in onStart or onNewIntent;
     * most methods treat null as nothing to show.
     */
    Playlist playlist;
    private Podcast4766_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4766_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4766_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Mode used by the plain Play command; onStart overwrites this default with the stored
     * preference each time.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Package-visible so the receivers and listeners can move it. onStop clears it, and getSeekBar
     * or updateSeekBar finds it again.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Bound player object, reset to null in onStop together with audioBound; code here checks it
     * before use.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * Set before bindService so onStart does not issue a second bind while one is pending. onStop
     * clears it when it unbinds a bound or pending connection.
     */
    private boolean audioBinding;

    /**
     * Bound cache service. Where it is null, download and delete fall back to intents sent to the
     * cache service, while play and stream show an error toast.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private boolean cacheBinding;

    /**
     * Created with the activity; the cache receiver posts delayed work to it after a deletion.
     */
    final Handler handler = new Handler();

    /**
     * updatePlayPauseButtons swaps these two onto buttonsView depending on whether playback is
     * running; onCreate also sets each on its own button.
     */
    private EpisodePlayClickListener4 playClickListener = new EpisodePlayClickListener4(this, (byte) 0);
    private EpisodeControlClickListener3 pauseClickListener = new EpisodeControlClickListener3(this, (byte) 0);

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection audioConnection = new EpisodeServiceConnection22(this);
    private ServiceConnection cacheConnection = new EpisodeServiceConnection5(this);

    /**
     * Blinks the current time. blinkTime and showTimeSteadily start and stop it.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeIconBlinker(this));
    /**
     * Posted to the seek bar with a 1000 ms delay by updateSeekBar while the shown track is
     * playing.
     */
    Runnable seekUpdater = new EpisodeProgressUpdater4(this);

    /**
     * Finds the seek bar once and caches it. It returns null when the layout has none, so callers
     * test the result before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * A cache state of NONE, or an unbound cache, yields defaultState; any other cached state
     * wins. With an unbound cache and PLAYING as the default the result is PLAYING, while a
     * DOWNLOADED entry stays DOWNLOADED whatever the default.
     */
    final CacheState resolveCacheState(String path, CacheState defaultState) {
        CacheState cacheState = audioCacheService != null ? audioCacheService.getState(path) : CacheState.NONE;
        if (cacheState == CacheState.NONE) {
            cacheState = defaultState;
        }

        return cacheState;
    }

    /**
     * Draws one playlist item and makes it the shown track: title, position in the list, relative
     * date, description, the status and resume position from the cache, duration, menus, and the
     * buttons and status that match the player. When the playlist is null or has no item at the
     * index, nothing changes, not even trackIndex. Last, it records an analytics event with the
     * track title.
     */
    private void showTrack(int trackIndex)
    {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);

            if (item != null)
            {
                this.trackIndex = trackIndex;
                String title = item.getTitle(),
                        msg = item.getDescription(),
                        pubDate = "";

                // A parsable date is shown relative to now at minute resolution and abbreviated.
                // An unparsable date is shown as given, and an empty one hides the date view.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date d = DateParser.parse(item.getPubDate());
                    Date today = new Date();
                    if (d != null) {
                        pubDate = DateUtils.getRelativeTimeSpanString(d.getTime(), today.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        pubDate = item.getPubDate();
                    }
                }
                TextView v = (TextView)findViewById(R.id.title_text);
                if (v != null) {
                    v.setText(title);
                }

                v = (TextView)findViewById(R.id.track_text);
                // The position is shown 1-based, so index 2 in a 10-item playlist is passed to
                // x_of_y as 3 and 10.
                if (this.trackIndex != -1 && playlist != null) {
                    String trackText = getString(R.string.x_of_y, this.trackIndex + 1,
                            playlist.size());
                    if (v != null) {
                        v.setText(trackText);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                v = (TextView)findViewById(R.id.date_text);
                if (pubDate != null && pubDate.length() > 0) {
                    if (v != null) {
                        v.setText(pubDate);
                        v.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                v = (TextView)findViewById(R.id.description_text);
                if (v != null) {
                    if (msg != null)
                        v.setText(msg);
                    else {
                        v.setText(getString(R.string.no_description));
                    }
                }

                TextView heading = (TextView)findViewById(R.id.artist_heading);
                View line = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if ("".length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // initialize the status and progress display
                refreshDownloadStatus(item.getUri());
                updateProgressFromCache(item.getUri());

                // The duration is multiplied by 1000 for the seek bar max, so 1800 becomes
                // 1800000, the scale of the formatMillis positions used elsewhere. A duration of 0
                // or less leaves the total time and max untouched.
                if (item.getDuration() > 0) {
                    setTotalTimeText(FormatUtils.formatTime(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updateMenuVisibility();
                refreshMenuItems();

                // Same per-state steps as applyPlayerState, run for the bound player's current
                // state; a change in one needs the same change in the other.
                if (audioService != null) {
                    boolean isPlaying = audioService.isPlaying();
                    updatePlayPauseButtons(isPlaying);
                    PlayerState state = audioService.getState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        showTimeSteadily();
                        // PLAYING and STOPPED are only fallbacks used when the cache has no entry
                        // for the URL.
                        setStatus(resolveCacheState(getCurrentUrl(), CacheState.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        blinkTime();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        showTimeSteadily();
                        setStatus(resolveCacheState(getCurrentUrl(), CacheState.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        // Buffering is shown only for a downloadable item that is not yet loaded
                        // in the cache.
                        showTimeSteadily();
                        if (playlist != null) {
                            item = playlist.getItem(this.trackIndex);
                            if (item != null && item.isDownloadable() &&
                                    (audioCacheService == null || !audioCacheService.isLoaded(item.getUri()))) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // record the shown track
                Analytics.trackEvent(
                        "Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    /**
     * Starts the audio service with the intent, then binds with the same intent unless already
     * bound. audioBinding is set first so onStart does not bind again. When the service is already
     * bound, the seek bar is refreshed at once instead.
     */
    private void startPlayback(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Adds the command with order 0 to the NONE group; an id already in the menu is skipped, so
     * each command appears at most once.
     */
    private static void addMenuItem(ContextMenu menu, int cmd, int stringId) {
        if (menu.findItem(cmd) == null) {
            menu.add(Menu.NONE, cmd, 0, stringId);
        }
    }

    /**
     * These static forwarders let the receivers and listener classes reach the private methods of
     * a given episode.
     */
    static void showTrack(Podcast4766_Episode episode, int index) {
        episode.showTrack(index);
    }

    static void requestPlayback(Podcast4766_Episode episode, Intent intent) {
        episode.startPlayback(intent);
    }

    /**
     * Sets the buttons, then acts by state. Playing syncs the seek bar with steady time, Paused
     * blinks the time, Stopped resets to 0:00, and Preparing may show buffering. Any other state
     * only updates the buttons.
     */
    static void applyPlayerState(Podcast4766_Episode episode, PlayerState ps) {
        episode.updatePlayPauseButtons(ps == PlayerState.Playing);
        if (ps == PlayerState.Playing) {
            episode.updateSeekBar();
            episode.showTimeSteadily();
            episode.setStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.PLAYING));
        } else if (ps == PlayerState.Paused) {
            episode.blinkTime();
            episode.setStatus(CacheState.PAUSED);
        } else if (ps == PlayerState.Stopped) {
            episode.resetProgress();
            episode.showTimeSteadily();
            episode.setStatus(episode.resolveCacheState(episode.getCurrentUrl(), CacheState.STOPPED));
        } else if (ps == PlayerState.Preparing) {
            episode.showTimeSteadily();

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null && item.isDownloadable() &&
                        (episode.audioCacheService == null || !episode.audioCacheService.isLoaded(item.getUri()))) {
                    episode.showStatus(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void updateStatus(Podcast4766_Episode episode, CacheState cs) {
        episode.setStatus(cs);
    }

    static void playWithMode(Podcast4766_Episode episode, PlayMode pm) {
        episode.playTrackWithMode(pm);
    }

    static void showPlayButton(Podcast4766_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * STOPPED and READY leave the status empty; every other state shows its label. The view is
     * looked up once and kept until onStop clears it.
     */
    private void setStatus(CacheState cs) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            String text = "";
            if (cs != CacheState.STOPPED && cs != CacheState.READY) {
                text = cs.getLabel(this);
            }
            statusText.setText(text);
        }
    }

    /**
     * Does nothing unless the playlist is set and trackIndex is valid. Local files and assets play
     * at once. Non-live downloadable items play from the cache if loaded, stream when pm is
     * STREAM, or else start a download with the same arguments as the download-and-play command.
     * Any other item gets no action. Each play intent carries the track index, player type 2 and
     * the seek bar position, and that position is also written to the cache.
     */
    private void playTrackWithMode(PlayMode pm) {
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                // The bound player is given this playlist, refreshed and activated before any play
                // request is sent.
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
                        int seekTo = getSeekPosition();
                        intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                        if (audioCacheService != null) {
                            audioCacheService.putInt(item.getUri(), seekTo);
                        }
                        setStatus(CacheState.PLAYING);
                        startPlayback(intent);
                    } else if (!item.isLiveStream() && item.isDownloadable()) {
                        if (audioCacheService != null) {
                            if (audioCacheService.isLoaded(item.getUri())) {
                                Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                                audioCacheService.putInt(item.getUri(), seekTo);

                                // When the player already holds this file, the label follows the
                                // player: STREAMING if it is streaming, PLAYING otherwise.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                    if (audioService.isStreaming()) {
                                        setStatus(CacheState.STREAMING);
                                    } else {
                                        setStatus(CacheState.PLAYING);
                                    }
                                } else {
                                    setStatus(CacheState.PLAYING);
                                }
                                startPlayback(intent);
                            } else {
                                if (pm == PlayMode.STREAM) {
                                    Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                                    intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                                    intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                                    int seekTo = getSeekPosition();
                                    intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                                    audioCacheService.putInt(item.getUri(), seekTo);

                                    // For a stream of the file the player already holds, PLAYING
                                    // is shown if it plays a cached copy, STREAMING otherwise.
                                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
                                        if (audioService.isPlayingCached()) {
                                            setStatus(CacheState.PLAYING);
                                        } else {
                                            setStatus(CacheState.STREAMING);
                                        }
                                    } else {
                                        setStatus(CacheState.STREAMING);
                                    }
                                    startPlayback(intent);
                                } else if (isDownloadable(item.getUri())) {
                                    String path = item.getUri();
                                    if (path != null && path.length() > 0) {
                                        // Downloads need external storage; without it a toast is
                                        // shown and no position or download request is sent. A
                                        // false return from download gives its own toast.
                                        if (StorageUtils.isExternalStorageAvailable()) {
                                            audioCacheService.putInt(item.getUri(), getSeekPosition());
                                            boolean isServiceBound = audioCacheService.download(path, false, true);
                                            if (!isServiceBound) {
                                                Toast.makeText(Podcast4766_Episode.this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(Podcast4766_Episode.this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without a bound cache service, a downloadable item cannot be played
                            // even if a cached copy exists.
                            Toast.makeText(Podcast4766_Episode.this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause. A tap on the buttons area goes to pauseClickListener
     * while playing and to playClickListener otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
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
     * Returns true only with a bound cache and a state outside QUEUED, DOWNLOADING, DOWNLOADED and
     * PLAYING. So NONE, CANCELLED or ERROR allow a download, and an unbound cache gives false.
     */
    private boolean isDownloadable(String path) {
        boolean ok = false;

        if (audioCacheService != null) {
            CacheState cs = audioCacheService.getState(path);
            if (cs != CacheState.QUEUED && cs != CacheState.DOWNLOADING &&
                    cs != CacheState.DOWNLOADED && cs != CacheState.PLAYING) {
                ok = true;
            }
        }

        return ok;
    }

    /**
     * True when the bound player holds this playlist, whatever track it is on;
     * isCurrentTrackActive adds the track check.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING; false with an unbound cache.
     */
    private boolean isQueuedOrDownloading(String path) {
        boolean ok = false;

        if (audioCacheService != null) {
            CacheState cs = audioCacheService.getState(path);
            if (cs == CacheState.QUEUED || cs == CacheState.DOWNLOADING) {
                ok = true;
            }
        }

        return ok;
    }

    /**
     * True when the bound player holds this playlist and is on the shown track.
     */
    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex;
    }

    /**
     * Null and empty paths never match, so broadcasts without a file name are ignored.
     */
    final boolean isCurrentFile(String path) {
        return path != null  && path.length() > 0 && path.equals(getCurrentUrl());
    }

    /**
     * Applies the same test as isCurrentTrackActive, so this screen can only pause its own shown
     * track. It records PAUSED in the cache before sending PAUSE to the audio service.
     */
    final void pausePlayback() {
        boolean target = audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
        if (target) {
            if (audioCacheService != null) {
                audioCacheService.putItem(getCurrentUrl(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
        }
    }

    /**
     * Free text for errors, download progress and buffering; it replaces whatever label setStatus
     * last wrote.
     */
    final void showStatus(String text) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Bar progress, or 0 when the layout has no bar; play intents send it as SEEK_TO.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Leaves the status untouched when the cache is unbound.
     */
    final void refreshDownloadStatus(String path) {
        if (audioCacheService != null) {
            CacheState cs = audioCacheService.getState(path);
            setStatus(cs);
        }
    }

    /**
     * Empty when there is no playlist. The receivers reject empty URIs before comparing, so an
     * empty URL never matches a broadcast.
     */
    final String getCurrentUrl()
    {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a stored position above 0 moves the bar and the time text; a 0 or missing entry leaves
     * both as they are.
     */
    final void updateProgressFromCache(String path) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getInt(path);
            if (progress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(FormatUtils.formatMillis(progress));
                }
            }
        }
    }

    /**
     * Shows go-to-current-track only when the player holds this playlist and is on a different
     * track from the one shown. The menu is invalidated only when the visibility actually changes.
     */
    final void updateMenuVisibility() {
        if (goToCurrentTrackItem != null) {
            boolean visible = goToCurrentTrackItem.isVisible(),
                    showItem = audioService != null && trackIndex != -1 &&
                    isPlaylistPlaying()
                            && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            if (visible != showItem) {
                goToCurrentTrackItem.setVisible(showItem);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    /**
     * Changes only items whose visibility differs and invalidates the menu once at the end if any
     * did. isPlayable means a downloadable item not yet loaded. Download then also needs
     * isDownloadable, cancel needs DOWNLOADING, and delete needs a loaded file. Without a cache or
     * playlist all three are hidden.
     */
    final void refreshMenuItems() {
        boolean invalidateMenu = false;
        if (audioCacheService != null && playlist != null) {
            String path = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            final boolean isPlayable = item != null && item.isDownloadable() &&
                    !audioCacheService.isLoaded(path);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible(),
                        showItem = isPlayable && isDownloadable(path);
                if (visible != showItem) {
                    downloadItem.setVisible(showItem);
                    invalidateMenu = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible(),
                        showItem = isPlayable && audioCacheService.getState(path) == CacheState.DOWNLOADING;
                if (visible != showItem) {
                    cancelDownloadItem.setVisible(showItem);
                    invalidateMenu = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible(),
                        showItem = audioCacheService.isLoaded(getCurrentUrl());
                if (visible != showItem) {
                    deleteItem.setVisible(showItem);
                    invalidateMenu = true;
                }
            }

        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidateMenu = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidateMenu = true;
            }
        }
        if (invalidateMenu) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    /**
     * Sets the bar and the current time to zero; the total time is left as it was.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Looks the bar up again on each call and does nothing without a bar or bound player. For the
     * active, prepared track it copies duration and position from the player and schedules
     * seekUpdater while playing. Otherwise it shows the cached resume position. Either way it
     * installs a new EpisodeSeekListener22 and updates the buttons.
     */
    final void updateSeekBar() {
        boolean isActive;

        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // Active means the player holds this playlist and is on the shown track index.
            isActive = playlist != null &&
                    playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.getTrackIndex() == trackIndex;

            if (audioService.isPrepared() && isActive) {
                // update seek bar for active track
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(FormatUtils.formatMillis(pos));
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
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            } else {
                // check cache for start position
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCacheService != null && item != null) {
                    int resumeAt = audioCacheService.getInt(item.getUri());
                    // A cached 65000 sets the bar to 65000 and shows its formatMillis text; 0 or
                    // no entry resets both.
                    if (resumeAt > 0) {
                        seekBar.setProgress(resumeAt);
                        setCurrentTimeText(FormatUtils.formatMillis(resumeAt));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                } else {
                    // With no cache or item the bar resets, but the current time text is left as
                    // it was.
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener22(this));

            // Play shows as pause only while the player is playing this very track.
            updatePlayPauseButtons(audioService.isPlaying() && isActive);
        }
    }

    /**
     * Starts the timer whose EpisodeIconBlinker callback blinks the time; showTimeSteadily stops
     * it.
     */
    final void blinkTime() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Stops only after the current time view has been looked up; before that, neither the timer
     * nor the view changes.
     */
    final void showTimeSteadily() {
        if (timeBlinker != null) {
            if (currentTimeText != null) {
                timeBlinker.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Notifies ActivityTracker, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        finish();
    }

    /**
     * Handles the commands added in onCreateContextMenu. Download and delete use the bound cache
     * when present; otherwise they send intents carrying FROM_URI, with AUTOPLAY for downloads.
     * Stop, pause and rewind act only when the player holds this playlist or track. Unknown ids go
     * to super.
     */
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
                Analytics.trackEvent("Podcast Episode", "Play",
                        "Podcast4766");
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

            case MENU_STREAM:
                playTrackWithMode(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play",
                        "Podcast4766");
                break;

            case MENU_PLAY:
                playTrackWithMode(playMode);
                Analytics.trackEvent("Podcast Episode", "Play",
                        "Podcast4766");
                break;

            case MENU_STOP:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
                }
                break;

            case MENU_PAUSE:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                break;

            // Rewind seeks the player to 0 and zeroes the cached position of the playlist's
            // current item. The bar is reset only if that item is the shown track.
            case MENU_REWIND:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    // reset the cached position
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case MENU_DELETE_DOWNLOAD:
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

    /**
     * Inflates the layout, wires the play, pause and buttons-area views to click listeners and the
     * context menu, sets the action bar title and restores trackIndex. Reading the playlist and
     * binding the services happen later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4766);

        Analytics.init(this);

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
            activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4766");
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActivityUtils.configureHomeButton(ab, true);
            if (activityIndex >= 0) {
                ActivityUtils.setActionBarTitle(ab, ActivityUtils.getActivityTitle(this, activityIndex));
            } else {
                ActivityUtils.setActionBarTitle(ab, getString(R.string.app_name));
            }
        }

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(2134061875);
        }

        // The saved "Track" value sets trackIndex; onStart redraws that track once the playlist is
        // read from the intent.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {

            Intent intent = getIntent();
            if (intent != null) {
                int _track = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = intent.getParcelableExtra("PLAYLIST");
                showTrack(_track);
            }
        }

        ActivityTracker.onCreate();
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Items appear only with a bound cache and a playlist. A downloadable item not yet cached gets
     * download, cancel, stream, pause and stop according to its state; other items get play, pause
     * and stop. Rewind appears once the bar is past 0, and delete once the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // add main items
            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);

                if (item != null && item.isDownloadable() &&
                        !audioCacheService.isLoaded(getCurrentUrl())) {

                    if (isDownloadable(getCurrentUrl())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }
                    final String path = getCurrentUrl();
                    boolean showStreamOption = true;

                    if (audioCacheService != null) {
                        CacheState cs = audioCacheService.getState(path);
                        // Stream is hidden while the cache already streams, downloads, holds,
                        // plays or pauses this URL.
                        if (cs == CacheState.STREAMING ||
                                cs == CacheState.DOWNLOADING ||
                                cs == CacheState.DOWNLOADED ||
                                cs == CacheState.PLAYING ||
                                cs == CacheState.PAUSED) {
                            showStreamOption = false;
                        }
                    }

                    if (showStreamOption) {
                        addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
                    }

                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackActive() &&
                            (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                        }

                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackActive() &&
                                (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        // With no player bound, isCurrentTrackActive is false, so the condition
                        // holds without touching audioService and Play is offered.
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                        }
                    }
                }

                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
                }

                if (audioCacheService.isLoaded(getCurrentUrl())) {
                    addMenuItem(menu, MENU_DELETE_DOWNLOAD, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    /**
     * The rating-request id builds the dialog from DialogHelper.createAboutDialog; other ids go to
     * super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_RATING_REQUEST:
                dialog = DialogHelper.createAboutDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the menu and keeps the four items that refreshMenuItems and onPrepareOptionsMenu
     * show and hide. When sharing is on, it builds a text/plain share intent. Last it adds the
     * app-wide items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (showShareMenu) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");

                String msg = "",
                        action = getString(R.string.listening_to),
                        showTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        showTitle = ai.getTitle();

                        String artist = ai.getArtist(),
                                album = ai.getAlbum(),
                                pubDate = ai.getPubDate();
                        boolean hasArtist = artist != null && artist.length() > 0,
                                hasAlbum = album != null && album.length() > 0,
                                hasPubDate = pubDate != null && pubDate.length() > 0;

                        // The message is the listening_to text and the title, then artist, album
                        // and formatted date in parentheses, then the URI. With only an album and
                        // date, the parentheses hold the album and date; a date that does not
                        // parse is left out.
                        msg = action +
                                " " + showTitle;
                        if (hasArtist || hasAlbum || hasPubDate) {
                            msg += " (";
                            if (hasArtist) {
                                msg += artist;
                                if (hasAlbum) {
                                    msg += ", " + album;
                                }
                                if (hasPubDate) {
                                    Date d = DateParser.parse(pubDate);
                                    if (d != null) {
                                        msg += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                msg += album;
                                if (hasPubDate) {
                                    Date d = DateParser.parse(pubDate);
                                    if (d != null) {
                                        msg += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date d = DateParser.parse(pubDate);
                                if (d != null) {
                                    msg += DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            msg += ")";
                        }
                        msg += " " + ai.getUri();
                    }
                } else {
                    msg = action + " " + showTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

                sap.setShareIntent(shareIntent);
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

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * Replaces the playlist only when the new intent carries one, and shows TRACK_INDEX when it is
     * present. Otherwise the current track stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            /*
             * Set the intent to store it for future retrieval, and process it
             * like other intents.
             */
            setIntent(intent);

            Playlist pl = (Playlist) intent.getParcelableExtra("PLAYLIST");
            if (pl != null) {
                playlist = pl;
            }

            int idx = intent.getIntExtra("TRACK_INDEX", -1);
            if (idx != -1)
                showTrack(idx);
        }
    }

    /**
     * Options-menu counterpart of onContextItemSelected. Ids not handled here go first to
     * ActivityUtils, then to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (playlist != null) {
                    // -1 means the playlist has no current track, which is reported by a toast.
                    int track = playlist.getCurrentIndex();
                    if (track != -1) {
                        showTrack(track);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;

            // The intent variable declared in this case is reused by the later download and delete
            // cases in the same switch scope.
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            case R.id.stop:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
                }
                break;

            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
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

            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    // reset the cached position
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                }
                break;

            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;

            default:
                if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
                    handled = super.onOptionsItemSelected(item);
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

    /**
     * Refreshes the analytics notice each time the rating dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_RATING_REQUEST:
                DialogHelper.updateAnalyticsNotice(dialog);
                break;
        }
    }

    /**
     * Recomputes every visibility before each display, unlike refreshMenuItems, which only applies
     * changes. Here cancel covers QUEUED as well as DOWNLOADING.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();
                // Go-to shows only when the player holds this playlist, has a current track and
                // that track is not the one shown.
                goToCurrentTrackItem.setVisible(playing && currentTrack != -1 && currentTrack != trackIndex);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        if (audioCacheService != null && playlist != null) {
            final String path = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isPlayable = item != null && item.isDownloadable() && !audioCacheService.isLoaded(path);
            if (downloadItem != null) {
                downloadItem.setVisible(isPlayable && isDownloadable(path));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isPlayable && isQueuedOrDownloading(path));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(audioCacheService.isLoaded(getCurrentUrl()));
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

    /**
     * Saves the shown track as "Track" for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Track", trackIndex);
    }

    /**
     * Reads the playlist, shows the track, loads the play-mode preference, binds both services,
     * registers the receivers and syncs the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        // The intent is read only while no playlist is set; onNewIntent may have set one already.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // A restored or earlier trackIndex wins over the intent's TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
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

        // The binding flags stop a second bind while one is still pending; onStop clears them.
        if (!audioBound && !audioBinding) {
            audioBinding = true;

            // The player is bound with a START intent carrying player type 2.
            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;

            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and nulls them, so each start and stop cycle has exactly one registration of each.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED"); 
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast4766_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast4766_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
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

            cacheReceiver = new Podcast4766_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // initialize the seek bar time scale
        updateSeekBar();

        Analytics.trackPageView(this, "Podcast Episode");
    }

    /**
     * Saves the cache first, while the cache service may still be bound, then unbinds both
     * services, including pending binds. It then unregisters the receivers and drops the cached
     * views, so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Without a bound cache, the save goes to the cache service as a SAVE_CACHE intent naming
        // the same file.
        if (audioCacheService != null) {
            audioCacheService.saveCache(CACHE_FILE_NAME);
        } else {
            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", CACHE_FILE_NAME);
            startService(intent);
        }

        // A connection that is still only pending is unbound too; clearing both flags lets onStart
        // bind afresh.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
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

        // Both views are looked up again when next needed.
        statusText = null;
        seekBar = null;

        ActivityTracker.onStop();

        Analytics.endSession(this);
    }
}
