/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stop, rewind, stream,
 * download or delete it. onStart reads the playlist from the launching intent, shows the track,
 * binds the playback and cache services and registers three broadcast receivers. onStop saves the
 * cache, unbinds the services, unregisters the receivers and clears the service references.
 * Methods such as showTrack, updatePlayerState, setStatus and updateCacheMenuItems are called both
 * from the handlers here and from the receivers, which match broadcasts against getCurrentFile().
 * currentTrack is the shared index that ties the shown track, the playlist item and the PLAY
 * intents together.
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

public class Podcast4764_Episode extends SherlockActivity {
    private ImageButton playButton;
    private ImageButton pauseButton;

    /** Media player service interface **/
    AudioService audioService;
    /**
     * serviceBound is read by startPlaybackService and onStart to decide whether to bind; onStop
     * unbinds when it or serviceBinding is set, then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set just before bindService so onStart does not request a second bind while one is pending;
     * cleared in onStop.
     */
    private boolean serviceBinding;

    /** Cache service interface **/
    AudioCacheService audioCacheService;
    /**
     * Cache-service counterpart of serviceBound, read by onStart and cleared in onStop.
     */
    boolean cacheBound = false;
    /**
     * Set before the cache bindService call so a later onStart does not bind again; onStop unbinds
     * when it or cacheBound is set.
     */
    private boolean cacheBinding;
    boolean seeking;

    /** Title bar */
    int lastTrackIndex = -1;

    private TextView totalTimeText;
    private TextView statusText;

    /** Current track number in the playlist **/
    int currentTrack = -1;
    /**
     * Only when set does onCreateOptionsMenu build the share action; otherwise the share item is
     * removed from the menu.
     */
    private boolean hasSavedState = false;
    TextView currentTimeText;
    SeekBar seekBar;
    /**
     * Mode the context menu's Play item passes to playTrack; onStart replaces it with the
     * play-mode preference each time.
     */
    PlayMode streamMode = PlayMode.STREAM;
    /**
     * Looked up lazily by updateDownloadProgress and hideDownloadProgress.
     */
    ProgressBar downloadProgress;
    /**
     * Comes from the launching intent's PLAYLIST extra in onStart, or from onNewIntent; while it
     * is null, showTrack, playTrack and the menu builders do nothing for the track.
     */
    Playlist playlist;

    /** Receiver to handle asynchronous update requests **/
    private Podcast4764_Episode$AudioServiceReceiver audioServiceReceiver;

    /** Receiver to handle asynchronous file downloader update requests **/
    private Podcast4764_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    /** Receiver to handle asynchronous cache update requests **/
    private Podcast4764_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Used by the cache receiver to post the delayed status task after a delete.
     */
    final Handler handler = new Handler();
    private EpisodePlayClickListener2 playClickListener = new EpisodePlayClickListener2(this, (byte) 0);
    private EpisodeControlClickListener controlClickListener = new EpisodeControlClickListener(this, (byte) 0);
    /**
     * The same connection instances must be passed to bindService and later to unbindService in
     * onStop.
     */
    private ServiceConnection serviceConnection = new EpisodeServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection2(this);
    /**
     * Options-menu items captured in onCreateOptionsMenu; they stay null until the menu is
     * created, and the update methods skip them while null.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Started by blinkTime and stopped by showTimeSteadily, so its task runs only while playback
     * is shown as paused.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeTitleBlinkTask(this));
    /** Phase of the current time blink: shown when set, hidden otherwise **/
    boolean blinkVisible;
    private ImageView frostingImage;
    private View buttonsView;

    /**
     * The view is looked up only while the field is null, which is the case again after onStop
     * clears it.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }
        return this.seekBar;
    }
 
    /**
     * Prefers the cache's state for the file and falls back to defState when the cache reports
     * NONE or is unbound. For example, a file the cache lists as DOWNLOADED shows DOWNLOADED even
     * when defState is PLAYING.
     */
    final CacheState resolveStatus(final String fileName, final CacheState defState) {
        CacheState status = audioCacheService != null ? audioCacheService.getState(fileName) : CacheState.NONE; 
        return status == CacheState.NONE ? defState : status;
    }
    
    /**
     * Fills the screen for the playlist item at trackNum and makes it the current track, then
     * syncs status, saved position, menus and, if the playback service is bound, the play state.
     */
    void showTrack(final int trackNum) {        
        if (playlist != null) {
            final AudioItem item = playlist.getItem(trackNum);
            if (item != null) {
                // currentTrack changes only when the playlist has an item at trackNum; otherwise
                // the screen stays as it was.
                currentTrack = trackNum;
                
                // Set text content
                String title = item.getTitle();
                String description = item.getDescription();
                String dateFormatted = "";
                String dateStr = item.getPubDate();
                // A date DateParser can read becomes relative text against now, at minute
                // resolution and abbreviated. An unreadable date is shown raw, and an empty or
                // missing one hides the date view.
                if (dateStr != null && dateStr.length() > 0) {
                    Date date = DateParser.parse(dateStr);
                    final Date now = new Date();
                    if (date != null) {
                        dateFormatted = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateFormatted = item.getPubDate();
                    }
                }
                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView xOfYText = (TextView) findViewById(R.id.track_text);
                final int playingIndex = currentTrack;
                String counter = null;
                // Counter arguments are one-based: index 2 in a playlist of 10 passes 3 and 10 to
                // x_of_y.
                if (playingIndex != -1 && playlist != null) {
                    // Update counter ('file X of Y')
                    counter = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                }
                if (xOfYText != null) {
                    if (counter != null) {
                        xOfYText.setText(counter);
                        xOfYText.setVisibility(View.VISIBLE);
                    } else {
                        xOfYText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);
                if (dateFormatted != null && dateFormatted.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(dateFormatted);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                
                TextView synopsisText = (TextView) findViewById(R.id.description_text);
                if (synopsisText != null) {
                    if (description != null) {
                        synopsisText.setText(description);
                    } else {
                        synopsisText.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // artist is a fixed empty string, so the else branch runs and the three artist
                // views are hidden.
                final String artist = "";
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Status and saved position both come from the cache service, so both steps are
                // skipped while it is unbound.
                updateStatusFor(item.getUri());
                updateProgressFor(item.getUri());
    
                // Initialize scrubber bar and total time text
                if ((item.getDuration() > 0)) {
                    // The seek bar works in milliseconds, so the item's duration is multiplied by
                    // 1000; e.g. 1,800 gives a max of 1,800,000. A duration of 0 or less leaves
                    // the total time and max as they were.
                    setTotalTime(FormatUtils.formatTime(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                updateMenuItems();
                updateCacheMenuItems();
                // Repeats updatePlayerState's handling of the service state, except that the
                // buttons follow isPlaying() instead of the state value.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState status = audioService.getState();
                    if (status == PlayerState.Playing) {
                        updateSeekBar();
                        showTimeSteadily();
                        setStatus(resolveStatus (getCurrentFile(), CacheState.PLAYING));
                    } else if (status == PlayerState.Paused) {
                        blinkTime();
                        setStatus(CacheState.PAUSED);
                    } else if (status == PlayerState.Stopped) {
                        resetProgress();
                        showTimeSteadily();
                        setStatus(resolveStatus (getCurrentFile(), CacheState.STOPPED));
                    } else if (status == PlayerState.Preparing) {
                        showTimeSteadily();
                        // Buffering is shown only for a downloadable item that is not cached, or
                        // for any downloadable item while the cache is unbound.
                        if (playlist != null) {
                            AudioItem playingItem = playlist.getItem(currentTrack);
                            if (playingItem != null && playingItem.isDownloadable() &&
                                    (audioCacheService == null || !audioCacheService.isLoaded(playingItem.getUri()))) {
                                setStatusText (getString(R.string.buffering));
                            }
                        }
                    }
                }
        
                // The event label uses the activity title found for lastTrackIndex, which onCreate
                // sets.
                Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, lastTrackIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService delivers the intent and keeps the service running on its own. Binding is
     * requested only when not already bound, and serviceBinding is set so onStart and onStop treat
     * the bind as pending.
     */
    void startPlaybackService(final Intent intent) {
        // Start the media player service, if it isn't already running
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // When already bound the service can answer now, so the seek bar is refreshed straight
            // away.
            updateSeekBar();
        }        
    }
    
    /**
     * Adds an item only if its id is not in the menu yet, so each id appears at most once.
     */
    private static void addMenuItem(final ContextMenu menu, final int menuItemId, final int menuItemName) {
        if (menu.findItem(menuItemId) == null) {
            menu.add(Menu.NONE, menuItemId, Menu.NONE, menuItemName);
        }
    }
    
    /**
     * Maps a player state to the buttons, time display and status text. Playing refreshes the seek
     * bar and resolves the status through the cache, Paused starts the time blink, Stopped resets
     * progress to 0:00, and Preparing shows buffering for a downloadable track that is not cached.
     * Any other state only updates the buttons.
     */
    void updatePlayerState(final PlayerState status) {
        updatePlayPauseButtons(status == PlayerState.Playing);
        if (status == PlayerState.Playing) {
            updateSeekBar();
            showTimeSteadily();
            setStatus(resolveStatus (getCurrentFile(), CacheState.PLAYING));
        } else if (status == PlayerState.Paused) {
            blinkTime();
            setStatus(CacheState.PAUSED);
        } else if (status == PlayerState.Stopped) {
            resetProgress();
            showTimeSteadily();
            setStatus(resolveStatus (getCurrentFile(), CacheState.STOPPED));
        } else if (status == PlayerState.Preparing) {
            showTimeSteadily();
            if (playlist != null) {
                AudioItem playingItem = playlist.getItem(currentTrack);
                if (playingItem != null && playingItem.isDownloadable() &&
                        (audioCacheService == null ||
                                !audioCacheService.isLoaded(playingItem.getUri()))) {
                    setStatusText (getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * The bar's max is the total and it is hidden once the count reaches it: 4,096 of 8,192 shows
     * half full, while 8,192 of 8,192 is hidden.
     */
    void updateDownloadProgress (final int bytesDownloaded, final int totalBytes) {
        if (downloadProgress == null) {
            downloadProgress = ((ProgressBar) findViewById(R.id.download_progress));
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(totalBytes);
            downloadProgress.setProgress(bytesDownloaded);
            downloadProgress.setVisibility(bytesDownloaded < totalBytes ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Does nothing unless uri, the cache service and the playlist are all present.
     */
    void updateCacheState (final String uri, final CacheState state) {
        if (uri != null &&
                audioCacheService != null &&
                    playlist != null) {
            // An unbound playback service gives -1, and then only the state is stored, without a
            // position.
            final int position = audioService != null ? audioService.getPosition() : -1;
            if (position != -1) {
                audioCacheService.putIntItem(uri, position, state);
            } else {
                audioCacheService.putItem(uri, state);
            }
        }
    }
    
    /**
     * STOPPED and READY clear the status line; every other state shows its own label.
     */
    void setStatus(CacheState state) {
        if (statusText == null) {
            statusText = ((TextView) findViewById(R.id.status_text));
        }
        if (statusText != null) {
            if (state != CacheState.STOPPED && state != CacheState.READY) {
                statusText.setText(state.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Starts the shown track according to where its audio lives and to mode, saving the seek
     * position so that playback resumes from the bar's progress.
     */
    void playTrack (final PlayMode mode) {
        // Nothing happens without a playlist or when currentTrack is not a valid index in it.
        if (playlist != null &&
            playlist.isValidIndex(currentTrack)) {
            
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // The playlist is handed over before the new PLAY intent, and a PLAY that came
                // before it is acted on.
                audioService.refreshPlaylist();
                audioService.setActive(true);
            }

            final AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                // Local files and assets play at once, whatever mode is.
                if (item.isLocalFile()
                    || item.isAsset()) {
                    // Play or stream track
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    // The start position is the seek bar's progress in milliseconds. It is also
                    // saved in the cache, so the stored position matches where playback starts.
                    final int pos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", pos);
                    if (audioCacheService != null) {
                        audioCacheService.putInt(item.getUri(), pos);
                    }
                    setStatus(CacheState.PLAYING);
                    startPlaybackService(intent);
                } 
                else if (!item.isLiveStream() && item.isDownloadable()) {
                    // Live streams, and items that are neither local, asset nor downloadable,
                    // start nothing here.
                    if (audioCacheService != null) {
                        // A cached copy is played ahead of any mode, so STREAM never fetches a
                        // file that is already downloaded.
                        if (audioCacheService.isLoaded(item.getUri())) {
                            // Cached content, play locally
                            final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                            final int pos = getSeekPosition();
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", pos);
                            audioCacheService.putInt(item.getUri(), pos);
                            // The label is STREAMING when the service is already streaming this
                            // same file, and PLAYING otherwise.
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else { 
                                setStatus(CacheState.PLAYING);
                            }
                            startPlaybackService(intent);
                        } 
                        else if (mode == PlayMode.STREAM) {
                            // STREAM plays from the network without caching first; the label is
                            // PLAYING only when the service is already playing this file from the
                            // cache.
                            final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                            final int pos = getSeekPosition();
                            intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", pos);
                            audioCacheService.putInt(item.getUri(), pos);
                            if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached()) {
                                setStatus(CacheState.PLAYING);
                            } else { 
                                setStatus(CacheState.STREAMING);
                            }
                            startPlaybackService(intent);
                        }
                        else if (isDownloadable(item.getUri())) {                     
                            // Download the item and play when complete
                            final String fileName = item.getUri();
                            // Any other mode downloads the file and plays it when done. The third
                            // download argument, true, matches AUTOPLAY true in the DOWNLOAD
                            // intent fallback, and isDownloadable skips this while the file is
                            // queued, downloading, downloaded or playing.
                            if (fileName != null && fileName.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    audioCacheService.putInt(item.getUri(), getSeekPosition());
                                    // download returns false when it cannot start. The seek
                                    // position saved just above is kept either way.
                                    if (audioCacheService.download(fileName, false, true) == false) {
                                        Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                    }
                                } else  {
                                    Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                }
                            }
        
                        }
                    } else {
                        // Without the cache service no choice can be made for a downloadable item,
                        // so only a toast is shown.
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * When both buttons exist, exactly one of play and pause is visible. The container switches
     * listeners as well, so a tap on it goes to controlClickListener while playing and to
     * playClickListener otherwise.
     */
    void updatePlayPauseButtons (final boolean isPlaying) {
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
            buttonsView.setOnClickListener(isPlaying ? controlClickListener : playClickListener);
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
     * PLAYING. For example, NONE, ERROR or CANCELLED allow a download, and an unbound cache never
     * does.
     */
    private boolean isDownloadable(String fileName) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(fileName);
            result = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
        }
        return result;
    }
    
    /**
     * Tests only that the service holds this same playlist, not that anything is playing or which
     * track is loaded; an unbound service or no playlist gives false.
     */
    private boolean isPlaylistPlaying() {
        if (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist())) {
            return true;
        }
        return false;
    }

    /**
     * False while the cache is unbound.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        boolean result = false;
        if (audioCacheService != null) {
            CacheState state = audioCacheService.getState(fileName);
            result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
        }
        return result;
    }
    
    /**
     * Hides the download bar whatever its progress; called when a download ends, fails or is
     * cancelled.
     */
    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = ((ProgressBar) findViewById(R.id.download_progress));
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility (View.GONE);
        }
    }
    
    /**
     * Stricter than isPlaylistPlaying: the service must also be on the track shown here.
     */
    private boolean isCurrentTrackActive() {
        if (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()) &&
            audioService.getTrackIndex() == currentTrack) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty name never matches, so the empty string getCurrentFile() returns without a
     * playlist never counts as a match.
     */
    final boolean isCurrentFile(String fileName) {
        return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentFile());
    }
    
    /**
     * Pauses only when the service is on this playlist and on the shown track, the same test as
     * isCurrentTrackActive. PAUSED is written to the cache before the PAUSE intent goes out.
     */
    final void pausePlayback() {
        boolean isCurrent = false;
        if (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == currentTrack) {
            isCurrent = true;
        }
        if (isCurrent) {
            if (audioCacheService != null) {
                audioCacheService.putItem(getCurrentFile(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
        }
    }
    
    /**
     * Shows free text in the status line, such as errors, buffering or download progress, instead
     * of a CacheState label.
     */
    final void setStatusText (final String text) {
        if (statusText == null) {
            statusText = ((TextView) findViewById(R.id.status_text));
        }
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Milliseconds from the seek bar, or 0 when the view is missing.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
    
    /**
     * Shows the cache's state for the file, including NONE; nothing changes while the cache is
     * unbound.
     */
    final void updateStatusFor (final String fileName) {
        if (audioCacheService != null) {
            setStatus (audioCacheService.getState(fileName));
        }
    }
    
    /**
     * With a playlist present, getItem(currentTrack) must return an item, since the result is used
     * without a null check.
     */
    final String getCurrentFile () {
        return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
    }
    
    /**
     * Only a saved position above 0 is applied; 0 leaves the seek bar and time text as they are.
     */
    final void updateProgressFor (final String fileName) {
        if (audioCacheService != null) {
            int pos = audioCacheService.getInt(fileName);
            if (pos > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(pos);
                    setCurrentTime(FormatUtils.formatMillis(pos));
                }
            }
        }        
    }
    
    /**
     * isNotVisible == isVisible holds exactly when the wanted visibility differs from the current
     * one. For example, an item shown now (isNotVisible false) and wanted hidden (false) triggers
     * setVisible and invalidateOptionsMenu, while an unchanged item causes no invalidation.
     */
    final void updateMenuItems() {
        boolean isVisible;
        boolean isNotVisible;
        if (gotoCurrentTrackItem != null) {
            isVisible = gotoCurrentTrackItem.isVisible();
            isNotVisible = !isVisible;
            // Wanted when the bound service holds this playlist and the playlist's current index
            // is not the shown track, i.e. there is another track to jump to.
            isVisible = audioService != null &&
                        currentTrack != -1 && isPlaylistPlaying() &&
                       !(playlist != null && playlist.getCurrentIndex() == currentTrack);
            // Only update the menu when the visibility changes
            if (isNotVisible == isVisible) {
                gotoCurrentTrackItem.setVisible(isVisible);
                invalidateOptionsMenu();
            }
        }
    }
    
    private void setTotalTime(String text) {
        // Set total time text
        if (totalTimeText == null) {
            totalTimeText = ((TextView) findViewById(R.id.time_total));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
        
    }
    
    /**
     * Uses the same change-only pattern as updateMenuItems for download, cancel and delete, with a
     * single invalidateOptionsMenu at the end if any item changed. downloadable means a
     * downloadable track that is not cached yet; it is false without the cache or playlist, which
     * hides download and cancel.
     */
    final void updateCacheMenuItems() {
        String fileName;
        boolean downloadable;
        boolean needsInvalidate = false;
        boolean isVisible;
        boolean isNotVisible;
        if (audioCacheService != null && playlist != null) {
            fileName = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            downloadable = item != null && item.isDownloadable();
            downloadable = downloadable && !audioCacheService.isLoaded(fileName);
        } else {
            downloadable = false;
            fileName = "";
        }
        if (downloadItem != null) {
            isVisible = downloadItem.isVisible();
            isNotVisible = !isVisible;
            isVisible = downloadable && isDownloadable(fileName);
            if (isVisible == isNotVisible) {
                downloadItem.setVisible (isVisible);
                needsInvalidate = true;
            }
        }
        if (cancelDownloadItem != null) {
            isVisible = cancelDownloadItem.isVisible();
            isNotVisible = !isVisible;
            // Cancel shows only while the cache reports DOWNLOADING.
            isVisible = downloadable && (audioCacheService != null && audioCacheService.getState(fileName) == CacheState.DOWNLOADING);
            if (isVisible == isNotVisible) {
                cancelDownloadItem.setVisible (isVisible);
                needsInvalidate = true;
            }
        }
        if (deleteItem != null) {
            isVisible = deleteItem.isVisible();
            isNotVisible = !isVisible;
            // Delete depends only on the file being cached, not on downloadable.
            isVisible = audioCacheService != null && audioCacheService.isLoaded(getCurrentFile());
            if (isVisible == isNotVisible) {
                deleteItem.setVisible (isVisible);
                needsInvalidate = true;
            }
        }
        if (needsInvalidate) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Looked up lazily; onStop does not clear this reference, unlike statusText and seekBar.
     */
    final void setCurrentTime(String text) {
        // Set current time text
        if (currentTimeText == null) {
            currentTimeText = ((TextView) findViewById(R.id.time_current));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
        
    }

    /**
     * Also sets the time text to 0:00 when the seek bar view is missing.
     */
    final void resetProgress() {
        // Reset scrubber bar and current time text
        if (seekBar == null) {
            seekBar = ((SeekBar) findViewById(R.id.seekbar));
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime ("0:00");
    }
    
    /**
     * The seek bar is looked up again on every call, and nothing happens until both the view and
     * the playback service are available.
     */
    final void updateSeekBar() {
        // Initialize scrubber bar and total time text
        seekBar = ((SeekBar) findViewById(R.id.seekbar));

        if (seekBar != null && audioService != null) {
            final AudioItem item;
            // Active playback means the service has this playlist loaded and is on the shown
            // track; only then are its duration and position used, and the max becomes the
            // service's duration in milliseconds, replacing the item-based max set by showTrack.
            final boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                            audioService.getTrackIndex() == currentTrack;
            if (audioService.isPrepared() && isCurrentTrack) {
                // Update duration and position while we have active playback
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime (FormatUtils.formatMillis(pos));
                } else {
                    seekBar.setProgress (0);
                    setCurrentTime ("0:00");
                }
                int dur = audioService.getDuration();
                if (dur > 0) {
                    setTotalTime (FormatUtils.formatMillis(dur));
                } else {
                    setTotalTime ("0:00");
                }
                // Activate timer to update seekBar position
                if (audioService.isPlaying()) {
                    // A single progress update is posted 1000 ms ahead, and only while the service
                    // is playing.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // Retrieve progress for content without active playback
                if (playlist != null) {
                    // Without active playback the position saved in the cache for the shown track
                    // is used, or 0:00 if there is none. Without a cache or item the bar goes to 0
                    // and the time text is left alone.
                    item = playlist.getItem(currentTrack);
                } else {
                    item = null;
                }
                if (audioCacheService != null && item != null) {
                    // Get saved position of content that is not playing
                    int pos = audioCacheService.getInt(item.getUri());
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(FormatUtils.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime ("0:00");
                    }              
                } else {
                    seekBar.setProgress(0);
                }
            }
            // A new listener instance is attached on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
            // Pause is shown only when the service is playing the shown track; every other case
            // shows play.
            updatePlayPauseButtons(!audioService.isPlaying() || !isCurrentTrack ? false : true);
        }
    }

    /**
     * Starts the timer that runs EpisodeTitleBlinkTask; used for the Paused state.
     */
    final void blinkTime () {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }
    
    /**
     * Stops the blink and makes the time visible, but only once currentTimeText has been looked up
     * by setCurrentTime.
     */
    final void showTimeSteadily () {
        if (timeBlinker != null && currentTimeText != null) {
            // Stop progress animation
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }        
    }
    
    /**
     * Task posted on the seek bar by updateSeekBar while playback runs.
     */
    Runnable progressUpdater = new EpisodeProgressTask(this);

    /** 
     * Called when the activity is first created.
     * UI widgets should be instantiated here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Inflate the layout from the XML resource file,
         * instantiating the layout elements.
         */
        setContentView(R.layout.podcast_episode_podcast4764);

        Analytics.init(this);
        
        // Play, pause and the buttons container all open the context menu built in
        // onCreateContextMenu, so a long press on any of them offers the same actions.
        if (playButton == null) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton) findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener (controlClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Index of this screen's parent entry, found by class name and used for the action bar
        // title and analytics labels; a negative index falls back to the app name.
        if (lastTrackIndex == -1) {
            lastTrackIndex = ActivityUtils.getActivityIndex (this, "com.mivorio.dev49095.app192789.Podcast4764"); 
        }
        
        // Initialize action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, true);
            if (lastTrackIndex >= 0) {
                ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle (this, lastTrackIndex));
            } else {
                ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }
        
        // Set frosting background color
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        
        // The restored index is kept in currentTrack. The track is shown here only if a playlist
        // is already set; otherwise onStart shows currentTrack after loading the playlist.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (currentTrack != -1) {
                    showTrack(currentTrack);
                }
            }
        }

        // Get playlist passed in by parent activity
        if (playlist != null && currentTrack == -1) {
            Intent launchingIntent = getIntent();
            if (launchingIntent != null) {
                int trackIndex = launchingIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = (Playlist)launchingIntent.getParcelableExtra("PLAYLIST");
                showTrack(trackIndex);
            }
        }
        ActivityTracker.onCreate();
        
        // Volume key changes music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onBackPressed() {
        // Lets ActivityTracker see the back press, then finishes this screen.
        ActivityTracker.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Stream always streams, while Play follows the play-mode preference read in onStart.
            case MENU_ITEM_STREAM:
                playTrack(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4764");
                result = true;
                break;
            case MENU_ITEM_PLAY:
                playTrack(streamMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4764");
                result = true;
                break;
            // Pause needs the shown track to be the active one; stop below only needs the service
            // to hold this playlist.
            case MENU_ITEM_PAUSE:
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                result = true;
                break;
            case MENU_ITEM_STOP:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
                }
                result = true;      
                break;                
            // Rewinding seeks the service to 0 and saves 0 for the playlist's current item, which
            // can differ from the shown track; the bar is reset only when the shown track is the
            // active one.
            case MENU_ITEM_RESTART:
                // Rewind to the beginning
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime ("0:00");
                    }
                }
                result = true;
                break;
            // With a bound cache, download is called with true as its third argument, matching
            // AUTOPLAY true in the intent below. Unbound, a DOWNLOAD intent is started so the
            // cache service handles it without a binding.
            case MENU_ITEM_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, true);
                } else {
                    // Initiate download via separate request to background services (the cache service is not bound)
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                    startService(intent);                    
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast4764");
                result = true;
                break;
            // Like the item above but without autoplay, in both the direct call and the intent.
            case MENU_ITEM_DOWNLOAD_ONLY:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, false);
                } else {
                    // Initiate download via separate request to background services (the cache service is not bound)
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    startService(intent);                    
                }
                result = true;
                break;
            // Cancel has no intent fallback and does nothing while the cache is unbound.
            case MENU_ITEM_CANCEL_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                result = true;
                break;
            // Delete goes to the bound cache or, unbound, to a DELETE intent; the resulting
            // DELETED broadcast drives the status message.
            case MENU_ITEM_DELETE:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    // Initiate delete via separate request to background services (the cache service is not bound)
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                    startService(intent);                    
                }
                result = true;
                break;
        }
        // Ids not handled here go to the superclass.
        if (!result) {
            result = super.onContextItemSelected(item) || result;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The menu is built only with a bound cache and a playlist; otherwise only the header
            // title is set.
            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                // A downloadable track that is not cached gets download, cancel, stream, pause and
                // stop by cache and player state; every other track gets the play choices in the
                // else branch.
                if (item != null && item.isDownloadable() && !audioCacheService.isLoaded(getCurrentFile())) {
                    if (isDownloadable(getCurrentFile())) {
                        addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, MENU_ITEM_DOWNLOAD_ONLY, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }
                    String fileName = getCurrentFile();
                    boolean showStream = false;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getState(fileName);
                        // Stream is hidden while the file is streaming, downloading, downloaded,
                        // playing or paused; NONE or QUEUED, for example, still offer it.
                        showStream = state != CacheState.STREAMING &&
                                     state != CacheState.DOWNLOADING &&
                                     state != CacheState.DOWNLOADED &&
                                     state != CacheState.PLAYING &&
                                     state != CacheState.PAUSED;
                    }
                    if (showStream) {
                        addMenuItem(menu, MENU_ITEM_STREAM, R.string.podcast_context_menu_stream);
                    }
                    // Pause needs the shown track to be playing in the service; stop also accepts
                    // a paused one.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_ITEM_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_ITEM_STOP, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItem(menu, MENU_ITEM_PLAY, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_ITEM_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_ITEM_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        // audioService is null in this branch, so isCurrentTrackActive is false
                        // and Play is added.
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItem(menu, MENU_ITEM_PLAY, R.string.podcast_context_menu_play);
                        }
                    }
                }
                // Rewind is offered whenever the bar shows progress above 0; its handler then acts
                // only if the service holds this playlist.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_ITEM_RESTART, R.string.podcast_context_menu_rewind);
                }
                // Delete is offered for any cached file, whatever its other state.
                if (audioCacheService.isLoaded(getCurrentFile())) {
                    // Delete option
                    addMenuItem(menu, MENU_ITEM_DELETE, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            // Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
            // time it is shown.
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
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // References kept for updateMenuItems, updateCacheMenuItems and onPrepareOptionsMenu,
        // which change visibility without inflating the menu again.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (hasSavedState) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
    
                // The share text is built as "<listening_to> <title> (<artist>, <album>, <date>)
                // <uri>", leaving out empty parts and an unreadable date. For example, title "Ep
                // 5", artist "Ann", no album and a readable date give "<listening_to> Ep 5 (Ann,
                // <short date>) <uri>".
                String shareText = "";
                String prefix = getString(R.string.listening_to);
                final String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(currentTrack);
                    if (item != null) {
                        shareText = prefix + " " + item.getTitle();
                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String date = item.getPubDate();
                        boolean showArtist = (artist != null && artist.length() > 0) ? true : false;
                        boolean showAlbum = (album != null && album.length() > 0) ? true : false;
                        boolean showDate = (date != null && date.length() > 0) ? true : false;
                        if (showArtist || showAlbum || showDate) {
                            shareText += " (";
                            if (showArtist) {
                                shareText += artist;
                                if (showAlbum) {
                                    shareText += ", " + album;
                                }
                                if (showDate) {
                                    Date date2 = DateParser.parse(date);
                                    if (date2 != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);                    
                                    }
                                }
                            } else if (showAlbum) {
                                shareText += album;
                                if (showDate) {
                                    Date date2 = DateParser.parse(date);
                                    if (date2 != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (showDate) {
                                Date date2 = DateParser.parse(date);
                                if (date2 != null) {
                                    shareText += DateUtils.formatDateTime(this, date2.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            shareText += ")";
                        }
                        shareText += " ";
                        shareText += item.getUri();
                    }
                } else {
                    // Without a playlist, the activity title is shared instead of a track.
                    shareText = prefix + " " + title;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            // Without saved state the share item is removed entirely rather than hidden.
            menu.removeItem(R.id.share);
        }
        
        // The common items from ActivityUtils are added after this screen's own menu.
        ActivityUtils.inflateOptionsMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The image's drawables and the reference are cleared once the activity is destroyed.
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // Stored so that later getIntent() calls, such as those in onStart, see this intent's
            // extras.
            setIntent(intent);
            // A PLAYLIST extra replaces the current playlist only when present; a missing
            // TRACK_INDEX (-1) keeps the shown track.
            Playlist launchingCompilation = (Playlist)intent.getParcelableExtra("PLAYLIST");
            if (launchingCompilation != null) {
                playlist = launchingCompilation;
            }
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
                }
                result = true;      
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            // The options-menu Download never autoplays, unlike the context menu's
            // download-and-play item.
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.download(getCurrentFile(), false, false);
                } else {
                    // Initiate download via separate request to background services (the cache service is not bound)
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                    startService(intent);                    
                }
                result = true;
                break;
            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                result = true;
                break;
            // Jumps to the playlist's current index; -1 means there is none and shows a toast
            // instead.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            // Same steps as the context menu's rewind item.
            case R.id.rewind:
                // Rewind to the beginning
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.putInt(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime ("0:00");
                    }
                }
                result = true;
                break;
            case R.id.delete:
                // Invoke the cache to delete the file, or queue it up in the
                // service
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentFile());
                } else {
                    // Initiate delete via separate request to background services (the cache service is not bound)
                    final Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                result = true;
                break;
            default:
                // Other items go to ActivityUtils first, then to the superclass.
                result = ActivityUtils.handleOptionsItemSelected(this, item) || result;
                if (!result) {
                    result = super.onOptionsItemSelected(item) || result;
                }
                break;
        }
        return result;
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
            case 0:
                DialogHelper.updateAnalyticsNotice(dialog);
                break;
            default:
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Sets each managed item's visibility from scratch every time the menu is prepared, while
        // the update methods above change only items whose visibility differs.
        if (gotoCurrentTrackItem != null) {
            if (playlist != null && audioService != null) {
                final boolean isOurs = playlist.isSamePlaylist(audioService.getPlaylist());
                final int trackIndex = playlist.getCurrentIndex();
                // Go to current track needs the service to hold this playlist and a current index
                // that is a real track other than the shown one.
                gotoCurrentTrackItem.setVisible(isOurs && trackIndex != -1 && trackIndex != currentTrack);
            } else {
                gotoCurrentTrackItem.setVisible(false);
            }
        }
        String fileName;
        boolean downloadable;
        if (audioCacheService != null && playlist != null) {
            fileName = getCurrentFile();
            AudioItem item = playlist.getItem(currentTrack);
            downloadable = item != null && item.isDownloadable();
            downloadable = downloadable && !audioCacheService.isLoaded(fileName);
        } else {
            downloadable = false;
            fileName = "";
        }
        if (downloadItem != null) {
            downloadItem.setVisible(downloadable && isDownloadable(fileName));
        }
        if (cancelDownloadItem != null) {
            // Cancel here covers QUEUED as well as DOWNLOADING.
            cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileName));
        }
        if (deleteItem != null) {
            deleteItem.setVisible(audioCacheService != null && audioCacheService.isLoaded(getCurrentFile()));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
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

        // Stored under "Track" and read back in onCreate; -1 when no track has been shown.
        outState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart();

        // Get playlist passed in by parent activity
        if (playlist == null) {
            // The playlist is taken from the launching intent only while none is set, so one from
            // onNewIntent or an earlier start is kept.
            Intent launchingIntent = getIntent();
            playlist = (Playlist)launchingIntent.getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            // A track restored in onCreate or shown earlier wins over the intent's TRACK_INDEX.
            if (currentTrack != -1) {
                showTrack (currentTrack);
            } else {
                Intent launchingIntent = getIntent();
                if (launchingIntent != null) {
                    final int inTrackNum = launchingIntent.getIntExtra("TRACK_INDEX", -1);
                    if (inTrackNum != -1) {
                        showTrack(inTrackNum);
                    }
                }
            }
        }

        // Read the preference to determine playMode
        streamMode = PodcastPreferences.getPlayMode(this);
        
        // Binding is skipped when already bound or when a bind is pending; onStop clears both
        // flags, so each start after a stop binds again.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                // The START intent carries player type 2, the same value the PLAY intents send and
                // the state receiver checks.
                final Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
                intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            if (!cacheBinding) {
                cacheBinding = true;
                Intent cacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
                bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and sets the field back to null, so each start registers one of each.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4764_Episode$AudioServiceReceiver(this);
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
            fileDownloaderReceiver = new Podcast4764_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast4764_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        // Refreshes the seek bar now; nothing happens while the playback service is not yet bound.
        updateSeekBar();

        Analytics.trackPageView(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cache state is saved to Podcast4764_cache.dat, directly when the cache is bound or
        // through a SAVE_CACHE intent otherwise; this is the name the cache receiver's LOADED
        // check matches.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast4764_cache.dat");
        } else {
            // Save cache while we are in the process of closing
            final Intent saveCacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
            saveCacheIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4764_cache.dat");
            // Initiate save via separate request to background services (the cache service is not bound)
            startService(saveCacheIntent);
        }

        // Unbind from playback service
        if (serviceBound || serviceBinding) {
            // Unbinds even while the bind is only pending, then clears the flags and the reference
            // so the null checks elsewhere treat the service as unbound.
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        
        if (cacheBound || cacheBinding) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }
        
        // Unregister broadcast receivers
        if (audioServiceReceiver != null) {
            // Receivers are unregistered on every stop, so no broadcast reaches this screen until
            // the next onStart registers them again.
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

        // Cleared so the next start looks these views up again.
        statusText = null;
        seekBar = null;
        
        ActivityTracker.onStop();
        Analytics.endSession(this);
    }

    /**
     * Context-menu item ids; they must stay distinct because onContextItemSelected and addMenuItem
     * tell items apart by id.
     */
    private static final int MENU_ITEM_STREAM		= 14;
    private static final int MENU_ITEM_PLAY			= 15;
    private static final int MENU_ITEM_PAUSE		= 16;
    private static final int MENU_ITEM_STOP		    = 17;
    private static final int MENU_ITEM_RESTART      = 18;
    private static final int MENU_ITEM_DOWNLOAD_ONLY= 12;
    private static final int MENU_ITEM_DOWNLOAD		= 11;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD=13;
    private static final int MENU_ITEM_DELETE       = 19;
}
