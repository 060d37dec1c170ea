/*
 * The setters fill one Playlist held from construction. build() walks the files array in order,
 * turning plain entries into AudioItems and expanding feed entries in place, so items keep the
 * order of the arrays. Cancellation is shared through the volatile state: cancel() sets CANCELLED,
 * and build() moves PENDING to RUNNING and RUNNING to DONE only when not cancelled, reading state
 * between steps. A cancelled build returns the partly filled playlist rather than null. A second
 * build() call adds the items to the same playlist again.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Builds a playlist from the four track arrays (files, titles, descriptions, track types). An
 * entry whose type expands (a feed) is fetched over HTTP and replaced by the feed's episodes, so
 * build() may block and is run by the playlist manager's worker thread; cancel() stops it from
 * another thread. build() returns null when a fetch or parse fails.
 */
public class PlaylistExpander {

    private final Playlist playlist = new Playlist();
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] trackTypes = new String[0];

    /**
     * Volatile so a cancel from another thread is seen by the loop and the download without
     * locking; read through isCancelled, isPending and isRunning.
     */
    private volatile CancelState state = CancelState.PENDING;

    /**
     * Leaves id and title at the Playlist defaults, "".
     */
    public PlaylistExpander(final Context context) {
    }

    /**
     * The id is also the asset folder, so an expanded playlist keeps both.
     */
    public PlaylistExpander(final String id, final String title) {
        playlist.id = id != null ? id : "";
        playlist.title = title != null ? title : "";
    }

    /**
     * The podcast's asset folder, "PodcastNNNN/podcast_playlist_…", which is also the id.
     */
    public PlaylistExpander setFolder(final String folder) {
        // Overwrites the id given to the constructor.
        playlist.id = folder;
        return this;
    }

    public PlaylistExpander setTracks(final Context context, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
        final Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId), res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
    }

    /**
     * The arrays are kept as given. Only files sets the number of tracks; shorter titles,
     * descriptions or types arrays read as "" through at().
     */
    public PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions, final String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    public PlaylistExpander setExpandMode(final ExpandMode expandMode) {
        playlist.expandMode = expandMode;
        return this;
    }

    public PlaylistExpander setShuffleMode(final ShuffleMode shuffleMode) {
        playlist.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(final RepeatMode repeatMode) {
        playlist.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setActivityClassName(final String activityClassName) {
        playlist.activityClassName = activityClassName;
        return this;
    }

    public PlaylistExpander setDescription(final String description) {
        playlist.info.description = description;
        return this;
    }

    public PlaylistExpander setImageUrl(final String imageUrl) {
        playlist.info.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setLink(final String link) {
        playlist.info.link = link;
        return this;
    }

    public PlaylistExpander setAuthor(final String author) {
        playlist.info.author = author;
        return this;
    }

    public Playlist build() {
        // The lock makes this check and set one step against cancel(), so a cancel that lands
        // first is not overwritten by RUNNING.
        synchronized (this) {
            if (!isCancelled()) {
                state = CancelState.RUNNING;
            }
        }
        try {
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // A missing type reads as "" and goes through fromString like any other string.
                final SourceType type = SourceType.fromString(at(trackTypes, i));
                if (type.isExpandable()) {
                    // Feed episodes go where the feed entry stood, between the items of the
                    // entries around it.
                    expandFeed(files[i]);
                } else {
                    final AudioItemBuilder builder = new AudioItemBuilder();
                    builder.url = files[i];
                    builder.title = at(titles, i);
                    builder.description = at(descriptions, i);
                    builder.sourceType = type;
                    playlist.items.add(builder.build());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = CancelState.ERROR;
            return null;
        }
        // A cancelled build keeps CANCELLED and returns the items gathered so far.
        if (!isCancelled()) {
            state = CancelState.DONE;
        }
        return playlist;
    }

    private static String at(final String[] array, final int i) {
        // Null arrays, short arrays and null entries all read as "", so titles and descriptions
        // are never null.
        return array != null && i < array.length && array[i] != null ? array[i] : "";
    }

    /**
     * Adds the feed's episodes; channel fields the playlist has not been given come from the feed.
     */
    private void expandFeed(final String uri) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // Any status other than 200 throws, and build() turns that into a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            final InputStream in = connection.getInputStream();
            final byte[] buffer = new byte[8192];
            int n;
            // Cancel is checked between 8 KB reads; after a cancel the bytes read so far are
            // dropped below.
            while (!isCancelled() && (n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            // Runs on failure and on cancel alike.
            connection.disconnect();
        }
        if (isCancelled()) {
            return;
        }
        final FeedParser parser = new ItemSource();
        final ParseResult result = parser.parse(new ByteArrayInputStream(bytes.toByteArray()), uri, null, null, SourceType.URI, uri);
        // Only a complete parse is used, so a partly read feed adds no episodes.
        if (!result.complete) {
            throw new IOException("Unreadable feed " + uri);
        }
        // Unchecked cast: result.items must hold AudioItems.
        playlist.items.addAll((List<AudioItem>) result.items);
        final PlaylistInfo info = playlist.info;
        // Values given through the setters win; only fields still "" take the feed's, so with two
        // feeds the first non-empty value stays.
        if (info.description.length() == 0) info.description = result.playlist.description;
        if (info.imageUrl.length() == 0) info.imageUrl = result.playlist.imageUrl;
        if (info.link.length() == 0) info.link = result.playlist.link;
        if (info.author.length() == 0) info.author = result.playlist.author;
    }

    public void cancel() {
        synchronized (this) {
            // Allowed from any state, DONE included; build() checks for it at each step.
            state = CancelState.CANCELLED;
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }
}
