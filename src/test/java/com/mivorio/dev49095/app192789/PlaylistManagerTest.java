/*
 * Drives the per-podcast playlist managers directly through onHandleIntent and checks the intent
 * each one broadcasts last. Requests carry podcast-specific action strings but share one extra-key
 * prefix. Results come back as broadcasts on the Robolectric application and are read from its
 * shadow. Expansion tests start a local podcast host serving a folder of feeds and stop it after
 * each test. Save and load tests need no host and pass state between calls only through the app's
 * file storage, since each call builds a fresh manager; the last test repeats load and cancel
 * cases for each of the eighteen managers, loaded by class name.
 */
package com.mivorio.dev49095.app192789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import podcasthost.PodcastHost;

/** The playlist managers, sent the requests the list screens send, against the podcast host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix of every extra key; unlike the actions, it carries no podcast number, so the same key
     * names reach every manager.
     */
    private static final String EXTRA = "com.mivorio.dev49095.app192789.PlaylistManager.extra.";
    /**
     * The application whose shadow records the broadcasts the managers send; lastBroadcast reads
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PodcastHost host;

    /**
     * Stops the host after each test so the next test that starts one can bind the same port
     * again; tests that never start a host leave the field null.
     */
    @After
    public void stopHost() {
        if (host != null) host.stop();
    }

    /** Podcast4756.expandPlaylist(): the template playlist and the four array ids. */
    private Intent expandIntent() {
        // The template fixes the folder, manual expand mode, sequential shuffle, repeat off and
        // the episode screen class; the intent then adds the four array resource ids the bundled
        // episodes are read from, and passes SAVE_AFTER_EXPANDING as false.
        Playlist template = new PlaylistExpander(app).setFolder("Podcast4756/podcast_playlist_192789_49095_4756").setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF).setActivityClassName("com.mivorio.dev49095.app192789.Podcast4756_Episode").build();
        return new Intent("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.action.EXPAND", null, app, Podcast4756_PlaylistManager.class)
                .putExtra(EXTRA + "PLAYLIST", template)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast4756_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast4756_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast4756_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast4756_track_types)
                .putExtra(EXTRA + "FILENAME", "Podcast4756_playlist.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", false);
    }

    private static final String[] PODCASTS = {"4756", "4760", "4761", "4762", "4763", "4764", "4765", "4766", "4767",
            "4768", "4769", "4770", "4771", "4772", "4773", "4790", "4792", "4894"};

    /** Hands an intent to one podcast's manager, as the host hands on a started intent. */
    private void handle(IntentService manager, Intent intent) throws Exception {
        // getDeclaredMethod searches only the concrete class, so each manager class must declare
        // onHandleIntent itself; setAccessible lets the test call the protected method on a class
        // loaded by name.
        Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(manager, intent);
    }

    private IntentService manager(String podcast) throws Exception {
        // Builds the class name from the number, so 4756 gives Podcast4756_PlaylistManager;
        // asSubclass throws if that class is not an IntentService, and create() runs its onCreate
        // before any intent is handled.
        return Robolectric.buildService(Class.forName("com.mivorio.dev49095.app192789.Podcast" + podcast + "_PlaylistManager")
                .asSubclass(IntentService.class)).create().get();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest recorded broadcast; with none recorded, get(-1) throws.
        return sent.get(sent.size() - 1);
    }

    private Intent sendTo4772(String action, String filename, long maxAge, Playlist playlist) {
        // All three extras go on every request; LOAD calls pass a null playlist, and SAVE passes
        // zero as the maximum age.
        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.action." + action, null, app, Podcast4772_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge).putExtra(EXTRA + "PLAYLIST", playlist);
        // A new manager is built for each call, so a LOAD can only see what an earlier SAVE wrote
        // to file storage.
        Robolectric.buildService(Podcast4772_PlaylistManager.class).create().get().onHandleIntent(intent);
        return lastBroadcast();
    }

    @Test
    public void expandingTurnsTheArraysAndTheFeedIntoEpisodesThatSurviveAParcel() throws Exception {
        // The host must be up before the intent is handled, since the manager fetches the
        // podcast's feed while expanding.
        host = PodcastHost.start(PodcastHost.PORT, new File("stubs/podcast-host"));
        Robolectric.buildService(Podcast4756_PlaylistManager.class).create().get().onHandleIntent(expandIntent());

        Intent expanded = lastBroadcast();
        assertEquals("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        Playlist playlist = expanded.getParcelableExtra(EXTRA + "PLAYLIST");
        // Expected order: the two array episodes first, the first of them a bundled asset, then
        // the two feed episodes in feed order, all played by URI.
        String[] titles = {"Episode 1: Welcome", "Episode 2: On the air", "Feed episode 1", "Feed episode 2"};
        SourceType[] types = {SourceType.ASSET, SourceType.URI, SourceType.URI, SourceType.URI};
        assertEquals(titles.length, playlist.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], playlist.getItem(i).getTitle());
            assertEquals(types[i], playlist.getItem(i).getTrackType());
        }
        // The feed episode's URI points at the local host's port and at the podcast's folder
        // there.
        assertEquals("http://localhost:8049/Podcast4756/feed-episode2.ogg", playlist.getUriAt(3));
        assertEquals("Mon, 14 Dec 2026 09:00:00 GMT", playlist.getItem(3).getPubDate());
        assertEquals(1, playlist.getItem(3).getDuration());
        assertEquals("Podcast4756/podcast_playlist_192789_49095_4756", playlist.getFolder());
        // The full class name given to the template comes back as the simple name, without the
        // package prefix.
        assertEquals("Podcast4756_Episode", playlist.getActivityName());
        assertEquals("Podcast 4756", playlist.getAuthor());

        // Moving the current index to 2 before writing lets the round trip check that the index
        // travels in the parcel too.
        playlist.setCurrentIndex(2);
        Parcel parcel = Parcel.obtain();
        playlist.writeToParcel(parcel, 0);
        // Reading must start from the beginning of what was just written, so the position is
        // rewound first.
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The copy must match by content through isSamePlaylist, while equals still tells the two
        // objects apart.
        assertTrue(copy.isSamePlaylist(playlist));
        assertFalse(copy.equals(playlist));
        assertTrue(AudioItem.isSameItem(copy.getCurrentItem(), playlist.getItem(2)));
        assertEquals(playlist.getItem(3).getDescription(), copy.getItem(3).getDescription());
    }

    @Test
    public void aFeedThatIsNotRssEndsInErrorExpanding() throws Exception {
        // A host folder in the cache dir whose only feed is an HTML page, so the feed fetched for
        // podcast 4756 is not RSS.
        File root = new File(app.getCacheDir(), "broken-host");
        new File(root, "Podcast4756").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "Podcast4756/feed.xml"));
        out.write("<html>Moved</html>".getBytes("UTF-8"));
        out.close();
        host = PodcastHost.start(PodcastHost.PORT, root);
        Robolectric.buildService(Podcast4756_PlaylistManager.class).create().get().onHandleIntent(expandIntent());

        Intent error = lastBroadcast();
        assertEquals("com.mivorio.dev49095.app192789.Podcast4756.PlaylistManager.broadcast.ERROR", error.getAction());
        assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aSavedPlaylistLoadsFreshThenStaleAndAMissingOneIsNotFound() throws Exception {
        // Built from the 4772 arrays with ALL_TRACKS repeat and current index 1, values the loaded
        // copy must keep.
        Playlist playlist = new PlaylistExpander(app).setFolder("Podcast4772/podcast_playlist_192789_49095_4772")
                .setTracks(app, R.array.Podcast4772_track_files, R.array.Podcast4772_track_titles, R.array.Podcast4772_track_descriptions, R.array.Podcast4772_track_types)
                .setRepeatMode(RepeatMode.ALL_TRACKS).build();
        playlist.setCurrentIndex(1);
        assertTrue(sendTo4772("SAVE", "Podcast4772_playlist.json", 0, playlist).getAction().endsWith(".PLAYLIST_SAVED"));

        // Loaded straight after saving, the file's timestamp is well inside the 60000 ms maximum
        // age, so the load counts as fresh.
        Intent loaded = sendTo4772("LOAD", "Podcast4772_playlist.json", 60000, null);
        assertTrue(loaded.getAction().endsWith(".PLAYLIST_LOADED"));
        Playlist restored = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(restored.isSamePlaylist(playlist));
        assertFalse(restored.equals(playlist));
        assertEquals(playlist.size(), restored.size());
        assertEquals(1, restored.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, restored.getRepeatMode());
        assertEquals(playlist.getItem(0).getTitle(), restored.getItem(0).getTitle());
        assertTrue(AudioItem.isSameItem(playlist.getItem(1), restored.getItem(1)));

        // Two days old against a one-minute maximum age.
        File file = app.getFileStreamPath("Podcast4772_playlist.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token.
        JSONObject json = new JSONObject(new Scanner(file, "UTF-8").useDelimiter("\\A").next());
        // The offset is 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is 2,880 times the 60000
        // ms limit the next LOAD passes.
        json.put("timestamp", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
        assertEquals("STALE", sendTo4772("LOAD", "Podcast4772_playlist.json", 60000, null).getStringExtra(EXTRA + "STATUS"));

        // A filename with no file behind it is reported as NOT_FOUND rather than as a loading
        // error.
        assertEquals("NOT_FOUND", sendTo4772("LOAD", "missing.json", 60000, null).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aDamagedSavedPlaylistEndsInErrorLoadingAndAnEarlyCancelIsReportedOnce() throws Exception {
        for (String podcast : PODCASTS) {
            // openFileOutput writes into the same app file storage the managers load from; a lone
            // brace is JSON that cannot be parsed.
            FileOutputStream out = app.openFileOutput("damaged" + podcast + ".json", Context.MODE_PRIVATE);
            out.write("{".getBytes("UTF-8"));
            out.close();
            handle(manager(podcast), new Intent("com.mivorio.dev49095.app192789.Podcast" + podcast + ".PlaylistManager.action.LOAD")
                    .putExtra(EXTRA + "FILENAME", "damaged" + podcast + ".json"));
            // The podcast number is the assertion message, so a failure names the manager that
            // broke.
            assertEquals(podcast, "ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

            // A fresh manager receives the CANCEL through onStartCommand with start id 1 before
            // any expand is handled on it.
            IntentService manager = manager(podcast);
            manager.onStartCommand(new Intent("com.mivorio.dev49095.app192789.Podcast" + podcast + ".PlaylistManager.action.CANCEL"), 0, 1);
            // Cleared so that the list below holds only what the expand sends after the cancel.
            shadowOf(app).clearBroadcastIntents();
            // The expand intent keeps the 4756 template and arrays but takes this podcast's
            // action; handle() calls the manager directly, so the component named in the intent
            // plays no part.
            handle(manager, expandIntent().setAction("com.mivorio.dev49095.app192789.Podcast" + podcast + ".PlaylistManager.action.EXPAND"));
            List<String> errors = new ArrayList<>();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                errors.add(sent.getStringExtra(EXTRA + "STATUS"));
            }
            // Exactly one broadcast, with status CANCELLED_EXPANDING, may follow: no expanded
            // playlist and no second error.
            assertEquals(podcast, Arrays.asList("CANCELLED_EXPANDING"), errors);
        }
    }
}
