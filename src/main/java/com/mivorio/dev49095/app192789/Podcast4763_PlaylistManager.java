/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent chooses the action. Loading and saving
 * go through a PlaylistStore, and expanding builds a new playlist with a PlaylistExpander from
 * four string-array resources. Outcomes are recorded with setStatus, which keeps the status in a
 * field and commits it to SharedPreferences, where the static is...Expanding helpers can read it
 * without a service instance. A cancel request is caught on the main thread in onStartCommand,
 * which flags the service, cancels the current store or expander and stops the service.
 * broadcastError sends the status that was set last, so each caller sets the status before calling
 * it.
 */
package com.mivorio.dev49095.app192789;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast4763_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread by loadPlaylist and savePlaylist and read on the main thread by
     * onStartCommand and onDestroy, hence volatile; it is not cleared when the work ends.
     */
    private volatile PlaylistStore store;
    /**
     * Assigned only in the expand branch and kept afterwards, so the cancel test in the load
     * branch can also see an expander left from an earlier expand in this instance.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by onStartCommand on a cancel intent and never reset in this class, so any load or
     * expand intent that the same instance handles later is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status. broadcastError and the not-loaded broadcast send its
     * name, and onDestroy tests it for SAVING.
     */
    private volatile PlaylistStatus status;

    //SharedPreferences
    public static final String SHARED_PREFS = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    //Actions
    private static final String ACTION_LOAD = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.CANCEL";

    //Broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.ERROR";

    //Extra parameters
    private static final String EXTRA_FILENAME = "com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS";

    public Podcast4763_PlaylistManager() {
        super("Podcast4763_PlaylistManager");
        // Only the field is set here. The persisted status is not written until the first
        // setStatus call, so readStatus can still return a value committed by an earlier run.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns null on cancel, store failure, stale data, a missing file or an IO error. It sets
     * STALE, FRESH, NOT_FOUND or ERROR_LOADING, but leaves the status unchanged when the store
     * reports cancelled.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillis) {
        //Private method. Don't do any parameter-error checking.
        Playlist result = null;
        this.store = new PlaylistStore();
        if (this.store == null) {
            return null;
        }

        try {
            // The time is taken before load runs, so the time spent loading does not count toward
            // the age.
            long now = System.currentTimeMillis();
            this.store.load(this, filename); //throws FileNotFoundException, IOException
            // Cancellation and failure arrive as store flags, not as exceptions. After a cancelled
            // load the status stays at LOADING, as set by onHandleIntent, which then sets
            // CANCELLED_LOADING.
            if (this.store.isCancelled() || this.store.hasFailed()) {
                if (this.store.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // A maxAgeMillis of zero or less turns the age test off. Example: with the one-day
            // default of 86,400,000 ms and a timestamp 90,000,000 ms old, age exceeds the limit
            // and the result is STALE. A timestamp later than now gives a negative age and is
            // STALE too.
            long age = now - this.store.timestamp;
            if (maxAgeMillis > 0 &&
                    (age < 0 || age > maxAgeMillis)) {
                //Data is too old. Return null.
                this.setStatus(PlaylistStatus.STALE);

            } else {
                //Data is OK.
                result = this.store.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
            }

        } catch (FileNotFoundException e) {
            //Failed to open the file
            this.setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Checks its inputs, writes the playlist through a new PlaylistStore and broadcasts the saved
     * filename. On any failure it sets ERROR_SAVING and broadcasts an error carrying the filename.
     * It runs for the save action and after a successful expand that asked to save.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        // A null playlist, a null filename or an empty filename fails here. The status is set
        // before broadcastError because that method sends the current status.
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        // Needed on the expand-then-save path, where the status is still EXPANDED at this point.
        // onDestroy also reads SAVING and then leaves the store's state alone.
        this.setStatus(PlaylistStatus.SAVING);
        // Replacing the field lets a cancel request in onStartCommand mark this store as
        // cancelled.
        this.store = new PlaylistStore(playlist);
        if (this.store == null) {
            return;
        }

        try {
            this.store.save(this, filename); //throws IOException
            this.setStatus(PlaylistStatus.SAVED);

            //Broadcast a message containing the saved filename
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            this.sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Updates the field, then commits the enum name to SharedPreferences synchronously on the
     * calling thread. A readStatus call from another component therefore sees the new value once
     * this returns.
     */
    private void setStatus(PlaylistStatus value) {
        this.status = value;

        //Persist status
        SharedPreferences sharedPrefs = this.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra always comes from the field. The filename and playlist id extras are added
     * only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename,
                                String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * @return Returns true when the status is PlaylistStatus.EXPANDING, else returns false.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Like the helpers beside it, this reads the committed status rather than the service's field.
     * It works from any context, whether or not the service is running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preferences are null or the key is absent, so the default passed to
     * getString is never used. valueOf throws IllegalArgumentException for a stored string that is
     * not a PlaylistStatus name.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(sharedPrefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is marked cancelled only while it is pending or running, and not while the
        // status is SAVING, so a save under way keeps its state.
        if (this.status != PlaylistStatus.SAVING
                && this.store != null
                && (this.store.isPending() || this.store.isRunning())) {
            this.store.state = CancelState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Broadcasts a message with the results.
     *
     * @param intent The value passed to {@link Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Set before the filename is checked, so isLoadingOrExpanding reports busy for the
            // whole request.
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent, the default max age is one day.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            // A missing or empty filename ends with ERROR_LOADING. The error broadcast carries the
            // filename only when it is non-null.
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }

            //Load the playlist
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is tested before the result, so a cancel wins even when loadPlaylist
            // returned a playlist.
            if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                //It was cancelled
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);

            } else if (playlist == null) {
                //Loading failed
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // This status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(broadcastIntent);

            } else {
                //Success
                if (playlist != null) {
                    //Broadcast a message containing the loaded data
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    this.sendBroadcast(broadcastIntent);
                }
            }


        } else if (ACTION_EXPAND.equals(action)) {
            // EXPANDING is committed first, so isExpanding and the other helpers report it while
            // the resources are read and the tracks are built.
            this.setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
            // With no playlist, the error broadcast carries neither a filename nor a playlist id.
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, (String) null);
                return;
            }

            String playlistId = playlist.getId();
            // A missing resource id extra gives 0, which names no resource, so callers must supply
            // all four ids.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs both the flag and a non-empty filename. A null filename passes this
            // test, and savePlaylist then ends with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            //Expand the playlist
            Resources resources = null;
            Playlist expanded = null;
            // A cancel that arrived before this point returns before any expander is created and
            // reports the incoming playlist id.
            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlist.getId());
                return;
            } else if (playlist == null) {
                //Do nothing
            } else if ((resources = this.getResources()) == null) {
                //Do nothing
            } else if ((this.expander = new PlaylistExpander(playlist.getId(), playlist.getTitle())) == null) {
                //Do nothing
            } else {
                //Get resources
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);

                //Build the expanded playlist
                expanded = this.expander.setDescription(playlist.getDescription())
                        .setImageUrl(playlist.getImageUrl())
                        .setLink(playlist.getLink())
                        .setAuthor(playlist.getAuthor())
                        .addTracks(files, titles, descriptions, trackTypes).setActivityClassName(playlist.getActivityClassName())
                        .build();
            }

            // Cancellation is tested before the result, so a cancelled expander reports
            // CANCELLED_EXPANDING even if build returned a playlist. Otherwise a null result means
            // ERROR_EXPANDING.
            if (this.expander != null && this.expander.isCancelled()) {
                //It was cancelled
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, playlistId);

            } else if (expanded == null) {
                //Expanding failed
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);

            } else {
                //Success
                this.setStatus(PlaylistStatus.EXPANDED);

                // The broadcast takes its id from the expanded playlist, not from the incoming
                // one.
                if (expanded != null) {
                    //Broadcast a message containing the expanded playlist
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST, expanded);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                    this.sendBroadcast(broadcastIntent);
                }

                //Save playlist
                if (saveAfterExpanding) {
                    // Runs after the expanded broadcast, so receivers get that broadcast first.
                    // The status then moves from EXPANDED to SAVING, and on to SAVED or
                    // ERROR_SAVING.
                    this.savePlaylist(expanded, filename);
                }
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or sets ERROR_SAVING if the playlist or filename is
            // missing.
            this.setStatus(PlaylistStatus.SAVING);

            Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            this.savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            //Cancellation is handled in onStartCommand()
        }
    }

    /**
     * Runs on the main thread for each startService call before the intent is queued for the
     * worker, so a cancel takes effect while another intent is being handled. The cancel intent is
     * still passed to super, which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set first, so the checks onHandleIntent makes after loading or
                // expanding see it.
                this.cancelled = true;

                if (this.store != null) {
                    this.store.state = CancelState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels a store or expander that
                // is still pending or running.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
