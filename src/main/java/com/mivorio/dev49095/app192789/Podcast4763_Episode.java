/*
 * Shows one episode of a podcast playlist and drives its playback and download through two bound
 * services. The Playlist and the starting track index arrive as intent extras. onStart binds the
 * audio and cache services and registers three broadcast receivers; onStop saves the cache file,
 * unbinds and unregisters them, and clears the service references. showTrack fills the views, seek
 * bar and status for trackIndex, and the receivers call back into the package-private fields and
 * methods here. Play requests go through startPlayback, and the options and context menus offer
 * download, cancel, delete, stop and rewind according to the cache state of the current URI.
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

public class Podcast4763_Episode extends SherlockActivity
{
   /**
    * Index of this podcast among the app's activities. onCreate looks it up, and it is used for
    * the action bar title and analytics labels; it is -1 until then.
    */
   int activityIndex = -1;

   Playlist playlist;
   /**
    * Position of the shown episode in playlist; -1 means no episode is shown yet. It ties
    * broadcasts, cache lookups and play intents to this screen, and onSaveInstanceState saves it.
    */
   int trackIndex = -1;

   boolean blinkVisible;

   private ImageView frostingView;

   private boolean shareEnabled = false;

   /**
    * Replaced in onStart by the user's preference. startPlayback streams uncached items only in
    * STREAM mode; any other mode downloads them.
    */
   PlayMode playbackMode = PlayMode.STREAM;

   boolean audioBound;
   /**
    * audioBound and audioBindPending together stop a second bindService call while a bind is
    * outstanding. onStop clears both.
    */
   private boolean audioBindPending;
   AudioService audioService;
   private Podcast4763_Episode$AudioServiceReceiver audioReceiver;
   /**
    * Main-thread handler. The cache receiver uses it to post the delayed status refresh after a
    * deletion.
    */
   final Handler handler = new Handler();

   boolean cacheBound;
   private boolean cacheBindPending;
   AudioCacheService cacheService;

   private Podcast4763_Episode$FileDownloaderReceiver downloaderReceiver;

   private Podcast4763_Episode$AudioCacheServiceReceiver cacheReceiver;

   /**
    * showPlayingControls puts pauseListener on the buttons layout while playing and playListener
    * otherwise. onCreate attaches each listener to its own button.
    */
   private PlayEpisodeClickListener playListener = new PlayEpisodeClickListener(this, (byte) 0);
   private PlayButtonClickListener pauseListener = new PlayButtonClickListener(this, (byte) 0);

   /**
    * onStop passes these same objects to unbindService, so they must not be replaced while a bind
    * is active.
    */
   private ServiceConnection audioConnection = new EpisodeServiceConnection2(this);
   private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);

   /**
    * Captured in onCreateOptionsMenu and null until the menu exists. Every method that toggles
    * them checks for null first.
    */
   private MenuItem gotoCurrentTrackItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;

   View buttonsLayout;
   private ImageButton playButton;
   private ImageButton pauseButton;

   SeekBar seekBar;
   /**
    * Shared with both download receivers, which look it up lazily and show or hide it.
    */
   ProgressBar downloadProgress;
   TextView currentTimeText;
   private TextView totalTimeText;
   private TextView statusText;

   /**
    * Blinks the current time while paused. blinkTime starts it and showTimeSteadily stops it.
    */
   private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkRunnable3(this));

   /**
    * setupPlaybackUi posts it on the seek bar one second after finding the service playing.
    */
   Runnable progressUpdater = new EpisodeProgressUpdater2(this);

   /**
    * Looks the seek bar up on first use and keeps it. onStop clears the field, so the next use
    * after a restart looks it up again.
    */
   final SeekBar getSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }

      return seekBar;
   }

   /**
    * Returns the cache service's stored state for fromUri, or newStatus when that state is NONE or
    * the service is unbound. For example, a downloaded episode keeps DOWNLOADED while playing, but
    * an unknown one shows PLAYING.
    */
   final CacheState cacheStatusOr(String fromUri, CacheState newStatus)
   {
      CacheState status = CacheState.NONE;

      if (cacheService != null)
      {
         status = cacheService.getState(fromUri);
      }

      if (status == CacheState.NONE)
      {
         status = newStatus;
      }

      return status;
   }

   /**
    * Makes index the shown track and redraws everything for it. That covers the title, the "x of
    * y" position, date, description, status and saved position from the cache, and the duration on
    * the seek bar. It also covers the menu items and, with a bound audio service, the controls for
    * the player's current state. An index with no playlist item leaves both the screen and
    * trackIndex unchanged.
    */
   void showTrack(int index)
   {
      if (playlist != null)
      {
         AudioItem item = playlist.getItem(index);

         if (item != null)
         {
            trackIndex = index;

            String title = item.getTitle();
            String date = "";
            String description = item.getDescription();

            // A date the parser cannot read is shown as the raw string. A parsed date becomes text
            // relative to now, at minute resolution.
            if ((item.getPubDate() != null) && (item.getPubDate().length() > 0))
            {
               java.util.Date parsedDate = DateParser.parse(item.getPubDate());
               java.util.Date now = new java.util.Date();

               if (parsedDate != null)
               {
                  date = android.text.format.DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
               }
               else
               {
                  date = item.getPubDate();
               }
            }

            TextView textView = (TextView)findViewById(R.id.title_text);

            if (textView != null)
            {
               textView.setText(title);
            }

            textView = (TextView)findViewById(R.id.track_text);

            if ((trackIndex != -1) && (playlist != null))
            {
               // The position is one-based: trackIndex 0 in a 12-item playlist formats x_of_y with
               // 1 and 12.
               String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());

               if (textView != null)
               {
                  textView.setText(trackString);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            textView = (TextView)findViewById(R.id.date_text);

            if ((date != null) && (date.length() > 0))
            {
               if (textView != null)
               {
                  textView.setText(date);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            textView = (TextView)findViewById(R.id.description_text);

            if (textView != null)
            {
               // A null description falls back to the no_description string; an empty one is shown
               // as it is.
               if (description != null)
               {
                  textView.setText(description);
               }
               else
               {
                  textView.setText(getString(R.string.no_description));
               }
            }

            TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView)findViewById(R.id.artist_text);

            String artistStr = "";

            if (artistStr.length() > 0)
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if (artistText != null)
               {
                  artistText.setText(artistStr);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }

               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }

               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }

            // Both lookups need the cache service and do nothing while cacheService is null.
            refreshStatusFor(item.getUri());

            restoreSavedProgress(item.getUri());

            if (item.getDuration() > 0)
            {
               // The item duration is in seconds, while the seek bar counts milliseconds. For
               // example, 1800 seconds gives a max of 1800000.
               setTotalTime(FormatUtils.formatTime(item.getDuration()));
               if (getSeekBar() != null)
               {
                  // SeekBar limits the max value (progress) to the maximum value for a
                  // signed integer, so we can't support audio clips that are longer
                  // than about 24 days (if we're storing milliseconds).
                  int millis = item.getDuration() * 1000;
                  seekBar.setMax(millis);
               }
            }

            updateCurrentTrackMenu();
            updateCacheMenu();

            // Mirrors the state branches of AudioServiceReceiver, so a newly shown track matches
            // the player without waiting for a broadcast. A change to one should be made to the
            // other.
            if (audioService != null)
            {
               showPlayingControls(audioService.isPlaying());

               PlayerState state = audioService.getState();

               if (state == PlayerState.Playing)
               {
                  setupPlaybackUi();
                  showTimeSteadily();

                  setStatus(cacheStatusOr(getCurrentUri(), CacheState.PLAYING));
               }
               else if (state == PlayerState.Paused)
               {
                  blinkTime();

                  setStatus(CacheState.PAUSED);
               }
               else if (state == PlayerState.Stopped)
               {
                  resetProgress();
                  showTimeSteadily();

                  setStatus(cacheStatusOr(getCurrentUri(), CacheState.STOPPED));
               }
               else if (state == PlayerState.Preparing)
               {
                  showTimeSteadily();

                  if (playlist != null)
                  {
                     // Only show buffering for a downloadable track that isn't cached yet.
                     AudioItem playingItem = playlist.getItem(trackIndex);

                     if (playingItem != null)
                     {
                        if ((playingItem.isDownloadable()) &&
                                ((cacheService == null) ||
                                        (cacheService.isLoaded(playingItem.getUri()) == false)))
                        {
                           showStatusText(getString(R.string.buffering));
                        }
                     }
                  }
               }
            }

            // The event category includes the activity title, so each podcast screen reports under
            // its own category.
            Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
         }
      }
   }

   /**
    * startService starts the service with the intent, so it keeps running apart from this binding.
    * The method then binds with the same intent unless already bound. When already bound, the
    * playback UI is refreshed straight away.
    */
   void startAudioService(Intent startIntent)
   {
      startService(startIntent);

      if (audioBound == false)
      {
         // Bind to the service
         audioBindPending = true;

         bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
         setupPlaybackUi();
      }
   }

   /**
    * Adds an item only if the menu lacks that id, so repeated calls while building the context
    * menu never duplicate entries.
    */
   private static void addMenuItem(ContextMenu menu, int idItem, int idTitle)
   {
      android.view.MenuItem menuItem = menu.findItem(idItem);
      if (menuItem == null)
      {
         menu.add(Menu.NONE, idItem, Menu.NONE, idTitle);
      }
   }

   /**
    * STOPPED and READY clear the status line; every other state shows its label from CacheState.
    * The text view is looked up once and kept until onStop clears it.
    */
   void setStatus(CacheState state)
   {
      if (statusText == null)
      {
         statusText = (TextView)findViewById(R.id.status_text);
      }

      if (statusText != null)
      {
         switch (state)
         {
            case STOPPED:
            case READY:
               statusText.setText("");
               break;
            default:
               statusText.setText(state.getLabel(this));
               break;
         }

      }
   }

   /**
    * Starts or arranges playback of trackIndex. Local files and assets play at once. For other
    * downloadable items that aren't live streams, a cached file plays, and an uncached one streams
    * in STREAM mode or is otherwise downloaded through the cache service. Live streams and remote
    * items that aren't downloadable are left alone. Each play path saves the seek bar position in
    * the cache and sends it as SEEK_TO.
    */
   void startPlayback(PlayMode playMode)
   {
      if (playlist != null)
      {
         if (playlist.isValidIndex(trackIndex))
         {
            // A bound service is given this playlist before any PLAY intent is sent, since the
            // intent carries only an index into it.
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);

            if (item != null)
            {
               if (item.isLocalFile() || item.isAsset())
               {
                  Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                  playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                  playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                  int seekTo = getSeekPosition();

                  playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);

                  if (cacheService != null)
                  {
                     cacheService.putInt(item.getUri(), seekTo);
                  }

                  setStatus(CacheState.PLAYING);

                  startAudioService(playIntent);
               }
               else if (item.isLiveStream() == false)
               {
                  if (item.isDownloadable())
                  {
                     if (cacheService != null)
                     {
                        if (cacheService.isLoaded(item.getUri()))
                        {
                           Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                           playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                           playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                           int seekTo = getSeekPosition();

                           playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);

                           cacheService.putInt(item.getUri(), seekTo);

                           // The label is STREAMING if the service is still streaming this same
                           // file, even though a cached copy now exists; otherwise it is PLAYING.
                           if ((audioService != null) &&
                                   (isCurrentFile(audioService.getCurrentItem().getUri())) &&
                                   (audioService.isStreaming()))
                           {
                              setStatus(CacheState.STREAMING);
                           }
                           else
                           {
                              setStatus(CacheState.PLAYING);
                           }

                           startAudioService(playIntent);
                        }
                        else
                        {
                           if (playMode == PlayMode.STREAM)
                           {
                              Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                              playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                              playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                              int seekTo = getSeekPosition();

                              playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);

                              cacheService.putInt(item.getUri(), seekTo);

                              // The reverse case: an uncached item is labelled STREAMING unless
                              // the service is already playing this file from the cache.
                              if ((audioService != null) &&
                                      (isCurrentFile(audioService.getCurrentItem().getUri())) &&
                                      (audioService.isPlayingCached()))
                              {
                                 setStatus(CacheState.PLAYING);
                              }
                              else
                              {
                                 setStatus(CacheState.STREAMING);
                              }

                              startAudioService(playIntent);
                           }
                           else
                           {
                              // canDownload refuses items that are queued, downloading, downloaded
                              // or playing, so a second tap does not start another download.
                              if (this.canDownload(item.getUri()))
                              {
                                 // Download it.
                                 String uri = item.getUri();

                                 if ((uri != null) && (uri.length() > 0))
                                 {
                                    if (StorageUtils.isExternalStorageAvailable())
                                    {
                                       String uriToCache = item.getUri();

                                       // The resume position is stored under the item's URI before
                                       // the download starts.
                                       cacheService.putInt(item.getUri(), getSeekPosition());

                                       // download returns false when it cannot start. The
                                       // arguments match those the Download and Play menu item
                                       // passes.
                                       if (!cacheService.download(uriToCache, false, true))
                                       {
                                          Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                       }
                                    }
                                    else
                                    {
                                       Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                    }
                                 }
                              }
                           }
                        }
                     }
                     else
                     {
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Displays the play or pause buttons.
    * @param playing
    * If true, shows the pause button (indicating that pressing pause will
    *    stop playback).
    * Otherwise, shows the play button.
    */
   void showPlayingControls(boolean playing)
   {
      // Views are looked up only while their fields are null, and any missing view is skipped.
      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (buttonsLayout == null)
      {
         buttonsLayout = findViewById(R.id.buttons);
      }

      if (buttonsLayout != null)
      {
         buttonsLayout.setOnClickListener(playing ? pauseListener : playListener);
      }

      if (playButton != null)
      {
         playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
      }

      if (pauseButton != null)
      {
         pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * True only with a bound cache service and a state other than QUEUED, DOWNLOADING, DOWNLOADED
    * or PLAYING. For example, CANCELLED, ERROR or NONE allow a new download, and an unbound
    * service allows none.
    */
   private boolean canDownload(String uri)
   {
      boolean canDownload = false;

      if (cacheService != null)
      {
         CacheState state = cacheService.getState(uri);

         if ((state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING))
         {
            canDownload = true;
         }
      }

      return canDownload;
   }

   /**
    * True when the bound service holds this same playlist, whatever track it is on and whether or
    * not it is actually playing.
    */
   private boolean isPlaylistPlaying()
   {
      boolean isPlaying = (audioService != null) &&
              (playlist != null) &&
              (playlist.isSamePlaylist(audioService.getPlaylist()));

      return isPlaying;
   }

   /**
    * True only for a QUEUED or DOWNLOADING state; false while the cache service is unbound.
    */
   private boolean isDownloadPending(String uri)
   {
      boolean isPending = false;

      if (cacheService != null)
      {
         final CacheState state = cacheService.getState(uri);
         if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING))
         {
            isPending = true;
         }
      }
      return isPending;
   }

   /**
    * Narrower than isPlaylistPlaying: the service must also be on trackIndex.
    */
   private boolean isCurrentTrack()
   {
      return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == trackIndex);
   }

   /**
    * Null and empty names never match, whatever getCurrentUri returns.
    */
   final boolean isCurrentFile(String file)
   {
      boolean currentFile = false;

      if ((file != null) && (file.length() > 0))
      {
         String currentUri = getCurrentUri();

         currentFile = file.equals(currentUri);
      }

      return currentFile;
   }

   /**
    * Acts only when the service is on this playlist and this track. PAUSED is written to the cache
    * before the PAUSE action is sent.
    */
   final void pausePlayback()
   {
      if (audioService != null)
      {
         if ((playlist != null) &&
                 ((playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == trackIndex)))
         {
            // Player is running this track, so pause it.
            if (cacheService != null)
            {
               cacheService.putItem(getCurrentUri(), CacheState.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");

            startService(pauseIntent);
         }
      }
   }

   final void showStatusText(String text)
   {
      if (statusText == null)
      {
         statusText = (TextView)findViewById(R.id.status_text);
      }

      if (statusText != null)
      {
         statusText.setText(text);
      }
   }

   /**
    * Seek bar progress in milliseconds, or 0 when the view is missing. It is used both as SEEK_TO
    * and as the position stored in the cache.
    */
   private int getSeekPosition()
   {
      int position;

      SeekBar sbar = getSeekBar();

      if (sbar != null)
      {
         position = sbar.getProgress();
      }
      else
      {
         position = 0;
      }
      return position;
   }

   /**
    * Shows the cache's state for uri; does nothing while the cache service is unbound.
    */
   final void refreshStatusFor(String uri)
   {
      if (cacheService != null)
      {
         final CacheState state = cacheService.getState(uri);

         setStatus(state);
      }
   }

   /**
    * Empty when no playlist is loaded; otherwise the URI of the item at trackIndex, the value
    * every receiver compares against.
    */
   final String getCurrentUri()
   {
      String uri;

      if (playlist != null)
      {
         uri = playlist.getItem(trackIndex).getUri();
      }
      else
      {
         uri = "";
      }
      return uri;
   }

   /**
    * Only a positive stored position moves the seek bar; 0 leaves the bar as it is.
    */
   final void restoreSavedProgress(String uri)
   {
      if (cacheService != null)
      {
         int progress = cacheService.getInt(uri);

         if (progress > 0)
         {
            if (getSeekBar() != null)
            {
               seekBar.setProgress(progress);

               setCurrentTime(FormatUtils.formatMillis(progress));
            }
         }
      }
   }

   /**
    * Shows the go-to-current-track item when a bound service plays this playlist but on another
    * track. For example, showing track 2 while the playlist's current index is 4 makes it visible.
    * invalidateOptionsMenu runs only when the visibility actually flips.
    */
   final void updateCurrentTrackMenu()
   {
      if (gotoCurrentTrackItem != null)
      {
         boolean needsInvalidate = false;

         boolean currentlyVisible = gotoCurrentTrackItem.isVisible();
         boolean visible = (audioService != null) &&
                 (trackIndex != -1) &&
                 (isPlaylistPlaying()) &&
                 ((playlist == null) || (playlist.getCurrentIndex() != trackIndex));

         if (currentlyVisible != visible)
         {
            gotoCurrentTrackItem.setVisible(visible);

            needsInvalidate = true;
         }

         if (needsInvalidate)
         {
            this.invalidateOptionsMenu();
         }
      }
   }

   private void setTotalTime(String timeTotal)
   {
      if (totalTimeText == null)
      {
         totalTimeText = (TextView)this.findViewById(R.id.time_total);
      }
      if (totalTimeText != null)
      {
         totalTimeText.setText(timeTotal);
      }
   }

   /**
    * Recomputes the Download, Cancel and Delete items for the current URI from the cache state.
    * All three are hidden without a cache service or a playlist. Like updateCurrentTrackMenu, it
    * invalidates the menu only when something changed.
    */
   final void updateCacheMenu()
   {
      // Update the ActionBar state.
      boolean needsInvalidate;

      if ((cacheService != null) && (playlist != null))
      {
         needsInvalidate = false;

         String uri = getCurrentUri();
         boolean canHaveDownload;

         AudioItem item = playlist.getItem(trackIndex);

         // Download and Cancel need a downloadable item with no cached copy yet; Delete below
         // needs a cached copy.
         canHaveDownload = (item != null && item.isDownloadable()) && (cacheService.isLoaded(uri) == false);

         if (downloadItem != null)
         {
            boolean currentlyVisible = downloadItem.isVisible();
            boolean canDownload = canHaveDownload && canDownload(uri);

            if (currentlyVisible != canDownload)
            {
               downloadItem.setVisible(canDownload);

               needsInvalidate = true;
            }
         }

         if (cancelDownloadItem != null)
         {
            boolean currentlyVisible = cancelDownloadItem.isVisible();
            // Cancel appears only while the state is DOWNLOADING.
            boolean canCancel = canHaveDownload && cacheService != null && (cacheService.getState(uri) == CacheState.DOWNLOADING);

            if (currentlyVisible != canCancel)
            {
               cancelDownloadItem.setVisible(canCancel);

               needsInvalidate = true;
            }
         }

         if (deleteItem != null)
         {
            boolean currentlyVisible = deleteItem.isVisible();
            boolean canDelete = (item != null && item.isDownloadable()) && (cacheService.isLoaded(getCurrentUri()));

            if (currentlyVisible != canDelete)
            {
               deleteItem.setVisible(canDelete);

               needsInvalidate = true;
            }
         }
      }
      else
      {
         needsInvalidate = false;

         if (downloadItem != null)
         {
            if (downloadItem.isVisible())
            {
               downloadItem.setVisible(false);

               needsInvalidate = true;
            }
         }

         if (cancelDownloadItem != null)
         {
            if (cancelDownloadItem.isVisible())
            {
               cancelDownloadItem.setVisible(false);

               needsInvalidate = true;
            }
         }

         if (deleteItem != null)
         {
            if (deleteItem.isVisible())
            {
               deleteItem.setVisible(false);

               needsInvalidate = true;
            }
         }
      }

      if (needsInvalidate)
      {
         this.invalidateOptionsMenu();
      }
   }

   final void setCurrentTime(String timeString)
   {
      if (currentTimeText == null)
      {
         currentTimeText = (TextView)this.findViewById(R.id.time_current);
      }
      if (currentTimeText != null)
      {
         currentTimeText.setText(timeString);
      }
   }

   /**
    * Puts the seek bar and the current time back at the start.
    */
   final void resetProgress()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }

      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }

      String timeStr = "0:00";

      setCurrentTime(timeStr);
   }

   /**
    * Syncs the seek bar with the audio service. If the service is prepared and on this track, the
    * max, position and total time come from the service, and the progress updater is scheduled
    * while it plays. Otherwise the position saved in the cache is shown. The seek bar is always
    * looked up again; the seek listener and play or pause buttons are set only while the service
    * is bound.
    */
   final void setupPlaybackUi()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if ((seekBar != null) && (audioService != null))
      {
         boolean isPlaylistPlaying = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) && (audioService.getTrackIndex() == trackIndex);

         if (audioService.isPrepared() && (isPlaylistPlaying))
         {
            seekBar.setMax(audioService.getDuration());

            int pos = audioService.getPosition();

            // A position of 0 or less shows 0:00 instead of a formatted value.
            if (pos > 0)
            {
               seekBar.setProgress(pos);
               setCurrentTime(FormatUtils.formatMillis(pos));
            }
            else
            {
               seekBar.setProgress(0);
               setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();

            if (duration > 0)
            {
               setTotalTime(FormatUtils.formatMillis(duration));
            }
            else
            {
               setTotalTime("0:00");
            }

            if (audioService.isPlaying())
            {
               seekBar.postDelayed(progressUpdater, 1000);
            }
         }
         else
         {
            AudioItem item;

            if (playlist != null)
            {
               item = playlist.getItem(trackIndex);
            }
            else
            {
               item = null;
            }

            if ((cacheService != null) && (item != null))
            {
               int progress = cacheService.getInt(item.getUri());

               if (progress > 0)
               {
                  seekBar.setProgress(progress);

                  setCurrentTime(FormatUtils.formatMillis(progress));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            else
            {
               // Without cache data the bar resets, but the time text is left unchanged.
               seekBar.setProgress(0);
            }
         }

         seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

         showPlayingControls(audioService.isPlaying() && isPlaylistPlaying);
      }
   }

   final void blinkTime()
   {
      if (timeBlinker != null)
      {
         // Blink the time while paused
         timeBlinker.start();
      }
   }

   /**
    * Stops the blinker and forces the time visible. Nothing happens until currentTimeText has been
    * looked up.
    */
   final void showTimeSteadily()
   {
      if ((timeBlinker != null) && (currentTimeText != null))
      {
         timeBlinker.stop();

         currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onBackPressed()
   {
      ActivityTracker.onBackPressed(this);
      finish();
   }

   /**
    * Handles the context menu built in onCreateContextMenu. Download actions use the bound cache
    * service, or when unbound send a DOWNLOAD intent with FROM_URI and AUTOPLAY. Cancel needs the
    * bound service. Stop and rewind act only while the service holds this playlist, and pause only
    * while it is on this track.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      boolean handled = true;

      switch (item.getItemId())
      {
         case MENU_DOWNLOAD_AND_PLAY:
            if (cacheService != null)
            {
               cacheService.download(getCurrentUri(), false, true);
            }
            else
            {
               Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);

               startService(downloadIntent);
            }
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4763");
            break;
         case MENU_DOWNLOAD:
            if (cacheService != null)
            {
               cacheService.download(getCurrentUri(), false, false);
            }
            else
            {
               Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);

               startService(downloadIntent);
            }
            break;
         case MENU_CANCEL_DOWNLOAD:
            if (cacheService != null)
            {
               cacheService.cancelDownload(getCurrentUri());
            }
            break;
         case MENU_STREAM:
            startPlayback(PlayMode.STREAM);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4763");
            break;
         case MENU_PLAY:
            startPlayback(playbackMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast4763");
            break;
         case MENU_PAUSE:
            if (isCurrentTrack())
            {
               pausePlayback();
            }
            break;
         case MENU_STOP:
            if (isPlaylistPlaying())
            {
               Intent stopIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");

               startService(stopIntent);
            }
            break;
         // Rewind seeks the service to 0 and zeroes the stored position of the playlist's current
         // item. The on-screen bar resets only if that item is the shown track.
         case MENU_REWIND:
            if (isPlaylistPlaying())
            {
               audioService.seekTo(0);

               if (cacheService != null)
               {
                  if (playlist != null)
                  {
                     AudioItem currentItem = playlist.getCurrentItem();

                     if (currentItem != null)
                     {
                        cacheService.putInt(currentItem.getUri(), 0);
                     }
                  }
               }

               if ((getSeekBar() != null) && (isCurrentTrack()))
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            break;
         case MENU_DELETE:
            if (cacheService != null)
            {
               cacheService.deleteCachedFile(getCurrentUri());
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
               intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }
            break;
         default:
            handled = super.onContextItemSelected(item);
            break;
      }
      return handled;
   }

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.podcast_episode_podcast4763);

      Analytics.init(this);

      if (playButton == null)
      {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null)
      {
         playButton.setOnClickListener(playListener);
         registerForContextMenu(playButton);
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }

      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(pauseListener);
         registerForContextMenu(pauseButton);
      }

      if (buttonsLayout == null)
      {
         buttonsLayout = findViewById(R.id.buttons);
      }

      if (buttonsLayout != null)
      {
         registerForContextMenu(buttonsLayout);
      }

      // A negative index falls back to the app name for the action bar title.
      if (activityIndex == -1)
      {
         activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4763");
      }

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null)
      {
         ActivityUtils.configureHomeButton(actionBar, true);

         if (activityIndex >= 0)
         {
            ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
         }
         else
         {
            ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
         }
      }

      final View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null)
      {
         backgroundFrosting.setBackgroundColor(0x7f333333);
      }


      // Restores the index saved by onSaveInstanceState. onStart then shows that track once the
      // playlist has been read from the intent.
      if (savedInstanceState != null)
      {
         trackIndex = savedInstanceState.getInt("Track");

         if ((playlist != null) && (trackIndex != -1))
         {
            showTrack(trackIndex);
         }
      }

      if ((playlist != null) && (trackIndex == -1))
      {
         Intent startingIntent = getIntent();

         if (startingIntent != null)
         {
            int index = startingIntent.getIntExtra("TRACK_INDEX", -1);
            playlist = startingIntent.getParcelableExtra("PLAYLIST");

            showTrack(index);
         }
      }

      ActivityTracker.onCreate();

      // Volume keys adjust the music stream while this screen is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

   /**
    * Builds the long-press menu from the current cache and player state. A downloadable uncached
    * item may get Download and Play, Download, Cancel, Stream, Pause and Stop. Any other item gets
    * Play, plus Pause and Stop for the running track. Rewind appears when the bar is past 0, and
    * Delete when a cached file exists. Nothing is added without a bound cache service and a
    * playlist.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);

      if (menu != null)
      {
         menu.setHeaderTitle(R.string.audio_context_menu_title);

         if ((cacheService != null) && (playlist != null))
         {
            AudioItem item = playlist.getItem(trackIndex);

            // Same test as canHaveDownload in updateCacheMenu: a downloadable item with no cached
            // copy.
            if (item != null && item.isDownloadable() && cacheService.isLoaded(getCurrentUri()) == false)
            {
               if (canDownload(getCurrentUri()))
               {
                  // Add Play and Download
                  addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
                  addMenuItem(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
               }

               if (isDownloadPending(getCurrentUri()))
               {
                  // Add cancel download
                  addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
               }

               final String currentUri = getCurrentUri();
               boolean needsStreaming;
               CacheState status;
               // The assignment inside the condition reads the state once. Stream is offered
               // unless that state is STREAMING, DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
               if ((cacheService != null) &&
                       (status = cacheService.getState(currentUri)) != CacheState.STREAMING &&
                       status != CacheState.DOWNLOADING &&
                       status != CacheState.DOWNLOADED &&
                       status != CacheState.PLAYING &&
                       status != CacheState.PAUSED)
               {
                  needsStreaming = true;
               }
               else
               {
                  needsStreaming = false;
               }

               if (needsStreaming)
               {
                  // Add stream
                  addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
               }

               // isCurrentTrack is checked first, so audioService is non-null when its methods
               // run.
               if (isCurrentTrack() && (audioService.isPlaying() == true))
               {
                  addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
               }

               if (isCurrentTrack() && ((audioService.isPlaying() == true) || (audioService.isPaused() == true)))
               {
                  addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
               }
            }
            else
            {
               if (audioService != null)
               {
                  if (!isCurrentTrack() || (audioService.isPlaying() == false))
                  {
                     addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                  }

                  if (isCurrentTrack() && (audioService.isPlaying() == true))
                  {
                     addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                  }

                  if (isCurrentTrack() && ((audioService.isPlaying() == true) || (audioService.isPaused() == true)))
                  {
                     addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                  }
               }
               else
               {
                  // audioService is null on this path, so isCurrentTrack is false and Play is
                  // always added.
                  if (!isCurrentTrack() || (audioService.isPlaying() == false))
                  {
                     addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                  }
               }
            }

            if (seekBar != null)
            {
               if (seekBar.getProgress() > 0)
               {
                  // Add rewind
                  addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
               }

            }

            // Delete is offered whenever a cached copy exists, on either branch above.
            if (cacheService.isLoaded(getCurrentUri()))
            {
               addMenuItem(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
            }
         }
      }
   }

   /**
    * Dialog id 0 is the about dialog; onPrepareDialog updates its analytics notice each time it is
    * shown.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog;
      switch (id)
      {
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
    * Inflates the options menu and keeps the items other methods toggle. With sharing enabled, the
    * share provider gets a text/plain message. It holds the listening_to string and the title, an
    * optional bracket of artist, album and date, and then the item URI. Without a playlist it
    * names the podcast instead.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);

      gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);

      if (shareEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            provider.setShareHistoryFileName("share_history.xml");

            String subject = "";
            String listeningTo = getString(R.string.listening_to);
            String podcastName = getTitle().toString();

            String messageToShare = "";

            if (playlist != null)
            {
               AudioItem item = playlist.getItem(trackIndex);

               if (item != null)
               {
                  subject = listeningTo + " " + item.getTitle();

                  String artist = item.getArtist();
                  String album = item.getAlbum();
                  String date = item.getPubDate();

                  boolean hasArtist = (artist != null && artist.length() > 0);
                  boolean hasAlbum = (album != null && album.length() > 0);
                  boolean hasDate = (date != null && date.length() > 0);

                  // For example, with an artist, no album and a parseable date, the subject
                  // becomes "listening_to Title (artist, date)"; with only a date it is
                  // "listening_to Title (date)".
                  if (hasArtist || hasAlbum || hasDate)
                  {
                     subject += " (";

                     if (hasArtist)
                     {
                        subject += artist;

                        if (hasAlbum)
                        {
                           subject += ", " + album;
                        }

                        if (hasDate)
                        {
                           java.util.Date parsedDate = DateParser.parse(date);

                           if (parsedDate != null)
                           {
                              subject += ", " + android.text.format.DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                     }
                     else if (hasAlbum)
                     {
                        subject += album;

                        if (hasDate)
                        {
                           java.util.Date parsedDate = DateParser.parse(date);

                           if (parsedDate != null)
                           {
                              subject += ", " + android.text.format.DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                     }
                     else if (hasDate)
                     {
                        java.util.Date parsedDate = DateParser.parse(date);

                        if (parsedDate != null)
                        {
                           subject += android.text.format.DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                     }
                     subject += ")";
                  }


                  messageToShare = subject + " ";

                  messageToShare += item.getUri();
               }
            }
            else
            {
               messageToShare = listeningTo + " " + podcastName;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, messageToShare);

            provider.setShareIntent(shareIntent);
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      ActivityUtils.inflateOptionsMenu(inflater, menu);

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      if (frostingView != null)
      {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
   }

   /**
    * Reuses this instance for a new request. A PLAYLIST extra replaces the playlist only when
    * present, and a TRACK_INDEX other than -1 shows that track. setIntent makes a later onStart
    * read the new intent.
    */
   @Override
   protected void onNewIntent(Intent intent)
   {
      if (intent != null)
      {
         setIntent(intent);

         Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
         if (newPlaylist != null)
         {
            playlist = newPlaylist;
         }

         int index = intent.getIntExtra("TRACK_INDEX", -1);
         if (index != -1)
         {
            showTrack(index);
         }
      }
   }

   /**
    * Action bar counterpart of onContextItemSelected; download here never autoplays.
    * goto_current_track shows the playlist's current index, or a toast when there is none or no
    * playlist. Unhandled ids go to ActivityUtils first and then to the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = true;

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
            Intent settingsActivity = new Intent(this, PodcastPreferences.class);
            startActivity(settingsActivity);
            break;
         case R.id.download:
            if (cacheService != null)
            {
               cacheService.download(getCurrentUri(), false, false);
            }
            else
            {
               Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);

               startService(downloadIntent);
            }
            break;
         case R.id.cancel_download:
            if (cacheService != null)
            {
               cacheService.cancelDownload(getCurrentUri());
            }
            break;
         case R.id.goto_current_track:
            if (playlist != null)
            {
               int current = playlist.getCurrentIndex();
               if (current != -1)
               {
                  showTrack(current);
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
         case R.id.rewind:
            if (isPlaylistPlaying())
            {
               audioService.seekTo(0);

               if (cacheService != null)
               {
                  if (playlist != null)
                  {
                     AudioItem currentItem = playlist.getCurrentItem();

                     if (currentItem != null)
                     {
                        cacheService.putInt(currentItem.getUri(), 0);
                     }
                  }
               }

               if ((getSeekBar() != null) && (isCurrentTrack()))
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            break;
         case R.id.delete:
            if (cacheService != null)
            {
               cacheService.deleteCachedFile(getCurrentUri());
            }
            else
            {
               Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
               intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }
            break;
         default:
            if (ActivityUtils.handleOptionsItemSelected(this, item) == false)
            {
               handled = super.onOptionsItemSelected(item);
            }
            else
            {
               handled = true;
            }
            break;

      }
      return handled;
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
      switch (id)
      {
         case 0:
            DialogHelper.updateAnalyticsNotice(dialog);
            break;
         default:
            break;
      }
   }

   /**
    * Applies the visibility rules each time the menu is prepared. Go-to-current shows when the
    * bound service holds this playlist and its current index is neither -1 nor trackIndex.
    * Download, Cancel and Delete follow the cache state of the current URI, with Cancel shown for
    * a queued or downloading file. Without a cache service or a playlist they are hidden.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // Update the ActionBar state.
      if (gotoCurrentTrackItem != null)
      {
         if ((playlist != null) && (audioService != null))
         {
            boolean showCurrent = false;

            boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()));

            if (playing)
            {
               int current = playlist.getCurrentIndex();
               if (current != -1)
               {
                  if (current != trackIndex)
                  {
                     showCurrent = true;
                  }
               }
            }

            gotoCurrentTrackItem.setVisible(showCurrent);
         }
         else
         {
            gotoCurrentTrackItem.setVisible(false);
         }
      }

      if ((cacheService != null) && (playlist != null))
      {
         String uri = getCurrentUri();
         boolean canHaveDownload;

         AudioItem item = playlist.getItem(trackIndex);

         canHaveDownload = (item != null && item.isDownloadable()) && (cacheService.isLoaded(uri) == false);

         if (downloadItem != null)
         {
            downloadItem.setVisible(canHaveDownload && canDownload(uri));
         }

         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible(canHaveDownload && isDownloadPending(uri));
         }

         if (deleteItem != null)
         {
            deleteItem.setVisible((item != null && item.isDownloadable()) && (cacheService.isLoaded(getCurrentUri())));
         }

      }
      else
      {
         if (downloadItem != null)
         {
            downloadItem.setVisible(false);
         }
         if (cancelDownloadItem != null)
         {
            cancelDownloadItem.setVisible(false);
         }
         if (deleteItem != null)
         {
            deleteItem.setVisible(false);
         }
      }

      boolean handled = super.onPrepareOptionsMenu(menu);

      return handled;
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

   /**
    * Only the track index is saved; onStart reads the playlist from the intent again.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      outState.putInt("Track", trackIndex);
   }

   /**
    * Sets up everything onStop tears down. It reads the playlist and track, reloads the play mode
    * preference, and binds both services unless bound or pending. It then registers the three
    * receivers and syncs the playback UI, so the receivers get broadcasts only while the screen is
    * started.
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      ActivityTracker.onStart();

      // The playlist is taken from the starting intent only while the field is null; after that
      // the field keeps it across stop and start.
      if (playlist == null)
      {
         playlist = getIntent().getParcelableExtra("PLAYLIST");
      }

      if (playlist != null)
      {
         // A restored or already shown trackIndex takes priority over the intent's TRACK_INDEX.
         if (trackIndex != -1)
         {
            showTrack(trackIndex);
         }
         else
         {
            Intent startingIntent = getIntent();
            if (startingIntent != null)
            {
               int index = startingIntent.getIntExtra("TRACK_INDEX", -1);
               if (index != -1)
               {
                  showTrack(index);
               }
            }
         }
      }

      playbackMode = PodcastPreferences.getPlayMode(this);

      // The pending flag is set as the bind is requested, so no further bind is requested until
      // onStop clears it.
      if ((audioBound == false) && (audioBindPending == false))
      {
         // Bind to the service
         audioBindPending = true;

         Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
         // Player type 2 matches the PLAY intents and the filter in AudioServiceReceiver.
         intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      if ((cacheBound == false) && (cacheBindPending == false))
      {
         // Bind to the cache service
         cacheBindPending = true;

         Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
         bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered only after onStop has cleared it, so there is one
      // registration per start.
      if (audioReceiver == null)
      {
         IntentFilter audioFilter =
                 new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
         audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
         audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
         audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
         audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Podcast4763_Episode$AudioServiceReceiver(this);
         if (audioReceiver != null)
         {
            registerReceiver(audioReceiver, audioFilter);
         }
      }

      if (downloaderReceiver == null)
      {
         IntentFilter downloaderFilter =
                 new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
         downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
         downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
         downloaderFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
         downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
         downloaderReceiver = new Podcast4763_Episode$FileDownloaderReceiver(this);
         if (downloaderReceiver != null)
         {
            registerReceiver(downloaderReceiver, downloaderFilter);
         }
      }

      if (cacheReceiver == null)
      {
         IntentFilter cacheFilter =
                 new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
         cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
         cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

         cacheReceiver = new Podcast4763_Episode$AudioCacheServiceReceiver(this);
         if (cacheReceiver != null)
         {
            registerReceiver(cacheReceiver, cacheFilter);
         }
      }

      // While audioService is null, as onStop leaves it, this only looks up the seek bar.
      setupPlaybackUi();

      Analytics.trackPageView(this, "Podcast Episode");
   }

   /**
    * Saves the cache file, directly or through a SAVE_CACHE intent when unbound, then unbinds both
    * services and unregisters the receivers. A pending bind is unbound too, since bindService has
    * already been called. Resetting the flags lets onStart bind again.
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      if (cacheService != null)
      {
         // Make sure the changes make it into the file.
         cacheService.saveCache("Podcast4763_cache.dat");
      }
      else
      {
         Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
         saveIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", "Podcast4763_cache.dat");

         startService(saveIntent);
      }

      if (audioBound || audioBindPending)
      {
         unbindService(audioConnection);
         audioBound = false;
         audioBindPending = false;
         audioService = null;
      }

      if (cacheBound || cacheBindPending)
      {
         unbindService(cacheConnection);
         cacheBound = false;
         cacheBindPending = false;
         cacheService = null;
      }

      if (audioReceiver != null)
      {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (downloaderReceiver != null)
      {
         unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }

      if (cacheReceiver != null)
      {
         unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }

      // Views kept in fields are dropped, so getSeekBar and setStatus look them up again after a
      // restart.
      statusText = null;
      seekBar = null;

      ActivityTracker.onStop();

      Analytics.endSession(this);
   }

   /**
    * Context menu item ids. They must differ from each other and from the ids the superclass
    * handles, since onContextItemSelected switches on them.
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
}
