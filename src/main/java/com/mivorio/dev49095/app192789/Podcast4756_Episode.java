/*
 * Shows one podcast episode from a playlist and lets the user play, pause, stream, rewind,
 * download or delete it. In onStart the activity binds to an audio player service and an audio
 * cache service. Their handles stay null until the connection callbacks run and become null again
 * in onStop, so nearly every method checks them first. Three broadcast receivers relay player
 * state, download progress and cache changes, and each one acts only when the broadcast names the
 * shown track's URI. showTrack fills the page for an index and then syncs status, seek bar, menus
 * and buttons from the services. The seek position is stored per URI in the cache service, so a
 * later play, visit or download can resume from it.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

public class Podcast4756_Episode extends SherlockActivity
{
  /**
   * onStop saves the cache under this name, and the cache LOADED broadcast is matched against the
   * same literal.
   */
  private static final String CACHE_FILE = "Podcast4756_cache.dat";
  /**
   * The four menu items are captured in onCreateOptionsMenu and stay null until the options menu
   * is inflated, so the refresh methods skip any that are still null.
   */
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  private MenuItem downloadItem;
  private MenuItem gotoTrackItem;
  /**
   * Kept so onDestroy can detach its drawables.
   */
  private ImageView backgroundImage;
  /**
   * The buttons area, status view and total-time view are looked up lazily on first use and then
   * cached; onStop resets statusView so it is found again after a restart.
   */
  private View buttonsView;
  private TextView statusView;
  private TextView timeTotalView;
  /**
   * Each receiver is registered in onStart only while its field is null and is unregistered and
   * nulled in onStop, so a second onStart cannot register it twice.
   */
  private AudioCacheServiceReceiver audioCacheReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private FileDownloaderReceiver fileDownloaderReceiver;
  private ImageButton pauseButton;
  private ImageButton playButton;
  /**
   * These are set when bindService is issued, before the connection callback arrives. Together
   * with audioCacheBound and audioServiceConnected they stop onStart from binding twice and tell
   * onStop whether there is a binding to release.
   */
  private boolean audioCacheBinding;
  private boolean audioServiceBinding;
  /**
   * Starts false in the constructor; while it is false, onCreateOptionsMenu removes the share
   * item.
   */
  private boolean shareMenuEnabled;

  /**
   * Fields that the listeners and service connections depend on are created here, before onCreate,
   * so they already exist when views are wired and services bound.
   */
  public Podcast4756_Episode()
  {
    // -1 means the activity index has not been looked up yet; onCreate resolves it once.
    activityIndex = -1;
    // -1 means no track is shown yet; valid values are zero-based playlist indexes.
    currentTrack = -1;
    shareMenuEnabled = false;
    // The default mode is used only until onStart reads the stored preference.
    playMode = PlayMode.STREAM;
    handler = new Handler();
    playClickListener = new PlayClickListener();
    pauseClickListener = new PauseClickListener();
    playerConnection = new PlayerConnection();
    cacheConnection = new CacheConnection();
    // The timer reports a millisecond value through this callback, and the callback writes it into
    // the current-time label.
    timeBlinker = new ProgressTimer(new com.mivorio.dev49095.app192789.ProgressCallback(this));
    seekUpdater = new SeekUpdater();
  }

  /**
   * seekBar is nulled in onStop, so the first call after a restart looks the view up again.
   * Callers test this result and then use the seekBar field directly.
   */
  final SeekBar getSeekBar()
  {
    if(seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    return seekBar;
  }

  // Cache state of the given file, or the fallback when the cache knows nothing about it.
  final CacheState resolveState(String url, CacheState fallback)
  {
    // With no cache service, the state counts as NONE. For example, while the player reports
    // Playing, a file the cache marks DOWNLOADED shows DOWNLOADED, and an unknown file shows the
    // PLAYING fallback.
    CacheState cacheState;
    if(audioCacheService != null)
      cacheState = audioCacheService.getState(url);
    else
      cacheState = CacheState.NONE;
    return cacheState == CacheState.NONE ? fallback : cacheState;
  }

  /**
   * Changes nothing when there is no playlist or no item at the index, and sets currentTrack only
   * after the item is found. It then fills the text views and syncs status, position, menus and
   * buttons for that track.
   */
  private void showTrack(int i)
  {
      if(playlist == null)
          return;
      AudioItem currentItem = playlist.getItem(i);
      if(currentItem == null)
          return;
      currentTrack = i;
      String title = currentItem.getTitle();
      String description = currentItem.getDescription();
      String dateText;
      // A missing or empty pubDate gives empty text, which hides the date view below. A parseable
      // date becomes a span relative to now, abbreviated and at minute resolution. An unparseable
      // one is shown as the raw string.
      if (currentItem.getPubDate() == null || currentItem.getPubDate().length() <= 0)
      {
          dateText = "";
      }
      else
      {
          Date date = DateParser.parse(currentItem.getPubDate());
          Date now = new Date();
          if (date != null)
          {
              dateText = (new StringBuilder()).append(DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)).toString();
          } else
          {
              dateText = currentItem.getPubDate();
          }
      }

      String trackText;
      TextView titleView = (TextView)findViewById(R.id.title_text);
      if (titleView != null)
          titleView.setText(title);
      TextView trackView = (TextView)findViewById(R.id.track_text);
      // currentTrack is zero-based, so index 0 in a 12-item playlist passes 1 and 12 to the x_of_y
      // string.
      if(currentTrack != -1 && playlist != null)
          trackText = getString(R.string.x_of_y, new Object[] {
                  Integer.valueOf(1 + currentTrack), Integer.valueOf(playlist.size())
          });
      else
      {
          trackText = null;
      }
      if (trackText != null)
      {
          if(trackView != null)
          {
              trackView.setText(trackText);
              trackView.setVisibility(View.VISIBLE);
          }
      } else
      {
          if(trackView != null)
          {
              trackView.setVisibility(View.GONE);
          }
      }
      TextView dateView = (TextView)findViewById(R.id.date_text);
      // Empty date text hides the date view rather than showing a blank row.
      if(dateText != null && dateText.length() > 0)
      {
          if(dateView != null)
          {
              dateView.setText(dateText);
              dateView.setVisibility(View.VISIBLE);
          }
      } else
      {
          if(dateView != null)
          {
              dateView.setVisibility(View.GONE);
          }
      }
      TextView descriptionView = (TextView)findViewById(R.id.description_text);
      if(descriptionView != null)
      {
          // A null description falls back to the no_description string.
          if(description != null)
          {
              descriptionView.setText(description);
          } else
          {
              descriptionView.setText(getString(R.string.no_description));
          }
      }
      TextView artistHeading;
      View artistLine;
      TextView artistView;
      artistHeading = (TextView)findViewById(R.id.artist_heading);
      artistLine = findViewById(R.id.artist_line);
      artistView = (TextView)findViewById(R.id.artist_text);
      if ("".length() > 0)
      {
          if (artistHeading != null)
          {
              artistHeading.setVisibility(View.VISIBLE);
          }
          if(artistLine != null)
          {
              artistLine.setVisibility(View.VISIBLE);
          }
          if (artistView != null)
          {
              artistView.setText("");
              artistView.setVisibility(View.VISIBLE);
          }
      } else
      {
          if(artistHeading != null)
          {
              artistHeading.setVisibility(View.GONE);
          }
          if(artistLine != null)
          {
              artistLine.setVisibility(View.GONE);
          }
          if(artistView != null)
          {
              artistView.setVisibility(View.GONE);
          }
      }
      // The status and saved position recorded by the cache go on screen first; the player-state
      // block below overrides them when the player service is bound.
      refreshStatus(currentItem.getUri());
      refreshProgress(currentItem.getUri());
      // A duration of 0 or less leaves the total time and the seek maximum unchanged. Otherwise
      // the duration is scaled by 1000 for the maximum, so 90 gives 90000.
      if(currentItem.getDuration() > 0)
      {
          setTotalTime(FormatUtils.formatTime(currentItem.getDuration()));
          if(getSeekBar() != null)
          {
              seekBar.setMax(1000 * currentItem.getDuration());
          }
      }
      // Both menus depend on currentTrack, which has just changed, so they are refreshed here.
      refreshMenu();
      refreshCacheMenu();
      // Mirrors the STATE_CHANGED handling in AudioServiceReceiver. Playing starts live seek
      // updates and a steady time. Paused makes the time blink. Stopped zeroes the bar. Preparing
      // shows "buffering" only for a downloadable item that the cache has not loaded, or when the
      // cache is unbound.
      if(audioService != null)
      {
          updatePlayButtons(audioService.isPlaying());
          PlayerState playerState = audioService.getState();
          if(playerState == PlayerState.Playing)
          {
              updateSeekBar();
              showTimeSteadily();
              setStatus(resolveState(getCurrentFile(), CacheState.PLAYING));
          } else
          if (playerState == PlayerState.Paused)
          {
              blinkTime();
              setStatus(CacheState.PAUSED);
          } else
          if (playerState == PlayerState.Stopped)
          {
              resetSeekBar();
              showTimeSteadily();
              setStatus(resolveState(getCurrentFile(), CacheState.STOPPED));
          } else
          if (playerState == PlayerState.Preparing)
          {
              showTimeSteadily();
              if (playlist != null)
              {
                  AudioItem audioitem1 = playlist.getItem(currentTrack);
                  if (audioitem1 != null && audioitem1.isDownloadable() && (audioCacheService == null || !audioCacheService.isLoaded(audioitem1.getUri())))
                  {
                      setStatusText(getString(R.string.buffering));
                  }
              }
          }
      }
      // The event category carries the title of the podcast activity, looked up by activityIndex.
      Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
  }

  /**
   * True only when the cache is bound and the file is not queued, downloading, downloaded or
   * playing. A CANCELLED, ERROR or NONE state therefore allows a new download. With no cache
   * service the result is false, which hides the download entries.
   */
  private boolean isDownloadable(String url)
  {
    if(audioCacheService != null)
    {
      CacheState cacheState = audioCacheService.getState(url);
      if(cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING)
          return true;
    }
    return false;
  }

  /**
   * Skips an id that is already in the menu, so repeated calls for one menu do not add duplicates.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int titleRes)
  {
    if(menu.findItem(itemId) == null)
        menu.add(0, itemId, 0, titleRes);
  }

    /**
     * STOPPED and READY blank the status line, while every other state shows its own label. The
     * view is looked up lazily, and nothing happens if the layout lacks it.
     */
    private void setStatus(CacheState cacheState) {
        if(statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if(statusView == null)
            return;
        if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY)
            statusView.setText("");
        else
            statusView.setText(cacheState.getLabel(this));
    }

    /**
     * startService runs first, so the player keeps running apart from this activity's binding.
     * When no binding exists yet, one is opened and the connection callback syncs the seek bar;
     * otherwise the seek bar is synced here.
     */
    private void startPlayback(Intent intent) {
        startService(intent);
        if(!audioServiceConnected)
        {
            audioServiceBinding = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else
        {
            updateSeekBar();
        }
    }

  /**
   * Does nothing unless currentTrack is a valid index. The service gets this playlist first, so
   * the PLAY intent's track index refers to it. Local files and assets play directly. A
   * downloadable item that is not a live stream plays from the cache, streams, or is queued for
   * download, depending on cache state and mode. Any other item (a live stream or a remote item
   * that is not downloadable) gets no action.
   */
  private void playWithMode(PlayMode mode)
  {
      if(playlist != null && playlist.isValidIndex(currentTrack))
      {
          if(audioService != null)
          {
              audioService.setPlaylist(playlist);
              audioService.refreshPlaylist();
              audioService.setActive(true);
          }
          AudioItem currentItem = playlist.getItem(currentTrack);
          if(currentItem != null)
          {
              if (currentItem.isLocalFile() || currentItem.isAsset())
              {
                  Intent intent1 = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                  // The seek bar position is both sent as SEEK_TO and stored under the item's URI.
                  // With the bar at 45000, playback is asked to start there, and 45000 is what
                  // refreshProgress restores later.
                  int l3 = getSeekPosition();
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", l3);
                  if(audioCacheService != null)
                      audioCacheService.putInt(currentItem.getUri(), l3);
                  setStatus(CacheState.PLAYING);
                  startPlayback(intent1);
              } else
              if(!currentItem.isLiveStream() && currentItem.isDownloadable())
              {
                  // Every path for a remote downloadable item, streaming included, needs the cache
                  // service; when it is unbound, only the toast further down appears.
                  if(audioCacheService != null)
                  {
                      if(audioCacheService.isLoaded(currentItem.getUri()))
                      {
                          Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                          intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                          intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                          int j3 = getSeekPosition();
                          intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", j3);
                          audioCacheService.putInt(currentItem.getUri(), j3);
                          // The file is already cached. The status shows STREAMING only when the
                          // service is still streaming this same file, and PLAYING otherwise.
                          if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                              setStatus(CacheState.STREAMING);
                          else
                              setStatus(CacheState.PLAYING);
                          startPlayback(intent);
                      } else
                      if(mode == PlayMode.STREAM)
                      {
                          Intent intent2 = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                          intent2.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                          intent2.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                          int i3 = getSeekPosition();
                          intent2.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", i3);
                          audioCacheService.putInt(currentItem.getUri(), i3);
                          // The reverse of the cached case: the status says PLAYING only when the
                          // service is already playing a cached copy of this file, and STREAMING
                          // otherwise.
                          if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingCached())
                              setStatus(CacheState.PLAYING);
                          else
                              setStatus(CacheState.STREAMING);
                          startPlayback(intent2);
                      } else
                      if(isDownloadable(currentItem.getUri()))
                      {
                          String uri = currentItem.getUri();
                          if(uri != null && uri.length() > 0)
                          {
                              if(StorageUtils.isExternalStorageAvailable())
                              {
                                  audioCacheService.putInt(currentItem.getUri(), getSeekPosition());
                                  if(!audioCacheService.download(uri, false, true))
                                      Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                              } else
                              {
                                  Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                              }
                          }
                      }
                  } else
                  {
                      // Reached when the cache service is not yet bound, for example just after
                      // onStart before the connection callback.
                      Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                  }
              }
          }
      }
  }

  /**
   * flag true means playing: the pause button shows, the play button is gone, and a tap on the
   * buttons area pauses.
   */
  private void updatePlayButtons(boolean playing)
  {
      // Views are found on first use and reused afterwards; a layout without one of them simply
      // skips that part.
      if(playButton == null)
          playButton = (ImageButton)findViewById(R.id.play);
      if(pauseButton == null)
          pauseButton = (ImageButton)findViewById(R.id.pause);
      if(buttonsView == null)
          buttonsView = findViewById(R.id.buttons);
      if(buttonsView != null)
          buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
      if(playButton != null)
          playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
      if(pauseButton != null)
          pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
  }

    /**
     * True for QUEUED or DOWNLOADING, the states in which a download can still be cancelled.
     */
    private boolean isQueued(String url)
    {
        if(audioCacheService != null)
        {
          CacheState cacheState = audioCacheService.getState(url);
          if(cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING)
              return true;
        }
        return false;
    }

  /**
   * "Playing" here means the service holds this playlist at the shown index, whether it is
   * playing, paused or stopped; callers check isPlaying or isPaused separately.
   */
  private boolean isCurrentTrackPlaying()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
  }

    /**
     * Like isCurrentTrackPlaying, but the service may be on any track of this playlist.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null or empty URI never matches, so broadcasts with missing extras are ignored.
     */
    final boolean isCurrentFile(String url) {
        return (url != null) && (url.length() > 0) && (url.equals(getCurrentFile()));
    }

    /**
     * Acts only when the service holds this exact track, so a pause request cannot stop a
     * different episode. PAUSED is recorded in the cache first, so a later refreshStatus on this
     * URI shows it. The request itself goes to the service as a PAUSE intent.
     */
    final void pausePlayback() {
        if(audioService == null || playlist == null)
            return;
        boolean isThisTrack;
        if(playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
            isThisTrack = true;
        else
            isThisTrack = false;
        if(!isThisTrack)
            return;
        if(audioCacheService != null)
            audioCacheService.putItem(getCurrentFile(), CacheState.PAUSED);
        startService(new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE"));
    }

    /**
     * Free text such as "buffering", download progress or error messages; setStatus is used for
     * labels that come from cache states.
     */
    final void setStatusText(String text) {
        if(statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if(statusView != null)
            statusView.setText(text);
    }

    /**
     * Does nothing while the cache is unbound, so the status stays as it was.
     */
    final void refreshStatus(String url) {
        if (audioCacheService != null)
            setStatus(audioCacheService.getState(url));
    }

  /**
   * Falls back to 0 when the layout has no seek bar, so playback then starts from the beginning.
   */
  private int getSeekPosition()
  {
    if(getSeekBar() != null)
        return seekBar.getProgress();
    else
        return 0;
  }

    /**
     * Returns "" without a playlist, and otherwise the URI of the item at currentTrack. An empty
     * result never matches in isCurrentFile.
     */
    final String getCurrentFile() {
        String url = "";
        if (playlist != null)
        {
            AudioItem currentItem = playlist.getItem(currentTrack);
            url = currentItem.getUri();
        }
        return url;
    }

  /**
   * Restores the millisecond position saved for this URI. A saved value of 0 or less, or an
   * unbound cache, leaves the bar as it is. For example, 125000 moves the bar to 125000 and sets
   * the time label from it.
   */
  final void refreshProgress(String url)
  {
      if(audioCacheService != null)
      {
          int savedPosition = audioCacheService.getInt(url);
          if(savedPosition > 0)
          {
              if(getSeekBar() != null)
              {
                  seekBar.setProgress(savedPosition);
                  setCurrentTime(FormatUtils.formatMillis(savedPosition));
              }
          }
      }
  }

    /**
     * The "go to current track" item is meant to appear when the service is playing this playlist
     * and the playlist's current index differs from the shown track. For example, playback on
     * index 3 while index 5 is shown makes it visible. The menu is invalidated only when the
     * visibility actually changes.
     */
    final void refreshMenu()
    {
      if(gotoTrackItem == null)
        return;
      boolean wasVisible = gotoTrackItem.isVisible();
      boolean visible;
      if(audioService != null && (playlist != null && currentTrack != -1 && isPlaylistPlaying()) && (playlist == null || playlist.getCurrentIndex() != currentTrack))
          visible = true;
      else
          visible = false;
      if(wasVisible == visible)
      {
        return;
      } else
      {
          gotoTrackItem.setVisible(visible);
          invalidateOptionsMenu();
          return;
      }
    }

    private void setTotalTime(String text) {
        if(timeTotalView == null)
            timeTotalView = (TextView)findViewById(R.id.time_total);
        if(timeTotalView != null)
            timeTotalView.setText(text);
    }

  /**
   * Computes the same download, cancel and delete visibility as onPrepareOptionsMenu, but sets
   * `flag` only for items whose visibility changes. Frequent progress broadcasts therefore redraw
   * the menu only on a real change. Without a cache service or a playlist, all three items are
   * hidden.
   */
  final void refreshCacheMenu()
  {
    boolean flag = false;
    if(audioCacheService == null || playlist == null)
    {
        if(downloadItem != null && downloadItem.isVisible())
        {
            flag = true;
            downloadItem.setVisible(false);
        }
        if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
        {
            flag = true;
            cancelDownloadItem.setVisible(false);
        }
        if(deleteItem != null && deleteItem.isVisible())
        {
            flag = true;
            deleteItem.setVisible(false);
        }
    } else
    {
        String s = getCurrentFile();
        AudioItem currentItem = playlist.getItem(currentTrack);
        boolean flag1;
        // Download and cancel apply only to a downloadable item that is not yet in the cache;
        // delete depends only on the cache holding the file.
        if(currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(s))
            flag1 = true;
        else
            flag1 = false;
        if(downloadItem != null)
        {
            boolean flag2 = downloadItem.isVisible();
            boolean flag3;
            if(flag1 && isDownloadable(s))
                flag3 = true;
            else
                flag3 = false;
            if(flag2 != flag3)
            {
                downloadItem.setVisible(flag3);
                flag = true;
            }
        }
        if(cancelDownloadItem != null)
        {
            boolean flag4 = cancelDownloadItem.isVisible();
            boolean flag5;
            // Only DOWNLOADING shows cancel here, while onPrepareOptionsMenu also counts QUEUED
            // through isQueued.
            if(flag1 && audioCacheService.getState(s) == CacheState.DOWNLOADING)
                flag5 = true;
            else
                flag5 = false;
            if(flag4 != flag5)
            {
                cancelDownloadItem.setVisible(flag5);
                flag = true;
            }
        }
        if(deleteItem != null)
        {
            boolean flag6 = deleteItem.isVisible();
            boolean flag7;
            if(audioCacheService.isLoaded(getCurrentFile()))
                flag7 = true;
            else
                flag7 = false;
            if(flag6 != flag7)
            {
                deleteItem.setVisible(flag7);
                flag = true;
            }
        }
    }
    // A single invalidate covers any number of changed items.
    if(flag)
        invalidateOptionsMenu();
  }

    /**
     * This first lookup of the current-time view is what lets showTimeSteadily stop the blinking
     * later.
     */
    final void setCurrentTime(String text) {
        if(timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if(timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Looks the seek bar up only if it is not cached, then zeroes both the bar and the label.
     */
    final void resetSeekBar() {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up on every call and returns early while the player is unbound;
     * PlayerConnection calls it again once the player connects. If the service is not prepared or
     * holds another track, the bar shows the position saved for this URI, or 0. Otherwise it shows
     * the live duration and position and, while playing, starts the one-second SeekUpdater loop.
     */
    final void updateSeekBar() {
        boolean isThisTrack = false;
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar == null || audioService == null)
        {
            return;
        }
        if(playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
            isThisTrack = true;

        if(!audioService.isPrepared() || !isThisTrack)
        {
            AudioItem currentItem;
            if(playlist != null)
                currentItem = playlist.getItem(currentTrack);
            else
                currentItem = null;
            if(audioCacheService == null || currentItem == null)
            {
                seekBar.setProgress(0);
            } else
            {
                int savedPosition = audioCacheService.getInt(currentItem.getUri());
                if(savedPosition > 0)
                {
                    seekBar.setProgress(savedPosition);
                    setCurrentTime(FormatUtils.formatMillis(savedPosition));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
        } else
        {
            // The maximum comes from the service, so the bar's scale matches the positions that
            // the service reports and accepts in seekTo.
            seekBar.setMax(audioService.getDuration());
            int j = audioService.getPosition();
            if(j > 0)
            {
                seekBar.setProgress(j);
                setCurrentTime(FormatUtils.formatMillis(j));
            } else
            {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int duration = audioService.getDuration();
            if(duration > 0)
            {
                setTotalTime(FormatUtils.formatMillis(duration));
            } else
            {
                setTotalTime("0:00");
            }
            if(audioService.isPlaying())
            {
                seekBar.postDelayed(seekUpdater, 1000L);
            }
        }
        // The listener is attached on every sync so that drags by the user reach the service.
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        // The pause button shows only when the service is playing and holds this track.
        updatePlayButtons(audioService.isPlaying() && isThisTrack);
    }

  /**
   * Used for the Paused state, where the current time flashes until showTimeSteadily stops it.
   */
  final void blinkTime()
  {
      if(timeBlinker != null)
          timeBlinker.start();
  }

  final void showTimeSteadily()
  {
      // The blinking stops only once the current-time view has been found, which setCurrentTime
      // does. Before that, the call does nothing.
      if(timeBlinker != null && timeCurrentView != null)
      {
          timeBlinker.stop();
          timeCurrentView.setVisibility(View.VISIBLE);
      }
  }

  /**
   * The tracker is told before finish, so it sees the activity while it is still active.
   */
  @Override
  public void onBackPressed()
  {
      ActivityTracker.onBackPressed(this);
      finish();
  }

  /**
   * The ids 11 to 19 are the entries that onCreateContextMenu adds. Each listed case reports the
   * item as handled, even when its guard lets nothing happen. Unknown ids go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuitem)
  {
      boolean handled = true;
      switch (menuitem.getItemId())
      {
          default:
              handled = super.onContextItemSelected(menuitem);
              break;

          // Download and play. Without a bound cache, the request goes to the cache service as a
          // DOWNLOAD intent with AUTOPLAY true, and the later DOWNLOADED broadcast starts
          // playback.
          case 11:
              if(audioCacheService != null)
                  audioCacheService.download(getCurrentFile(), false, true);
              else
              {
                  Intent intent2 = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                  intent2.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                  intent2.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                  startService(intent2);
              }
              Analytics.trackEvent("Podcast Episode", "Play", "Podcast4756");
              break;

          // Download only: like 11 but with autoplay off, so a finished download only records
          // DOWNLOADED.
          case 12:
              if(audioCacheService != null)
                  audioCacheService.download(getCurrentFile(), false, false);
              else
              {
                  Intent intent1 = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                  startService(intent1);
              }
              break;

          // Cancelling needs the bound cache service; with it unbound, nothing happens.
          case 13:
              if(audioCacheService != null)
                  audioCacheService.cancelDownload(getCurrentFile());
              break;

          // Streams regardless of the stored play-mode preference.
          case 14:
              playWithMode(PlayMode.STREAM);
              Analytics.trackEvent("Podcast Episode", "Play", "Podcast4756");
              break;

          // Uses the play mode read in onStart, while a tap on the play button re-reads the
          // preference.
          case 15:
              playWithMode(playMode);
              Analytics.trackEvent("Podcast Episode", "Play", "Podcast4756");
              break;

          case 16:
              if(isCurrentTrackPlaying())
                  pausePlayback();
              break;

          case 17:
              if(isPlaylistPlaying())
                  startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
              break;

          // Rewind. The service seeks to 0, and the saved position of the playlist's current item
          // is zeroed too; that item is the one playing, which may not be the shown one. The seek
          // bar is reset only when the shown track is the one in the service.
          case 18:
              if(isPlaylistPlaying())
              {
                  audioService.seekTo(0);
                  if(audioCacheService != null && playlist != null)
                  {
                      AudioItem currentItem = playlist.getCurrentItem();
                      if(currentItem != null)
                          audioCacheService.putInt(currentItem.getUri(), 0);
                  }
                  if(getSeekBar() != null && isCurrentTrackPlaying())
                  {
                      seekBar.setProgress(0);
                      setCurrentTime("0:00");
                  }
              }
              break;

          // Without a bound cache, the deletion goes to the cache service as a DELETE intent for
          // the current URI.
          case 19:
              if(audioCacheService != null)
                  audioCacheService.deleteCachedFile(getCurrentFile());
              else
              {
                  Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                  intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                  startService(intent);
              }
              break;
      }
      return handled;
  }

  /**
   * The play and pause buttons and the buttons area open the context menu on a long press and
   * toggle playback on a tap. The activity index is resolved once for titles and analytics.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcast_episode_podcast4756);
      Analytics.init(this);
      if(playButton == null)
        playButton = (ImageButton)findViewById(R.id.play);
      if(playButton != null)
      {
        playButton.setOnClickListener(playClickListener);
        registerForContextMenu(playButton);
      }
      if(pauseButton == null)
        pauseButton = (ImageButton)findViewById(R.id.pause);
      if(pauseButton != null)
      {
        pauseButton.setOnClickListener(pauseClickListener);
        registerForContextMenu(pauseButton);
      }
      if(buttonsView == null)
        buttonsView = findViewById(R.id.buttons);
      if(buttonsView != null)
        registerForContextMenu(buttonsView);
      View view;
      // Resolved only while still -1, so an index set earlier is kept.
      if(activityIndex == -1)
      {
        activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4756");
      }
      ActionBar actionBar = getSupportActionBar();
      if(actionBar != null)
      {
        ActivityUtils.configureHomeButton(actionBar, true);
        // Falls back to the app name when the activity index cannot be found (a negative index).
        if (activityIndex >= 0)
          ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
        else
          ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
      }
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if(backgroundImage != null)
        backgroundImage.setImageResource(R.drawable.podcast4756_background_image);
      view = findViewById(R.id.background_frosting);
      // The colour is an ARGB value with alpha 0x7f, so the frosting is about half transparent
      // over the background image.
      if(view != null)
        view.setBackgroundColor(0x7f333333);
      // Restores the track saved in onSaveInstanceState. When the playlist is not yet known,
      // onStart shows the track after reading the playlist from the intent.
      if(savedInstanceState != null)
      {
        currentTrack = savedInstanceState.getInt("Track");
        if (playlist != null && currentTrack != -1)
            showTrack(currentTrack);
      }
      if(playlist != null && currentTrack == -1)
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int i = intent.getIntExtra("TRACK_INDEX", -1);
          playlist = (Playlist)intent.getParcelableExtra("PLAYLIST");
          showTrack(i);
        }
      }
      ActivityTracker.onCreate();
      // The volume keys change media volume on this page.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  /**
   * Entries are added only when both the cache service and the playlist are present; otherwise the
   * menu has just a header. A downloadable item that is not cached gets download, cancel, stream,
   * pause and stop entries as its state allows. A cached or local item gets play, pause and stop.
   * Rewind and delete follow in both cases.
   */
  @Override
  public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
      super.onCreateContextMenu(contextmenu, view, menuInfo);
      if(contextmenu == null)
          return;
      contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
      if(audioCacheService != null && playlist != null)
      {
          AudioItem currentItem = playlist.getItem(currentTrack);
          if (currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(getCurrentFile()))
          {
              if(isDownloadable(getCurrentFile()))
              {
                  addMenuItem(contextmenu, 11, R.string.podcast_context_menu_download_and_play);
                  addMenuItem(contextmenu, 12, R.string.podcast_context_menu_download);
              }
              // The cancel entry appears while the file is QUEUED or DOWNLOADING.
              if(isQueued(getCurrentFile()))
                  addMenuItem(contextmenu, 13, R.string.podcast_context_menu_cancel_download);
              String url = getCurrentFile();
              boolean canStream = false;
              // Streaming is offered unless the file is already streaming, downloading,
              // downloaded, playing or paused.
              if (audioCacheService != null)
              {
                  CacheState cacheState = audioCacheService.getState(url);
                  if(cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED)
                      canStream = true;
              }
              if(canStream)
                  addMenuItem(contextmenu, 14, R.string.podcast_context_menu_stream);
              // isCurrentTrackPlaying is false when the player is unbound, so
              // audioService.isPlaying is reached only with a bound service.
              if(isCurrentTrackPlaying() && audioService.isPlaying())
                  addMenuItem(contextmenu, 16, R.string.podcast_context_menu_pause);
              if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                  addMenuItem(contextmenu, 17, R.string.podcast_context_menu_stop);
          } else
          if(audioService != null)
          {
              if(!isCurrentTrackPlaying() || !audioService.isPlaying())
                  addMenuItem(contextmenu, 15, R.string.podcast_context_menu_play);
              if(isCurrentTrackPlaying() && audioService.isPlaying())
                  addMenuItem(contextmenu, 16, R.string.podcast_context_menu_pause);
              if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                  addMenuItem(contextmenu, 17, R.string.podcast_context_menu_stop);
          } else
          if(!isCurrentTrackPlaying() || !audioService.isPlaying())
              addMenuItem(contextmenu, 15, R.string.podcast_context_menu_play);
          // Uses the field directly, so no rewind entry appears while the seek bar is not cached,
          // for example right after a restart.
          if(seekBar != null && seekBar.getProgress() > 0)
              addMenuItem(contextmenu, 18, R.string.podcast_context_menu_rewind);
          // audioCacheService is non-null throughout this block because of the enclosing check.
          if(audioCacheService.isLoaded(getCurrentFile()))
              addMenuItem(contextmenu, 19, R.string.podcast_context_menu_delete);
      }
  }

  /**
   * Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each time it
   * is shown.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
      Dialog dialog;
      switch(id)
      {
          default:
              dialog = super.onCreateDialog(id);
              break;

          case 0:
              dialog = DialogHelper.createAboutDialog(this);
              break;
      }
      return dialog;
  }

  /**
   * Inflates the page menu and keeps references to four items so later state changes can toggle
   * them. The share item is set up or removed, and then ActivityUtils merges in the app-wide
   * items.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      gotoTrackItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      if(shareMenuEnabled)
      {
          MenuItem shareItem = menu.findItem(R.id.share);
          if (shareItem != null)
          {
              // Share history is kept in its own file. The text takes the form "<listening_to>
              // <title> (artist, album, date) <uri>", using only the parts that are present. For
              // example, an item with an artist A, no album and no date gives "<listening_to>
              // <title> (A) <uri>". Without a playlist, the text is listening_to followed by the
              // activity title.
              ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
              shareProvider.setShareHistoryFileName("share_history.xml");
              String shareText = "";
              String listening = getString(R.string.listening_to);
              String title = getTitle().toString();
              if(playlist != null)
              {
                  AudioItem currentItem = playlist.getItem(currentTrack);
                  if (currentItem != null)
                  {
                      String nowPlaying = listening + " " + currentItem.getTitle();
                      String s6 = currentItem.getArtist();
                      String s7 = currentItem.getAlbum();
                      String pubDate = currentItem.getPubDate();
                      boolean hasArtist = s6 != null && s6.length() > 0;
                      boolean hasAlbum = s7 != null && s7.length() > 0;
                      boolean hasDate = pubDate != null && pubDate.length() > 0;
                      if(hasArtist || hasAlbum || hasDate)
                      {
                          String details = nowPlaying + " (";
                          if(hasArtist)
                          {
                              details = details + s6;
                              if(hasAlbum)
                                  details = details + ", " + s7;
                              if(hasDate)
                              {
                                  Date date = DateParser.parse(pubDate);
                                  if(date != null)
                                      details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                          } else
                          if(hasAlbum)
                          {
                              details = details + s7;
                              if(hasDate)
                              {
                                  Date date = DateParser.parse(pubDate);
                                  if(date != null)
                                      details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                              }
                          } else
                          if(hasDate)
                          {
                              Date date = DateParser.parse(pubDate);
                              if(date != null)
                                  details = details + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                          }
                          nowPlaying = details + ")";
                      }
                      shareText = nowPlaying + " " + currentItem.getUri();
                  }
              } else
              {
                  shareText = listening + " " + title;
              }
              Intent intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, shareText);
              shareProvider.setShareIntent(intent);
          }
      } else
      {
          menu.removeItem(R.id.share);
      }
      ActivityUtils.inflateOptionsMenu(inflater, menu);
      return super.onCreateOptionsMenu(menu);
  }

  /**
   * Detaches the drawables from the view and drops the field, so the image view no longer holds
   * the background image.
   */
  @Override
  protected void onDestroy() {
      super.onDestroy();
      if(backgroundImage != null)
      {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
      }
  }

  /**
   * Runs when an intent arrives for the existing activity instance. setIntent makes onStart read
   * the new extras. The playlist is replaced only if the intent carries one, and the track changes
   * only if an index other than -1 is given.
   */
  @Override
  protected void onNewIntent(Intent intent) {
      if(intent != null) {
        setIntent(intent);
        Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
        if (newPlaylist != null)
          playlist = newPlaylist;
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        if (trackIndex != -1)
          showTrack(trackIndex);
      }
  }

  /**
   * Unmatched ids go first to the shared handler in ActivityUtils and then to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
      boolean handled = true;
      switch(item.getItemId())
      {
          default:
              if(!ActivityUtils.handleOptionsItemSelected(this, item))
                  handled = super.onOptionsItemSelected(item);
              break;

          // Stops only when the service holds this playlist, so another playlist keeps playing.
          case R.id.stop:
              if(isPlaylistPlaying())
                  startService(new Intent("com.mivorio.dev49095.app192789.audio.action.STOP"));
              break;

          case R.id.preferences:
              startActivity(new Intent(this, PodcastPreferences.class));
              break;

          case R.id.download:
              if(audioCacheService != null)
                  audioCacheService.download(getCurrentFile(), false, false);
              else
              {
                  Intent intent1 = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                  intent1.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                  startService(intent1);
              }
              break;

          case R.id.cancel_download:
              if(audioCacheService != null)
                  audioCacheService.cancelDownload(getCurrentFile());
              break;

          // Jumps to the playlist's current index, with a toast when there is none (-1) or when
          // there is no playlist at all.
          case R.id.goto_current_track:
              if(playlist != null)
              {
                  int currentIndex = playlist.getCurrentIndex();
                  if (currentIndex == -1)
                  {
                      Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                  } else
                  {
                      showTrack(currentIndex);
                  }
              } else
              {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
              }
              break;

          // Same steps as context entry 18.
          case R.id.rewind:
              if(isPlaylistPlaying())
              {
                  audioService.seekTo(0);
                  if(audioCacheService != null && playlist != null)
                  {
                      AudioItem currentItem = playlist.getCurrentItem();
                      if(currentItem != null)
                          audioCacheService.putInt(currentItem.getUri(), 0);
                  }
                  if (getSeekBar() != null && isCurrentTrackPlaying())
                  {
                      seekBar.setProgress(0);
                      setCurrentTime("0:00");
                  }
              }
              break;

          case R.id.delete:
              if(audioCacheService != null)
                  audioCacheService.deleteCachedFile(getCurrentFile());
              else
              {
                  Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                  intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentFile());
                  startService(intent);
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
  protected void onPrepareDialog(int id, Dialog dialog)
  {
      super.onPrepareDialog(id, dialog);
      switch(id)
      {
          default:
              break;

          case 0:
              DialogHelper.updateAnalyticsNotice(dialog);
              break;
      }
  }

  /**
   * Recomputes every visibility each time the menu is about to show. "Go to current track" appears
   * when the service holds this playlist and its current index is set and differs from the shown
   * track. Cancel uses isQueued here, so it also shows for QUEUED files.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      if(gotoTrackItem != null)
      {
          if(playlist != null && audioService != null)
          {
              boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
              int currentIndex = playlist.getCurrentIndex();
              gotoTrackItem.setVisible(isThisPlaylist && currentIndex != -1 && currentIndex != currentTrack);
          } else
          {
              gotoTrackItem.setVisible(false);
          }
      }
      if(audioCacheService != null && playlist != null)
      {
          String url = getCurrentFile();
          AudioItem currentItem = playlist.getItem(currentTrack);
          boolean notCached;
          if(currentItem != null && currentItem.isDownloadable() && !audioCacheService.isLoaded(url))
            notCached = true;
          else
            notCached = false;
          if(downloadItem != null)
            downloadItem.setVisible(notCached && isDownloadable(url));
          if(cancelDownloadItem != null)
            cancelDownloadItem.setVisible(notCached && isQueued(url));
          if(deleteItem != null)
            deleteItem.setVisible(audioCacheService.isLoaded(getCurrentFile()));
      } else
      {
          if(downloadItem != null)
            downloadItem.setVisible(false);
          if(cancelDownloadItem != null)
            cancelDownloadItem.setVisible(false);
          if(deleteItem != null)
            deleteItem.setVisible(false);
      }
      return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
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
   * Stores the shown index under "Track", which onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      bundle.putInt("Track", currentTrack);
  }

  /**
   * Works in this order: load the playlist from the intent if none is held, show the saved or
   * requested track, read the play mode, bind both services unless they are bound or binding,
   * register the receivers, then sync the seek bar. The seek bar sync returns early until the
   * player connects.
   */
  @Override
  protected void onStart() {
      super.onStart();
      ActivityTracker.onStart();
      if(playlist == null)
      {
        playlist = (Playlist)getIntent().getParcelableExtra("PLAYLIST");
      }
      if(playlist != null)
      {
        if(currentTrack != -1)
        {
          showTrack(currentTrack);
        } else
        {
          Intent intent = getIntent();
          if(intent != null)
          {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if(trackIndex != -1)
              showTrack(trackIndex);
          }
        }
      }
      // Re-read on every start, so a change made in PodcastPreferences applies when the user comes
      // back.
      playMode = PodcastPreferences.getPlayMode(this);
      if(!audioServiceConnected && !audioServiceBinding)
      {
        audioServiceBinding = true;
        // PLAYER_TYPE 2 is the same value this page sends with PLAY and requires in STATE_CHANGED
        // broadcasts.
        Intent bindIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
        bindIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
        bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      if(!audioCacheBound && !audioCacheBinding)
      {
        audioCacheBinding = true;
        bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
      }
      // Player broadcasts cover state, now-playing text, position, track changes and errors; the
      // receiver ignores the now-playing text.
      if(audioServiceReceiver == null)
      {
        IntentFilter audioFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
        audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
        audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
        audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
        audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
        audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new AudioServiceReceiver();
        if(audioServiceReceiver != null)
          registerReceiver(audioServiceReceiver, audioFilter);
      }
      // Downloader broadcasts drive the progress bar and the download status text.
      if(fileDownloaderReceiver == null)
      {
        IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
        downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
        downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
        downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
        downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
        fileDownloaderReceiver = new FileDownloaderReceiver();
        if(fileDownloaderReceiver != null)
          registerReceiver(fileDownloaderReceiver, downloaderFilter);
      }
      // Cache broadcasts cover loading the cache file, download lifecycle events, deletion, errors
      // and status changes.
      if(audioCacheReceiver == null)
      {
        IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
        cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioCacheReceiver = new AudioCacheServiceReceiver();
        if(audioCacheReceiver != null)
          registerReceiver(audioCacheReceiver, cacheFilter);
      }
      updateSeekBar();
      Analytics.trackPageView(this, "Podcast Episode");
  }

  /**
   * Saves the cache to CACHE_FILE, directly or as a SAVE_CACHE intent when the cache is unbound.
   * Then it releases both bindings and resets their flags and handles, so methods treat the
   * services as absent and onStart binds again. It also unregisters the receivers and drops the
   * cached status view and seek bar so they are looked up fresh.
   */
  @Override
  protected void onStop() {
      super.onStop();
      String s = CACHE_FILE;
      if(audioCacheService != null)
      {
        audioCacheService.saveCache(s);
      } else
      {
        Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
        intent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", s);
        startService(intent);
      }
      if(audioServiceConnected || audioServiceBinding)
      {
        unbindService(playerConnection);
        audioServiceConnected = false;
        audioServiceBinding = false;
        audioService = null;
      }
      if(audioCacheBound || audioCacheBinding)
      {
        unbindService(cacheConnection);
        audioCacheBound = false;
        audioCacheBinding = false;
        audioCacheService = null;
      }
      if(audioServiceReceiver != null)
      {
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
      }
      if(fileDownloaderReceiver != null)
      {
        unregisterReceiver(fileDownloaderReceiver);
        fileDownloaderReceiver = null;
      }
      if(audioCacheReceiver != null)
      {
        unregisterReceiver(audioCacheReceiver);
        audioCacheReceiver = null;
      }
      statusView = null;
      seekBar = null;
      ActivityTracker.onStop();
      Analytics.endSession(this);
  }

  /**
   * Null while unbound; it is set in PlayerConnection.onServiceConnected and cleared on disconnect
   * and in onStop.
   */
  AudioService audioService;
  /**
   * Null while unbound; it is set in CacheConnection.onServiceConnected and cleared on disconnect
   * and in onStop.
   */
  AudioCacheService audioCacheService;
  /**
   * Set true by the connection callbacks and false on disconnect or in onStop.
   */
  boolean audioCacheBound;
  boolean audioServiceConnected;
  /**
   * Read from the intent's PLAYLIST extra in onStart or onNewIntent, and passed to the player
   * before each play.
   */
  Playlist playlist;
  int activityIndex;
  int currentTrack;
  PlayMode playMode;
  /**
   * Posts the delayed ClearStatusTask after a deletion.
   */
  final Handler handler;
  private PlayClickListener playClickListener;
  private PauseClickListener pauseClickListener;
  /**
   * Found on the first progress or completion broadcast and cached afterwards.
   */
  ProgressBar downloadProgress;
  private ProgressTimer timeBlinker;
  /**
   * Reposts itself each second while the service plays; updateSeekBar starts it.
   */
  Runnable seekUpdater;
  SeekBar seekBar;
  private ServiceConnection cacheConnection;
  private ServiceConnection playerConnection;
  /**
   * Stays null until setCurrentTime first runs; showTimeSteadily does nothing until then.
   */
  TextView timeCurrentView;
  boolean blinkVisible;

    /**
     * Posted 4500 ms after a deletion, so the "deleted" status disappears on its own.
     */
    private class ClearStatusTask implements Runnable
    {
        @Override
        public void run()
        {
            setStatusText("");
        }
    }

    /**
     * On connect, shows DOWNLOADED at once if the shown downloadable item is already in the cache.
     * On disconnect, clears the binding flags so onStart binds again.
     */
    private class CacheConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            audioCacheBound = true;
            audioCacheService = ((AudioCacheServiceBinder) binder).getService();
            if(audioCacheService != null && playlist != null)
            {
                AudioItem currentItem = playlist.getItem(currentTrack);
                if(currentItem != null && currentItem.isDownloadable())
                {
                    String s = currentItem.getUri();
                    if(audioCacheService.isLoaded(s))
                        setStatus(CacheState.DOWNLOADED);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
        }

        private CacheConnection() { }
    }

    /**
     * Each branch acts only when FROM_URI names the shown track's file.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);
                    // With a known total, the bar uses byte counts converted to int; for example,
                    // 5000000 of 20000000 sets a maximum of 20000000 and a progress of 5000000.
                    // The bar hides once progress reaches the total.
                    if(totalBytes > 0L)
                    {
                        setStatusText((new StringBuilder("Downloading ")).append(FormatUtils.formatSizeRange(progressBytes, totalBytes, getString(R.string.progress_size_format_string))).toString());
                        int i = FormatUtils.toIntExact(progressBytes);
                        int j = FormatUtils.toIntExact(totalBytes);
                        if(downloadProgress == null)
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        if(downloadProgress != null)
                        {
                            downloadProgress.setMax(j);
                            downloadProgress.setProgress(i);
                            int visibility;
                            if(i < j)
                                visibility = View.VISIBLE;
                            else
                                visibility = View.GONE;
                            downloadProgress.setVisibility(visibility);
                        }
                    } else
                    {
                        // With no total size, only the bytes received so far are shown, with one
                        // decimal place.
                        setStatusText((new StringBuilder("Downloading ")).append(FormatUtils.formatSize(progressBytes, "%.1f %s")).toString());
                    }
                    // Refreshing here lets the cancel entry appear once the download reports
                    // progress.
                    refreshCacheMenu();
                }
            } else
            if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    setStatus(CacheState.CANCELLED);
                    if(downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    if(downloadProgress != null)
                        downloadProgress.setVisibility(View.GONE);
                    refreshCacheMenu();
                }
            } else
            if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    // A non-empty message from the downloader is shown as is; otherwise the ERROR
                    // state label is used.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0)
                        setStatusText((new StringBuilder("Error: ")).append(errorMessage).toString());
                    else
                        setStatus(CacheState.ERROR);
                    if(downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    if(downloadProgress != null)
                        downloadProgress.setVisibility(View.GONE);
                    refreshCacheMenu();
                }
            }
        }

        public FileDownloaderReceiver() { }
    }

    /**
     * Keeps the page in step with the player service's broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                AudioItem audioitem1 = (AudioItem)intent.getParcelableExtra("com.mivorio.dev49095.app192789.extra.CURRENT_ITEM");
                // A state broadcast applies to this page only for player type 2, with the
                // playlist's current index equal to the shown track and the broadcast item
                // matching that entry. Any other state broadcast resets the seek bar and buttons
                // to idle.
                if(playerType == 2 && playlist != null && audioitem1 != null && playlist.getCurrentIndex() == currentTrack && audioitem1.isSameItem(playlist.getCurrentItem()))
                {
                    // STATE must be the exact name of a PlayerState constant; Enum.valueOf throws
                    // for any other string, including null.
                    PlayerState playerState = PlayerState.valueOf(state);
                    updatePlayButtons(playerState == PlayerState.Playing);
                    if(playerState == PlayerState.Playing)
                    {
                        updateSeekBar();
                        showTimeSteadily();
                        setStatus(resolveState(getCurrentFile(), CacheState.PLAYING));
                    } else
                    if(playerState == PlayerState.Paused)
                    {
                        blinkTime();
                        setStatus(CacheState.PAUSED);
                    } else
                    if(playerState == PlayerState.Stopped)
                    {
                        resetSeekBar();
                        showTimeSteadily();
                        setStatus(resolveState(getCurrentFile(), CacheState.STOPPED));
                    } else
                    if(playerState == PlayerState.Preparing)
                    {
                        showTimeSteadily();
                        if(playlist != null)
                        {
                            AudioItem audioitem2 = playlist.getItem(currentTrack);
                            if(audioitem2 != null && audioitem2.isDownloadable() && (audioCacheService == null || !audioCacheService.isLoaded(audioitem2.getUri())))
                            {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                    // Only the Playing state refreshes the "go to current track" item.
                    if(PlayerState.valueOf(state) == PlayerState.Playing)
                        refreshMenu();
                } else
                {
                    resetSeekBar();
                    updatePlayButtons(false);
                    showTimeSteadily();
                }
            } else
            if("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action))
            {
                // A position update for the shown file moves the bar and saves the position under
                // that URI, so a later visit resumes from it.
                String s2 = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
                if(isCurrentFile(s2))
                {
                    int k = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                    if(getSeekBar() != null)
                    {
                        seekBar.setProgress(k);
                        setCurrentTime(FormatUtils.formatMillis(k));
                    }
                    if(audioCacheService != null)
                        audioCacheService.putInt(s2, k);
                }
            } else
            if(!"com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // A track change from the player moves the page to the new index unless it is
                // already shown.
                if("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action))
                {
                    int trackIndex = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", -1);
                    if(trackIndex != currentTrack)
                        showTrack(trackIndex);
                } else
                if("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action) && audioService != null)
                {
                    setStatus(CacheState.ERROR);
                }
            }
        }

        public AudioServiceReceiver() { }
    }

    /**
     * Reacts to cache-service broadcasts by refreshing status, progress and cache menu items for
     * the shown file.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action))
            {
                String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
                // The menu is refreshed once the cache file saved in onStop has been loaded again.
                if(filename != null && filename.equals("Podcast4756_cache.dat"))
                    refreshCacheMenu();
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                    refreshCacheMenu();
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    if(downloadProgress == null)
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    if(downloadProgress != null)
                        downloadProgress.setVisibility(View.GONE);
                    refreshCacheMenu();
                    if(intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false))
                    {
                        Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                        setStatus(CacheState.PLAYING);
                        if(fromUri != null && audioCacheService != null && playlist != null)
                        {
                            int i;
                            // The position comes from the player when it is bound; -1 selects
                            // putItem, which records the state without a position.
                            if(audioService != null)
                                i = audioService.getPosition();
                            else
                                i = -1;
                            if(i != -1)
                                audioCacheService.putIntItem(fromUri, i, CacheState.PLAYING);
                            else
                                audioCacheService.putItem(fromUri, CacheState.PLAYING);
                        }
                        // This PLAY intent carries the track index and player type but no SEEK_TO
                        // extra.
                        playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", currentTrack);
                        playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                        startPlayback(playIntent);
                    } else
                    {
                        setStatus(CacheState.DOWNLOADED);
                        if(fromUri != null && audioCacheService != null && playlist != null)
                        {
                            int j;
                            if(audioService != null)
                                j = audioService.getPosition();
                            else
                                j = -1;
                            if(j != -1)
                                audioCacheService.putIntItem(fromUri, j, CacheState.DOWNLOADED);
                            else
                                audioCacheService.putItem(fromUri, CacheState.DOWNLOADED);
                        }
                    }
                }
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    setStatusText(context.getString(R.string.status_deleted));
                    // The status text is cleared 4500 ms later by ClearStatusTask.
                    if(handler != null)
                        handler.postDelayed(new ClearStatusTask(), 4500L);
                    Toast.makeText(Podcast4756_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    setStatus(CacheState.CANCELLED);
                    refreshCacheMenu();
                }
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action))
            {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentFile()))
                {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0)
                        setStatusText((new StringBuilder("Error: ")).append(errorMessage).toString());
                    else
                        setStatus(CacheState.ERROR);
                    refreshCacheMenu();
                }
            } else
            if("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action))
            {
                // This broadcast names the file in the FILE extra, not FROM_URI. STATUS must be a
                // CacheState constant name for valueOf.
                String s10 = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");
                if(s10 != null && s10.length() > 0 && s10.equals(getCurrentFile()))
                {
                    String status = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");
                    if(status != null)
                    {
                        CacheState cacheState = CacheState.valueOf(status);
                        setStatus(cacheState);
                        refreshCacheMenu();
                    }
                }
            }
        }

        public AudioCacheServiceReceiver() { }
    }

/**
 * On connect, stores the service, hands it this playlist and syncs the seek bar and buttons. The
 * pause button is then forced on whenever the service is playing. On disconnect, clears the flags
 * and handle so onStart binds again, and zeroes the bar.
 */
class PlayerConnection implements ServiceConnection
{

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        audioServiceConnected = true;
        ServiceBinder audioservicebinder = (ServiceBinder)binder;
        audioService = audioservicebinder.getService();
        audioService.setPlaylist(playlist);
        updateSeekBar();
        if(audioService != null && audioService.isPlaying())
        {
            updatePlayButtons(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        audioServiceConnected = false;
        audioServiceBinding = false;
        audioService = null;
        resetSeekBar();
    }

    PlayerConnection() { }
}


/**
 * Reads the play-mode preference on each tap, so a change applies without restarting the page.
 */
class PlayClickListener implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        PlayMode playmode = PodcastPreferences.getPlayMode(Podcast4756_Episode.this);
        playWithMode(playmode);
    }

    private PlayClickListener()
    {
    }

}

/**
 * Pauses only when the service holds the shown track; pausePlayback checks this again.
 */
class PauseClickListener implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        if (isCurrentTrackPlaying())
        {
            pausePlayback();
        }
    }

    private PauseClickListener()
    {
    }

}

/**
 * Receives millisecond values from the time blinker and writes them into the current-time label.
 */
class ProgressCallback
    implements ProgressTimer.ProgressTimerCallback
{

    @Override
    public void updateTimer(int millis)
    {
        setCurrentTime(FormatUtils.formatMillis(millis));
    }

    ProgressCallback()
    {
    }
}

/**
 * Forwards only changes made by the user, so setProgress calls from the update loop do not seek
 * the player back onto itself.
 */
class SeekListener
    implements SeekBar.OnSeekBarChangeListener
{

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean flag)
    {
        if(audioService != null && flag)
            audioService.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    SeekListener()
    {
    }
}

// Refreshes the seek bar once a second while playback runs.
class SeekUpdater
    implements Runnable
{

    /**
     * The loop ends when the service stops playing or when onStop nulls seekBar or audioService;
     * updateSeekBar starts it again.
     */
    @Override
    public void run() {
        if(seekBar != null && audioService != null)
        {
            int i = audioService.getPosition();
            if(i > 0)
            {
                seekBar.setProgress(i);
                setCurrentTime(FormatUtils.formatMillis(i));
            } else
            {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            if(audioService.isPlaying())
                seekBar.postDelayed(seekUpdater, 1000L);
        }
    }

    SeekUpdater()
    {
    }
}
}
