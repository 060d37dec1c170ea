/*
 * load reads the whole file into memory, stopping early once state turns CANCELLED, then parses it
 * into a fresh Playlist. Only a successful parse replaces the field getPlaylist returns, so a
 * failed or cancelled load keeps any earlier playlist. save writes the playlist given to the
 * constructor, together with the current time. Both methods use the same key names, so a field
 * added to one must be added to the other. playerState is among neither, so a loaded playlist
 * starts Stopped.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A playlist's file in the app's private storage: JSON holding the playlist and the time it was
 * saved. load sets timestamp to that time; a missing file throws FileNotFoundException, a file
 * that is not such JSON leaves the store failed. A load can be cancelled from another thread
 * through state; saving is not cancelled.
 */
final class PlaylistStore {

    /**
     * Milliseconds since the epoch at which the file was saved; 0 until a load succeeds.
     */
    long timestamp;
    /**
     * Volatile so a cancel set from another thread is seen by the read loop.
     */
    volatile CancelState state = CancelState.PENDING;

    private Playlist playlist;

    PlaylistStore() {
    }

    /**
     * Used for save; the no-argument form is for load.
     */
    PlaylistStore(final Playlist playlist) {
        this.playlist = playlist;
    }

    void load(final Context context, final String filename) throws IOException {
        // A store cancelled before it starts never opens the file.
        if (isCancelled()) {
            return;
        }
        state = CancelState.RUNNING;
        // Throws FileNotFoundException when no file of that name exists, leaving state RUNNING.
        final InputStream in = context.openFileInput(filename);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[8192];
            int n;
            // Cancel is seen between 8 KB reads.
            while (!isCancelled() && (n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            // Any missing key, wrong type or unknown enum name fails the whole load; nothing is
            // half-applied because p is only stored at the end.
            final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            final Playlist p = new Playlist();
            p.id = json.getString("id");
            p.title = json.getString("title");
            p.activityClassName = json.getString("activityClassName");
            // valueOf throws IllegalArgumentException for an unknown name, which is caught below
            // as a failure.
            p.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
            p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            // Taken as stored, without checking it against the item count.
            p.currentIndex = json.getInt("currentIndex");
            p.info.description = json.getString("description");
            p.info.imageUrl = json.getString("imageUrl");
            p.info.link = json.getString("link");
            p.info.author = json.getString("author");
            final JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject o = items.getJSONObject(i);
                final AudioItemBuilder b = new AudioItemBuilder();
                b.url = o.getString("uri");
                b.title = o.getString("title");
                b.description = o.getString("description");
                b.pubDate = o.getString("pubDate");
                b.artist = o.getString("artist");
                b.album = o.getString("album");
                b.genre = o.getString("genre");
                b.artwork = o.getString("artwork");
                b.duration = o.getInt("duration");
                // The type is read back with valueOf on the enum name save wrote, not through
                // fromString.
                b.sourceType = SourceType.valueOf(o.getString("type"));
                p.items.add(b.build());
            }
            // Timestamp and playlist are set together, only after every item has parsed.
            timestamp = json.getLong("timestamp");
            playlist = p;
            state = CancelState.DONE;
        } catch (JSONException e) {
            e.printStackTrace();
            state = CancelState.ERROR;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            state = CancelState.ERROR;
        }
    }

    void save(final Context context, final String filename) throws IOException {
        state = CancelState.RUNNING;
        final String text;
        try {
            final JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // Keys match the ones load reads; item.url is stored under "uri".
                items.put(new JSONObject().put("uri", item.url).put("title", item.title).put("description", item.description)
                        .put("pubDate", item.pubDate).put("artist", item.artist).put("album", item.album).put("genre", item.genre)
                        .put("artwork", item.artwork).put("duration", item.duration).put("type", item.sourceType.name()));
            }
            // The time of saving, not of loading, becomes the timestamp a later load reports.
            text = new JSONObject().put("timestamp", System.currentTimeMillis()).put("id", playlist.id).put("title", playlist.title)
                    .put("activityClassName", playlist.activityClassName).put("expandMode", playlist.expandMode.name())
                    .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                    .put("currentIndex", playlist.currentIndex).put("description", playlist.info.description)
                    .put("imageUrl", playlist.info.imageUrl).put("link", playlist.info.link).put("author", playlist.info.author)
                    .put("items", items).toString();
        } catch (JSONException e) {
            // Rethrown as IOException before the file is opened, so the existing file stays as it
            // was.
            state = CancelState.ERROR;
            throw new IOException(e.toString());
        }
        // MODE_PRIVATE replaces any earlier file of that name.
        final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // DONE only after the stream is closed; an IOException from the write leaves state
        // RUNNING.
        state = CancelState.DONE;
    }

    /**
     * The playlist that load read, or null.
     */
    Playlist getPlaylist(final Context context) {
        return playlist;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    boolean hasFailed() {
        return state == CancelState.ERROR;
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }
}
