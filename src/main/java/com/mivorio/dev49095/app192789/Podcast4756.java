/*
 * Shows a podcast's episode list and lets the user play, stream, download, rewind, share or
 * inspect each episode. On create it asks a playlist-manager service to load a saved list when the
 * resource arrays describe an expandable feed; otherwise it builds the list in place. Results come
 * back through receivers registered in onStart and removed in onStop, alongside bindings to the
 * playback service and the audio cache service. Context-menu items carry their action in the group
 * id and the row in the item id. Track info is fetched by background tasks driven from dialog
 * preparation, and the list position, repeat mode and playlist persist across stops.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast4756 extends SherlockListActivity implements View.OnClickListener {
   
   /*******************************************************
    * Member Variables
    *******************************************************/
   
   int activityIndex = -1;
   
   /**
    * The list on screen; null until it is built or loaded. Receivers may replace it, so every
    * menu, click and service path checks it for null first.
    */
   Playlist playlist;
   
   /**
    * The inflated track-info dialog body; onPrepareDialog and onSaveInstanceState reach its child
    * views through it.
    */
   private View trackInfoView;
   
   /**
    * Scroll offset of the track-info dialog. It is written to the bundle while the dialog shows,
    * read back on create, and set to 0 by resetTrackInfoScroll.
    */
   int trackInfoScrollY;
   
   /**
    * The five track-info strings survive recreation through the bundle; a null or empty one hides
    * its heading, divider and text in onPrepareDialog.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   
   /**
    * Saved and restored with the bundle; when true on restore, onCreate loads the playlist with a
    * maximum age of 0.
    */
   boolean showingTrackInfo;
   /**
    * The item whose info is being fetched. It must be set before showDialog(PROGRESS_DIALOG),
    * because onPrepareDialog reads it to choose and start a task.
    */
   AudioItem trackInfoItem;
   
   /**
    * The running info task; onDestroy cancels it and trackInfoTaskEnded clears it.
    */
   TrackInfoTask trackInfoTask;
   private boolean retainingConfiguration;
   AudioService audioService;
   /**
    * Both flags are checked, so a bind is requested only once and onStop unbinds whether or not
    * the connection completed.
    */
   boolean audioServiceConnected = false;
   private boolean audioServiceBinding = false;
   /**
    * The same connection instance is used for every bind and unbind, as unbindService requires.
    */
   private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
   private Podcast4756$AudioServiceReceiver audioServiceReceiver;
   /**
    * Gate the ringtone, notification and alarm groups (1 to 3) in onContextItemSelected; while
    * false, those items report handled but do nothing.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;

   /*******************************************************
    * Overrides
    *******************************************************/

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_list_options_menu, menu);

      // With the provider on, the share action keeps its history in the named file and gets an
      // intent built from the current track when the menu is created; otherwise the item is
      // removed.
      if (shareProviderEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
            shareProvider.setShareHistoryFileName("share_history.xml");
            shareProvider.setShareIntent(buildShareIntent());
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      
      ActivityUtils.inflateOptionsMenu(inflater, menu);
      
      // The refresh item is kept so the spinner can go on it later. If an expansion began before
      // the menu existed, the deferred spinner is shown now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            showRefreshIndicator();
         }
      }
      else {
         // Nulling the reference keeps show/hideRefreshIndicator from touching an item that was
         // removed.
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   public void onSaveInstanceState(Bundle outBundle) {
      super.onSaveInstanceState(outBundle);
      
      // The list scroll state is stored in the field as well as the bundle.
      listState = getListView().onSaveInstanceState();
      outBundle.putParcelable("listState", listState);

      // The item is saved only while info is being fetched; on restore its presence forces a fresh
      // playlist load.
      if (trackInfoItem != null) {
         outBundle.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      
      outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // Scroll is read from the live view only while the dialog shows; otherwise the key is absent
      // and onCreate falls back to 0.
      if (showingTrackInfo && trackInfoView != null) {
         View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
         if (trackInfoScrollView != null) {
            trackInfoScrollY = trackInfoScrollView.getScrollY();
            outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      
      outBundle.putString("TrackInfoTitle", trackInfoTitle);
      outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
      outBundle.putString("TrackInfoArtist", trackInfoArtist);
      outBundle.putString("TrackInfoYear", trackInfoYear);
      outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outBundle.putString("TrackInfoDescription", trackInfoDescription);
      
      // These flags bring the refresh action and spinner back after recreation even while the
      // manager is busy, since onCreate then does not recompute them from a saved state.
      outBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      outBundle.putBoolean("NeedRefreshAction", needRefreshAction);
      outBundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
      
      outBundle.putString("StatusText", statusText);
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedState) {
      super.onRestoreInstanceState(savedState);
      
      // The list state is held until onResume, after the adapter is set, applies it.
      listState = savedState.getParcelable("listState");
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      Analytics.init(this);
      
      // The index starts at -1 and is looked up only once per instance.
      if (activityIndex == -1) {
         activityIndex = ActivityUtils.getCurrentActivityIndex(this);
      }
      
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActivityUtils.configureHomeButton(actionBar, false);
         ActivityUtils.setupNavigationList(actionBar, activityIndex);
      }
      
      ListView listView = getListView();
      registerForContextMenu(listView);

      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         backgroundImage.setImageResource(R.drawable.podcast4756_background_image);
      }
      
      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null) {
         // An ARGB colour with alpha 0x7F (127 of 255): a roughly half-transparent dark grey laid
         // over the background image.
         backgroundFrosting.setBackgroundColor(0x7F333333);
      }
      
      // Restoring with the info dialog open or an info fetch pending makes the playlist load
      // ignore its age.
      boolean shouldAutoRefresh = false;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         shouldAutoRefresh = showingTrackInfo;
         trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if (trackInfoItem != null) {
            shouldAutoRefresh = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            // setStatusText also writes the restored text into the title view.
            setStatusText(statusText);
         }
         
         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      // When the manager is idle, the resource arrays decide the path. An expandable feed is
      // loaded from its saved JSON file by the manager, while a fixed list is built here at once
      // and bound.
      if (!Podcast4756_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4756_track_types, R.array.Podcast4756_track_files);
         
         if (playlistIsExpandable) {
            needRefreshAction = true;
            
            // 24 × 60 × 60 × 1000 = 86,400,000 ms; a saved list older than this is not accepted,
            // and 0 rejects any saved list.
            long autoLoadAgeInMillisecs = 24 * 60 * 60 * 1000;  // 24 hours.
            if (showingTrackInfo || shouldAutoRefresh) {
               autoLoadAgeInMillisecs = 0;
            }
            
            Intent loadPlaylistIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.action.LOAD", null, this, Podcast4756_PlaylistManager.class);
            loadPlaylistIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4756_playlist.json");
            loadPlaylistIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", autoLoadAgeInMillisecs);
            startService(loadPlaylistIntent);
         }
         else {
            PlaylistExpander expander = new PlaylistExpander(this);
            // The builder chain sets folder, track arrays, manual expansion, play order, repeat
            // off and the episode screen class, then returns the finished list.
            playlist = expander.setFolder("Podcast4756/podcast_playlist_192789_49095_4756").setTracks(this, R.array.Podcast4756_track_files, R.array.Podcast4756_track_titles, R.array.Podcast4756_track_descriptions, R.array.Podcast4756_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setActivityClassName("com.mivorio.dev49095.app192789.Podcast4756_Episode").build();
            setupListAdapter(listView);
         }
      }
      else {
         // While the manager is busy, a fresh start recomputes expandability and a restore keeps
         // the saved flags. The playlist stays null until the manager's broadcast arrives.
         if (savedInstanceState == null) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4756_track_types, R.array.Podcast4756_track_files);
            
            needRefreshAction = playlistIsExpandable;
         }
         // showRefreshIndicator defers the spinner if the menu does not exist yet.
         if (Podcast4756_PlaylistManager.isExpanding(this)) {
            showRefreshIndicator();
         }
      }
      
      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      findViewById(R.id.contentLayout);
      
      ActivityTracker.onCreate();
      
      StartupHelper.showAds(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      
      AudioService audioService = this.audioService;
      
      // cancel(true) may interrupt the task's thread; the reference is then dropped.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      this.audioService = null;
      
      // Removing both drawables and the reference leaves the destroyed activity holding no
      // background bitmap.
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   // This method should be called when an item in the audio list is clicked.
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // A row is shifted by listOffset to a playlist index; with an offset of 2, row 0 opens track
      // 2.
      int trackIndex = position + listOffset;
      
      if (trackIndex >= 0) {
         // The static field keeps the last opened episode for getSelectedIndex, across instances
         // of this activity.
         selectedIndex = trackIndex;
         Intent contentIntent = new Intent(this, Podcast4756_Episode.class);
         // FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen already in the task and closes
         // anything above it.
         contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         contentIntent.putExtra("TRACK_INDEX", trackIndex);
         contentIntent.putExtra("PLAYLIST", playlist);
         startActivity(contentIntent);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // The item shows only when the service plays this same list and the list has a current
      // index.
      MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
      if (gotoCurrentTrackItem != null) {
         if (playlist != null && audioService != null) {
            boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
            int pos = playlist.getCurrentIndex();
            
            gotoCurrentTrackItem.setVisible(isPlayingHere && pos != -1);
         }
         else {
            gotoCurrentTrackItem.setVisible(false);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      boolean result = false;
      switch (itemId) {
      case R.id.preferences: {
         Intent intent = new Intent(this, PodcastPreferences.class);
         startActivity(intent);
         result = true;
         break;
      }
      case R.id.refresh: {
         // The position is saved first so setupListAdapter can restore it when the expanded list
         // arrives.
         saveListPosition();
         expandPlaylist();
         
         // The refresh event is sent twice: once labelled with this podcast and once unlabelled.
         Analytics.trackEvent("Podcast", "Refresh", "Podcast4756");
         Analytics.trackEvent("Podcast", "Refresh", null);
         
         result = true;
         break;
      }
      case R.id.share: {
         Intent intent = buildShareIntent();
         startActivity(intent);
         result = true;
         break;
      }
      case R.id.shuffle_mode_on: {
         ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
         if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            result = true;
         }
         break;
      }
      case R.id.shuffle_mode_off: {
         ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
         if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            result = true;
         }
         break;
      }
      case R.id.repeat_mode_off: {
         if (playlist != null) {
            // setRepeatMode also updates the service and persists the choice; null text means no
            // toast.
            setRepeatMode(RepeatMode.OFF, null);
            result = true;
         }
         break;
      }
      case R.id.repeat_mode_single: {
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            result = true;
         }
         break;
      }
      case R.id.repeat_mode_all: {
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            result = true;
         }
         break;
      }
      case R.id.goto_current_track: {
         boolean hasPlaylist = false;
         if (playlist != null && audioService != null) {
            boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
            int pos = playlist.getCurrentIndex();
            
            // Opens the episode screen at the service's current track, or shows a toast when this
            // list is not the one playing.
            if (isPlayingHere && pos != -1) {
               hasPlaylist = true;

               Intent contentIntent = new Intent(this, Podcast4756_Episode.class);
               contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               contentIntent.putExtra("TRACK_INDEX", pos);
               contentIntent.putExtra("PLAYLIST", playlist);
               startActivity(contentIntent);
            }
         }
         if (!hasPlaylist) {
            Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
         }
         result = true;
         break;
      }
      case R.id.stop: {
         if (audioService != null) {
            // The stop action string comes from the service, so the intent reaches whichever
            // service is bound.
            Intent intent = new Intent(audioService.getStopAction());
            startService(intent);
         }
         result = true;
         break;
      }
      }
      // Items this switch did not handle go to the shared handler, then to the superclass.
      result = result || ActivityUtils.handleOptionsItemSelected(this, item);
      return result || super.onOptionsItemSelected(item);
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // The saved state is applied once and then cleared, so later resumes do not jump back.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      ActivityTracker.onResume(this);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      
      saveListPosition();
      
      ActivityTracker.onPause();
      ActivityTracker.onPause();
      
      // Reset on every pause; onRetainNonConfigurationInstance sets it true during a configuration
      // change.
      retainingConfiguration = false;
   }
   
   @Override
   protected void onStart() {
      super.onStart();
      
      ActivityTracker.onStart();
      
      ActionBar actionBar = getSupportActionBar();
      ActivityUtils.selectNavigationItem(actionBar, activityIndex);
      
      // The play mode is read on each start, so preference changes apply on return.
      playMode = PodcastPreferences.getPlayMode(this);
      
      bindAudioService();
      
      // Bind to AudioCache service.
      if (!audioCacheBound && !audioCacheBinding) {
         // The flag is set before bindService so a repeated onStart does not bind twice; onStop
         // clears it.
         audioCacheBinding = true;
         Intent cacheServiceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
         bindService(cacheServiceIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // Register broadcast receiver for AudioCache service broadcasts.
      if (audioCacheReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         // Each receiver is created and registered only when its field is null; onStop unregisters
         // it and nulls the field, which pairs each start with one registration.
         audioCacheReceiver = new Podcast4756$AudioCacheServiceReceiver(this);
         if (audioCacheReceiver != null) {
            registerAppReceiver(audioCacheReceiver, intentFilter);
         }
      }

      // Register broadcast receiver for the Audio Service to get broadcasts from that service.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Podcast4756$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerAppReceiver(audioServiceReceiver, intentFilter);
         }
      }
      
      // Register broadcast receiver for the Set Ringtone service to get broadcasts from it.
      if (setRingtoneReceiver == null) {
         IntentFilter setRingtoneIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
         setRingtoneIntentFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
         setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Podcast4756$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerAppReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
         }
      }

      // Register broadcast receiver to get broadcasts from the Playlist Manager service.
      if (playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Podcast4756$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerAppReceiver(playlistManagerReceiver, intentFilter);
         }
      }
      
      Analytics.trackPageView(this, "Podcast");
   }

   @Override
   protected void onStop() {
      super.onStop();
      
      // The list is saved only when the manager is not already saving or expanding, so two writes
      // of the same file never overlap.
      if (playlistIsExpandable && !Podcast4756_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      
      // The cache-load task started by the cache receiver does not outlive the visible activity.
      if (cacheLoadTask != null) {
         cacheLoadTask.cancel(true);
         cacheLoadTask = null;
      }
      
      if (audioServiceConnected || audioServiceBinding) {
         unbindService(audioServiceConnection);
         audioServiceConnected = false;
         audioServiceBinding = false;
      }
      // The adapter is detached from the cache service before the unbind, so rows do not keep a
      // reference to it afterwards.
      PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
      if (adapter != null) {
         adapter.setCacheManager(null);
      }
      if (audioCacheBound || audioCacheBinding) {
         unbindService(audioCacheServiceConnection);
         audioCacheBound = false;
         audioCacheBinding = false;
      }
      if (audioCacheReceiver != null) {
         unregisterReceiver(audioCacheReceiver);
         audioCacheReceiver = null;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // Dropping these views makes position broadcasts skip the seek bar and makes setStatusText
      // look up the title again.
      titleView = null;
      progressSeekBar = null;
      
      // Any spinner is removed and the deferred-start flag cleared, so a new start begins without
      // one.
      hideRefreshIndicator();
      
      ActivityTracker.onStop();
      
      Analytics.endSession(this);
   }
   
   @Override
   protected void onUserLeaveHint() {
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case HELP_DIALOG: {
         dialog = DialogHelper.createAboutDialog(this);
         break;
      }
      case TRACK_INFO_DIALOG: {
         LayoutInflater factory = LayoutInflater.from(this);
         // The inflated view is kept on the activity so onPrepareDialog and onSaveInstanceState
         // can reach its subviews.
         trackInfoView = factory.inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(R.string.ok, new DialogOkListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
         break;
      }
      case PROGRESS_DIALOG: {
         // The dialog spins without a percentage; its cancel listener handles the user backing out
         // of a fetch.
         ProgressDialog progress = new ProgressDialog(this);
         progress.setMessage(getString(R.string.getting_track_info));
         progress.setIndeterminate(true);
         progress.setOnCancelListener(new ProgressCancelListener(this));
         dialog = progress;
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
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      if (id == TRACK_INFO_DIALOG) {
         // Each of the five fields shows its heading, divider and text when non-empty and hides
         // all three otherwise; only the title, which has no heading, falls back to the no_title
         // string.
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleTextView.setText(trackInfoTitle);
               }
               else {
                  titleTextView.setText(getString(R.string.no_title));
               }
            }
            
            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeadingView != null) {
                  artistHeadingView.setVisibility(View.VISIBLE);
               }
               if (artistLineView != null) {
                  artistLineView.setVisibility(View.VISIBLE);
               }
               if (artistTextView != null) {
                  artistTextView.setText(trackInfoArtist);
                  artistTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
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
            
            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeadingView != null) {
                  albumHeadingView.setVisibility(View.VISIBLE);
               }
               if (albumLineView != null) {
                  albumLineView.setVisibility(View.VISIBLE);
               }
               if (albumTextView != null) {
                  albumTextView.setText(trackInfoAlbum);
                  albumTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeadingView != null) {
                  albumHeadingView.setVisibility(View.GONE);
               }
               if (albumLineView != null) {
                  albumLineView.setVisibility(View.GONE);
               }
               if (albumTextView != null) {
                  albumTextView.setVisibility(View.GONE);
               }
            }
            
            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = trackInfoView.findViewById(R.id.year_line);
            TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeadingView != null) {
                  yearHeadingView.setVisibility(View.VISIBLE);
               }
               if (yearLineView != null) {
                  yearLineView.setVisibility(View.VISIBLE);
               }
               if (yearTextView != null) {
                  yearTextView.setText(trackInfoYear);
                  yearTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearHeadingView != null) {
                  yearHeadingView.setVisibility(View.GONE);
               }
               if (yearLineView != null) {
                  yearLineView.setVisibility(View.GONE);
               }
               if (yearTextView != null) {
                  yearTextView.setVisibility(View.GONE);
               }
            }
            
            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeadingView != null) {
                  shoutcastHeadingView.setVisibility(View.VISIBLE);
               }
               if (shoutcastLineView != null) {
                  shoutcastLineView.setVisibility(View.VISIBLE);
               }
               if (shoutcastTextView != null) {
                  shoutcastTextView.setText(trackInfoShoutcast);
                  shoutcastTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeadingView != null) {
                  shoutcastHeadingView.setVisibility(View.GONE);
               }
               if (shoutcastLineView != null) {
                  shoutcastLineView.setVisibility(View.GONE);
               }
               if (shoutcastTextView != null) {
                  shoutcastTextView.setVisibility(View.GONE);
               }
            }
            
            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeadingView != null) {
                  descriptionHeadingView.setVisibility(View.VISIBLE);
               }
               if (descriptionLineView != null) {
                  descriptionLineView.setVisibility(View.VISIBLE);
               }
               if (descriptionTextView != null) {
                  descriptionTextView.setText(trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posting defers the runnable to a later turn of the main thread, after the
                     // new text has been laid out.
                     scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                  }
               }
            }
            else {
               if (descriptionHeadingView != null) {
                  descriptionHeadingView.setVisibility(View.GONE);
               }
               if (descriptionLineView != null) {
                  descriptionLineView.setVisibility(View.GONE);
               }
               if (descriptionTextView != null) {
                  descriptionTextView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == PROGRESS_DIALOG) {
         // Preparing the progress dialog starts the fetch. Live streams are read remotely by URI,
         // and assets from a file descriptor opened in the APK. Other items go to MetadataTask by
         // URI.
         AudioItem audioItem = trackInfoItem;
         if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
               trackInfoItem = audioItem;
               CacheInfoCallback callback = new CacheInfoCallback(this, audioItem);
               trackInfoTask = new RemoteTrackInfoTask(callback);
               ((RemoteTrackInfoTask)trackInfoTask).execute(audioItem.getUri());
            }
            else {
               trackInfoItem = audioItem;
               TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
               if (audioItem.isAsset()) {
                  trackInfoTask = new MetadataExtractTask(callback);
                  try {
                     String imageFilename = audioItem.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     String filename = imageFilename;
                     // With folder "A" and URI "b.mp3" the asset path is "A/b.mp3"; a null or
                     // empty folder leaves the URI as the path.
                     if (folder != null && !"".equals(folder)) {
                        filename = folder + "/" + filename;
                     }
                     ((MetadataExtractTask)trackInfoTask).execute(getAssets().openFd(filename));
                  }
                  catch (IOException ex) {
                     ex.printStackTrace();
                     
                     // On failure the task and item are cleared and the error runnable is posted,
                     // so it runs after onPrepareDialog returns.
                     trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable(this, audioItem));
                     }
                  }
               }
               else {
                  trackInfoTask = new MetadataTask(callback);
                  ((MetadataTask)trackInfoTask).execute(audioItem.getUri());
               }
            }
         }
         else {
            // A null item means showDialog ran without a selected track; the runnable handles it
            // and an analytics event records it.
            if (handler != null) {
               handler.post(new NullItemRunnable(this));
            }
            Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
         }
      }
      else if (id == HELP_DIALOG) {
         DialogHelper.updateAnalyticsNotice(dialog);
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean result = false;
      // The item id is the raw row position from onCreateContextMenu; -1 goes straight to the
      // superclass.
      int position = menuItem.getItemId();
      
      if (position != -1) {
         boolean playlistChanged = false;
         // The row is shifted to a playlist index the same way as in onListItemClick.
         position += listOffset;
         switch (menuItem.getGroupId()) {
         case 1: {
            if (ringtoneMenuEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            result = true;
            break;
         }
         case 2: {
            if (notificationMenuEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            result = true;
            break;
         }
         case 3: {
            if (alarmMenuEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            result = true;
            break;
         }
         case 4: {  // Share
            if (shareMenuEnabled) {
               Intent intent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     // An item yields an empty text only when it has neither title nor URI; the
                     // activity-title line then replaces it.
                     String nowPlayingText = getNowPlayingText(audioItem);
                     
                     if (nowPlayingText.length() == 0) {
                        String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
                        nowPlayingText = getString(R.string.listening_to) + " " + activityTitle;
                     }
                     intent = new Intent(android.content.Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
               }
               if (intent != null) {
                  startActivity(intent);
               }
            }
            result = true;
            break;
         }
         case 6: {  // Info
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  boolean isLiveStream = audioItem.getTrackType().isLiveStream();
                  
                  // The item is set before showDialog, because onPrepareDialog reads it to start
                  // the fetch.
                  trackInfoItem = audioItem;
                  showDialog(PROGRESS_DIALOG);
               }
            }
            
            result = true;
            break;
         }
         case 11: {  // Download and Play
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                  // Case 12 differs only in passing false where this passes true, mirroring the
                  // AUTOPLAY extra of the fallback intent. With AUTOPLAY true, the cache receiver
                  // starts playback on the DOWNLOADED broadcast.
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(), false, true);
                  }
                  else {
                     Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                     intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
                  Analytics.trackEvent("Podcast", "Play", "Podcast4756");
               }
            }
            result = true;
            break;
         }
         case 12: {  // Download for later
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               // Live streams and items that are not downloadable are skipped with no message.
               if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.download(audioItem.getUri(), false, false);
                  }
                  else {
                     Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                     intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            result = true;
            break;
         }
         case 13: {  // Cancel download
            // Cancelling needs the bound service; there is no intent fallback.
            if (playlist != null && audioCacheService != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            result = true;
            break;
         }
         case 14: {  // Stream
            // Streaming and playing share playTrack; whether the service streams or plays a cached
            // copy is left to it.
            playTrack(position);
            Analytics.trackEvent("Podcast", "Play", "Podcast4756");
            result = true;
            break;
         }
         case 15: {  // Play
            playTrack(position);
            Analytics.trackEvent("Podcast", "Play", "Podcast4756");
            result = true;
            break;
         }
         case 16: {  // Pause
            // Pause and stop act only when this row is the service's current track in this same
            // list; the service gets the list refreshed and is marked active before the intent.
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.refreshPlaylist();
               audioService.setActive(true);
               Intent intent = new Intent(audioService.getPauseAction());
               startService(intent);
            }
            result = true;
            break;
         }
         case 17: {  // Stop
            if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.refreshPlaylist();
               audioService.setActive(true);
               Intent intent = new Intent(audioService.getStopAction());
               startService(intent);
            }
            result = true;
            break;
         }
         case 18: {  // Rewind
            if (audioService != null && playlist != null) {
               // If this row is playing, the service seeks to 0 and the stored resume position for
               // the URI is reset to 0. Otherwise only the stored position is reset, which
               // playTrack later sends as SEEK_TO.
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.refreshPlaylist();
                  audioService.setActive(true);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.putInt(playlist.getUriAt(position), 0);
                  }
                  playlistChanged = true;
               }
               else if (audioCacheService != null) {
                  audioCacheService.putInt(playlist.getUriAt(position), 0);
                  playlistChanged = true;
               }
               
               if (playlistChanged) {
                  BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                  if (listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
            }
            result = true;
            break;
         }
         case 19: {  // Delete Downloaded File
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  // Either path deletes the cached file; the resulting DELETED broadcast shows a
                  // toast through the cache receiver.
                  if (audioCacheService != null) {
                     audioCacheService.deleteCachedFile(audioItem.getUri());
                  }
                  else {
                     Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                     intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                     this.startService(intent);
                  }
               }
            }
            result = true;
            break;
         }
         default: {
            result = super.onContextItemSelected(menuItem);
            break;
         }
         }
      }
      else {
         result = super.onContextItemSelected(menuItem);
      }
      
      return result;
   }
   
   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }   
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfiguration = true;
      return super.onRetainNonConfigurationInstance();
   }
   
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // Items use the action as group id and the raw row position as item id;
      // onContextItemSelected adds listOffset back.
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int pos = adapterInfo.position;

      pos += listOffset;
      // Rows outside the playlist get no items at all.
      if (playlist != null && playlist.isValidIndex(pos)) {
         AudioItem item = playlist.getItem(pos);
         
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         boolean shouldShowStream = false;
         boolean isStreaming = false;
         boolean isDownloading = false;
         
         // Without a bound cache service only share and info are offered.
         if (audioCacheService != null) {
            // Remote, downloadable, uncached items get download and stream choices; cached or
            // local items get play, pause, stop, rewind and delete.
            if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isLoaded(item.getUri())) {
               String url = item.getUri();
               CacheState state = null;
               if (audioCacheService != null) {
                  state = audioCacheService.getState(url);
                  isStreaming = state == CacheState.STREAMING;
                  // Download is offered unless the state is queued, downloading, downloaded or
                  // playing; download-and-play is also hidden while streaming. In the STREAMING
                  // state only plain download appears.
                  shouldShowStream = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
               }

               if (shouldShowStream) {
                  if (!isStreaming) {
                     menu.add(11, adapterInfo.position, 0, R.string.podcast_context_menu_download_and_play);
                  }
                  menu.add(12, adapterInfo.position, 0, R.string.podcast_context_menu_download);
               }
               
               isDownloading = false;
               url = item.getUri();
               if (audioCacheService != null) {
                  isDownloading = audioCacheService.getState(url) == CacheState.DOWNLOADING;
               }
               if (isDownloading) {
                  menu.add(13, adapterInfo.position, 0, R.string.podcast_context_menu_cancel_download);
               }
               
               shouldShowStream = false;               
               url = item.getUri();
               if (audioCacheService != null) {
                  CacheState cacheState = audioCacheService.getState(url);
                  // Unlike download, streaming is still offered while queued, but not while
                  // streaming, downloading, downloaded or playing.
                  shouldShowStream = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING;
               }
               if (shouldShowStream) {
                  menu.add(14, adapterInfo.position, 0, R.string.podcast_context_menu_stream);
               }
               
               boolean isPlayingHere = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
               
               if (isPlayingHere && audioService.isPlaying()) {
                  menu.add(16, adapterInfo.position, 0, R.string.podcast_context_menu_pause);
               }
               if (isPlayingHere && (audioService.isPlaying() || audioService.isPaused())) {
                  menu.add(17, adapterInfo.position, 0, R.string.podcast_context_menu_stop);

                  // Rewind appears when the live position is past 0, or, when not playing here,
                  // when a stored resume position above 0 exists.
                  if (audioService != null && audioService.getPosition() > 0) {
                     menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                  }
               }
               else if (audioCacheService.getInt(item.getUri()) > 0) {
                  menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
               }
            }
            else {
               boolean isPlayingHere = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
               // For cached or local items the state comes from the playlist rather than the
               // service.
               PlayerState state = playlist.getPlayerState();
                              
               // Play is offered unless this row is the current one in the playing list and its
               // state is Playing.
               if (!isPlayingHere || state != PlayerState.Playing) {
                  menu.add(15, adapterInfo.position, 0, R.string.podcast_context_menu_play);
               }

               if (isPlayingHere) {
                  if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                     menu.add(16, adapterInfo.position, 0, R.string.podcast_context_menu_pause);
                  }
                  if (state != PlayerState.Stopped) {
                     menu.add(17, adapterInfo.position, 0, R.string.podcast_context_menu_stop);
                  }

                  if (audioService != null && audioService.getPosition() > 0) {
                     menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                  }
               }
               else if (audioCacheService.getInt(item.getUri()) > 0) {
                  menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
               }

               if (item != null && audioCacheService.isLoaded(item.getUri())) {
                  menu.add(19, adapterInfo.position, 0, R.string.podcast_context_menu_delete);
               }
            }
         }
         
         if (shareMenuEnabled) {
            menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
         }
         // Info is offered for every valid row, whatever its cache state.
         menu.add(6, adapterInfo.position, 0, R.string.track_info_dialog_title);
      }
   }
   
   /*******************************************************
    * Constants
    *******************************************************/
   
   private static final int HELP_DIALOG = 0;
   /**
    * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int PROGRESS_DIALOG = 3;
   
   /******************************************************
    * Private Member Variables
    *******************************************************/
   
   private String statusText;
   /**
    * Replaced from preferences on every onStart.
    */
   private PlayMode playMode = PlayMode.STREAM;
   /**
    * Scroll state waiting for onResume; null once applied.
    */
   private Parcelable listState;
   /**
    * One toast is reused, so repeated repeat-mode changes replace its text instead of queueing
    * toasts.
    */
   private Toast toast = null;
   
   CacheManager cacheManager;
   
   private ImageView backgroundImage;
   
   private int listOffset;

   private boolean playlistIsExpandable;
   
   /**
    * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu then
    * shows it.
    */
   private boolean startProgressWhenReady;
   private boolean needRefreshAction;
   private MenuItem refreshMenuItem;
   
   private boolean shareMenuEnabled = true;
   private boolean shareProviderEnabled = false;

   boolean blinkVisible = false;

   /**
    * Static, so the value is shared by every instance and outlives a recreated activity.
    */
   static int selectedIndex = -1;
   /**
    * Static source for the repeat-box cycle in onClick and for getSelectedRepeatMode.
    */
   static RepeatMode selectedRepeatMode = RepeatMode.OFF;
   
   /**
    * Created on the main thread with the activity, so posted runnables run on the UI thread.
    */
   private final Handler handler = new Handler();
   
   AudioCacheService audioCacheService;
   boolean audioCacheBound;
   private boolean audioCacheBinding;
   CacheLoadTask cacheLoadTask;
   private ServiceConnection audioCacheServiceConnection = new AudioCacheServiceConnection(this);
   private Podcast4756$AudioCacheServiceReceiver audioCacheReceiver;
   private Podcast4756$SetRingtoneReceiver setRingtoneReceiver;
   private Podcast4756$PlaylistManagerReceiver playlistManagerReceiver;
   private ProgressTimer timeBlinker = new ProgressTimer(new ActivityCallback(this));

   Runnable refreshRunnable = new RefreshRunnable(this);
   TextView timeCurrentView;
   
   SeekBar progressSeekBar;
   private TextView titleView;
   
   /******************************************************
    * Private Methods
    *******************************************************/

   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      // From API 33 the receiver is registered as not exported, so only this app's broadcasts
      // reach it; older versions lack the flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      }
      else {
         registerReceiver(receiver, filter);
      }
   }

   /**
    * Builds "<listening_to> <title> (<artist>, <album>, <date>) <uri>", leaving out empty parts.
    * With title "T", album "B" and no artist or date it gives "<listening_to> T (B) <uri>".
    * Without a title the text is prefix and URI only, and a null item gives "".
    */
   private String getNowPlayingText(AudioItem audioItem) {
      StringBuilder builder = new StringBuilder();
      
      if (audioItem != null) {
         String prefix = getString(R.string.listening_to);
         
         String audioTitle = audioItem.getTitle();
         boolean hasTitle = audioTitle != null && audioTitle.length() > 0;
         if (hasTitle) {
            builder.append(prefix).append(" ").append(audioTitle);
         }
      
         if (!hasTitle) {
            String audioUrl = audioItem.getUri();
            boolean hasAudioUrl = audioUrl != null && audioUrl.length() > 0;
            if (hasAudioUrl) {
               builder.append(prefix).append(" ").append(audioItem.getUri());
            }
         }
      
         boolean canAddInfo = hasTitle;
         if (canAddInfo) {
            String audioArtist = audioItem.getArtist();
            String audioAlbum = audioItem.getAlbum();
            String audioDate = audioItem.getPubDate();
            
            boolean hasArtist = audioArtist != null && audioArtist.length() > 0;
            boolean hasAlbum = audioAlbum != null && audioAlbum.length() > 0;
            boolean hasDate = audioDate != null && audioDate.length() > 0;
            if (hasArtist || hasAlbum || hasDate) {
               builder.append(" (");

               if (hasArtist) {
                  builder.append(audioArtist);
                  
                  if (hasAlbum) {
                     builder.append(", ");
                     builder.append(audioAlbum);
                  }
                  
                  if (hasDate) {
                     builder.append(", ");
                     // The publication date is parsed by DateParser and printed as an abbreviated
                     // date in the device locale.
                     builder.append(DateUtils.formatDateTime(this, DateParser.parse(audioDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                  }
               }
               else if (hasAlbum) {
                  builder.append(audioAlbum);
                  
                  if (hasDate) {
                     builder.append(", ");
                     builder.append(DateUtils.formatDateTime(this, DateParser.parse(audioDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                  }
               }
               else if (hasDate) {
                  builder.append(DateUtils.formatDateTime(this, DateParser.parse(audioDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
               }

               builder.append(")");
            }
            
            // The prefix and title are already in the text, so the URI always follows a space.
            builder.append(" ");
            builder.append(audioItem.getUri());
         }
      }
      
      return builder.toString();
   }

   /**
    * Needs mounted external storage and a non-live item. Otherwise it shows a toast naming the
    * sound type, which getRingtoneTypeName resolves and which throws for anything but the three
    * RingtoneManager types.
    */
   private void setAsRingtone(int pos, int ringtoneType) {
      String externalStorageState = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
         AudioItem audioItem = null;
         if (playlist != null) {
            if (playlist.isValidIndex(pos)) {
               audioItem = playlist.getItem(pos);
            }
            
            if (audioItem != null) {
               boolean isLiveStream = audioItem.getTrackType().isLiveStream();
            
               if (!isLiveStream) {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  // The service gets the item, the playlist folder and the sound type; its reply
                  // arrives as a broadcast handled by the ringtone receiver.
                  intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", audioItem);
                  intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  this.startService(intent);
               }
               else {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
            }
            else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * The first call creates the adapter; later calls swap in the current playlist and re-attach
    * the cache service when bound. Both then restore the saved scroll position.
    */
   void setupListAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4756));
         }
         else {
            PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
            if (listAdapter != null) {
               listAdapter.setPlaylist(playlist);
               if (audioCacheService != null) {
                  listAdapter.setCacheManager(audioCacheService);
               }
            }
         }
      
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // Missing keys default to 0, which places the first row at the top.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            ListView theListView = getListView();
            theListView.setSelectionFromTop(listIndex, listTop);
         }
      }
   }
   
   // Hands a newly loaded playlist to the audio service, carrying over the track it is currently playing.
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.validateState();
            // When the service already holds the activity's current list object, no index is
            // carried over. When it holds an unrelated playlist, the method returns without
            // handing it the new one.
            if (!servicePlaylist.equals(playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int index = servicePlaylist.getCurrentIndex();
               // The service's own index is kept if it still points at the item being played.
               // Otherwise the new list is searched by item, then by URI. An item at index 4
               // before expansion and at 5 after gives 5.
               if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     index = newPlaylist.indexOf(currentItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(currentItem.getUri());
                     }
                  }
                  else {
                     index = -1;
                  }
               }
               // An index of -1 or out of range leaves the new list's current index as it was.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The new list takes the service's player state, so rows show the right play state.
            newPlaylist.setPlayerState(audioService.getState());
         }
         // Also reached when the service had no playlist; the new list is then handed over
         // unchanged.
         audioService.setPlaylist(newPlaylist);
         audioService.refreshPlaylist();
      }
   }
   
   /**
    * True only when the cache service is bound, the URL is non-empty and a file exists at the
    * cache path for it.
    */
   boolean isFileDownloaded(String url) {
      return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getPath(url)).exists();
   }
   
   private void setRepeatMode(RepeatMode repeatMode, String showToastText) {
      // The static field, the service, the list and the preferences all receive the mode, so each
      // source agrees on the next read.
      selectedRepeatMode = repeatMode;
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            // Stored as the enum constant's name under REPEAT_MODE in a named preferences file.
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      
      // Text that is null or empty changes the mode without any toast.
      if (showToastText != null && showToastText.length() > 0) {
         if (showToastText != null && showToastText.length() > 0) {
            if (toast == null) {
               toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
               toast.setText(showToastText);
               toast.show();
            }
         }
      }
   }
   
   void setStatusText(String text) {
      statusText = text;
      
      if (titleView == null) {
         titleView = (TextView)this.findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(text);
      }
   }
   
   private void playTrack(int position) {
      if (playlist != null) {
         // The list's cursor moves first, so the service sees the chosen track as current.
         playlist.setCurrentIndex(position);
      }
      
      AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
      if (audioItem != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setActive(true);
         Intent playIntent = new Intent(audioService.getPlayAction());
         playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", position);
         if (audioCacheService != null) {
            int seekPosition = audioCacheService.getInt(audioItem.getUri());
            // A stored resume position of 0 or more is sent as SEEK_TO; a negative value leaves it
            // out.
            if (seekPosition >= 0) {
               playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
            }
         }
         this.startService(playIntent);

         // Cleared so the next setStatusText looks the title view up again.
         titleView = null;
         
         // If the service is not yet connected, the play intent is also used to bind it.
         if (!audioServiceConnected) {
            audioServiceBinding = true;
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         }
      }
   }
   
   private String getRingtoneTypeName(int ringtoneType) {
      String ringtoneTypeName = "";
      switch (ringtoneType) {
      case RingtoneManager.TYPE_ALARM: {
         ringtoneTypeName = getString(R.string.alarm_sound);
         break;
      }
      case RingtoneManager.TYPE_NOTIFICATION: {
         ringtoneTypeName = getString(R.string.notification_sound);
         break;
      }
      case RingtoneManager.TYPE_RINGTONE: {
         ringtoneTypeName = getString(R.string.ringtone);
         break;
      }
      default: {
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      }
      return ringtoneTypeName;
   }
   
   /**
    * Sends the manager a list built from the folder and modes but without tracks, together with
    * the resource ids of the track arrays. The manager is asked to save after expanding. The
    * spinner stays until PLAYLIST_EXPANDED or an expansion error arrives.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.action.EXPAND",
                                 null,
                                 this,
                                 Podcast4756_PlaylistManager.class);
      PlaylistExpander expander = new PlaylistExpander(this);
      Playlist expandedPlaylist = expander.setFolder("Podcast4756/podcast_playlist_192789_49095_4756").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setActivityClassName("com.mivorio.dev49095.app192789.Podcast4756_Episode").build();
      if (expandedPlaylist != null) {
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4756_track_files);
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4756_track_titles);
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4756_track_descriptions);
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4756_track_types);
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4756_playlist.json");
         intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshIndicator();
      }
      else {  // Expander returned null playlist.
         Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
         // When the builder gives no list, the adapter is rebound to the current list so the
         // screen still shows it.
         setupListAdapter(getListView());
      }
   }

   /**
    * Gives the order new playlists start with; repeat is set separately by callers.
    */
   final ShuffleMode getPlayOrder() {
      ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
      
      if (shuffleMode == null) {
         if (playlist != null) {
            shuffleMode = playlist.getShuffleMode();
         }
         else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
         }
         else {
            shuffleMode = ShuffleMode.SEQUENTIAL;
         }
      }
      
      return shuffleMode;
   }
   
   /**
    * Stores the first visible row and its top pixel offset, plus the player state and current
    * track. A row 7 scrolled 30 px past the top saves index 7 and top -30. With no child views the
    * offset is 0.
    */
   private void saveListPosition() {
      int index = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * True only when both exist and the service holds the same playlist as this screen, not merely
    * any playlist.
    */
   final boolean isPlaylistPlaying() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }
   
   /**
    * While the service is active, the share text is its now-playing title, unless empty or the
    * no_track string, followed by the current item's URI. Otherwise it describes the list's
    * current item. An empty result falls back to the activity-title line.
    */
   private Intent buildShareIntent() {
      String shareIntentText = "";
      if (audioService != null && audioService.isActive()) {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
            shareIntentText = getString(R.string.listening_to) + " " + trackTitle;
         }
            
         AudioItem mediaItem = audioService.getCurrentItem();
         if (mediaItem != null) {
            if (shareIntentText.length() > 0) {
               shareIntentText += " ";
            }
            shareIntentText += mediaItem.getUri();
         }
      }
      else {
         if (playlist != null) {
            int pos = playlist.getCurrentIndex();
            if (pos != -1) {
               shareIntentText = getNowPlayingText(playlist.getCurrentItem());
            }
         }
      }
      
      if (shareIntentText.length() == 0) {
         String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
         shareIntentText = getString(R.string.listening_to) + " " + activityTitle;
      }
      
      Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareIntentText);
      return shareIntent;
   }
   
   /**
    * With a refresh item the spinner replaces its icon at once; without one the request is
    * remembered until onCreateOptionsMenu.
    */
   private void showRefreshIndicator() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      }
      else {
         startProgressWhenReady = true;
      }
   }
   
   /**
    * The deferred flag is cleared even when there is no menu item, so a later menu does not start
    * a spinner.
    */
   final void hideRefreshIndicator() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      startProgressWhenReady = false;
   }
   
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.action.SAVE",
                                 null,
                                 this,
                                 Podcast4756_PlaylistManager.class);

      intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4756_playlist.json");
      // The current list goes to the manager to be written under the same file name that onCreate
      // loads from.
      intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
      this.startService(intent);
   }
   
   /**
    * The episode last opened from the list, or -1.
    */
   static int getSelectedIndex() {
      return selectedIndex;
   }

   /**
    * The repeat mode last chosen from the menu. A service that connects is given it.
    */
   static RepeatMode getSelectedRepeatMode() {
      return selectedRepeatMode;
   }

   /**
    * A service (re)connected: the rows are redrawn with its state.
    */
   void refreshList() {
      BaseAdapter adapter = (BaseAdapter) getListAdapter();
      if (adapter != null) {
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Cancels with interruption and drops the reference, like onStop.
    */
   void stopCacheLoadTask() {
      if (cacheLoadTask != null) {
         cacheLoadTask.cancel(true);
         cacheLoadTask = null;
      }
   }

   /**
    * The track-info task has ended.
    */
   void trackInfoTaskEnded() {
      trackInfoTask = null;
   }

   /**
    * New track info opens at its top.
    */
   void resetTrackInfoScroll() {
      trackInfoScrollY = 0;
   }

   /**
    * The status line shows the track now playing again once track info is done.
    */
   void showNowPlaying() {
      if (audioService != null && audioService.isActive()) {
         setStatusText(audioService.getNowPlayingText());
      }
   }

   /**
    * The label is looked up lazily and cached, as in the position broadcast handler.
    */
   void setCurrentTimeText(String text) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(text);
      }
   }

   /**
    * Does nothing while bound or binding; the flag is set before bindService, so a second call
    * before the connection completes does not bind again.
    */
   final void bindAudioService() {
      if (!audioServiceConnected && !audioServiceBinding) {
         audioServiceBinding = true;
         Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
         playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
         bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
   }

   /*******************************************************
    * Public Methods
    *******************************************************/

   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               
               Intent intent = new Intent(audioService.getPlayAction());
               // Play starts at the list's current index, or at 0 when there is no list.
               intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
               startService(intent);
               
               Analytics.trackEvent("Podcast", "Play", "Podcast4756");
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getPauseAction());
               startService(intent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction());
               startService(intent);
            }
         }
         else if (id == R.id.prev) {
            // While the service plays this list, previous and next go to the service; otherwise
            // only the list's cursor moves and the rows redraw.
            if (isPlaylistPlaying()) {
               Intent intent = new Intent(audioService.getPreviousAction());
               startService(intent);
            }
            else {
               if (playlist != null) {
                  playlist.previous();
          
                  BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                  if (listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
               Intent intent = new Intent(audioService.getSkipAction());
               startService(intent);
            }
            else {
               if (playlist != null) {
                  playlist.next(AdvanceMode.MANUAL);
                  BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                  if (listAdapter != null) {
                     listAdapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            ShuffleMode playerOrder = (playlist != null) ? playlist.getShuffleMode() : getPlayOrder();
            
            // SEQUENTIAL becomes SHUFFLE; any other mode becomes SEQUENTIAL, so the box toggles
            // between the two.
            switch (playerOrder) {
            case SEQUENTIAL: {
               playerOrder = ShuffleMode.SHUFFLE;
               break;
            }
            default: {
               playerOrder = ShuffleMode.SEQUENTIAL;
               break;
            }
            }
            if (playlist != null) {
               playlist.setShuffleMode(playerOrder);
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            // The cycle is OFF → ONE_TRACK → ALL_TRACKS → OFF, read from the static selection,
            // with a toast naming the new mode.
            RepeatMode repeatMode = selectedRepeatMode;
            switch (repeatMode) {
            case OFF: {
               setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
               break;
            }
            case ONE_TRACK: {
               setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
               break;
            }
            case ALL_TRACKS: {
               setRepeatMode(RepeatMode.OFF, "Repeat is off.");
               break;
            }
            default: {
               break;
            }
            }
         }
      }
   }
}
