/*
 * Shows a podcast's episode list and lets the user play, stream, download, delete, share or
 * inspect episodes, or set them as ringtones, while the rows mirror playback and cache state. The
 * playlist is either built on the spot from resource arrays or loaded, expanded and saved as JSON
 * by a playlist-manager service whose results come back as broadcasts. onStart binds the playback
 * and cache services and registers four broadcast receivers. onStop saves an expandable playlist,
 * unbinds the services and unregisters the receivers, so those bindings and receivers exist only
 * between the two calls. The playlist and service fields are shared by menu handlers, receivers
 * and helper connection and runnable classes, and most uses check them for null because the
 * services connect asynchronously.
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

/**
 * Display a list of Podcasts and allow the user to select
 * a podcast to play.
 */

public class Podcast4894 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means the index has not been looked up yet. onCreate fills it from ActivityUtils, and it
     * then selects the navigation entry in onStart and supplies the activity title that share text
     * falls back to.
     */
    int activityIndex = -1;

    /**
     * Overwritten from PodcastPreferences in every onStart, so STREAM holds only until the first
     * start.
     */
    private PlayMode playMode = PlayMode.STREAM;

    // Toast
    private Toast toast = null;

    /**
     * The playback receiver moves this bar only while it is non-null. onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText and cached after the first successful lookup.
     */
    TextView timeCurrent;
    CacheManager cacheManager;
    Playlist playlist;
    /**
     * playerBound and connecting together guard the playback binding. bindPlayer binds only when
     * both are false, and onStop unbinds when either is true, so a binding still in progress is
     * released as well.
     */
    boolean playerBound = false;
    private boolean connecting = false;
    /**
     * The three ringtone flags start false, so the matching context-menu groups are consumed
     * without doing anything until these fields are set.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    /**
     * Controls both the Share entry in the context menu and whether group 4 acts.
     */
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the Share action instead of wiring a
     * ShareActionProvider.
     */
    private boolean hasShareAction = false;

    /**
     * Set true when the activity is retained across a configuration change and reset in onPause.
     */
    private boolean playlistRefreshed;
    private ImageView backgroundView;

    /**
     * Carries the ListView's scroll state from onRestoreInstanceState to onResume, which applies
     * it once and then clears it.
     */
    private Parcelable listState;

    /**
     * Decides whether the Refresh menu item is kept. It is set for expandable playlists and
     * survives recreation through the instance-state bundle.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show refresh progress that arrived before the menu existed.
     * onCreateOptionsMenu replays it once refreshItem is known.
     */
    private boolean startProgress;
    private MenuItem refreshItem;
    /**
     * The track-info fields below are all written to the instance-state bundle and read back in
     * onCreate, so an open dialog or a pending lookup survives a rotation.
     */
    boolean showingTrackInfo;
    /**
     * The item whose track information is being fetched. It is set before showDialog(3) and read
     * in onPrepareDialog to choose the lookup task.
     */
    AudioItem pendingItem;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track-info dialog, captured in onSaveInstanceState only while
     * the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Inflated once when dialog 2 is created and reused by onPrepareDialog and onSaveInstanceState
     * to reach the dialog's views.
     */
    private View trackInfoView;
    /**
     * True when the playlist is loaded and saved through the playlist manager rather than built
     * from resources. onStop saves the playlist only in that case.
     */
    private boolean playlistExpandable;

    /**
     * Set through the playback ServiceConnection helper. It stays null until the service connects
     * and again after onDestroy.
     */
    AudioService audioService;
    /**
     * Set and cleared by the cache ServiceConnection helper. When it is null, download and delete
     * requests are sent as Intents instead of direct calls.
     */
    AudioCacheService audioCacheService;
    private String statusText;
    private TextView titleView;
    /**
     * cacheBound and cacheBinding guard the cache-service binding the same way playerBound and
     * connecting guard the player.
     */
    boolean cacheBound;
    private boolean cacheBinding;
    boolean blinkVisible = false;

    // Intent receivers
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Created on the activity's thread, so runnables posted from dialog preparation run back on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Added to ListView positions to get playlist indexes. Nothing in this class assigns it, so it
     * stays 0 and the two numbering schemes coincide.
     */
    private int listOffset;
    /**
     * Kept so onStop can cancel a running cache-status update.
     */
    PodcastCacheUpdateTask cacheUpdateTask;

    /**
     * Both connection helpers receive this activity and fill in the service fields when the
     * bindings complete.
     */
    private ServiceConnection playerConnection = new PodcastPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection5(this);

    /**
     * The timer drives a blink runnable that works on this activity. updateRunnable is handed out
     * for progress updates.
     */
    private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkRunnable4(this));
    Runnable updateRunnable = new PodcastProgressRunnable(this);

    /**
     * Get text for displaying now playing information.
     *
     * @param item An AudioItem object.
     * @return Now playing text or empty string.
     */
    private String listeningText(AudioItem item) {
        // Starts empty so that a null item, or an item with neither a title nor a URI, yields "".
        // Callers treat "" as a cue to fall back to the activity title.
        String text = "";
        if (item != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = item.getTitle();
            // With a title, the text is the listening-to prefix, the title, an optional
            // parenthesised list of artist, album and formatted date, and then the URI. For
            // example, title T, artist A and album B with no date give "<listening_to> T (A, B)
            // <uri>".
            if (title != null && title.length() > 0) {
                text = listeningTo + " " + title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String pubDate = item.getPubDate();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (pubDate != null && pubDate.length() > 0);
                // The parenthesis is opened only when at least one detail exists, and the branches
                // below join the present details with ", " and no leading comma.
                if (hasArtist || hasAlbum || hasDate) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasDate) {
                            // Publication dates are parsed by DateParser and shown abbreviated,
                            // with the date only and no time.
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasDate) {
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        text += DateUtils.formatDateTime(this, DateParser.parse(pubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            } else {
                // With no title, only the URI is shown after the prefix. If the URI is also
                // missing, the result stays "".
                String location = item.getUri();
                if (location != null && location.length() > 0) {
                    text = listeningTo + " " + item.getUri();
                }
            }
        }
        return text;
    }

    /**
     * Set the selected list entry as the ringtone for the specified type.
     *
     * @param position The index of the ListView item specifying the
     * location of the audio file.
     * @param ringtoneType The type of ringtone, RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_ALARM, or RingtoneManager.TYPE_NOTIFICATION.
     */
    private void setRingtone(int position, int ringtoneType) {
        // Ensure that we can write to the external storage
        String state = Environment.getExternalStorageState();
        // Setting a ringtone requires mounted external storage. Otherwise a toast names the
        // requested type, using ringtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                // An out-of-range position leaves selectedItem null, which leads to the
                // could-not-get-item toast instead of an exception.
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    // A live stream has no file to copy, so it is refused with a toast.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // The actual work happens in SetRingtoneService, which receives the item,
                        // the playlist folder and the ringtone type. Its outcome is broadcast back
                        // to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private void restoreList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter. Later calls, for example after a playlist
            // reload, swap the playlist and cache manager into the existing adapter so the
            // ListView keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                    playlist,
                    audioCacheService,
                    R.layout.podcast_list_row_podcast4894));
            } else { // Refresh the existing adapter
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    // The cache manager is updated only when the cache service is bound, so a null
                    // service never overwrites the adapter's manager here. onStop clears it
                    // explicitly instead.
                    if (audioCacheService != null) {
                        listAdapter.setCacheManager(audioCacheService);
                    }
                }
            }
            // Restore the previous position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Reapplies the first-visible row and pixel offset written by saveListPosition. With
            // nothing saved, both default to 0 and the list shows its top.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Change the repeat mode in the AudioService and the Playlist.
     *
     * @param repeatMode The new repeat mode.
     * @param toastMessage A non-null, non-empty message to display in a toast that the
     * repeat mode changed.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // The mode is pushed to both the service and the playlist so they agree no matter which
        // one drives playback next.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // The mode is persisted in a named preferences file, not in this activity's own
        // getPreferences store that holds the list position.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // Display a toast notification saying the repeat mode changed.
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                // One Toast is created lazily and reused, so repeated taps replace its text
                // instead of queuing several toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sets the current status text strings.
     * @param text The new status text.
     */
    private void setStatusText(String text) {
        // The text is kept in statusText even when no title view exists, so onSaveInstanceState
        // can store it and onCreate can show it again.
        statusText = text;
        // titleView is cached, and playTrack and onStop reset it to null so it is looked up again
        // against the current layout.
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Check whether the cached file for the given URI exists.
     * @param uri The URI of the audio item.
     * @return true if the file of the item is in the cache.
     */
    boolean hasCachedFile(String uri) {
        // True only with a bound cache service, a non-empty URI and a file actually present at the
        // cache path. Any missing piece gives false without touching the file system.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Attempt to start playing the selected track.
     * @param index The index in the list of tracks.
     */
    private void playTrack(int index) {
        // The playlist's current index is moved first, so the playlist handed to the service below
        // already points at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(index); // Update the playlist to point to this track
        }
        // The adapter is indexed directly, so callers must pass an index that is valid for the
        // adapter.
        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(index);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // The service is marked active before the play Intent is sent, the same sequence the
            // cache receiver uses for autoplay.
            audioService.setActive(true);
            Intent startIntent = new Intent(audioService.getPlayAction());
            startIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
            if (audioCacheService != null) { // Resume from the position saved in the cache
                // The cache stores a resume position per URI. A negative value means no saved
                // position, so no SEEK_TO extra is sent. A value of 0, written by the Rewind
                // action, restarts the track from the beginning.
                int desiredSeekPos = audioCacheService.getInt(selectedItem.getUri());
                if (desiredSeekPos >= 0) {
                    startIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", desiredSeekPos);
                }
            }
            startService(startIntent);
            // Cleared so the next status update looks the title view up again.
            titleView = null;
            // If the player is not bound yet, the same Intent is used to bind, and connecting is
            // set so bindPlayer and onStop treat the binding as in progress.
            if (!playerBound) {
                connecting = true;
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hand a newly loaded Playlist to the AudioService. If the service plays
     * the same playlist, keep its current track and shuffle order.
     *
     * @param newPlaylist The new playlist.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        // Does nothing until both a service and a playlist exist. Otherwise the service always
        // ends up holding newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.validateState();
                // Both receiver callers pass the field itself, so this compares the service's list
                // with the new one. When the service already holds that same object, no index
                // recovery is needed.
                if (!serviceList.equals(playlist)) {
                    // If the service plays a different playlist altogether, the method returns
                    // without handing this one to the service.
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return; // Nothing to do, not playing this playlist
                    }
                    // Index recovery first trusts the service list's current index, but only if
                    // the item there is still the item the service is playing.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(trackIndex),
                        audioService.getCurrentItem())) {
                        // Otherwise the playing item is searched in the new list, first by item
                        // equality and then by URI. For example, an episode that moved from index
                        // 2 to index 5 after a refresh is found at 5, and the new list's current
                        // index becomes 5.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new list's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Set the shuffle order
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Set the playlist and then refresh it
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Get name of ringtone type used in Toast messages.
     * @param ringtoneType RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM,
     * or RingtoneManager.TYPE_NOTIFICATION.
     * @return The name of the ringtone type used in a Toast message.
     */
    private String ringtoneTypeName(int ringtoneType) {
        // Only the three RingtoneManager types used by the context menu are mapped. Any other
        // value throws IllegalArgumentException.
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Expand the playlist in the background on a service.
     */
    final void expandPlaylist() {
        // Create an Intent to expand the playlist in the background and display a
        // progress indicator in the Action bar until we get a callback.

        Intent intent = new Intent(
            "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.EXPAND",
            null,
            this,
            Podcast4894_PlaylistManager.class);
        // Create the initial expanded playlist
        Playlist newPlaylist = new PlaylistExpander(this)
            .setFolder("Podcast4894/podcast_playlist_192789_49095_4894")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(playbackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4894_Episode")
            .build();
        // The builder supplies folder, expand mode, shuffle and repeat settings and the episode
        // activity. The resource array ids let the manager fill in the tracks, and
        // SAVE_AFTER_EXPANDING asks it to store the JSON file.
        if (newPlaylist != null) {
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4894_track_files);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4894_track_titles);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4894_track_descriptions);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4894_track_types);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4894_playlist.json");
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            // Expansion runs in the PlaylistManager service. The outcome arrives as a
            // PLAYLIST_EXPANDED or ERROR broadcast, and both paths hide the progress started next.
            startService(intent);

            // Show progress on the Refresh action in the Actionbar until it stops.
            showRefreshProgress();
        } else {
            // If no initial playlist could be built, the list is simply redrawn with whatever
            // playlist is already held.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreList(getListView());
        }
    }

    /**
     * Get the current ShuffleMode.
     * @return The ShuffleMode for the AudioService, the Playlist, or ShuffleMode.SEQUENTIAL.
     */
    final ShuffleMode playbackOrder() {
        // The value returned here seeds the shuffle mode of every playlist built or loaded in this
        // class, and the shuffle toggle uses it when no playlist exists.
        ShuffleMode order = ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    order = audioService.getShuffleMode();
                } else {
                    order = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return order;
    }

    /**
     * Save the ListView position in SharedPreferences.
     */
    private void saveListPosition() {
        // Saves the first visible row and its pixel offset. For example, row 7 scrolled 30 pixels
        // above the top is saved as index 7 and top -30, which restoreList passes to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child view, so the offset defaults to 0.
        int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The player state and current track index are saved together with the list
                    // position whenever a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The time TextView is looked up only once and then cached. A missing view makes the call do
     * nothing.
     */
    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    final boolean isPlayingPlaylist() {
        // Uses isSamePlaylist rather than identity, so a reloaded copy of the same playlist still
        // counts. The playback receiver uses this to ignore broadcasts about other playlists.
        return (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Create the Intent for sharing what we are listening to.
     * @return Share now playing Intent.
     */
    private Intent buildShareIntent() {
        // Build the Intent
        String text = "";
        // While the service is active, its now-playing text is preferred unless it is empty or the
        // no_track placeholder, and the current item's URI is appended.
        if (audioService != null && audioService.isActive()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 &&
                !track.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to) + " " + track;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = listeningText(playlist.getCurrentItem());
        }

        // Every path that leaves the text empty falls back to "listening to" plus the activity
        // title, so the shared text is never blank.
        if (text.length() == 0) {
            String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
            text = getString(R.string.listening_to) + " " + activityTitle;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Add the progress indicator to the Refresh action in the ActionBar.
     */
    private void showRefreshProgress() {
        // Before the options menu exists there is no refreshItem, so the request is remembered in
        // startProgress and replayed by onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        } else {
            startProgress = true;
        }
    }

    /**
     * Remove the progress indicator from the Refresh action in the Actionbar.
     */
    final void hideRefreshProgress() {
        // startProgress is cleared even without a menu item, so a deferred request does not show
        // progress after the operation has already ended.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgress = false;
    }

    /**
     * Start the task that updates the cache information of the list.
     */
    private void startCacheUpdate() {
        // A fresh task is created each time, because a task instance can only be executed once.
        // onStop cancels the latest one.
        cacheUpdateTask = new PodcastCacheUpdateTask(this);
        if (cacheUpdateTask != null) {
            cacheUpdateTask.execute();
        }
    }

    /**
     * Save the current Playlist.
     */
    final void savePlaylist() {
        // Save the Playlist
        Intent intent = new Intent(
            "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.SAVE",
            null,
            this,
            Podcast4894_PlaylistManager.class);
        // The same file name is used for LOAD in onCreate, so a saved playlist is found again on
        // the next launch.
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4894_playlist.json");
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Bind the player.
     */
    final void bindPlayer() {
        // Binds only when no binding exists or is pending, so repeated calls from onStart and the
        // autoplay path do not stack bindings.
        if (!playerBound && !connecting) {
            connecting = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            // Carries the same PLAYER_TYPE extra as the play Intents built elsewhere in this
            // class.
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    static String formatTime(int millis) {
        // Delegates to FormatUtils, the same formatter the playback receiver uses for the time
        // label.
        return FormatUtils.formatMillis(millis);
    }

    // Called by the connection and the progress runnable; this screen keeps no static state to update.
    static void access$3000() {
    }

    // The audio service plays on by itself, as playTrack and the cache receiver's autoplay also set it.
    static boolean isServiceActive() {
        return true;
    }

    // Track info dialog: the finished or cancelled task is dropped, the new text starts at the
    // top, and the item it was for is dropped.
    static void trackInfoTaskEnded(Podcast4894 podcast) {
        // The finished or cancelled task is released here. onDestroy cancels any task that is
        // still running.
        podcast.trackInfoTask = null;
    }

    static void resetTrackInfoScroll(Podcast4894 podcast) {
        podcast.trackInfoScrollY = 0;
    }

    static void clearPendingItem(Podcast4894 podcast) {
        podcast.pendingItem = null;
    }

    // After a service (re)connects, the rows show its state.
    static void refreshList(Podcast4894 podcast) {
        // Notifying the adapter redraws every visible row, so cache and playback indicators
        // reflect the newly connected service.
        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static void clearCacheService(Podcast4894 podcast) {
        // Only the field is cleared. The adapter keeps its own reference until restoreList or
        // onStop replaces it.
        podcast.audioCacheService = null;
    }

    /**
     * Called when an activity launched exits, giving the requestCode
     * it was started with, the resultCode it returned, and any
     * additional data from it.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * A button was clicked.
     *
     * @param view The view.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();
            // Play hands the playlist to the service and plays its current index, or index 0 when
            // there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction());
                    int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    startService(playIntent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast4894");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the service moves to the previous track.
                // Otherwise only the local playlist's position moves, and the rows are redrawn to
                // show it.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Next works like Previous, using a MANUAL advance so the local step counts as a
                // user action.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction()));
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and any other mode. Only the playlist is changed, and
                // the service sees it on its next refreshPlaylist.
                ShuffleMode order = (playlist != null) ? playlist.getShuffleMode() : playbackOrder();
                if (order == ShuffleMode.SEQUENTIAL) {
                    order = ShuffleMode.SHUFFLE;
                } else {
                    order = ShuffleMode.SEQUENTIAL;
                }
                if (playlist != null) {
                    playlist.setShuffleMode(order);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. For
                // example, a playlist on ONE_TRACK switches to ALL_TRACKS and shows "Repeating all
                // songs."
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                String toastMessage = null;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        toastMessage = "Repeating current song.";
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        toastMessage = "Repeating all songs.";
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        toastMessage = "Repeat is off.";
                        break;
                }
                setRepeatMode(repeatMode, toastMessage);
            }
        }
    }

    /**
     * Handle the selection of a context menu item.
     *
     * @param item The menu item selected.
     * @return true if processed, false if not.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Context items are added with the row position as the item id and the action as the group
        // id. The position is turned back into a playlist index by adding listOffset.
        boolean result = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1: // Set recording as ringtone
                    // The item is reported as handled even when the capability flag is off, so
                    // nothing else processes the selection.
                    if (canSetRingtone) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2: // Set recording as notification sound
                    if (canSetNotification) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3: // Set recording as alarm sound
                    if (canSetAlarm) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4: // Share this audio item
                    // Builds the share text for the chosen row rather than the playing track, with
                    // the same fallback to the activity title used by buildShareIntent.
                    if (canShare) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item0 = playlist.getItem(index);
                            if (item0 != null) {
                                String text = listeningText(item0);
                                if (text.length() == 0) {
                                    String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
                                    text = getString(R.string.listening_to) + " " + activityTitle;
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                // Only records the item and shows the progress dialog. The lookup itself starts in
                // onPrepareDialog for dialog 3.
                case 6: // Show the track information dialog
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(index);
                        if (item0 != null) {
                            boolean isStream = item0.getTrackType().isLiveStream();
                            pendingItem = item0;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                // Download-and-play asks the cache for a download with autoplay. When the cache
                // service is not bound, an Intent with AUTOPLAY true is sent instead, and the
                // cache receiver starts playback after the DOWNLOADED or ALREADY_IN_CACHE
                // broadcast.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(index);
                        if (item0 != null) {
                            if (item0.isDownloadable()) {
                                if (!item0.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item0.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                        intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", item0.getUri());
                                        intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                    Analytics.trackEvent("Podcast", "Play", "Podcast4894");
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                // Same as Download and play, but with autoplay off, so the finished download only
                // updates the row.
                case 12: // Download
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(index);
                        if (item0 != null) {
                            if (item0.isDownloadable()) {
                                if (!item0.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item0.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                        intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", item0.getUri());
                                        intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 13: // Cancel download
                    // Cancelling needs a bound cache service, because there is no Intent fallback
                    // for it.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item0 = playlist.getItem(index);
                        if (item0 != null) {
                            audioCacheService.cancelDownload(item0.getUri());
                        }
                    }
                    result = true;
                    break;
                case 14: // Stream
                    // Streaming and Play share playTrack. Whether the file is streamed or read
                    // from the cache is left to the service.
                    playTrack(index);
                    result = true;
                    Analytics.trackEvent("Podcast", "Play", "Podcast4894");
                    break;
                case 15: // Play
                    playTrack(index);
                    result = true;
                    Analytics.trackEvent("Podcast", "Play", "Podcast4894");
                    break;
                case 16: // Pause
                    // Pause and Stop act only when the service plays this playlist and this row is
                    // its current track, so they never affect a different track.
                    if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction()));
                    }
                    result = true;
                    break;
                case 17: // Stop playback
                    if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction()));
                    }
                    result = true;
                    break;
                case 18: // Rewind to the beginning of the track
                    // Rewind seeks the live player to 0 when this row is playing, and in every
                    // case where the cache is bound it resets the saved resume position to 0, so
                    // the next playTrack starts the track from the beginning.
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);

                            // Set the playback position to the beginning of the track.
                            audioService.seekTo(0);
                            needsUpdate = true;
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(index), 0);
                                needsUpdate = true;
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUriAt(index), 0);
                            needsUpdate = true;
                        }
                        // The rows are redrawn because the rewind indicator depends on the saved
                        // position.
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case 19: // Delete from the cache
                    // Deletes through the bound cache service or, failing that, through a DELETE
                    // Intent. The resulting DELETED broadcast shows a toast.
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(index);
                        if (item0 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item0.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", item0.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Group ids not handled here go to the superclass.
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState Data from a previous instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);

        // Keeps an index that was already set and looks it up only on the first creation.
        if (activityIndex == -1) {
            activityIndex = ActivityUtils.getCurrentActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, false);
            ActivityUtils.setupNavigationList(actionBar, activityIndex);
        }

        ListView listView = getListView();

        // Context menu
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restores the track-info and progress state written by onSaveInstanceState, using the
        // same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is already loading, for example after a rotation, a second load is not
        // started.
        if (!Podcast4894_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Podcast4894_track_types, R.array.Podcast4894_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // This playlist can be expanded, so load it using a PlaylistManager Intent.
                long maxAge =
                    (!showingTrackInfo && pendingItem == null) ? DateUtils.DAY_IN_MILLIS : 0;
                Intent viewIntent = new Intent(
                    "com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.action.LOAD",
                    null,
                    this,
                    Podcast4894_PlaylistManager.class);
                viewIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4894_playlist.json");
                viewIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(viewIntent);
            } else { // Build the Playlist from the resources
                // Non-expandable playlists are built synchronously from the resource arrays and
                // shown at once, so no manager broadcast is involved.
                playlist =
                    new PlaylistExpander(this)
                    .setFolder("Podcast4894/podcast_playlist_192789_49095_4894")
                    .setTracks(this, R.array.Podcast4894_track_files,
                    R.array.Podcast4894_track_titles,
                    R.array.Podcast4894_track_descriptions,
                    R.array.Podcast4894_track_types)
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(playbackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4894_Episode")
                    .build();
                // Restore the saved list position.
                restoreList(listView);
            }
        } else {
            // Without a saved bundle, the expandable flags are recomputed from the resources, and
            // a running expansion gets its progress indicator back.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction =
                    Playlist.isExpandable(this, R.array.Podcast4894_track_types, R.array.Podcast4894_track_files);
            }
            if (Podcast4894_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentLayout);
        ActivityTracker.onCreate();
        StartupHelper.showAds(this);
    }

    /**
     * Called when the context menu for a view is created.
     *
     * @param menu The context menu
     * @param view The view
     * @param menuInfo Additional information about the item for which the
     * context menu is being displayed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Lookups use the playlist index, but each menu.add below passes the raw row position as
        // the item id, and onContextItemSelected adds the offset back.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // This branch covers items that can play without a download: no item, not
                // downloadable, a local file, or already cached.
                if (item == null || !item.isDownloadable() || item.isLocalFile() || audioCacheService.isCached(item.getUri())) {
                    boolean isPlayingThisTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean isThisTrack = isPlayingThisTrack && playlist.isCurrentIndex(index);
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is offered unless this exact track is currently playing.
                    if (!isThisTrack || playerState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                    }
                    if (isThisTrack) {
                        // For the current track, Pause appears while playing or preparing, Stop
                        // whenever it is not stopped, and Rewind once the player position is past
                        // 0.
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                    }
                } else { // Downloadable audio file that is not in the cache
                    // No download option if one is queued, in progress or complete
                    CacheState downloadState = audioCacheService.getState(item.getUri());
                    // Download is hidden while the item is queued, downloading, downloaded or
                    // playing. Download and play is also hidden while it is streaming.
                    boolean canDownload =
                        (audioCacheService != null &&
                        downloadState != CacheState.QUEUED &&
                        downloadState != CacheState.DOWNLOADING &&
                        downloadState != CacheState.DOWNLOADED &&
                        downloadState != CacheState.PLAYING);
                    if (canDownload) {
                        if (audioCacheService.getState(item.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                    }
                    boolean isDownloadInProgress =
                        (audioCacheService != null &&
                        audioCacheService.getState(item.getUri()) == CacheState.DOWNLOADING);
                    if (isDownloadInProgress) {
                        menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                    }
                    // If we are not already streaming it...
                    CacheState streamState = audioCacheService.getState(item.getUri());
                    // Stream is hidden while the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream =
                        (audioCacheService != null &&
                        streamState != CacheState.STREAMING &&
                        streamState != CacheState.DOWNLOADING &&
                        streamState != CacheState.DOWNLOADED &&
                        streamState != CacheState.PLAYING);
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                    }
                    // For remote tracks, the player state comes from the service's isPlaying and
                    // isPaused rather than from the playlist state used above.
                    boolean isThisTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (isThisTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                    }
                    if (isThisTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                    }
                }
            }
            // Share and Track information are added for every valid row, whether or not the cache
            // service is bound.
            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(6, info.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Called when a Dialog is created.
     *
     * @param id The id of the dialog to create.
     * @return The Dialog.  If null is returned, the dialog will be
     * automatically removed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog ids: 0 is the About dialog, 2 shows the track information, and 3 is the
            // progress dialog during the lookup. Each is built once here and refilled in
            // onPrepareDialog every time it is shown.
            case 0:
                dialog = DialogHelper.createAboutDialog(this);
                break;
            case 2: // Track information
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in a field, because onPrepareDialog and
                // onSaveInstanceState reach its child views directly.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new PodcastDialogOkListener2(this))
                    .setOnCancelListener(new PodcastDialogCancelListener3(this))
                    .create();
                break;
            case 3: // Progress while getting the track information
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a helper listener that works on this
                // activity.
                pdialog.setOnCancelListener(new PodcastProgressDialogCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Initialize the contents of the option menu.
     * @param menu The option menu in which you place your items.
     * @return true for the menu to be displayed; if you return
     * false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // Inflate the menu; this adds items to the ActionBar if it is present.
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        // Set the Share action provider.
        if (hasShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Share action provider
                ShareActionProvider provider =
                    (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // ActivityUtils adds its own shared items after this screen's menu.
        ActivityUtils.inflateOptionsMenu(menuInflater, menu);
        // Refresh is offered only for expandable playlists. Its item is kept so
        // showRefreshProgress can swap in a progress view, and a deferred request is replayed
        // here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Perform any final cleanup before the Activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any track-info lookup still running and drops the pending item and service
        // reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;

        if (backgroundView != null) {
            // Clears the background view's drawables before dropping the reference.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A selected item in the ListView was clicked. Show the episode
     * screen for it.
     *
     * @param list The list.
     * @param v The view.
     * @param position The position in the list.
     * @param id The id.
     */
    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Opens the episode screen for the row's playlist index and hands it the whole playlist.
        // CLEAR_TOP means an existing episode screen in the task has the activities above it
        // closed instead of being stacked again.
        int realPosition = listOffset + position;
        if (realPosition >= 0) {
            Intent intent = new Intent(this, Podcast4894_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", realPosition);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }
        super.onListItemClick(list, v, position, id);
    }

    /**
     * An item in the Options menu was selected.
     * @param item The menu item.
     * @return boolean True to consume the click, false to allow normal processing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // stop
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                result = true;
                break;
            case R.id.preferences: {
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before the refresh, so the restoreList run after
                // PLAYLIST_EXPANDED returns to the same place.
                saveListPosition();
                expandPlaylist();
                result = true;
                Analytics.trackEvent("Podcast", "Refresh", "Podcast4894");
                Analytics.trackEvent("Podcast", "Refresh", null);
                break;
            }
            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            }
            // Shuffle on and off change only the playlist and report the item as handled only when
            // a playlist exists. Otherwise handling passes on below.
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleOrder = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleOrder);
                    result = true;
                }
                break;
            case R.id.shuffle_mode_off:
                ShuffleMode sequentialOrder = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    playlist.setShuffleMode(sequentialOrder);
                    result = true;
                }
                break;
            // The repeat entries go through setRepeatMode with no message, so the service and the
            // preference are updated without a toast.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track: {
                // Goto current track works only when the service plays this playlist and has a
                // current index. Otherwise a toast explains that no track is available.
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int index = playlist.getCurrentIndex();
                    if (isPlayingPlaylist && index != -1) {
                        Intent intent = new Intent(this, Podcast4894_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            }
        }
        // Let the helper or the superclass handle anything else.
        if (!result) {
            result = ActivityUtils.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Called as part of the activity lifecycle when an activity is about
     * to go into the background as the result of user choice.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The list position is saved on every pause, so restoreList can return to it after a
        // reload or relaunch.
        saveListPosition();
        ActivityTracker.onPause();
        ActivityTracker.onPause();
        playlistRefreshed = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills in each field from the trackInfo strings. Title falls back to no_title,
        // and the artist, album, year, stream and description sections, each made of a heading, a
        // line and a text view, are hidden entirely when their value is null or empty.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Scroll the ScrollView after the text is displayed.
                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted rather than done at once, so it runs after the
                            // new description text has been laid out.
                            scrollView.post(new PodcastScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup that matches the item. A live stream is read remotely by
            // URI, a bundled asset has its metadata extracted from an asset descriptor, and any
            // other item goes to MetadataTask by URI.
            AudioItem item = pendingItem;
            if (item != null) {
                boolean isStream = item.getTrackType().isLiveStream();
                pendingItem = item;
                if (isStream) { // Read the track information from the stream.
                    PodcastTrackInfoCallback2 callback =
                        new PodcastTrackInfoCallback2(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    PodcastTrackMetadataCallback callback =
                        new PodcastTrackMetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = playlist.getFolder();
                            // An asset path is the playlist folder joined with the file name. For
                            // example, folder F and file a.mp3 give F/a.mp3, while an empty or
                            // null folder leaves just a.mp3.
                            String url = (folder != null && !"".equals(folder)) ?
                                (folder + "/" + filename) : filename;
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(url);
                            task.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new PodcastTrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataTask task =
                            new MetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Reaching the progress dialog without a pending item posts a failure toast and
                // records an analytics event.
                if (handler != null) {
                    handler.post(new TrackInfoFailureToastRunnable(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.  You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * @param menu The options menu as last shown or first initialized by
     * onCreateOptionsMenu().
     * @return true for the menu to be displayed; if you return false it will
     * not be shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
        if (gotoItem != null) {
            // The item is visible only while the service plays this playlist and the playlist has
            // a current index, the same test that goto_current_track applies when it is chosen.
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlayingPlaylist && index != -1) {
                    gotoItem.setVisible(true);
                } else {
                    gotoItem.setVisible(false);
                }
            } else {
                gotoItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restore the list state saved in onSaveInstanceState().
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ListView state is only stored here. onResume applies it, after the list has an
        // adapter again.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes do not jump back to an old scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Called when the activity is being recreated because of a
     * configuration change.
     *
     * @return Any additional non-configuration data to be passed later to
     * a new instance.
     * @see getLastNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change. onPause clears
        // the mark.
        playlistRefreshed = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called to retrieve per-instance state from an activity before being
     * killed so that the state can be restored in onCreate(Bundle) or
     * onRestoreInstanceState(Bundle) (the Bundle populated by this method
     * will be passed to both).
     *
     * @param savedInstanceState Data to be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The ListView state goes into the bundle, and onRestoreInstanceState reads it back under
        // the same key.
        listState = getListView().onSaveInstanceState();
        // Save
        savedInstanceState.putParcelable("listState", listState);
        // The pending item is stored only when non-null. onCreate then reads it back as null if it
        // was absent.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing, and otherwise the
        // last stored value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Perform any final initialization before the Activity becomes
     * visible to the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart();

        ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);
        // Bindings are made in onStart and released in onStop, so the services stay bound only
        // while the activity is visible.
        playMode = PodcastPreferences.getPlayMode(this);

        // Start (if necessary) and bind the Audio Playback Service
        bindPlayer();

        // Start (if necessary) and bind the Audio Cache Service
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Setup the receiver that gets broadcasts from the Audio Cache Service
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // Setup the receiver that gets broadcasts from the Audio Playback Service
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        // Setup the receiver that gets broadcasts from the Set Ringtone Service when a ringtone was set.
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Setup the receiver that gets broadcasts from the Podcast4894_PlaylistManager.
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        Analytics.trackPageView(this, "Podcast");
    }

    /**
     * As the Activity is about to stop, save the playlist, unbind
     * the services and unregister the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are written back to their JSON file unless the manager is already
        // saving one.
        if (playlistExpandable) {
            if (!Podcast4894_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        // Unbind the Audio Playback Service
        if (playerBound || connecting) {
            unbindService(playerConnection);
            playerBound = false;
            connecting = false;
        }

        // The adapter drops its cache manager before the cache service is unbound, so rows are not
        // drawn from an unbound service.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }

        // Unbind the Audio Cache Service
        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
        }

        // Unregister the receiver that gets broadcasts from the Audio Cache Service
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Unregister the receiver that gets broadcasts from the Audio Playback Service
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Unregister the receiver that gets broadcasts from the SetRingtoneService
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the receiver that gets broadcasts from the Podcast4894_PlaylistManager
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are cleared, and they are looked up again after the next start.
        titleView = null;
        seekBar = null;

        // Make sure that the refresh progress is stopped
        hideRefreshProgress();
        ActivityTracker.onStop();
        Analytics.endSession(this);
    }

    /**
     * Called when the user is about to leave the activity.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Receives broadcasts from the Audio Cache Service.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * A download started, completed, or was deleted.
         *
         * @param context The context.
         * @param intent Any Intent data.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // STATUS_CHANGE only redraws the rows, which read their cache state from the adapter's
            // cache manager.
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished or already-cached download starts playback only when its URI belongs
                // to this playlist and the request carried AUTOPLAY, as set by Download and play.
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    int trackIndex = -1;
                    if (playlist != null) {
                        trackIndex = playlist.indexOfUri(fromUri);
                    }
                    if (trackIndex != -1 &&
                        intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false)) {
                        // The downloaded item was selected to play, start playing it now.
                        if (audioService != null) {
                            audioService.setPlaylist(playlist);
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                        }
                        // A literal PLAY action is used because audioService may be null at this
                        // point. bindPlayer then binds if needed.
                        Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                        playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                        startService(playIntent);
                        bindPlayer();
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
                // The deletion toast is shown only for files that belong to this playlist.
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (playlist != null &&
                        playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(Podcast4894.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
                // The cache-state file for this podcast has loaded, so the cache-status task is
                // restarted and the rows are redrawn.
                String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
                if (fileName != null && fileName.equals("Podcast4894_cache.dat")) {
                    startCacheUpdate();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {

            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Receives broadcasts from the Audio Playback Service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Handle broadcasts.
         *
         * @param context Context
         * @param intent The Intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about other playlists are ignored, and so is everything while no service
            // is bound.
            if (isPlayingPlaylist()) {
                if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position extra is in milliseconds and goes straight to the seek bar
                        // and the time label. A missing extra reads as 0.
                        int position = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeText(FormatUtils.formatMillis(position));
                    }
                } else if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                    // A state change only redraws the rows.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
                    // A player error is shown in the title area through setStatusText, and is
                    // therefore kept across recreation.
                    String error = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                    if (error != null) {
                        setStatusText(error);
                    }
                }
            }
        }
    }

    /**
     * Receive Intents broadcasts from the Podcast4894_PlaylistManager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Broadcasts from the Podcast4894_PlaylistManager.
         *
         * @param context Context.
         * @param intent The Intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service should take the new playlist is decided before the field is
                // replaced. That is true when the service has no playlist yet or holds the same
                // playlist.
                boolean playing = (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playbackOrder = playbackOrder();
                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    // A loaded playlist replaces the field with repeat OFF and the current shuffle
                    // order. It is then synced with the service, shown, saved and handed to the
                    // service if needed, and the menu is rebuilt so the Refresh and goto items
                    // match.
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(playbackOrder);
                    // Handle the case where the media files have changed.
                    syncPlaylist(playlist);
                    // Update the ListView
                    restoreList(getListView());
                    savePlaylist();
                    // Update the AudioService if necessary
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                    invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // PLAYLIST_EXPANDED follows the same steps without saving, because expandPlaylist
                // already asked the manager to save after expanding. It also stops the refresh
                // progress, even when no playlist came back.
                boolean playing = (audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode playbackOrder = playbackOrder();
                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(playbackOrder);
                    // Handle the case where the media files have changed.
                    syncPlaylist(playlist);
                    // Update the ListView
                    restoreList(getListView());
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                    invalidateOptionsMenu();
                }
                hideRefreshProgress();
            } else if ("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status changes anything here: the refresh progress is
                // stopped.
                String status = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            break;
                        }
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.Podcast4894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No playlist was loaded. Expand it.
                expandPlaylist();
            }
        }
    }

    /**
     * Receives broadcasts from the Set Ringtone Service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the success and the error broadcasts from SetRingtoneService are received, and
            // neither triggers any action here.
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
}
