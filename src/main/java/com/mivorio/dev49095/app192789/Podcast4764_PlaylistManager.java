/*
 * Serves playlist load, expand and save requests, queued and handled in turn on the IntentService
 * worker thread, and announces every result by broadcast. onHandleIntent dispatches on the action.
 * A PlaylistStore reads or writes the playlist file, while a PlaylistExpander combines the
 * incoming playlist with four string-array resources into a new one. setStatus stores each outcome
 * both in a field and in SharedPreferences, and the static helpers read it from there. Cancel
 * intents are intercepted in onStartCommand on the main thread. Because broadcastError reports
 * whatever status is current, the status is always updated before it is called.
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
public class Podcast4764_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker thread assigns it in loadPlaylist and savePlaylist while
     * onStartCommand and onDestroy read it on the main thread. It keeps the last store after the
     * work ends.
     */
    private volatile PlaylistStore store;
    /**
     * Only the expand branch assigns it, and it is never cleared. The load branch's cancel test
     * can therefore see an expander from an earlier expand handled by this instance.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only a cancel intent in onStartCommand sets it, and this class never clears it. Every later
     * load or expand handled by the same instance then ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the persisted status. broadcastError and the not-loaded broadcast send its name, and
     * onDestroy compares it with SAVING.
     */
    private volatile PlaylistStatus status;

    //SharedPreferences
    public static final String SHARED_PREFS = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    //Actions
    private static final String ACTION_LOAD = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.CANCEL";

    //Broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.ERROR";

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

    public Podcast4764_PlaylistManager() {
        super("Podcast4764_PlaylistManager");
        // The preferences are untouched until the first setStatus call, so readStatus may still
        // report a status committed by an earlier run.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns null on cancel, failure, stale data, a missing file or an IO error. A cancelled
     * store leaves the status unchanged; a failed one sets ERROR_LOADING.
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
            // Taking the time before load keeps the loading time out of the age.
            long now = System.currentTimeMillis();
            this.store.load(this, filename); //throws FileNotFoundException, IOException
            // The store signals cancellation and failure through flags rather than exceptions. A
            // cancelled load leaves LOADING in place, and onHandleIntent then sets
            // CANCELLED_LOADING.
            if (this.store.isCancelled() || this.store.hasFailed()) {
                if (this.store.hasFailed()) this.setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // The age test applies only when maxAgeMillis is positive. Example: with the one-day
            // default of 86,400,000 ms, a timestamp 100,000,000 ms old exceeds the limit and gives
            // STALE. A timestamp in the future makes age negative and also gives STALE.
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
     * Rejects bad input, then saves through a fresh PlaylistStore and broadcasts the filename. On
     * rejection or an IOException it sets ERROR_SAVING and sends an error broadcast with the
     * filename. The save action calls it, and so does a successful expand that asked to save.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        // Fails for a null playlist and for a null or empty filename. The status must be set
        // first, since broadcastError sends the current status.
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        // On the expand-then-save path the status is EXPANDED here, so SAVING must be set again.
        // onDestroy relies on SAVING to skip cancelling the store.
        this.setStatus(PlaylistStatus.SAVING);
        // With the field replaced, a cancel request handled in onStartCommand marks this store.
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
     * Sets the field and commits the enum name synchronously on the calling thread. Once this
     * returns, readStatus called from another component sees the new value.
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
     * The status extra is read from the field. The filename and playlist id are attached only when
     * non-null, so receivers must not expect them.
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
     * These helpers read the committed status instead of the service's field. They can be called
     * from any context, with or without a running service.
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
     * Gives UNKNOWN when the preferences are null or hold no status, so the getString default
     * never comes into play. A stored string that matches no PlaylistStatus name makes valueOf
     * throw IllegalArgumentException.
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
        // Marks the store cancelled only while it is pending or running and the status is not
        // SAVING. A save in progress keeps its state.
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
            // LOADING is committed before the filename check, so isLoadingOrExpanding reports busy
            // throughout the request.
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default of one day applies when no max age is sent.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            // A null or empty filename gives ERROR_LOADING. The filename goes into the error
            // broadcast only when it is non-null.
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }

            //Load the playlist
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // The cancel test comes before the result test, so a cancel overrides a playlist that
            // loadPlaylist did return.
            if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                //It was cancelled
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);

            } else if (playlist == null) {
                //Loading failed
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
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
            // Committed first, so the helpers report EXPANDING while the resources are read and
            // the tracks are built.
            this.setStatus(PlaylistStatus.EXPANDING);

            final Playlist playlist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
            // The error broadcast for a missing playlist has no filename and no playlist id.
            if (playlist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, (String) null);
                return;
            }

            String playlistId = playlist.getId();
            // Any resource id extra left out reads as 0, which names no resource, so all four ids
            // are required.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // True only when the flag is set and the filename is not empty. A null filename still
            // passes, and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            //Expand the playlist
            Resources resources = null;
            Playlist expanded = null;
            // If a cancel already arrived, this returns before an expander exists and reports the
            // incoming playlist id.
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

            // A cancelled expander gives CANCELLED_EXPANDING even if build returned a playlist.
            // Only after that does a null result count as ERROR_EXPANDING.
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

                // The playlist id sent here comes from the expanded playlist rather than the
                // incoming one.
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
                    // The save follows the expanded broadcast, so receivers see that broadcast
                    // first. The status then goes from EXPANDED to SAVING, and then to SAVED or
                    // ERROR_SAVING.
                    this.savePlaylist(expanded, filename);
                }
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist repeats SAVING, or replaces it with ERROR_SAVING when the playlist or
            // filename is missing.
            this.setStatus(PlaylistStatus.SAVING);

            Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            this.savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            //Cancellation is handled in onStartCommand()
        }
    }

    /**
     * Called on the main thread for every startService call, before the intent joins the worker's
     * queue, so a cancel acts even while another intent is running. The cancel intent still goes
     * to super and is queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Setting the flag first ensures that the tests onHandleIntent runs after loading
                // or expanding see it.
                this.cancelled = true;

                if (this.store != null) {
                    this.store.state = CancelState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf leads to onDestroy, which again cancels a store or expander that is
                // still pending or running.
                this.stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
