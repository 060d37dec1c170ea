/*
 * Shows a podcast episode list and controls its playback. The playlist comes from one of two
 * places: Podcast4790_PlaylistManager loads or expands a saved one and reports back by broadcast,
 * or onCreate builds it from resource arrays. A PlaylistAdapter shows it either way. Playback and
 * downloads go to AudioService and AudioCacheService, which are bound in onStart and unbound in
 * onStop; while a service reference is null, plain startService intents are sent instead. Four
 * inner receivers, registered and unregistered in the same two callbacks, bring service events
 * back into the shared playlist, service and adapter fields. Track metadata is fetched by tasks
 * started from onPrepareDialog, and the dialog's text is kept across activity recreation through
 * the saved-state bundle.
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

public class Podcast4790 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Only ever read while non-null: the POSITION_CHANGED branch of AudioServiceReceiver skips the
     * seek bar and time label both when it is null, and onStop sets it back to null.
     */
    SeekBar progressBar;
    private ImageView backgroundFrostingView;
    /**
     * Looked up lazily by setCurrentTimeText and by AudioServiceReceiver, so the first position
     * update after the layout exists fills it in.
     */
    TextView currentTimeView;

    /**
     * A non-null receiver field means that receiver is currently registered. onStart registers
     * only when the field is null and onStop unregisters and nulls it, so registrations stay
     * paired across repeated start/stop cycles.
     */
    private Podcast4790.SetRingtoneReceiver     setRingtoneReceiver;
    private Podcast4790.AudioServiceReceiver    audioServiceReceiver;
    private Podcast4790.AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast4790.PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Replaced as a whole rather than edited in place: PlaylistManagerReceiver swaps in each
     * loaded or expanded playlist, and onCreate builds one when the playlist is not expandable. It
     * can be null until either happens, which is why nearly every use checks it first.
     */
    Playlist                playlist;

    /**
     * Non-null only after onCreateOptionsMenu keeps the refresh item (needRefreshAction true);
     * showRefreshProgress and hideRefreshProgress swap its action view between a spinner and
     * nothing.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set true when the activity is handing over a non-configuration instance and reset to false
     * on every onPause.
     */
    private boolean retainingInstance;

    /**
     * Added to adapter positions to turn them into playlist indexes, in onContextItemSelected,
     * onCreateContextMenu and onListItemClick. With the initial 0, position 4 is index 4.
     */
    private int listOffset;

    AudioService             audioService;
    AudioCacheService        audioCacheService;

    /**
     * Stays -1 until onCreate asks ActivityUtils for this screen's slot. That value selects the
     * navigation list entry and gives the fallback title for shared text.
     */
    int activityIndex = -1;

    /**
     * Reloaded from PodcastPreferences on every onStart, so a change made in the preferences
     * screen is picked up when this screen returns.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Holds the last text passed to setTrackTitle. It is saved under "StatusText" so onCreate can
     * put the same text back after recreation.
     */
    private String   statusText;
    /**
     * A single Toast reused by setRepeatMode. Repeated taps on the repeat indicator replace its
     * text instead of queueing one toast per tap.
     */
    private Toast    statusToast = null;

    /**
     * Paired with audioCacheBinding: onStart binds the cache service only when both are false, and
     * onStop unbinds when either is true and then clears both.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;

    /**
     * Same pattern for the audio service: bindAudioService and playTrack set serviceBindRequested
     * before calling bindService, and onStop unbinds when either flag is set and then resets both.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * These feature flags gate context-menu actions. With their initial values, the ringtone,
     * notification and alarm groups are consumed without doing anything, share is offered, and
     * onCreateOptionsMenu removes the share action item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionVisible = false;

    /**
     * The ListView scroll state captured in onSaveInstanceState and read back in
     * onRestoreInstanceState. onResume applies it once and then clears it, so a later resume does
     * not jump back to it.
     */
    private Parcelable listState;

    /**
     * Chooses how onCreate gets the playlist (a PlaylistManager LOAD versus building from
     * resources), and whether onStop saves the playlist.
     */
    private boolean playlistIsExpandable;

    boolean blinkVisible = false;

    private TextView trackTitleView;

    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * sees the flag and starts the spinner then. needRefreshAction decides whether the refresh
     * item stays in the menu at all.
     */
    private boolean startProgressWhenActionReady;
    private boolean needRefreshAction;

    /**
     * Started when the cache service reports that its cache file has loaded, and cancelled in
     * onStop.
     */
    CacheStatusTask2         loadCacheTask;

    /**
     * Created with the activity, so the runnables posted to it for track-info errors run on the
     * thread that created the activity, after the current dialog preparation returns.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection22(this);

    private ServiceConnection audioCacheConnection   = new PodcastCacheServiceConnection4(this);

    private ProgressTimer timeBlinker = new ProgressTimer(new PlayIndicatorBlinkRunnable(this));

    Runnable progressUpdater = new ProgressPollRunnable(this);

    /**
     * Inflated once, when the track info dialog is first created. onPrepareDialog refills it each
     * time the dialog is shown, and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    boolean showingTrackInfo;

    CacheManager     cacheManager;

    /**
     * The item whose metadata is being fetched. It is saved under "GettingTrackInfo"; when
     * onCreate finds it there, it treats the info dialog as still wanted.
     */
    AudioItem        pendingTrackInfoItem;
    TrackInfoTask    trackInfoTask;

    /**
     * Text shown by the track info dialog. Each field is saved in the bundle by
     * onSaveInstanceState and read back in onCreate; trackInfoScrollY is the dialog's vertical
     * scroll offset.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Builds the share text for one item: the listening_to label, the title, an optional bracket
     * of artist, album and formatted publication date joined by ", ", then the URI. For title "T",
     * artist "A", no album and no date, the result is label + " T (A) " + uri. With an empty
     * title, the result is label + " " + uri, or an empty string when the URI is empty too. A null
     * item also gives an empty string, which callers replace with the activity title.
     */
    private String buildTrackDescription(AudioItem item) {
        String description = "";
        if (item != null) {
            String label = getString(R.string.listening_to);

            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                description = label + " " + title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getPubDate();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // The bracket is added only when at least one of the three parts exists, and its
                // first part is written without a leading comma. For example, album "B" plus a
                // date gives "(B, date)".
                if (haveArtist || haveAlbum || haveYear) {
                    description += " (";
                    if (haveArtist) {
                        description += artist;
                        if (haveAlbum) {
                            description += ", " + album;
                        }
                        if (haveYear) {
                            // The publication date string is parsed with DateParser and formatted
                            // as an abbreviated date for the device locale.
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveAlbum) {
                        description += album;
                        if (haveYear) {
                            description += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveYear) {
                        description += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description = label + " " + item.getUri();
                }
            }
        }

        return description;
    }

    /**
     * Hands the chosen track to SetRingtoneService as the given RingtoneManager type. The item,
     * the playlist folder and the type travel in the intent extras, and the outcome comes back as
     * a RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver. Each failed check shows its own
     * toast: no mounted storage, no playlist, an invalid index, or a live stream, which cannot be
     * saved as a sound.
     */
    private void setAsRingtone(int trackIndex, int type) {
        // Need SD card externally mounted to set ringtone
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the PlaylistAdapter the first time. Later calls point the existing adapter at the
     * current playlist, and at the cache service when one is bound. It then scrolls back to the
     * first visible row and its pixel offset that saveListPosition stored. With nothing stored,
     * both values default to 0 and the list opens at the top.
     */
    private void restoreListPosition(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4790);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheManager(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, when each exists. The mode's name
     * is persisted under "REPEAT_MODE" in a separate named preferences file, and commit writes it
     * before returning. A toast appears only for non-empty text, so the options-menu paths, which
     * pass null, change the mode silently.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            if (toastText != null && toastText.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(toastText);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Both playTrack and onStop null trackTitleView, so the next call looks the view up again
     * through findViewById instead of writing to a stale one.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // True when the cache service has a file on disk for the given URL
    final boolean hasCachedFile(String url) {
        // Returns false whenever the cache service is not bound, so a track counts as uncached
        // until the binding completes.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * Plays a playlist index through the audio service and does nothing while the service
     * reference is null. The playlist's current index is set first, so the service receives a
     * playlist already pointing at the track. If the cache service stored a position of 0 or more
     * for the URI, it is sent as SEEK_TO; for example, 90000 resumes 90 seconds in. The item is
     * read from the adapter, so adapter positions are taken as playlist indexes.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);

                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                if (audioCacheService != null) {
                    int seekPosition = audioCacheService.getInt(item.getUri());
                    if (seekPosition >= 0) {
                        intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
                    }
                }

                startService(intent);

                trackTitleView = null;

                // serviceBindRequested is set before binding so bindAudioService does not bind a
                // second time while this bind is pending.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track selected
    private void attachPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validateState();
                // The index search runs only when the service holds a playlist other than this
                // screen's. It is skipped entirely, and nothing is handed over, when that playlist
                // is not the same playlist as the new one.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when it still points at the service's
                    // current item. For example, if the service shows index -1 but is playing item
                    // X, and the new playlist holds X at index 5, the index is looked up by item,
                    // then by URI, and 5 is selected.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The player state is copied whenever the service has a playlist, so rows for the
                // new playlist show the service's current playing state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager types to user-visible names for toasts. Any other value
     * throws IllegalArgumentException, so callers must pass only those constants.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Asks Podcast4790_PlaylistManager to expand the playlist. It sends a trackless template
     * (folder, manual expansion, current shuffle order, repeat off, episode activity) with the
     * resource array ids of the track files, titles, descriptions and types. The spinner is
     * started here and stopped by the PLAYLIST_EXPANDED broadcast, or by an ERROR broadcast whose
     * status is ERROR_EXPANDING. PLAYLIST_NOT_LOADED also calls this method, so a failed load
     * falls back to expansion.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.EXPAND", null, this, Podcast4790_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                        .setFolder("Podcast4790/podcast_playlist_192789_49095_4790")
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4790_Episode")
                        .build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4790_track_files);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4790_track_titles);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4790_track_descriptions);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4790_track_types);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4790_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to save the result itself, which is why the
            // PLAYLIST_EXPANDED handler, unlike PLAYLIST_LOADED, does not call savePlaylist.
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            // If the template cannot be built, the list adapter is still refreshed against the
            // existing playlist so the screen keeps showing it.
            restoreListPosition(getListView());
        }
    }

    /**
     * The result is the shuffle order used for every playlist this screen builds, loads or
     * expands, and it also seeds the shuffle toggle when there is no playlist.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode order = ShuffleMode.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getShuffleMode();
            } else if (audioService != null) {
                order = audioService.getShuffleMode();
            } else {
                order = ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its top pixel offset, which is negative when the row is
     * partly scrolled off. Index 12 with top -40 brings back the same partial row through
     * setSelectionFromTop. The player state and current track are stored alongside, when a
     * playlist exists. These values go to the activity's own preferences, separate from the
     * repeat-mode file.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putInt("listIndex", index);
                prefsEd.putInt("listTop", top);

                if (playlist != null) {
                    prefsEd.putString("playerState", playlist.getPlayerState().name());
                    prefsEd.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEd.commit();
            }
        }
    }

    /**
     * True when the bound service holds the same playlist as this screen, whether or not audio is
     * playing right now. Service broadcasts and the prev and next buttons act only in that case.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) ? true : false;
    }

    /**
     * Chooses the share text in order of preference. First comes the active service's now-playing
     * text, unless it equals the no_track string, followed by the current item's URI. If the
     * service is not active, the description of the playlist's current item is used. If both give
     * nothing, the text falls back to the listening_to label plus the activity title.
     */
    private android.content.Intent buildShareIntent() {
        String description = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to) + " " + nowPlaying;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = buildTrackDescription(playlist.getCurrentItem());
        }

        if (description.length() == 0) {
            String title = ActivityUtils.getActivityTitle(this, activityIndex);
            description = getString(R.string.listening_to) + " " + title;
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);

        return intent;
    }

    /**
     * Called before the menu is built, the refresh item is still null, so the request is only
     * recorded; onCreateOptionsMenu replays it. For example, when onCreate finds an expansion in
     * progress, the spinner appears as soon as the menu exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Clears the deferred flag as well, so a menu rebuilt later does not restart a spinner that
     * has already been stopped.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Sends the current playlist to the PlaylistManager to be written to the same JSON filename
     * used for loading.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.SAVE", null, this, Podcast4790_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4790_playlist.json");
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Binding starts the service through BIND_AUTO_CREATE. The flags make repeated calls from
     * onStart and the autoplay receiver bind at most once until onStop clears them.
     */
    final void bindAudioService() {
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    static String formatTime(int millis) {
        return FormatUtils.formatMillis(millis);
    }

    // Called by the connection and the progress runnable; this screen keeps no static state to update.
    static void access$3000() {
    }

    // The audio service plays on by itself, as the cache receiver's autoplay also sets it.
    static boolean isServiceActive() {
        return true;
    }

    /**
     * A static helper that takes the activity explicitly; the label is found on first use and
     * reused afterwards.
     */
    static void setCurrentTimeText(Podcast4790 podcast, String time) {
        if (podcast.currentTimeView == null) {
            podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
        }
        if (podcast.currentTimeView != null) {
            podcast.currentTimeView.setText(time);
        }
    }

    // After a service (re)connects, the rows show its state.
    static void refreshList(Podcast4790 podcast) {
        // Redraws the rows without replacing the adapter, so scroll position and row views are
        // kept.
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only drops the reference; the binding flags are left as they are for onStop to handle.
     */
    static void clearCacheService(Podcast4790 podcast) {
        podcast.audioCacheService = null;
    }

    /**
     * Track info dialog: the finished or cancelled task is dropped, then the item it was for, and
     * the new text starts at the top.
     */
    final void trackInfoTaskEnded() {
        trackInfoTask = null;
    }

    final void clearPendingItem() {
        pendingTrackInfoItem = null;
    }

    final void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, because super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the on-screen transport and mode controls by view id. Play, pause and stop act
     * only while the service is non-null; play hands the playlist over and starts from its current
     * index, or from 0 without a playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction());
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast4790");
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
                // When the service holds this playlist, the step goes to the service. Otherwise
                // only the local playlist's current index moves and the rows redraw, and no audio
                // starts.
                if(isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if(playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if(isPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction()));
                } else if(playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode;
                // Flips between SEQUENTIAL and SHUFFLE. Without a playlist, the new mode is
                // computed but stored nowhere.
                if (((playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder()) == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat mode cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. A missing
                // playlist counts as OFF, so the first tap sets ONE_TRACK on the service alone.
                RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                }
            }
        }
    }

    /**
     * The menu group chooses the action and the item id carries the adapter position, which
     * becomes a playlist index by adding listOffset. Groups 1 to 3 set ringtone, notification and
     * alarm sounds; 4 shares; 6 shows info; 11 and 12 download, with and without autoplay; 13
     * cancels a download; 14 and 15 play; 16 to 18 pause, stop and rewind; 19 deletes. Each known
     * group reports the event as consumed even when its feature flag or a null check stops the
     * action. Unknown groups and id -1 go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed = false;

        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;

            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    consumed = true;
                    break;

                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    consumed = true;
                    break;

                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    consumed = true;
                    break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(index);
                            if (playlistItem != null) {
                                String description = buildTrackDescription(playlistItem);
                                if (description.length() == 0) {
                                    // When the item produces no description, the share text falls
                                    // back to the listening_to label plus the activity title.
                                    String title = ActivityUtils.getActivityTitle(this, activityIndex);
                                    description = getString(R.string.listening_to) + " " + title;
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    consumed = true;
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            boolean isStream = item2.getTrackType().isLiveStream();
                            // Only the item is recorded here. The info dialog's onPrepareDialog
                            // reads it and starts the metadata task, and onSaveInstanceState keeps
                            // it across recreation.
                            pendingTrackInfoItem = item2;
                            showDialog(DIALOG_ITEM_INFO);
                        }
                    }
                    consumed = true;
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(index);
                        if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.getTrackType().isLiveStream()) {
                            // The last download argument mirrors the AUTOPLAY extra of the intent
                            // path. When the service is not bound yet, the request goes out as an
                            // intent, and AudioCacheServiceReceiver starts playback when the
                            // DOWNLOADED or ALREADY_IN_CACHE broadcast arrives with AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(podcastItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", podcastItem.getUri());
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Podcast", "Play", "Podcast4790");
                        }
                    }
                    consumed = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(index);
                        if (podcastItem != null && podcastItem.isDownloadable() && !podcastItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(podcastItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", podcastItem.getUri());
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    consumed = true;
                    break;

                case 13:
                    // Cancelling needs a bound cache service; with none, the event is consumed
                    // without effect.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem podcastItem = playlist.getItem(index);
                        if (podcastItem != null) {
                            audioCacheService.cancelDownload(podcastItem.getUri());
                        }
                    }
                    consumed = true;
                    break;

                case 14:
                    // Groups 14 and 15 both play the track. playTrack resumes from any position
                    // the cache service stored for the URI.
                    playTrack(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4790");
                    consumed = true;
                    break;

                case 15:
                    playTrack(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4790");
                    consumed = true;
                    break;

                case 16:
                    // Pause and stop act only when the service holds this playlist and the index
                    // is its current track. Otherwise the menu item is consumed without effect.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);

                            startService(new Intent(audioService.getPauseAction()));
                        }
                    }
                    consumed = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);

                            startService(new Intent(audioService.getStopAction()));
                        }
                    }
                    consumed = true;
                    break;

                // Rewinding the playing track seeks the player to 0 and resets the stored
                // position. For any other track only the stored position becomes 0, so the next
                // playTrack sends SEEK_TO 0 and starts from the beginning. The rows are redrawn so
                // their progress display updates.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String url = playlist.getUriAt(index);
                                audioCacheService.putInt(url, 0);
                            }

                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (audioCacheService != null) {
                                String url = playlist.getUriAt(index);
                                audioCacheService.putInt(url, 0);
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    consumed = true;
                    break;

                case 19:
                    // Deletion goes to the bound cache service directly or, when none is bound, to
                    // an AudioCache DELETE intent. Either way, the DELETED broadcast brings a
                    // toast for URIs in this playlist.
                    if (playlist != null) {
                        AudioItem podcastItem = playlist.getItem(index);
                        if (podcastItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(podcastItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                                intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", podcastItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    consumed = true;
                    break;

                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // The index is computed only while the field still has its initial -1.
        if (activityIndex == -1) {
            activityIndex = ActivityUtils.getCurrentActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, false);
            ActivityUtils.setupNavigationList(actionBar, activityIndex);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        // Semi-transparent grey frosting behind the list
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean showTrackInfo = false;

        // The info dialog is treated as wanted when a metadata fetch was pending or the dialog was
        // showing. That decision also sets the maximum playlist age requested below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showTrackInfo = true;
            } else {
                showTrackInfo = showingTrackInfo;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Runs after setContentView, so setTrackTitle can find the title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        if (!Podcast4790_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4790_track_types, R.array.Podcast4790_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // When track info is neither showing nor pending, the LOAD request allows a saved
                // playlist up to one day old; otherwise it passes 0 as the maximum age.
                long maxAge = (!showingTrackInfo && !showTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0;

                Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.action.LOAD", null, this, Podcast4790_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4790_playlist.json");
                intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays and
                // bound to the list at once, with no broadcast round trip.
                playlist = new PlaylistExpander(this)
                        .setFolder("Podcast4790/podcast_playlist_192789_49095_4790")
                        .setTracks(this, R.array.Podcast4790_track_files, R.array.Podcast4790_track_titles, R.array.Podcast4790_track_descriptions, R.array.Podcast4790_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4790_Episode")
                        .build();
                restoreListPosition(list);
            }
        } else {
            // While the manager is busy, the flags are computed afresh only on a first launch;
            // after recreation the saved values from the bundle stand.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast4790_track_types, R.array.Podcast4790_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Podcast4790_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentLayout);

        ActivityTracker.onCreate();

        StartupHelper.showAds(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = adapterInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                // This branch covers downloadable remote items that are not yet in the cache;
                // local, already cached and non-downloadable items take the else branch. For
                // example, a track in state DOWNLOADING gets Cancel but neither Download nor
                // Stream.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isLoaded(item.getUri())) {
                    boolean autoplay = true;
                    String url = item.getUri();
                    boolean canDownload = autoplay;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getState(url);
                        if (state == CacheState.QUEUED
                                || state == CacheState.DOWNLOADING
                                || state == CacheState.DOWNLOADED
                                || state == CacheState.PLAYING)
                        {
                            canDownload = false;
                        }
                    }
                    if (canDownload) {
                        // Download-and-play is additionally hidden while the item is streaming;
                        // plain Download stays available.
                        if (audioCacheService.getState(item.getUri()) != CacheState.STREAMING) {
                            menu.add(11, adapterInfo.position, 0, R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(12, adapterInfo.position, 0, R.string.podcast_context_menu_download);
                    }

                    autoplay = false;
                    url = item.getUri();
                    boolean canCancelDownload = autoplay;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getState(url);
                        if (state == CacheState.DOWNLOADING) {
                            canCancelDownload = true;
                        }
                    }
                    if (canCancelDownload) {
                        menu.add(13, adapterInfo.position, 0, R.string.podcast_context_menu_cancel_download);
                    }

                    autoplay = true;
                    url = item.getUri();
                    boolean canStream = autoplay;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getState(url);
                        if (state == CacheState.STREAMING
                                || state == CacheState.DOWNLOADING
                                || state == CacheState.DOWNLOADED
                                || state == CacheState.PLAYING)
                        {
                            canStream = false;
                        }
                    }
                    if (canStream) {
                        menu.add(14, adapterInfo.position, 0, R.string.podcast_context_menu_stream);
                    }

                    // isCurrentTrack is false whenever audioService is null, so the calls on
                    // audioService guarded by it below do not run on a null reference.
                    boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, adapterInfo.position, 0, R.string.podcast_context_menu_pause);
                    }

                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, adapterInfo.position, 0, R.string.podcast_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        // For a track that is not current, Rewind appears only when the cache
                        // service holds a stored position above 0 for its URI.
                        int aPosition = audioCacheService.getInt(item.getUri());
                        if (aPosition > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isCurrentTrack = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
                    PlayerState playerState = playlist.getPlayerState();

                    // For local or cached items the player state comes from the playlist. Play is
                    // offered unless this is the current track and it is Playing; pause covers
                    // Playing and Preparing; stop appears in every state except Stopped.
                    if (!isCurrentTrack || playerState != PlayerState.Playing) {
                        menu.add(15, adapterInfo.position, 0, R.string.podcast_context_menu_play);
                    }

                    if (isCurrentTrack) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, adapterInfo.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, adapterInfo.position, 0, R.string.podcast_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        int aPosition = audioCacheService.getInt(item.getUri());
                        if (aPosition > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.podcast_context_menu_rewind);
                        }
                    }

                    // Delete appears only for items whose file the cache service reports as
                    // loaded.
                    if (item != null && audioCacheService.isLoaded(item.getUri())) {
                        menu.add(19, adapterInfo.position, 0, R.string.podcast_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
            menu.add(6, adapterInfo.position, 0, R.string.track_info_dialog_title);
        }
    }

    /**
     * Dialog ids given to showDialog. DIALOG_ITEM_INFO is the progress dialog shown while metadata
     * loads, and DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_ABOUT            = 0;
    private static final int DIALOG_ITEM_INFO        = 3;
    private static final int DIALOG_TRACK_INFO       = 2;

    /**
     * Dialogs are created once per id and then reused, so anything that changes between showings
     * is set in onPrepareDialog. Both track-info dialogs get listeners built around this activity;
     * the item-info progress dialog's listener is the one that handles cancellation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogHelper.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(R.string.ok, new OnClickResetFlagListener(this))
                    .setOnCancelListener(new OnCancelResetFlagListener(this))
                    .create();
                break;

            case DIALOG_ITEM_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share action provider is set up only when shareActionVisible is true; otherwise the
     * share item is removed. ActivityUtils adds the shared items after this screen's own menu. The
     * refresh item is kept and remembered only when needRefreshAction is set, and a spinner
     * requested earlier is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionVisible) {
            // Locate MenuItem with ShareActionProvider
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityUtils.inflateOptionsMenu(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundFrostingView != null) {
            backgroundFrostingView.setImageDrawable(null);
            backgroundFrostingView.setBackgroundDrawable(null);
            backgroundFrostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // Opens the episode screen for the tapped index and passes the whole playlist as a parcel.
        // CLEAR_TOP brings an existing episode screen in the task forward instead of stacking
        // another.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, com.mivorio.dev49095.app192789.Podcast4790_Episode.class);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                consumed = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                consumed = true;
                break;

            case R.id.refresh:
                // The position is saved before expanding, so restoreListPosition returns to the
                // same row once the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();

                Analytics.trackEvent("Podcast", "Refresh", "Podcast4790");
                Analytics.trackEvent("Podcast", "Refresh", null);

                consumed = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                consumed = true;
                break;

            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                    consumed = true;
                }
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;

            case R.id.goto_current_track:
                // Uses the same rule as onPrepareOptionsMenu: the service must hold this playlist
                // and a current index must be set; otherwise a toast explains.
                if (playlist != null && audioService != null) {
                    boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentIndex = playlist.getCurrentIndex();
                    if (matches && currentIndex != -1) {
                        Intent intent = new Intent(this, com.mivorio.dev49095.app192789.Podcast4790_Episode.class);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentIndex);
                        intent.putExtra("PLAYLIST", playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }
                consumed = true;
                break;
        }

        if (!consumed) {
            consumed = ActivityUtils.handleOptionsItemSelected(this, item);
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save the list position so we can restore it later
        saveListPosition();

        ActivityTracker.onPause();
        ActivityTracker.onPause();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Delay scrolling until after dialog layout
                            scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ITEM_INFO) {
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams query their URI remotely, asset items read an asset file
                // descriptor, and everything else reads the URI as a file. Each task gets a
                // callback bound to this activity and the item.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    StreamStatusCallback remoteCallback = new StreamStatusCallback(this, item);
                    RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(remoteCallback);
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    pendingTrackInfoItem = item;
                    TrackMetadataCallback4 localCallback = new TrackMetadataCallback4(this, item);
                    if (item.isAsset()) {
                        MetadataExtractTask assetTask = new MetadataExtractTask(localCallback);
                        trackInfoTask = assetTask;
                        try {
                            String assetPath = item.getUri();
                            String assetFolder = playlist.getFolder();
                            // Asset paths are relative to the playlist folder. With folder "F" and
                            // URI "a.mp3" the path is "F/a.mp3"; with an empty or null folder it
                            // is just "a.mp3".
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPath = assetFolder + "/" + assetPath;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackErrorRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataTask fileTask = new MetadataTask(localCallback);
                        trackInfoTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            } else {
                // A missing pending item, for example after state restoration failed to supply
                // one, produces a posted error runnable and an analytics event instead of a task.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable7(this));
                }

                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            DialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                item.setVisible(matches && currentIndex != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Android calls this after onStart and before onResume, so the stored list state is
        // applied in onResume once the adapter is set.
        super.onRestoreInstanceState(state);

        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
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
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken live from the open dialog, so a recreated dialog reopens at
        // the same place. When the dialog is not showing, no offset is saved and onCreate uses 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);

        playMode = PodcastPreferences.getPlayMode(this);

        bindAudioService();

        // audioCacheBound and audioCacheBinding track the cache-service connection, not the
        // audio service. onStop unbinds audioCacheConnection under the same flag.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent audioCacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheServiceReceiver == null) {
            // The cache service's broadcasts: status changes, finished or already-cached
            // downloads, deletions, cache-file loads, cancellations and errors.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new Podcast4790.AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            // The audio service's broadcasts; AudioServiceReceiver acts on them only while the
            // service holds this playlist.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast4790.AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast4790.SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // The playlist manager's results; PlaylistManagerReceiver swaps in the playlist and
            // stops the refresh spinner.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast4790.PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        Analytics.trackPageView(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistIsExpandable && !Podcast4790_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadCacheTask != null) {
            loadCacheTask.cancel(true);
            loadCacheTask = null;
        }

        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheManager(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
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

        trackTitleView = null;
        progressBar = null;

        hideRefreshProgress();

        ActivityTracker.onStop();

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Turns cache-service broadcasts into list redraws, autoplay and toasts, using the activity's
     * current playlist to map URIs to indexes.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast4790 activity;

        public AudioCacheServiceReceiver(Podcast4790 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    int index = -1;
                    if (activity.playlist != null) {
                        index = activity.playlist.indexOfUri(fromUri);
                    }
                    if (index != -1) {
                        if (intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false)) {
                            if (activity.audioService != null) {
                                activity.audioService.setPlaylist(activity.playlist);
                                activity.audioService.refreshPlaylist();
                                activity.audioService.setActive(true);
                            }

                            Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
                            playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                            // The play request is sent first. bindAudioService then binds only if
                            // no bind is bound or pending, so a repeated broadcast does not stack
                            // bindings.
                            activity.startService(playIntent);
                            activity.bindAudioService();
                        }
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // The deletion toast appears only for URIs in this playlist, so deletions
                    // started from other screens stay silent here.
                    if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
                // Only the load of this screen's own cache file, "Podcast4790_cache.dat", starts a
                // status task and redraws the rows.
                if (cacheFilename != null && cacheFilename.equals("Podcast4790_cache.dat")) {
                    activity.loadCacheTask = new CacheStatusTask2(activity);
                    if (activity.loadCacheTask != null) {
                        activity.loadCacheTask.execute();
                    }

                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Updates the list, the seek bar and the title from audio-service broadcasts, ignoring them
     * all unless the service holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast4790 activity;

        public AudioServiceReceiver(Podcast4790 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (activity.isPlaylistPlaying()) {
                if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
                    SeekBar progressBar = activity.progressBar;
                    if (progressBar != null) {
                        // The position is in milliseconds and drives both the seek bar and the
                        // time label; for example, 65000 is formatted by FormatUtils.formatMillis.
                        int seekPosition = intent.getIntExtra("com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
                        progressBar.setProgress(seekPosition);
                        if (activity.currentTimeView == null) {
                            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setText(FormatUtils.formatMillis(seekPosition));
                        }
                    }
                } else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                    // An error message replaces the track title, and is then kept as statusText
                    // across recreation.
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Applies the playlist manager's results: it swaps in a loaded or expanded playlist, falls
     * back to expansion when loading fails, and stops the spinner when expansion finishes or
     * fails.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast4790 activity;

        public PlaylistManagerReceiver(Podcast4790 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, because it compares the service's
                // playlist with the old playlist. It is true when the service has no playlist or
                // holds the one this screen had.
                boolean hadPlaylistAlready = (activity.audioService != null)
                                && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                                ? true : false;

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getPlaybackOrder();

                Playlist newPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    // Every loaded playlist starts with repeat OFF and the current shuffle order,
                    // whatever the saved file held.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.restoreListPosition(activity.getListView());

                    activity.savePlaylist();

                    // The new playlist is handed to the service again only when the service had
                    // none or held this screen's previous playlist, so a different playlist the
                    // service is playing is left alone.
                    if (hadPlaylistAlready) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    // Rebuilds the options menu so items such as goto-current-track reflect the
                    // new playlist.
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean hadPlaylistAlready = (activity.audioService != null)
                        && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                        ? true : false;

                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getPlaybackOrder();

                Playlist newPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.restoreListPosition(activity.getListView());

                    if (hadPlaylistAlready) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    activity.invalidateOptionsMenu();
                }

                // The spinner stops even when the broadcast carried no playlist, so a failed
                // expansion does not leave it running.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev49095.app192789.Podcast4790.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf needs the STATUS extra to be the name of a PlaylistStatus constant.
                    // Only ERROR_EXPANDING changes anything, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, the service that
     * setAsRingtone starts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast4790 activity;

        public SetRingtoneReceiver(Podcast4790 activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both results are received without further handling
            String action = intent.getAction();
        }
    }
}
