/*
 * Shows a podcast's episode list and drives its playback. The Playlist is either built at once
 * from array resources or loaded and expanded by Podcast4771_PlaylistManager, then shown through a
 * PlaylistAdapter. Play, pause, stop, seek and download requests go to the bound AudioService and
 * AudioCacheService as direct calls or as intents. onStart binds both services and registers four
 * receivers that feed results back through package-private fields such as playlist and
 * audioService; onStop saves, unbinds and unregisters. Context menu items carry the list position
 * as item id and the action as group id, and track info is fetched behind dialog 3 and shown in
 * dialog 2.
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

public class Podcast4771 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Set from Playlist.isExpandable in onCreate or restored from saved state; when true the
     * playlist comes from the playlist manager and onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * The playlist shown; null until built in onCreate or delivered by the playlist manager
     * receiver, so most uses check for null first.
     */
    Playlist playlist;
    /**
     * Added to a list position to get a playlist index; it is 0 unless assigned, so positions and
     * indices coincide.
     */
    private int playlistOffset;
    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * List view state saved in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;
    private TextView trackTitleView;
    private ImageView backgroundFrostingView;

    /**
     * This screen's index in the navigation list; -1 means not yet looked up, which onCreate does.
     */
    int activityIndex = -1;
    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Reused by setRepeatMode, so repeated taps change the text of one toast instead of queuing
     * several.
     */
    private Toast toast = null;
    /**
     * Task started when the cache file finishes loading; cancelled and cleared in onStop.
     */
    CacheSyncTask3 cacheLoadTask;

    private Podcast4771$AudioServiceReceiver audioServiceReceiver;

    // Audio service
    AudioService audioService;
    /**
     * serviceBinding is set when bindService is called; onStop unbinds when either flag is set and
     * then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection;

    // Audio cache service
    AudioCacheService audioCacheService;
    /**
     * Same pair of flags for the cache service, checked in onStart and cleared in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection;
    private Podcast4771$AudioCacheServiceReceiver audioCacheReceiver;

    private Podcast4771$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast4771$PlaylistManagerReceiver playlistManagerReceiver;

    // Options menu
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * honours it and saved state carries it across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * True only from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * When false, onCreateOptionsMenu removes the share item and its action provider is never set
     * up.
     */
    private boolean showShareAction = false;
    /**
     * Whether the options menu keeps the refresh item; set from playlistExpandable or restored
     * from saved state.
     */
    private boolean needRefreshAction;

    // Context menu
    private boolean canSetRingtone = false;
    /**
     * Together with canSetRingtone these gate the three set-as-sound actions in
     * onContextItemSelected.
     */
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    /**
     * Gates the share item both when the context menu is built and when it is chosen.
     */
    private boolean canShare = true;

    // Track info dialog
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    /**
     * Track whose info is requested; saved under GettingTrackInfo so that onCreate knows a request
     * was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Scroll offset of the info dialog, saved while it is shown and reset to 0 for new info.
     */
    int trackInfoScrollY;
    /**
     * Last text shown in the title line; saved and restored so recreation shows it again.
     */
    private String statusText;
    TrackInfoTask trackInfoTask;
    String trackInfoTitle;
    /**
     * These fields hold fetched track info; an empty or null one hides its row in dialog 2.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    /**
     * Created with the constructing thread's looper, the main thread for an activity, so runnables
     * posted to it run on the UI thread.
     */
    private final Handler handler = new Handler();

    Runnable refreshRunnable;

    private ProgressTimer timeBlinker;

    // Constructor
    public Podcast4771() {
        // Each listener gets this screen, so connections, timer tasks and the progress runnable
        // call back into the same instance.
        audioCacheConnection = new Podcast4771ServiceConnection(this);
        audioServiceConnection = new PodcastAltAudioServiceConnection(this);
        timeBlinker = new ProgressTimer(new VisibilityToggleTask(this));
        refreshRunnable = new ProgressUpdater2(this);
    }

    /**
     * Builds share text from the "listening to" prefix, the title, an optional bracketed part and
     * the URI. Example: title T, artist A, no album, date D gives prefix + " T (A, d) " + uri,
     * where d is D formatted as a short date. Without a title the text is prefix + " " + uri; with
     * an empty URI as well, or a null item, it is the empty string.
     */
    private String buildTrackDescription(AudioItem audioItem) {
        String desc = "";

        if (audioItem != null) {
            String prefix = getString(R.string.listening_to);

            String title = audioItem.getTitle();

            if (title != null && title.length() > 0) {
                desc = prefix + " " + title;

                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String date = audioItem.getPubDate();

                boolean showArtist = artist != null && artist.length() > 0;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showDate = date != null && date.length() > 0;

                // Brackets appear only when some extra field is present, and commas go only
                // between parts that are present, so a missing field never leaves a stray comma.
                if (showArtist || showAlbum || showDate) {
                    desc += " (";

                    if (showArtist) {
                        desc += artist;
                        if (showAlbum) {
                            desc += ", " + album;
                        }
                        if (showDate) {
                            // DateParser.parse turns the stored date string into a Date, and
                            // formatDateTime shows it with the date and an abbreviated month in
                            // the device's locale.
                            desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (showAlbum) {
                        desc += album;
                        if (showDate) {
                            desc += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (showDate) {
                        desc += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH);
                    }

                    desc += ")";
                }

                // desc already holds the prefix and title here, so the space always separates them
                // from the URI.
                if (desc.length() > 0) {
                    desc += " ";
                }

                desc += audioItem.getUri();
            } else {
                String uri = audioItem.getUri();

                if (uri != null && uri.length() > 0) {
                    desc = prefix + " " + audioItem.getUri();
                }
            }
        }

        return desc;
    }

    /**
     * Sends a track to SetRingtoneService for one RingtoneManager type after four checks: mounted
     * external storage, an attached playlist, a valid index and a track that is not a live stream.
     * Each failed check shows its own toast and sends nothing; the service answers through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int listIndex, int ringtoneType) {
        // Make sure we have external storage to write to
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex is checked first, so an out-of-range index ends in the
                // could-not-get-item toast instead of a getItem call.
                AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
                if (item != null) {
                    // Live streams are refused with a message naming the sound type from
                    // getRingtoneTypeLabel.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
                        // The playlist folder goes with the item; for asset tracks the item URI is
                        // relative to that folder, as onPrepareDialog shows when it opens one.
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat toggles by view id; a null view is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            // The playlist is handed to the service before PLAY so the index refers to this list;
            // index 0 is sent when there is no playlist. Nothing happens while the service is
            // unbound.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast4771");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service as intents with its own action strings and
                    // are ignored while unbound.
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (viewId == R.id.prev) {
                // While the service holds this playlist it moves the track itself; otherwise only
                // the playlist's current index moves and the rows are redrawn to mark it.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction()));
                } else if (playlist != null) {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter la = (BaseAdapter)getListAdapter();
                        if (la != null) {
                            la.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction()));
                } else if (playlist != null) {
                    // Skips use AdvanceMode.MANUAL, the same as a user-driven skip.
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter la = (BaseAdapter)getListAdapter();
                    if (la != null) {
                        la.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                ShuffleMode currentShuffleMode = (playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder();
                // Toggles between SEQUENTIAL and SHUFFLE; any other mode becomes SEQUENTIAL.
                // Without a playlist the new mode is computed but stored nowhere.
                ShuffleMode shuffleMode = currentShuffleMode == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
                if (playlist != null) playlist.setShuffleMode(shuffleMode);
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; setRepeatMode applies the
                // mode to service, playlist and preferences and shows the message.
                switch (repeatMode) {
                    case OFF: setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song."); break;
                    case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs."); break;
                    case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, "Repeat is off."); break;
                }
            }
        }
    }

    /**
     * Runs the action picked from a row's context menu, where the group id names the action and
     * the item id is the list position the menu was opened on.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        Intent intent;

        // The item id holds the list position the context menu was opened for
        int listIndex = item.getItemId();

        switch (item.getItemId()) {
            // -1 is not a list position, so such items go to the superclass unchanged.
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default:
                // Shifts the position by playlistOffset, the same shift onCreateContextMenu
                // applied when it built the menu.
                listIndex += playlistOffset;

                switch (item.getGroupId()) {
                    // Group ids match the menu.add calls in onCreateContextMenu; 15 (play) and 14
                    // (stream) both start playEpisode.
                    case 15: // play
                        playEpisode(listIndex);
                        Analytics.trackEvent("Podcast", "Play", "Podcast4771");
                        handled = true;
                        break;

                    // Bound, the cache service is called directly; unbound, a DOWNLOAD intent with
                    // AUTOPLAY true starts the service, and its DOWNLOADED broadcast later starts
                    // playback in the cache receiver. Tracks that are not downloadable or are live
                    // streams are skipped silently.
                    case 11: // download and play
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.getTrackType().isLiveStream()) {
                                        if (audioCacheService != null) {
                                            audioCacheService.download(audioItem.getUri(), false, true);
                                        } else {
                                            intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                            intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                                            intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
                                            startService(intent);
                                        }
                                        Analytics.trackEvent("Podcast", "Play", "Podcast4771");
                                    }
                                }
                            }
                        }
                        handled = true;
                        break;

                    // Same paths as download-and-play, but the intent carries AUTOPLAY false, so
                    // the DOWNLOADED broadcast does not start playback.
                    case 12: // download only
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.getTrackType().isLiveStream()) {
                                        if (audioCacheService != null) {
                                            audioCacheService.download(audioItem.getUri(), false, false);
                                        } else {
                                            intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
                                            intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                                            intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        }
                        handled = true;
                        break;

                    case 13: // cancel download
                        // Cancelling needs the bound service; there is no intent fallback, so
                        // nothing happens while unbound.
                        if (playlist != null && audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                        handled = true;
                        break;

                    case 14: // stream
                        playEpisode(listIndex);
                        Analytics.trackEvent("Podcast", "Play", "Podcast4771");
                        handled = true;
                        break;

                    // Shares the item's description, or "listening to" plus the screen title when
                    // that is empty, through a plain-text ACTION_SEND chooser.
                    case 4: // share
                        if (canShare) {
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(listIndex);
                                if (audioItem != null) {
                                    String desc = buildTrackDescription(audioItem);
                                    if (desc.length() == 0) {
                                        String title = ActivityUtils.getActivityTitle(this, activityIndex);
                                        desc = getString(R.string.listening_to) + " " + title;
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, desc);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    intent = null;
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                                intent = null;
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        handled = true;
                        break;

                    case 16: // pause
                        // Acts only on the row that is the current track of the playlist the
                        // service holds; for any other row the item is accepted and nothing
                        // happens.
                        if (audioService != null && playlist != null) {
                            boolean showControls = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                            if (showControls) {
                                audioService.refreshPlaylist();
                                audioService.setActive(true);
                                startService(new Intent(audioService.getPauseAction()));
                            }
                        }
                        handled = true;
                        break;

                    case 17: // stop
                        if (audioService != null && playlist != null) {
                            boolean showControls = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                            if (showControls) {
                                audioService.refreshPlaylist();
                                audioService.setActive(true);
                                startService(new Intent(audioService.getStopAction()));
                            }
                        }
                        handled = true;
                        break;

                    // For the service's current track this seeks to 0 and clears the saved resume
                    // position, the int playEpisode sends as SEEK_TO. For any other row only that
                    // saved position is cleared. The rows are redrawn after either, so the rewind
                    // state shows at once.
                    case 18: // rewind
                        boolean notify = false;
                        if (audioService != null && playlist != null) {
                            boolean showControls = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                            if (showControls) {
                                audioService.refreshPlaylist();
                                audioService.setActive(true);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.putInt(playlist.getUriAt(listIndex), 0);
                                }
                                notify = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getUriAt(listIndex), 0);
                                notify = true;
                            }

                            if (notify) {
                                BaseAdapter la = (BaseAdapter)getListAdapter();
                                if (la != null) {
                                    la.notifyDataSetChanged();
                                }
                            }
                        }

                        handled = true;
                        break;

                    // Bound, the cache service deletes the file directly; unbound, a DELETE intent
                    // is sent. The DELETED broadcast then shows a toast.
                    case 19: // delete downloaded file
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCachedFile(audioItem.getUri());
                                } else {
                                    intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
                                    intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
                                    startService(intent);
                                }
                            }
                        }
                        handled = true;
                        break;

                    case 6: // show track info
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listIndex);
                            if (audioItem != null) {
                                audioItem.getTrackType().isLiveStream();
                                // Storing the item and opening dialog 3 starts the fetch, which
                                // onPrepareDialog performs.
                                trackInfoItem = audioItem;
                                showDialog(3);
                            }
                        }

                        handled = true;
                        break;

                    case 1: // set as ringtone
                        // The three set-as-sound groups act only when their can-set flag is true,
                        // but are reported handled either way.
                        if (canSetRingtone) {
                            setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                        }
                        handled = true;
                        break;

                    case 2: // set as notification sound
                        if (canSetNotificationSound) {
                            setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        handled = true;
                        break;

                    case 3: // set as alarm sound
                        if (canSetAlarmSound) {
                            setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                        }
                        handled = true;
                        break;

                    default:
                        // Unknown groups go to the superclass and return straight away.
                        return super.onContextItemSelected(item);
                }
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Analytics
        Analytics.init(this);

        // Looked up only once; an index set before onCreate is kept.
        if (activityIndex == -1) {
            activityIndex = ActivityUtils.getCurrentActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.configureHomeButton(actionBar, false);
            ActivityUtils.setupNavigationList(actionBar, activityIndex);
        }

        // Register context menu for list
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Alpha 0x7f makes the grey about half transparent over the background.
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Check for saved state
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // Restores the track info fields, the status line and the menu flags that
            // onSaveInstanceState wrote.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track info fetch or dialog was under way before recreation; it changes
            // the load age chosen below.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // A new load starts only when the playlist manager is neither loading nor expanding;
        // otherwise its pending broadcast delivers the playlist.
        if (!Podcast4771_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4771_track_types, R.array.Podcast4771_track_files);
            if (playlistExpandable) {
                // The refresh action is only offered for expandable playlists
                needRefreshAction = true;

                // The age sent as MAX_AGE_MILLISECS is 0 while track info is being restored and
                // one day otherwise: 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long age = 0L;
                if (!showingTrackInfo && !restoringTrackInfo) {
                    age = 24L * 60 * 60 * 1000;
                }

                // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
                // PlaylistManagerReceiver handles.
                Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.LOAD", null, this, Podcast4771_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4771_playlist.json");
                intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
                startService(intent);
            } else {
                // Playlists that are not expandable are built at once from the array resources and
                // shown without the playlist manager.
                playlist = new PlaylistExpander(this)
                        .setFolder("Podcast4771/podcast_playlist_192789_49095_4771")
                        .setTracks(this,
                                R.array.Podcast4771_track_files,
                                R.array.Podcast4771_track_titles,
                                R.array.Podcast4771_track_descriptions,
                                R.array.Podcast4771_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4771_Episode")
                        .build();

                restoreListPosition(listView);
            }
        } else {
            // If we don't have saved state we don't know whether the playlist is expandable
            if (savedInstanceState == null) {
                // Without saved state the flags are recomputed the same way as above, but no load
                // starts because one is already running.
                boolean playlistAvailable = Playlist.isExpandable(this, R.array.Podcast4771_track_types, R.array.Podcast4771_track_files);
                playlistExpandable = playlistAvailable;
                needRefreshAction = playlistAvailable;
            }

            // The spinner is shown only for an expansion in progress, not for a plain load.
            if (Podcast4771_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Use STREAM_MUSIC as the default volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.contentLayout);

        ActivityTracker.onCreate();

        StartupHelper.showAds(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds a row's menu with the action as group id and the unshifted list position as item
        // id, which onContextItemSelected shifts by playlistOffset.
        super.onCreateContextMenu(menu, view, menuInfo);

        // Only the list view is registered for context menus in onCreate, so menuInfo is an
        // AdapterContextMenuInfo here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;

        listIndex += playlistOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(listIndex)) {
                AudioItem audioItem = playlist.getItem(listIndex);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Play, download and transport items need the bound cache service; without it only
                // share and track info are offered.
                if (audioCacheService != null) {
                    // True when the track can be played with no download step: not downloadable, a
                    // local file, or already loaded in the cache.
                    boolean streaming = false;

                    if (audioItem != null) {
                        if (!audioItem.isDownloadable()) {
                            streaming = true;
                        } else if (audioItem.isLocalFile()) {
                            streaming = true;
                        } else if (audioCacheService.isLoaded(audioItem.getUri())) {
                            streaming = true;
                        }
                    }

                    // Remote, downloadable tracks not yet cached get download, cancel, stream and
                    // transport items chosen from their cache state.
                    if (audioItem != null && !streaming) {
                        String uri = audioItem.getUri();

                        CacheState cacheState;
                        boolean canDownload = false;
                        if (audioCacheService != null) {
                            cacheState = audioCacheService.getState(uri);
                            // Example: DOWNLOADING allows neither download item but does allow
                            // cancel below; STREAMING allows download-only but not
                            // download-and-play.
                            canDownload = cacheState != CacheState.QUEUED
                                    && cacheState != CacheState.DOWNLOADING
                                    && cacheState != CacheState.DOWNLOADED
                                    && cacheState != CacheState.PLAYING;
                        }
                        if (canDownload) {
                            CacheState cacheState0 = audioCacheService.getState(audioItem.getUri());
                            if (cacheState0 != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
                        }

                        String uri1 = audioItem.getUri();
                        boolean downloading = false;
                        if (audioCacheService != null) {
                            CacheState cacheState1 = audioCacheService.getState(uri1);
                            downloading = cacheState1 == CacheState.DOWNLOADING;
                        }
                        if (downloading) {
                            menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
                        }

                        String uri2 = audioItem.getUri();
                        boolean canStream = false;
                        if (audioCacheService != null) {
                            CacheState cacheState2 = audioCacheService.getState(uri2);
                            // Stream is offered in any state but STREAMING, DOWNLOADING,
                            // DOWNLOADED and PLAYING, so a QUEUED track can still be streamed.
                            canStream = cacheState2 != CacheState.STREAMING
                                    && cacheState2 != CacheState.DOWNLOADING
                                    && cacheState2 != CacheState.DOWNLOADED
                                    && cacheState2 != CacheState.PLAYING;
                        }
                        if (canStream) {
                            menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
                        }
                        // Transport items appear only for the row that is the current index of the
                        // playlist the service holds.
                        boolean showControls = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                        if (showControls && audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                        }
                        if (showControls && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                            // Rewind needs a position past 0: the service's live position for the
                            // current row, the saved resume position for any other.
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        } else {
                            int position = audioCacheService.getInt(audioItem.getUri());
                            if (position > 0) {
                                menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        }
                    } else {
                        boolean showControls = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                        PlayerState playerState = playlist.getPlayerState();
                        // Play is hidden only while this very row is the one playing.
                        if (!showControls || playerState != PlayerState.Playing) {
                            menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
                        }
                        // Basic operations on playing tracks (pause, stop)
                        if (showControls) {
                            // Pause is also offered while Preparing; stop is offered in any state
                            // except Stopped.
                            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                                menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
                            }
                            if (playerState != PlayerState.Stopped) {
                                menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
                            }
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        } else {
                            int position = audioCacheService.getInt(audioItem.getUri());
                            if (position > 0) {
                                menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
                            }
                        }

                        if (audioItem != null) {
                            // Delete is offered only for files the cache service reports as
                            // loaded.
                            if (audioCacheService.isLoaded(audioItem.getUri())) {
                                menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
                            }
                        }
                    }
                }

                if (canShare) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
                // Track info is offered for every valid row, bound cache service or not.
                menu.add(6, info.position, 0, R.string.track_info_dialog_title);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater;

        // Dialog 0 is the about box, 2 shows fetched track info, and 3 is the cancellable spinner
        // shown while the info is fetched; onPrepareDialog fills them.
        switch(id) {
            case 0:
                dialog = DialogHelper.createAboutDialog(this);
                break;

            case 2:
                inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach
                // the dialog's rows.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new DialogClickListener( this))
                        .setOnCancelListener(new DialogCancelListener4(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                dialog = progressDialog;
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

        // Set up the share action provider
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Share history for this provider is kept in share_history.xml, and the provider
                // starts with the same intent the share menu item sends.
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // App-wide items are added after this screen's items.
        ActivityUtils.inflateOptionsMenu(inflater, menu);

        // Set up the progress indicator
        if (needRefreshAction) {
            // The item is kept only while the menu has a refresh item, and a spinner requested
            // before the menu existed is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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

        // Stop and clean up background tasks
        if (trackInfoTask != null) {
            // cancel(true) allows the running fetch to be interrupted, and the reference is
            // cleared with the activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundFrostingView != null) {
            backgroundFrostingView.setImageDrawable(null);
            backgroundFrostingView.setBackgroundDrawable(null);
            backgroundFrostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int listPosition, long id) {
        // Opens Podcast4771_Episode at the tapped track with the whole playlist; CLEAR_TOP closes
        // any screens above an existing episode screen instead of stacking another.
        int trackIndex = listPosition + playlistOffset;

        // Open the episode screen for the selected track
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast4771_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(listView, v, listPosition, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                // Go to the preferences screen
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // List position and player state are saved before the refresh replaces the
                // playlist.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast4771");
                // Counted twice, once labelled with this screen and once with no label.
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            // Shuffle and repeat items count as handled only with a playlist; otherwise they fall
            // through to ActivityUtils and then the superclass.
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Same test as onPrepareOptionsMenu, repeated because the menu may be stale when
                // the item is chosen.
                if (playlist != null && audioService != null) {
                    boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (playlistPlaying && currentTrackIndex != -1) {
                        Intent i = new Intent(this, Podcast4771_Episode.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", currentTrackIndex);
                        i.putExtra("PLAYLIST", playlist);
                        startActivity(i);
                    } else {
                        Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                }

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
                handled = true;
                break;
        }

        if (!handled) {
            // Unhandled items go to the shared app handler first, then to the superclass.
            handled = ActivityUtils.handleOptionsItemSelected(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store the highest currently-visible position so we can return to the list at the right place
        savePlaybackState();

        ActivityTracker.onPause();

        ActivityTracker.onPause();

        // A retain request from a configuration change ends here.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

            case 0:
                DialogHelper.updateAnalyticsNotice(dialog);
                break;

            case 3:
                // The fetcher is chosen by track kind: RemoteTrackInfoTask for live streams,
                // MetadataTask for files that are not assets, and MetadataExtractTask on an opened
                // descriptor for bundled assets. Each is stored in trackInfoTask so that onDestroy
                // can cancel it.
                if (trackInfoItem != null) {
                    AudioItem item = trackInfoItem;
                    if (item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        PodcastAltTrackInfoCallback callback = new PodcastAltTrackInfoCallback(this, item);

                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback8 callback = new TrackInfoCallback8(this, item);

                        if (!item.isAsset()) {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        } else {
                            try {
                                MetadataExtractTask task2 = new MetadataExtractTask(callback);
                                trackInfoTask = task2;
                                String trackFile = item.getUri();
                                // Asset paths are relative to the playlist folder: folder F and
                                // URI a.mp3 open F/a.mp3, and a null or empty folder leaves the
                                // URI as it is.
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    trackFile = folder + "/" + trackFile;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(trackFile);
                                task2.execute(afd);
                            } catch (IOException e) {
                                // If the asset cannot be opened the request is dropped, and
                                // TrackInfoFallbackRunnable is posted so it runs after
                                // onPrepareDialog returns.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackRunnable(this, item));
                                }
                            }
                        }
                    }
                } else {
                    // Shouldn't happen
                    if (handler != null) {
                        // Without an item nothing is fetched; an error toast is posted and the
                        // event is logged.
                        handler.post(new TrackInfoErrorToast(this));
                    }
                    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
                }
                break;

            case 2:
                // Each field fills its text view and shows its heading, divider and text, while an
                // empty or null field hides all three; only the title falls back to the no-title
                // string.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.no_title));
                        }
                    }

                    View view4 = trackInfoView.findViewById(R.id.artist_heading);
                    View view5 = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view4 != null) view4.setVisibility(View.VISIBLE);
                        if (view5 != null) view5.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view4 != null) view4.setVisibility(View.GONE);
                        if (view5 != null) view5.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view4 = trackInfoView.findViewById(R.id.album_heading);
                    view5 = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view4 != null) view4.setVisibility(View.VISIBLE);
                        if (view5 != null) view5.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view4 != null) view4.setVisibility(View.GONE);
                        if (view5 != null) view5.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view4 = trackInfoView.findViewById(R.id.year_heading);
                    view5 = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view4 != null) view4.setVisibility(View.VISIBLE);
                        if (view5 != null) view5.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view4 != null) view4.setVisibility(View.GONE);
                        if (view5 != null) view5.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view4 = trackInfoView.findViewById(R.id.shoutcast_heading);
                    view5 = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view4 != null) view4.setVisibility(View.VISIBLE);
                        if (view5 != null) view5.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view4 != null) view4.setVisibility(View.GONE);
                        if (view5 != null) view5.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view4 = trackInfoView.findViewById(R.id.description_heading);
                    view5 = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view4 != null) view4.setVisibility(View.VISIBLE);
                        if (view5 != null) view5.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the scroll view, so
                                // ScrollToPositionRunnable3 runs on a later pass of the main
                                // thread, after this method returns.
                                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (view4 != null) view4.setVisibility(View.GONE);
                        if (view5 != null) view5.setVisibility(View.GONE);
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem goToMenuItem;
        boolean playlistPlaying;
        int currentTrackIndex;

        goToMenuItem = menu.findItem(R.id.goto_current_track);
        if (goToMenuItem != null) {
            // Go-to-current-track shows only when the service holds this playlist and the playlist
            // has a current index other than -1.
            if (playlist != null && audioService != null) {
                playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                currentTrackIndex = playlist.getCurrentIndex();
                goToMenuItem.setVisible(playlistPlaying && currentTrackIndex != -1);
            } else {
                goToMenuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only stored here; onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Applied once and cleared, so later resumes keep the list where the user left it.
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
        // Keys written here must match those read back in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only when present; onCreate treats its presence as a track info request to
        // restore.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is read only while it is shown; otherwise the key is left out and
        // onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart();

        ActivityUtils.selectNavigationItem(this.getSupportActionBar(), activityIndex);

        // Re-read on each start, so a change made in the preferences screen applies when the user
        // returns.
        playMode = PodcastPreferences.getPlayMode(this);

        bindAudioService();

        // The two flags keep repeated starts from binding twice while a binding is still pending.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when unset, and onStop unregisters and
        // clears it, so each start-stop pair registers it once.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4771$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        // TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED reach AudioServiceReceiver too, which acts
        // only on STATE_CHANGED, POSITION_CHANGED and ERROR.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4771$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast4771$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast4771$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        Analytics.trackPageView(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist if possible
        if (playlistExpandable && !Podcast4771_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds when bound or still binding, since a connection passed to bindService needs
        // unbindService even before it connects.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter drops its cache service before that service is unbound, so rows stop reading
        // from it.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheManager(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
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

        // Cached views are dropped; setTrackTitle looks the title view up again on next use.
        trackTitleView = null;
        seekBar = null;

        // Also clears a pending startProgressWhenReady request.
        hideRefreshProgress();

        ActivityTracker.onStop();

        // Analytics
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Maps the three RingtoneManager types to their label; any other type throws
     * IllegalArgumentException, so callers pass only these three.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String ringtoneTypeLabel;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: ringtoneTypeLabel = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION: ringtoneTypeLabel = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM: ringtoneTypeLabel = getString(R.string.alarm_sound); break;
            default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeLabel;
    }

    // ====================================================================

    void restoreListPosition(ListView listView) {
        // Creates the PlaylistAdapter on first use, otherwise points the existing one at the
        // current playlist and cache service. It then scrolls to the row and pixel offset that
        // savePlaybackState stored; with nothing stored, 0 and 0 give the top of the list.
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4771);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    // A null cache service is not passed on, so the adapter keeps the one it had
                    // until onStop clears it.
                    if (audioCacheService != null) {
                        listAdapter.setCacheManager(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listViewIndex = prefs.getInt("listIndex", 0);
                int listViewTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listViewIndex, listViewTop);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE, and
     * shows a non-empty message in the reused toast.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                // commit writes the preference synchronously on the calling thread.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    // Created once with empty text and then re-texted, so rapid taps update one
                    // toast.
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    void setTrackTitle(String title) {
        // The text is remembered even when the view is missing, so it can be saved and restored;
        // the view is looked up lazily because onStop clears it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void playEpisode(int listIndex) {
        if (playlist != null) {
            // The current index is set first, so the playlist handed to the service points at this
            // track.
            playlist.setCurrentIndex(listIndex);
        }

        // The adapter is indexed with the playlist index; the two are the same while
        // playlistOffset is 0.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);

        if (audioItem != null) {
            // Nothing plays while the audio service is unbound.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setActive(true);

                Intent intent = new Intent(audioService.getPlayAction());
                intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", listIndex);

                if (audioCacheService != null) {
                    String fileName = audioItem.getUri();
                    int seekTo = audioCacheService.getInt(fileName);
                    // A saved resume position of 0 or more is sent as SEEK_TO; for example 90000
                    // resumes there, and a rewound track stores 0 and starts at the beginning.
                    // Negative values send no SEEK_TO.
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
                    }
                }

                startService(intent);

                // Dropped so that setTrackTitle looks the view up again.
                trackTitleView = null;
                // Binds with the same play intent when not yet bound.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    void attachPlaylist(Playlist newPlaylist) {
        // Reconciles a new playlist with a bound service. When the service holds a different
        // instance of the same playlist, the service's current track is found in the new one,
        // first at its old index, then by item, then by URI. The player state is then copied and
        // the new playlist becomes the service's. If the service holds an unrelated playlist,
        // nothing changes.
        if (audioService != null) {
            if (newPlaylist != null) {
                Playlist servicePlaylist;

                servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist != null) {
                    Playlist.validateState();

                    if (!servicePlaylist.equals(playlist)) {
                        if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                            return;
                        }

                        int newTrackPosition;

                        // Keep the service's track if it is still valid, otherwise look it up in the new playlist
                        int oldTrackPosition = servicePlaylist.getCurrentIndex();
                        // Example: a service index of 3 whose item still matches the current item
                        // keeps 3. Otherwise a match at 5 in the new list gives 5, and no match
                        // gives -1, which leaves the new playlist's index as it was.
                        if (oldTrackPosition != -1 && AudioItem.isSameItem(servicePlaylist.getItem(oldTrackPosition), audioService.getCurrentItem())) {
                            newTrackPosition = oldTrackPosition;
                        } else {
                            AudioItem audioItem = audioService.getCurrentItem();
                            if (audioItem != null) {
                                newTrackPosition = newPlaylist.indexOf(audioItem);
                                if (newTrackPosition == -1) {
                                    // Fall back to a search by file name
                                    String fileName = audioItem.getUri();
                                    newTrackPosition = newPlaylist.indexOfUri(fileName);
                                }
                            } else {
                                newTrackPosition = -1;
                            }
                        }

                        if (newPlaylist.isValidIndex(newTrackPosition)) {
                            newPlaylist.setCurrentIndex(newTrackPosition);
                        }
                    }

                    // Copied whenever the service had a playlist, so the rows show the service's
                    // play state.
                    newPlaylist.setPlayerState(audioService.getState());
                }
                // A service with no playlist simply receives the new one.
                audioService.setPlaylist(newPlaylist);
                audioService.refreshPlaylist();
            }
        }
    }

    boolean isFileCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the
        // service's cache path exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    final boolean isPlaylistPlaying() {
        // True when the service holds this playlist by isSamePlaylist, whether or not audio is
        // sounding.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private Intent createShareIntent() {
        // With an active service the text is "listening to" plus the now-playing text (unless that
        // is the no-track string), then the current item's URI. Otherwise it describes the
        // playlist's current item, and an empty result falls back to "listening to" and the screen
        // title.
        String desc = "";

        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to) + " " + nowPlaying;
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            desc = buildTrackDescription(playlist.getCurrentItem());
        }

        // Fall back to the activity title
        if (desc.length() == 0) {
            String title = ActivityUtils.getActivityTitle(this, activityIndex);
            desc = getString(R.string.listening_to) + " " + title;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);

        return intent;
    }

    private void showRefreshProgress() {
        // Swaps the refresh icon for an indeterminate progress view, or remembers the request
        // until the menu exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // The options menu isn't created yet; show the progress once it is
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears the progress view and any pending request, so a later menu creation does not show
        // a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    void setTimeCurrent(String timeCurrent) {
        // The label is looked up lazily and stays cached, unlike the title view that onStop
        // clears.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
    }

    // The connections and the progress runnable call this; this screen keeps no static state to update.
    static void updateSeekBar() {
    }

    // After a service connects, the rows are redrawn with its state.
    void refreshList() {
        // Rows re-read playlist and cache state when redrawn.
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void clearCacheService() {
        // Every cache-dependent path here tests audioCacheService for null, so after this call
        // they take their unbound branches; the binding flags are left for onStop.
        audioCacheService = null;
    }

    // Downloaded files are played from the cache whenever the service holds this playlist.
    static boolean isServiceActive() {
        return true;
    }

    // The track-info task has ended.
    void trackInfoTaskEnded() {
        trackInfoTask = null;
    }

    // The status line shows the track now playing again once track info is done.
    void showNowPlaying() {
        // With no active service the status line keeps its current text.
        if (audioService != null && audioService.isActive()) {
            setTrackTitle(audioService.getNowPlayingText());
        }
    }

    // New track info opens at its top.
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void startCacheLoadTask() {
        // Each call starts a new CacheSyncTask3, and onStop cancels the one stored last.
        cacheLoadTask = new CacheSyncTask3(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    CacheManager cacheManager;

    final ShuffleMode getPlaybackOrder() {
        // Playlists that this screen builds or receives take this order.
        ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
        if (playbackOrder == null) {
            if (playlist != null) {
                playbackOrder = playlist.getShuffleMode();
            } else if (audioService != null) {
                playbackOrder = audioService.getShuffleMode();
            } else {
                playbackOrder = ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    final RepeatMode getRepeatMode() {
        // Used when there is no playlist to read the mode from, and for the starting playlist in
        // expandPlaylist.
        return RepeatMode.OFF;
    }

    final void savePlaylist() {
        // Writes the current playlist to Podcast4771_playlist.json, the same file the LOAD request
        // in onCreate reads; the playlist extra is sent even when it is null.
        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.SAVE", null, this, Podcast4771_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4771_playlist.json");
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    private void savePlaybackState() {
        // Store the highest currently-visible position so we can return to the list at the right place
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View view0 = getListView().getChildAt(0);
        // Top of the first visible row in pixels, 0 or negative when the row is partly scrolled
        // off; an empty list stores 0.
        int top = view0 == null ? 0 : view0.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // Player state and current track are stored only when there is a playlist.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final void bindAudioService() {
        // The flags keep calls from onStart, the cache receiver and elsewhere from binding twice;
        // the START intent carries player type 2 like the play requests.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
            intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    final void expandPlaylist() {
        // Sends a starting playlist that has folder and modes but no tracks, along with the track
        // array resource ids, to the playlist manager. The manager expands it, saves it to
        // Podcast4771_playlist.json and answers with PLAYLIST_EXPANDED or ERROR, and the spinner
        // runs until then.
        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4771.PlaylistManager.action.EXPAND", null, this, Podcast4771_PlaylistManager.class);

        Playlist startingPlaylist = new PlaylistExpander(this)
                .setFolder("Podcast4771/podcast_playlist_192789_49095_4771")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlaybackOrder())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName("com.mivorio.dev49095.app192789.Podcast4771_Episode")
                .build();

        // If the starting playlist creation failed, show an error message
        if (startingPlaylist != null) {
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", startingPlaylist);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4771_track_files);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4771_track_titles);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4771_track_descriptions);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4771_track_types);
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4771_playlist.json");
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        } else {
            // If build returns null no request is sent, and the current list is redrawn at its
            // saved position.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }
}
