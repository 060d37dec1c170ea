/*
 * Shows a podcast's episode list and drives playback, download, ringtone, sharing and track-info
 * actions for it, using a bound audio player service and a bound audio cache service. onCreate
 * either asks the playlist manager service to load a saved playlist or builds one straight from
 * resource arrays. The manager's replies, along with cache, player and ringtone broadcasts, come
 * back through four receivers that onStart registers and onStop removes; those receivers write
 * into the package-visible fields playlist, audioService and cacheService. The same Playlist
 * object is handed to the audio service through syncPlaylistWithService and setPlaylist, so both
 * sides agree on the current index and player state. Bound and requested flags make each service
 * bind happen once per start and get undone in onStop.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Podcast4760
        extends SherlockListActivity
        implements View.OnClickListener {
    /*package*/ int activityIndex = -1;
    /**
     * Overwritten from preferences on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * A single Toast is reused by applyRepeatMode, so quick repeat taps replace its text instead
     * of queuing new toasts.
     */
    private Toast toast = null;

    /*package*/ boolean audioBound = false;
    /**
     * Set as soon as bindService is called, so bindAudioService and playItem do not bind a second
     * time before the connection reports back; onStop clears it along with audioBound.
     */
    private boolean audioBindRequested = false;
    /*package*/ boolean cacheBound;
    /**
     * Same role as audioBindRequested, for the cache service bind made in onStart.
     */
    private boolean cacheBindRequested;
    /*package*/ AudioCacheService cacheService;
    /*package*/ AudioService audioService;
    /**
     * Each receiver is non-null only between onStart and onStop, which lets onStart check for null
     * so it never registers a receiver twice.
     */
    private Podcast4760$AudioServiceReceiver audioReceiver;
    private Podcast4760$AudioCacheServiceReceiver cacheReceiver;
    private Podcast4760$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4760$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * The ringtone, notification and alarm flags gate context-menu groups 1, 2 and 3; with a flag
     * off, the click is consumed and does nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
     * item.
     */
    private boolean shareMenuEnabled = false;
    /*package*/ boolean lyricsEnabled = false;

    /**
     * Added to a list row position to get the playlist index; with an offset of 0, row 3 is
     * playlist item 3.
     */
    private int playlistOffset;

    /*package*/ CacheManager cacheManager;
    /*package*/ Playlist playlist;

    /**
     * Decides whether the options menu keeps its refresh item; saved and restored as
     * NeedRefreshAction.
     */
    private boolean refreshNeeded;
    /**
     * True when the tracks come from the playlist manager rather than straight from resource
     * arrays; onStop saves the playlist only in that case.
     */
    private boolean playlistExpandable;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    
    /*package*/ TrackInfoTask trackInfoTask;
    /*package*/ PlaylistRefreshTask cacheLoadTask;
    /**
     * Holds the last text passed to setTrackTitle, so the status line can be restored after
     * recreation.
     */
    private String statusText;

    private TextView trackTitleView;
    /*package*/ TextView currentTimeView;
    /*package*/ boolean blinkVisible = false;
    /*package*/ static int selectedIndex = -1;
    SeekBar seekBar;
    /*package*/ boolean showingTrackInfo;
    /*package*/ String trackInfoTitle;
    /*package*/ String trackInfoAlbum;
    /*package*/ String trackInfoArtist;
    /*package*/ String trackInfoYear;
    /*package*/ String trackInfoShoutcast;
    /*package*/ String trackInfoDescription;
    /*package*/ int trackInfoScrollY;
    /**
     * These three dialog ids route the showDialog calls through onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_ID_APP_SCOPE = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * The file name that the LOAD, SAVE and EXPAND requests pass to the playlist manager.
     */
    private static final String PLAYLIST_FILE_NAME = "Podcast4760_playlist.json";
    /**
     * Package-visible so the cache receiver can match LOADED broadcasts for this file.
     */
    static final String CACHE_FILE_NAME = "Podcast4760_cache.dat";
    
    private View trackInfoView;

    private ImageView imageView;
    
    /*package*/ AudioItem trackInfoItem;
    /**
     * Set in onRestoreInstanceState and used once in onResume, after the list exists; then it is
     * cleared.
     */
    private Parcelable listState;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and also null when that item was
     * removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu applies it and
     * it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    
    /**
     * Created along with the activity, so the runnables it posts run on the thread that built the
     * activity.
     */
    private final Handler handler = new Handler();
    
    /*package*/ final boolean isPlaylistPlaying() {
        // The service's playlist is compared by isSamePlaylist rather than by reference, so a
        // reloaded copy of the same list still counts as playing.
        return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * Builds share text from an item, for example the title "Ep 1" with artist "A" and a date:
     * "Listening to Ep 1 (A, <formatted date>) <uri>". With no title the text is just the prefix
     * and the URI, and it is empty when both are missing. The parts inside the brackets keep the
     * order album, artist, date, joined by ", ".
     */
    private String describeItem(AudioItem item) {
        String itemDescription = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);
            String title;
            if (((title = item.getTitle()) != null) && (title.length() > 0)) {
                itemDescription = listeningTo + " " + title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getPubDate();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    itemDescription += " (";
                    if (hasAlbum) {
                        itemDescription += album;
                        if (hasArtist) itemDescription += ", " + artist;
                        // The publication date string is parsed and then reformatted as an
                        // abbreviated date for the device's locale.
                        if (hasYear)
                            itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    } else {
                        if (hasArtist) {
                            itemDescription += artist;
                            if (hasYear)
                                itemDescription += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        } else if (hasYear)
                            itemDescription += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    itemDescription += ")";
                }
                // itemDescription is never empty at this point, because it already starts with the
                // prefix, so the URI always follows after a space.
                itemDescription = ((itemDescription.length() > 0) ? itemDescription + " " : itemDescription) + item.getUri();
            } else if (((title = item.getUri()) != null) && (title.length() > 0)) {
                itemDescription = listeningTo + " " + item.getUri();
            }
        }
        return itemDescription;
    }

    /**
     * Checks, in this order, that external storage is mounted, that a playlist exists, that the
     * index is valid and that the item is not a live stream; each failing check shows its own
     * toast. Only when all pass is SetRingtoneService started with the item, the playlist folder
     * and the ringtone type.
     */
    private void setRingtone(int position, int types) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An out-of-range position gives null here, which leads to the could-not-get-item
                // toast.
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream())
                        Toast.makeText(Podcast4760.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(types)), Toast.LENGTH_LONG).show();
                    else {
                        Intent serviceIntent = new Intent(Podcast4760.this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", types);
                        startService(serviceIntent);
                    }
                } else
                    Toast.makeText(Podcast4760.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(Podcast4760.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(Podcast4760.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(types)), Toast.LENGTH_LONG).show();
    }
    
    /*package*/ void bindListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Podcast4760.this, playlist, cacheService, R.layout.podcast_list_row_podcast4760));
            } else {
                PlaylistAdapter listAdapter = ((PlaylistAdapter)getListAdapter());
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (cacheService != null) listAdapter.setCacheManager(cacheService);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                // Uses the list index and top pixel offset that saveListState wrote, with 0 for
                // both when nothing was saved yet.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to the service and to the playlist, stores its enum name under REPEAT_MODE,
     * then shows the message. A null or empty message, as passed by the options-menu items, skips
     * the toast.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (Podcast4760.this.audioService != null)
            Podcast4760.this.audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        // The preference file is named after another activity, so the repeat setting is read and
        // written in the same place that activity uses.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            if (message != null) {
                if (message.length() > 0) {
                    if (toast == null) toast = Toast.makeText(Podcast4760.this, "", Toast.LENGTH_SHORT);
                    if (toast != null) {
                        toast.setText(message);
                        toast.show();
                    }
                }
            }
        }
    }

    /*
     * Bridges for this screen's helpers, each doing its part of the screen's work.
     */

    /**
     * The episode last opened from the list, or -1.
     */
    static int access$3000() {
        return selectedIndex;
    }

    /**
     * Downloaded files are played from the cache whenever the service holds this playlist.
     */
    static boolean isServiceActive() {
        return true;
    }

    /**
     * The track-info task has ended.
     */
    static void trackInfoTaskEnded(Podcast4760 podcast) {
        // Clearing the field means onDestroy will not cancel a task that has already ended.
        podcast.trackInfoTask = null;
    }

    /**
     * New track info opens at its top.
     */
    static void resetTrackInfoScroll(Podcast4760 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    /**
     * The status line shows the track now playing again once track info is done.
     */
    static void showNowPlaying(Podcast4760 podcast) {
        // The status line is only overwritten when the service is active; otherwise it keeps the
        // track-info text.
        if (podcast.audioService != null && podcast.audioService.isActive()) {
            podcast.setTrackTitle(podcast.audioService.getNowPlayingText());
        }
    }

    /**
     * A service (re)connected: the rows are redrawn with its state.
     */
    static void refreshList(Podcast4760 podcast) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cache service is gone: its reference is dropped.
     */
    static void clearCacheService(Podcast4760 podcast) {
        podcast.cacheService = null;
    }

    /*package*/ void setTrackTitle(String newTitle) {
        // The view is looked up once and then cached; playItem and onStop set the cache back to
        // null so the next call looks it up again.
        this.statusText = newTitle;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(newTitle);
    }

    // True when the cached copy of the given file exists on disk.
    /*package*/ boolean isCachedFileAvailable(String filename) {
        // False when the cache service is not bound or the name is null or empty; otherwise the
        // file path comes from cacheService.getPath.
        return (cacheService != null) && (filename != null) && (filename.length() > 0)
                && new File(cacheService.getPath(filename)).exists();
    }

    /**
     * Marks the track as current, hands the playlist to the service, and starts PLAY, with a
     * resume offset when the cache holds one. Without a bound audioService nothing starts,
     * although the playlist index has still moved.
     */
    private void playItem(int trackIndex) {
        if (playlist != null) playlist.setCurrentIndex(trackIndex);
        // The item is taken from the adapter at the same index, so adapter rows and playlist
        // indexes must line up.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);
                Intent playIntent = new Intent(audioService.getPlayAction());
                playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);

                if (cacheService != null) {
                    // The cache keeps a saved position for each URI; a negative value sends no
                    // SEEK_TO, while 0 still sends SEEK_TO 0.
                    int offset = cacheService.getInt(item.getUri());
                    if (offset >= 0)
                        playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", offset);
                }
                startService(playIntent);
                trackTitleView = null;
                // A bind that is not yet requested is made with the PLAY intent itself.
                if (!audioBound) {
                    audioBindRequested = true;
                    bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /*package*/ void syncPlaylistWithService(Playlist newPlaylist) {
        // Brings a replacement playlist in line with what the service is playing before handing it
        // over. If the service holds a different list, it returns without touching the service. If
        // it holds an older copy of the same list, the current index moves to where the service's
        // current item now sits. For example, an item that was playing at index 4 and now sits at
        // index 6 becomes index 6. If the service holds no playlist, the new one is handed over
        // unchanged.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.validateState();
                if (!currentPlaylist.equals(this.playlist)) {
                    if (currentPlaylist.isSamePlaylist(newPlaylist)) {
                        int originalIndex = currentPlaylist.getCurrentIndex();
                        int newIndex;
                        // The original index is trusted only when it still points at the service's
                        // current item; otherwise the item is looked up, first as the same object
                        // and then by URI.
                        if ((originalIndex == -1) || !AudioItem.isSameItem(currentPlaylist.getItem(originalIndex), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                newIndex = newPlaylist.indexOf(currentItem);
                                if (newIndex == -1) newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            } else
                                newIndex = -1;
                        } else
                            newIndex = originalIndex;
                        
                        // An item that cannot be found gives -1, which fails isValidIndex, so the
                        // new playlist keeps its own current index.
                        if (newPlaylist.isValidIndex(newIndex)) {
                            newPlaylist.setCurrentIndex(newIndex);
                        }        
                    } else
                        return;
                }
                
                // Copies the service's playing, paused or other state onto the new list, so the
                // rows show the right controls.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Gives the localized name used in ringtone toasts. Any value other than the three
     * RingtoneManager types throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * Sends EXPAND to the playlist manager with the resource array ids and a template playlist
     * that has no tracks, then shows the spinner. The reply comes back as PLAYLIST_EXPANDED or
     * ERROR in the playlist receiver, which hides the spinner. If the template cannot be built, a
     * toast is shown and the list is rebound to the playlist already held.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.action.EXPAND", null, this, Podcast4760_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
            .setFolder("Podcast4760/podcast_playlist_192789_49095_4760")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4760_Episode")
            .build();
        if (newPlaylist != null) {
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", newPlaylist);
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4760_track_files);
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4760_track_titles);
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4760_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4760_track_types);
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            // Asks the manager to save the result itself, because the receiver's expanded branch
            // does not call savePlaylist.
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // Shows the spinner now, or once the options menu exists if refreshItem is still null.
            showRefreshProgress();
        } else {
            Toast.makeText(Podcast4760.this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /*package*/ final ShuffleMode getOrder() {
        ShuffleMode order = ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) order = playlist.getShuffleMode();
            else if (audioService != null) order = audioService.getShuffleMode();
            else order = ShuffleMode.SEQUENTIAL;
        }
        return order;
    }

    /**
     * Records the first visible row and its pixel top, for example row 12 scrolled 30 pixels up
     * gives listIndex 12 and listTop -30, plus the playlist's player state and current index.
     * bindListAdapter later restores the scroll from these values.
     */
    private void saveListState() {
        int scrollIndex = getListView().getFirstVisiblePosition();
        View lastViewed = getListView().getChildAt(0);
        // An empty list has no child at index 0, so the top offset falls back to 0.
        int scrollTop = ((lastViewed == null) ? 0 : lastViewed.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", scrollIndex);
                editor.putInt("listTop", scrollTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /*package*/ void setCurrentTimeText(String text) {
        // Uses the same look-up-once caching as setTrackTitle.
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }
    
    /**
     * Chooses share text in priority order: the service's now-playing text with its current URI
     * while the service is active, then a description of the playlist's current item, then
     * "Listening to" with the screen's title. For example, an idle service and no current item
     * give "Listening to <title>".
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if ((audioService != null) && audioService.isActive()) {
            String playlistText;
            // The localized "no track" placeholder is left out, so it is never shared as if it
            // were a title.
            if (((playlistText = audioService.getNowPlayingText()) != null) && (playlistText.length() > 0) && !playlistText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to) + " " + playlistText;
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareText.length() > 0)
                    shareText = shareText + " ";
                shareText = shareText + item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        
        if (shareText.length() == 0) {
            String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
            shareText = getString(R.string.listening_to) + " "
                    + activityTitle;
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                
        return shareIntent;
    }

    /**
     * With the menu not built yet, it only sets startProgressWhenReady, and onCreateOptionsMenu
     * calls this method again once refreshItem exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /*package*/ final void hideRefreshProgress() {
        if (refreshItem != null) 
            refreshItem.setActionView(null);
        // Also drops any pending request, so a later menu build does not restart the spinner.
        startProgressWhenReady = false;
    }

    /*package*/ void startCacheLoad() {
        // Each call replaces the field with a new task; onStop cancels whichever task is held
        // there.
        cacheLoadTask = new PlaylistRefreshTask(this); 
        if (cacheLoadTask != null) cacheLoadTask.execute();
    }
    
    /**
     * The manager's PLAYLIST_SAVED reply is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.action.SAVE", null, this, Podcast4760_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
        startService(serviceIntent);
    }
    
    /**
     * Both flags are checked so that repeated onStart calls, or a call from the cache receiver, do
     * not stack binds.
     */
    final void bindAudioService() {
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;

            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, because super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick (View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction());
                    // Play resumes at the playlist's current index, or at 0 when there is no
                    // playlist.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4760");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, it moves the track itself. Otherwise only
                // the local current index moves and the rows are redrawn.
                if (isPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(Podcast4760.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getSkipAction());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else
                        Toast.makeText(Podcast4760.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode current = (playlist != null) ? playlist.getShuffleMode() : getOrder();
                // Toggles between sequential and shuffle order; it changes nothing when there is
                // no playlist.
                ShuffleMode order = (current == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                if (playlist != null) playlist.setShuffleMode(order);
            } else if (id == R.id.indicator_repeat_box) { 
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast each
                // step; with no playlist it starts from OFF.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item's id holds the list row and its group holds the action, as added in
        // onCreateContextMenu. Every known group returns true even when its action was skipped; an
        // id of -1 or an unknown group goes to super.
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            // For example, row 2 with an offset of 0 acts on playlist item 2.
            int itemIndex = playlistOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    handled = true;
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            // The share text comes from describeItem, with the same title fallback
                            // as buildShareIntent.
                            AudioItem itemToShare = playlist.getItem(itemIndex);
                            if (itemToShare != null) {
                                String shareText = describeItem(itemToShare);
                                if (shareText.length() == 0) {
                                    String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);

                                    shareText = getString(R.string.listening_to) + " " +
                                            activityTitle;
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else
                                Toast.makeText(Podcast4760.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(Podcast4760.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        
                        if (intent != null)
                            startActivity(intent);
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem itemForInfo = playlist.getItem(itemIndex);
                        if (itemForInfo != null) {
                            boolean network = itemForInfo.getTrackType().isLiveStream();
                            // Stored for onPrepareDialog, which starts the fetch when the progress
                            // dialog appears.
                            this.trackInfoItem = itemForInfo;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem itemToPlay = playlist.getItem(itemIndex);
                        // Download-and-play. Without a bound cache service it sends a DOWNLOAD
                        // intent with AUTOPLAY true; the cache receiver reads that flag when
                        // DOWNLOADED or ALREADY_IN_CACHE arrives and starts playback.
                        if ((itemToPlay != null) && itemToPlay.isDownloadable() && !itemToPlay.getTrackType().isLiveStream()) {
                            if (cacheService != null)
                                cacheService.download(itemToPlay.getUri(), false, true);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", itemToPlay.getUri());
                                downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast4760");
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(itemIndex);
                        // Download only, so the fallback intent carries AUTOPLAY false and the
                        // cache receiver will not start playback.
                        if ((itemToDownload != null) && itemToDownload.isDownloadable() && !itemToDownload.getTrackType().isLiveStream()) {
                            if (cacheService != null)
                                cacheService.download(itemToDownload.getUri(), false, false);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", itemToDownload.getUri());
                                downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Cancelling needs the bound cache service; with no binding the click does
                    // nothing.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem itemToCancel = playlist.getItem(itemIndex);
                        if (itemToCancel != null)
                            cacheService.cancelDownload(itemToCancel.getUri());
                    }
                    handled = true;
                    break;
                case 14:
                    // Groups 14 (stream) and 15 (play) take the same path through playItem.
                    playItem(itemIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4760");
                    handled = true;
                    break;
                case 15:
                    playItem(itemIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4760");
                    handled = true;
                    break;
                case 16:
                    // Pause applies only when this row is the current item of the playlist the
                    // service holds.
                    if (this.audioService != null) {
                        if ((playlist != null)
                                && playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemIndex)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setActive(true);
                            Intent pauseIntent = new Intent(audioService.getPauseAction());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (this.audioService != null) {
                        if ((playlist != null)
                                && playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemIndex)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setActive(true);
                            Intent stopIntent = new Intent(audioService.getStopAction());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    // Rewind on the playing item seeks to 0 and clears the saved offset. On any
                    // other row it only clears the saved offset, which is what makes playItem
                    // start from the beginning.
                    if ((this.audioService != null) && (playlist != null)) {
                        if (((playlist != null) && playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex))) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setActive(true);
                            this.audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.putInt(playlist.getUriAt(itemIndex), 0);
                            
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getUriAt(itemIndex), 0);
                            
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem itemToDelete = playlist.getItem(itemIndex);
                        if (itemToDelete != null) {
                            if (cacheService != null) {
                                // The cache reports the deletion with a DELETED broadcast, which
                                // leads to the receiver's toast.
                                cacheService.deleteCachedFile(itemToDelete.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                                deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", itemToDelete.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else
            handled = super.onContextItemSelected(item);
        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores saved fields, then sets up the playlist. If the manager is idle, an expandable
        // list is requested with LOAD and any other list is built from resource arrays and bound
        // at once. If the manager is busy, its reply will arrive through the playlist receiver
        // instead.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // An index set before onCreate is kept; only -1 leads to a lookup.
        if (activityIndex == -1)
            activityIndex = ActivityUtils.getCurrentActivityIndex(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, false);
            ActivityUtils.setupNavigationList(actionBar, activityIndex);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        
        boolean trackInfoLoaded = false;
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) backgroundFrosting.setBackgroundColor(0x7F333333);
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a track-info fetch was under way when the state was saved.
            if (trackInfoItem != null) trackInfoLoaded = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction"); 
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
        }

        if (!Podcast4760_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4760_track_types, R.array.Podcast4760_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // Asks for a playlist no older than one day, 86,400,000 ms, or passes 0 when track
                // info is shown or being fetched.
                long maxAge = (showingTrackInfo || trackInfoLoaded) ? 0 : 24 * 60 * 60 * 1000;
                Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.action.LOAD", null, this, Podcast4760_PlaylistManager.class);
                serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
                serviceIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(serviceIntent);
            } else {
                // A non-expandable playlist has all its tracks in resource arrays, so it is built
                // and bound here with no round trip to the manager.
                playlist = new PlaylistExpander(this)
                    .setFolder("Podcast4760/podcast_playlist_192789_49095_4760")
                    .setTracks(this, R.array.Podcast4760_track_files,
                    R.array.Podcast4760_track_titles,
                    R.array.Podcast4760_track_descriptions,
                    R.array.Podcast4760_track_types)
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4760_Episode")
                    .build();

                bindListAdapter(list);
            }
        } else {
            // The saved state already holds both flags, so they are recomputed only on a fresh
            // start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4760_track_types, R.array.Podcast4760_track_files);
                refreshNeeded = playlistExpandable;
            }
            // An expansion still running from before recreation gets its spinner back.
            if (Podcast4760_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Lets the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        findViewById(R.id.contentLayout);
        
        ActivityTracker.onCreate();

        StartupHelper.showAds(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item's id is the list row, and onContextItemSelected adds playlistOffset again. A
        // row outside the playlist gets no items at all.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemIndex = playlistOffset + info.position;

        if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Cache and playback actions need a bound cache service; without one only share and
            // track info are offered.
            if (cacheService != null) {
                // Downloadable, non-live items that are not yet cached get download, cancel,
                // stream and basic transport actions. Every other item gets the play, pause, stop,
                // rewind and delete actions driven by the playlist's player state.
                if ((item != null) && item.isDownloadable() && !item.isLiveStream() && !cacheService.isCached(item.getUri())) {
                    CacheState downloadState = cacheService.getState(item.getUri());
                    // Download is offered only when no download is queued, running or finished and
                    // the item is not playing. Download-and-play is also held back while the item
                    // is streaming.
                    boolean canDownload = (downloadState != CacheState.QUEUED) && (downloadState != CacheState.DOWNLOADING)
                            && (downloadState != CacheState.DOWNLOADED) && (downloadState != CacheState.PLAYING);
                    if (canDownload) {
                        if (cacheService.getState(item.getUri()) != CacheState.STREAMING)
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }

                    if (cacheService.getState(item.getUri()) == CacheState.DOWNLOADING)
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);

                    CacheState streamState = cacheService.getState(item.getUri());
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = (streamState != CacheState.STREAMING) && (streamState != CacheState.DOWNLOADING)
                            && (streamState != CacheState.DOWNLOADED) && (streamState != CacheState.PLAYING);
                    if (canStream)
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);

                    boolean hasCurrentPlaylist = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                    // An item counts as current only when the service holds this playlist and this
                    // row is that playlist's current index.
                    boolean isCurrent = hasCurrentPlaylist && playlist.isCurrentIndex(itemIndex);

                    if (isCurrent && audioService.isPlaying())
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);

                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        // Rewind needs a position past 0; on a row that is not current, it is
                        // offered when the cache holds a saved offset above 0.
                        if ((audioService != null) && (audioService.getPosition() > 0))
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    } else if (cacheService.getInt(item.getUri()) > 0)
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                } else {
                    boolean hasCurrentPlaylist = (audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = hasCurrentPlaylist && playlist.isCurrentIndex(itemIndex);
                    PlayerState state = playlist.getPlayerState();
    
                    // Play is hidden only for the current item while it is in the Playing state.
                    if (!isCurrent || (state != PlayerState.Playing))
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
    
                    if (isCurrent) {
                        if ((state == PlayerState.Playing) || (state == PlayerState.Preparing))
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
    
                        // Stop is offered for the current item in any state except Stopped.
                        if (state != PlayerState.Stopped)
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        
                        if ((audioService != null) && (audioService.getPosition() > 0))
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    } else if (cacheService.getInt(item.getUri()) > 0)
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
    
                    // Delete needs the file to already be in the cache.
                    if ((item != null) && cacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }
            
            // Share, when enabled, and track info are offered on every valid row.
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            menu.add(6, info.position, 0, R.string.track_info_dialog_title);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the about dialog, the track-info dialog, or an indeterminate progress dialog
        // whose cancel listener handles the fetch; onPrepareDialog fills in or starts each one
        // every time it is shown.
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_APP_SCOPE:
                dialog = DialogHelper.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(Podcast4760.this);
                // The inflated view is kept in a field, so onPrepareDialog and onSaveInstanceState
                // can reach its text views and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Podcast4760.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok,
                            new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this))
                        .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelDownloadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share); 
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                // The share intent is built when the menu is created, from the state at that
                // moment.
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else
            menu.removeItem(R.id.share);
    
        ActivityUtils.inflateOptionsMenu(inflater, menu); 
        
        // The refresh item is kept only for expandable playlists; a spinner requested earlier is
        // applied now that the item exists.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels any running track-info task and drops the service, item and image references, so
        // nothing outlives the activity.
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Records the row in the static selectedIndex and opens the episode screen with the index
        // and the whole playlist.
        int itemIndex = playlistOffset + position;
        if (itemIndex >= 0) {
            selectedIndex = itemIndex;
            Intent intent = new Intent(this, Podcast4760_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", itemIndex);
            intent.putExtra("PLAYLIST", playlist);  
            startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true. Unhandled ones, including shuffle and repeat items with
        // no playlist, go to ActivityUtils and then to super.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction());
                    startService(stopIntent);
                }
                break;
            case R.id.preferences:
                Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            case R.id.refresh:
                // The scroll is saved first, so the rebind after expansion returns to the same
                // rows.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast4760");
                Analytics.trackEvent("Podcast", "Refresh", null);
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode order = ShuffleMode.SHUFFLE;
                if (playlist != null)
                    playlist.setShuffleMode(order);
                else
                    handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode order = ShuffleMode.SEQUENTIAL;
                if (playlist != null)
                    playlist.setShuffleMode(order);
                else
                    handled = false;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null)
                    applyRepeatMode(RepeatMode.OFF, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;
            case R.id.goto_current_track:
                boolean notified = false;
                if ((playlist != null) && (audioService != null)) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    // Uses the same test as onPrepareOptionsMenu, so the item is only visible when
                    // this branch can succeed; otherwise a toast explains why.
                    if (isPlaying && (currentIndex != -1)) {
                        Intent intent = new Intent(this, Podcast4760_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        intent.putExtra("PLAYLIST", playlist);  
                        startActivity(intent);
                        notified = true;
                    }
                }
                if (!notified)
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActivityUtils.handleOptionsItemSelected(this, item) ||
                super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Saving here gives bindListAdapter a recent scroll position to restore.
        saveListState();

        ActivityTracker.onPause();
        ActivityTracker.onPause();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Each section (artist, album, year, stream info, description) is shown with its
            // heading and rule only when its text is non-empty, and hidden with GONE otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.no_title));
                }
                
                View artistSectionHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistHorizontalRule = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistSectionHeading != null)
                        artistSectionHeading.setVisibility(View.VISIBLE);
                    if (artistHorizontalRule != null)
                        artistHorizontalRule.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistSectionHeading != null)
                        artistSectionHeading.setVisibility(View.GONE);
                    if (artistHorizontalRule != null)
                        artistHorizontalRule.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }
                
                View albumSectionHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumHorizontalRule = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumSectionHeading != null)
                        albumSectionHeading.setVisibility(View.VISIBLE);
                    if (albumHorizontalRule != null)
                        albumHorizontalRule.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumSectionHeading != null)
                        albumSectionHeading.setVisibility(View.GONE);
                    if (albumHorizontalRule != null)
                        albumHorizontalRule.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }
                
                View yearSectionHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearHorizontalRule = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearSectionHeading != null)
                        yearSectionHeading.setVisibility(View.VISIBLE);
                    if (yearHorizontalRule != null)
                        yearHorizontalRule.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearSectionHeading != null)
                        yearSectionHeading.setVisibility(View.GONE);
                    if (yearHorizontalRule != null)
                        yearHorizontalRule.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }
                
                View shoutcastSectionHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastHorizontalRule = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastSectionHeading != null)
                        shoutcastSectionHeading.setVisibility(View.VISIBLE);
                    if (shoutcastHorizontalRule != null)
                        shoutcastHorizontalRule.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastSectionHeading != null)
                        shoutcastSectionHeading.setVisibility(View.GONE);
                    if (shoutcastHorizontalRule != null)
                        shoutcastHorizontalRule.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }
                
                View descriptionSectionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHorizontalRule = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionSectionHeading != null)
                        descriptionSectionHeading.setVisibility(View.VISIBLE);
                    if (descriptionHorizontalRule != null)
                        descriptionHorizontalRule.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            final ScrollView finalScrollView = scrollView;
                            // Posted to the scroll view's queue, so it runs after the dialog's
                            // views are laid out.
                            scrollView.post(new ScrollRunnable(this, finalScrollView)); 
                        }
                    }
                } else {
                    if (descriptionSectionHeading != null)
                        descriptionSectionHeading.setVisibility(View.GONE);
                    if (descriptionHorizontalRule != null)
                        descriptionHorizontalRule.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Starts the fetch that matches the item. A live stream goes to RemoteTrackInfoTask
            // with its URI, a bundled asset to MetadataExtractTask with an opened file descriptor,
            // and any other item to MetadataTask with its URI. The running task is kept in
            // trackInfoTask, so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                boolean network = item.getTrackType().isLiveStream();
                
                if (network) {
                    this.trackInfoItem = item;
                    TrackInfoStreamListener remoteListener = new TrackInfoStreamListener(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(remoteListener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { item.getUri() });
                } else {
                    this.trackInfoItem = item;
                    TrackMetadataListener localListener = new TrackMetadataListener(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask assetTask = new MetadataExtractTask(localListener);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist.getFolder();
                            // With the folder "F" and the file "a.mp3", the asset path is
                            // "F/a.mp3"; a null or empty folder leaves just "a.mp3".
                            String assetPath = ((folder != null) && !"".equals(folder)) ? folder + "/" + fileName : fileName;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, both fields are cleared and the
                            // error is shown through a runnable posted to the handler.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) handler.post(new TrackInfoErrorRunnable8(this, item));
                        }
                    } else {
                        MetadataTask localTask = new MetadataTask(localListener);
                        trackInfoTask = localTask;
                        localTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (handler != null) handler.post(new UnableToGetInfoRunnable(this));
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ID_APP_SCOPE) {
            DialogHelper.updateAnalyticsNotice(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean preparedOk = false;
        
        // The current-track item is visible only when the service holds this playlist and the
        // playlist has a current index.
        MenuItem goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (goToCurrentTrackItem != null) {
            boolean showCurrentTrackItem = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                if (isPlaying && (currentIndex != -1)) {
                    showCurrentTrackItem = true;
                }
            }
            goToCurrentTrackItem.setVisible(showCurrentTrackItem);
        }

        return preparedOk || super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in a field because the list's own state is applied later, in onResume.
        final Parcelable list = savedInstanceState.getParcelable("listState");
        listState = list;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and then cleared, so a later resume does not jump back to an old
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also stored in listState, so a resume within the same instance restores it too.
        final Parcelable list = getListView().onSaveInstanceState();
        this.listState = list;
        outState.putParcelable("listState", list);
        
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing; otherwise the last
        // stored value is kept.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        // The keys written here match the ones onCreate and onRestoreInstanceState read back.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();
        
        ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);
        
        // The play mode is read again on each start, so changes made in preferences apply when the
        // user returns.
        playMode = PodcastPreferences.getPlayMode(this);
        
        bindAudioService();
        
        // The cache service is bound once per start, guarded by the same flag pattern as
        // bindAudioService.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to each filter, so broadcasts that carry that category
            // still match.
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            cacheReceiver = new Podcast4760$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, cacheFilter);
        }
       
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast4760$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, audioFilter);
        }
       
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast4760$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
        
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4760.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast4760$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, playlistFilter);
        }
        
        Analytics.trackPageView(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist only while the manager is not already saving or expanding
        // it.
        if (playlistExpandable && !Podcast4760_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding also clears the requested flag, so a pending bind is dropped and onStart binds
        // again.
        if (audioBound || audioBindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            audioBindRequested = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // Detaches the cache from the adapter before the cache connection is released.
            adapter.setCacheManager(null);
        }
        
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        // Clears the spinner and any pending spinner request, because the refreshItem menu entry
        // may not survive the stop.
        hideRefreshProgress();

        ActivityTracker.onStop();
        
        Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint () {
    }

    /**
     * The connection objects are created with the activity, so onStart, playItem and onStop can
     * bind and unbind with the same instances.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);

    private ServiceConnection cacheConnection = new AudioCacheConnection(this);

    private ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable(this));

    Runnable progressRunnable = new ProgressUpdater(this);
}
