/*
 * Exercises the audio cache service end to end against a local HTTP host that serves the files of
 * a folder on disk. Each test starts a DOWNLOAD, a DELETE or a cancel through intents, then reads
 * the result from the bound service's getters and from the last broadcast of the matching action.
 * The host is started once and shared by every test, while each test binds again and first asks
 * for the same podcast's cache file. AsyncTask work runs inline, so each send returns only after
 * the download it started has ended.
 */
package com.mivorio.dev49095.app192789;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import podcasthost.PodcastHost;

/** Downloads, deletes and the cache file, through AudioCacheService's intents and binder as a screen uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class AudioCacheServiceTest {

    /**
     * Prefix shared by every action, broadcast and extra name below, so
     * "AudioCache.action.DOWNLOAD" becomes a full action string.
     */
    private static final String P = "com.mivorio.dev49095.app192789.";
    private static PodcastHost host;
    private static String site;
    private static String episode;
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioCacheService cache;

    @BeforeClass
    public static void startHost() throws IOException {
        // Any free port, so that a host already running on the usual one is no matter.
        int port;
        // The socket is opened only to learn a free port, and the try block closes it again before
        // the host is started on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The host serves everything under this folder, which is why the tests compare downloaded
        // bytes and lengths with the files there.
        host = PodcastHost.start(port, new File("stubs/podcast-host"));
        site = "http://localhost:" + port + "/";
        // The episode most tests download; another podcast folder holds a file of the same name.
        episode = site + "Podcast4756/episode2.ogg";
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    /** Binds and asks for the podcast's cache file, as a list screen's connection does. */
    @Before
    public void bind() {
        // Marked mounted so that both StorageUtils checks pass, since the writable one accepts
        // MEDIA_MOUNTED only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Replaces AsyncTask's executor with one that runs each task on the calling thread, so a
        // download has finished by the time send returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.bindService(new Intent(P + "AudioCache.action.START"), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                cache = ((ServiceBinder) binder).getService();
                // Asked for on every bind, so each test starts on this podcast's cache file, the
                // one cacheMapSurvivesSaveAndLoad switches away from and back to.
                cache.requestCache("Podcast4756_cache.dat");
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Every bind and start in these tests is followed by ServiceHost.run() before any state is
        // read.
        ServiceHost.run();
    }

    private void send(String action, String uri) {
        // The URI travels as the FROM_URI extra, and the action name is appended to the cache's
        // action prefix; for example, "DOWNLOAD" gives the prefix plus
        // "AudioCache.action.DOWNLOAD".
        app.startService(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri));
        ServiceHost.run();
    }

    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks the recorded broadcasts from the newest back, so a test sees the latest intent of
        // that action. With none it returns null, and the caller's getStringExtra then throws.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals(P + action)) return sent.get(i);
        }
        return null;
    }

    @Test
    public void downloadEndsDownloadedWithTheFileInTheCacheAndDeleteRemovesIt() {
        send("DOWNLOAD", episode);
        File file = new File(cache.getPath(episode));
        assertEquals(CacheState.DOWNLOADED, cache.getState(episode));
        // The cache's name is the directory that holds its downloaded files.
        assertEquals(cache.getName(), file.getParent());
        assertEquals(new File("stubs/podcast-host/Podcast4756/episode2.ogg").length(), file.length());
        // The last progress broadcast reports the whole file, so its byte count equals the stored
        // file's length.
        assertEquals(file.length(), last("FileDownloader.broadcast.PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals(episode, last("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));

        send("DELETE", episode);
        assertFalse(file.exists());
        assertFalse(cache.isLoaded(episode));
        // After deletion the item is no longer loaded, and its state goes back to READY.
        assertEquals(CacheState.READY, cache.getState(episode));
        assertEquals(episode, last("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void episodesOfOneFileNameDownloadToTheirOwnFiles() throws IOException {
        // Same file name as episode but in another folder; the byte comparisons below fail if the
        // second download overwrote the first.
        String other = site + "Podcast4894/episode2.ogg";
        send("DOWNLOAD", episode);
        send("DOWNLOAD", other);
        assertEquals(CacheState.DOWNLOADED, cache.getState(other));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/podcast-host/Podcast4756/episode2.ogg")),
                Files.readAllBytes(Paths.get(cache.getPath(episode))));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/podcast-host/Podcast4894/episode2.ogg")),
                Files.readAllBytes(Paths.get(cache.getPath(other))));
    }

    @Test
    public void missingFileEndsInErrorWithItsUriAndMessage() {
        String uri = site + "Podcast4756/missing.ogg";
        send("DOWNLOAD", uri);
        assertEquals(CacheState.ERROR, cache.getState(uri));
        Intent error = last("AudioCache.broadcast.ERROR");
        assertEquals(uri, error.getStringExtra(P + "extra.FROM_URI"));
        // The host's 404 reply reaches the broadcast inside its error message, and no partial file
        // is left at the item's path.
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertFalse(new File(cache.getPath(uri)).exists());
    }

    @Test
    public void cancelEndsCancelledAndLeavesNoFile() throws IOException {
        // Taken directly from the service host, so the handler below can call onStartCommand on
        // the same downloader instance that is fetching.
        final FileDownloader downloader = (FileDownloader) ServiceHost.service(new Intent(app, FileDownloader.class));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final String uri = "http://localhost:" + server.getAddress().getPort() + "/long.ogg";
        server.createContext("/", exchange -> {
            // Declares 16384 bytes but sends only the first 8192 before the cancel, so the
            // transfer is halfway through when the cancel arrives.
            exchange.sendResponseHeaders(200, 2 * 8192);
            exchange.getResponseBody().write(new byte[8192]);
            exchange.getResponseBody().flush();
            // The screen's cancel reaches the downloader while its worker is fetching.
            downloader.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL").putExtra(P + "extra.FROM_URI", uri), 0, 99);
            exchange.getResponseBody().write(new byte[8192]);
            exchange.close();
        });
        server.start();
        try {
            send("DOWNLOAD", uri);
        } finally {
            // Stopped even when the download throws, so the server's port is released.
            server.stop(0);
        }
        assertEquals(CacheState.CANCELLED, cache.getState(uri));
        assertEquals(uri, last("AudioCache.broadcast.CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        assertFalse(new File(cache.getPath(uri)).exists());
    }

    @Test
    public void cacheMapSurvivesSaveAndLoad() {
        cache.putIntItem(episode, 1234, CacheState.DOWNLOADED);
        cache.putBoolean(episode, true);
        // Another podcast's screen asks for its cache: this one is saved and the other loaded.
        cache.requestCache("Podcast4760_cache.dat");
        ServiceHost.run();
        // The other podcast's map holds no entry for this episode, which shows that the two maps
        // are kept apart.
        assertFalse(cache.isCached(episode));
        cache.requestCache("Podcast4756_cache.dat");
        ServiceHost.run();
        // The int, the state and the loaded flag all come back from this podcast's saved cache
        // file after switching back.
        assertEquals(1234, cache.getInt(episode));
        assertEquals(CacheState.DOWNLOADED, cache.getState(episode));
        assertTrue(cache.isLoaded(episode));
    }
}
