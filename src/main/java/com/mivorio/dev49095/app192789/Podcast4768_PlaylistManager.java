package com.mivorio.dev49095.app192789;

import android.app.IntentService;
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
public class Podcast4768_PlaylistManager extends IntentService {

    // instance level vars
    private volatile boolean cancelled;
    /**
     * This field is written on the worker thread and read on the main thread, hence volatile.
     * updateStatus also writes it to preferences for the static readers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Every load or save puts a new store here, so a cancel only marks the current one.
     */
    private volatile PlaylistStore cache;
    private volatile PlaylistExpander expander;

    /**
     * Intents are handled one at a time on a single worker thread named here, while onStartCommand
     * and onDestroy run on the main thread.
     */
    public Podcast4768_PlaylistManager() {
        super("Podcast4768_PlaylistManager");
    }

    /**
     * Loads a cached playlist from the given file.
     *
     * @param filename     The name of the file where the playlist is cached
     * @param maxAgeMillis The maximum age of the cached playlist, or 0 for no limit
     * @return The cached playlist, or null if it could not be loaded or is stale
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Retrive the cached playlist
        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // The time is taken before the load, so loading time does not add to the age.
                long now = System.currentTimeMillis();
                cache.load(this, filename);
                // If the store was cancelled or failed without throwing, null is returned. A failure
                // sets ERROR_LOADING; a cancel leaves the status as the caller set it.
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    // Get the age of the cached playlist
                    long age = now - cache.timestamp;
                    // A limit of 0 or less means no limit. A negative age (a timestamp in the
                    // future) counts as stale. For example, with a 86400000 (24 h) limit, a copy
                    // 90000000 ms old is stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = cache.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else if (!cache.isCancelled()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch must precede the IOException catch, because FileNotFoundException is
                // a subclass of it.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the playlist to the given file.
     *
     * @param playlist The playlist to save
     * @param filename The name of the file where the playlist is cached
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Serialize and cache the resulting playlist
        if (playlist == null || filename == null || "".equals(filename)) {
            // There is no playlist or no file to save it to
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // This sets SAVING again for saves after EXPAND. The SAVING status keeps onDestroy
            // from cancelling the store.
            updateStatus(PlaylistStatus.SAVING);
            cache = new PlaylistStore(playlist);
            if (cache != null) {
                // Save the playlist
                try {
                    cache.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the status of the playlist request
     *
     * @param status The new status
     */
    private void updateStatus(PlaylistStatus status) {
        // The field is set first, so a broadcastError right after reports this status.
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager",
                MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so readStatus sees the value once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the current status as an error.
     *
     * @param filename The name of the playlist file, or null
     * @param pid      The playlist id, or null
     */
    private void broadcastError(String filename, String pid) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends the current field, so callers must update the status first.
        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
        }
        if (pid != null) {
            intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", pid);
        }
        sendBroadcast(intent);
    }

    /**
     * Determines if a playlist expansion is in progress
     *
     * @param ctx The current context
     * @return true the playlist is being expanded, false otherwise
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // This reads the persisted value, so it works without a live instance. The value lasts
        // until the next updateStatus.
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if a file is being loaded or a playlist is being expanded in the background
     *
     * @param ctx The current context
     * @return true The file is being loaded or the playlist expanded, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus log = readStatus(ctx);
        return log == PlaylistStatus.LOADING || log == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if a file is being saved or a playlist is being expanded
     *
     * @param ctx The current context
     * @return true The file is being saved or the playlist expanded, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Retrieves the last playlist manager status
     *
     * @return The last stored status, or UNKNOWN if none is stored
     */
    private static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This file and key must match the ones used in updateStatus.
        SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager",
                MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A store is left alone while SAVING, so a save under way is not marked cancelled.
        if (status != PlaylistStatus.SAVING && cache != null && (cache.isRunning() || cache.isPending())) {
            // Set the cancelled flag for the cache
            cache.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            // Cancel the file expansion request
            expander.cancel();
        }
        super.onDestroy();
    }


    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.LOAD".equals(action)) {
                // The request to load or refresh a playlist
                updateStatus(PlaylistStatus.LOADING);
                // The name of the file where the playlist is cached
                String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
                // The default is one day. 0 or less turns off the age check.
                long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    // A filename to retrieve the cached playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // This is checked after the load, because the main thread can set these flags
                    // meanwhile.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The request was cancelled
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Send the playlist back to the client
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
                            broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.EXPAND".equals(action)) {
                // The request to expand the supplied playlist
                updateStatus(PlaylistStatus.EXPANDING);
                // Extra keys have no Podcast4768 prefix; only the action names have it.
                Playlist source = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
                Playlist playlist = null;
                boolean saveToCache = false;
                if (source != null) {
                    // The id is kept for the error broadcasts that follow.
                    String pid = source.getId();
                    // Each of the four ids must name a string-array resource. 0 is used when the
                    // extra is absent.
                    int filesId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
                    // The flag is read only when filename is not empty. A null filename later
                    // gives ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveToCache = intent.getBooleanExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (cancelled) {
                        // The request was cancelled
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        // Expand the supplied playlist
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the source playlist's id and name
                            expander = new PlaylistExpander(source.getId(), source.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                playlist = expander
                                        .setDescription(source.getDescription())
                                        .setImageUrl(source.getImageUrl())
                                        .setLink(source.getLink())
                                        .setAuthor(source.getAuthor())
                                        .addTracks(files, titles, descriptions, trackTypes).setActivityClassName(source.getActivityClassName())
                                        .build();
                            }
                        }
                    }
                    // This is checked after build, because a cancel can arrive during expansion.
                    if (expander != null && expander.isCancelled()) {
                        // The request was cancelled
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (playlist != null) {
                        // The client gets the playlist before the save, even if saving fails.
                        updateStatus(PlaylistStatus.EXPANDED);
                        // Send the result to the client
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
                            broadcast.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // The save runs on this worker thread, moving the status on to SAVING and
                        // SAVED or ERROR_SAVING.
                        if (saveToCache) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // There is no source, so there is no id to report.
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.SAVE".equals(action)) {
                // The request to save the supplied playlist
                updateStatus(PlaylistStatus.SAVING);
                // Retrieve the playlist to cache
                Playlist source = intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
                // The name of the file where the playlist is cached
                String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME");
                // Save the playlist
                savePlaylist(source, filename);
            } else if ("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel requests are handled in onStartCommand
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs on the main thread before queueing, so it reaches work already running
                // in onHandleIntent.
                cancelled = true;
                if (cache != null) {
                    // Set the cancelled flag for the cache
                    cache.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    // Cancel the file expansion request
                    expander.cancel();
                }
                // End this service
                stopSelf();
            }
        }
        // Calling super also queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
