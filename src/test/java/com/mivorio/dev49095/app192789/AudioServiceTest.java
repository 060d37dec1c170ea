/*
 * Drives the playback services as a screen would: bind to get the service, hand it a playlist,
 * then start it with action intents and check the state, track and position broadcasts it sends.
 * Media sources are registered with ServiceHost together with a duration, and time passes only
 * when play advances the main looper, so positions are exact: seeking to 5000 and playing for 2000
 * ms gives 7000. The bound instance is kept in one field that a later bind replaces, and the
 * soundboard part of the last test relies on this.
 */
package com.mivorio.dev49095.app192789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** AudioService and SoundboardService, driven through their intents and binder as a screen drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class AudioServiceTest {

    private static final String P = "com.mivorio.dev49095.app192789.";
    /**
     * Used only as a URI prefix for registered media; no test here starts a server on this port.
     */
    private static final String HOST = "http://localhost:8049/";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;

    /** Binds as a screen's onStart does and hands the service a playlist of the given files. */
    private AudioService bind(String action, String folder, String type, String... files) {
        app.bindService(new Intent(action), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Stored in the field that every helper and assertion reads.
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ServiceHost.run();
        String[] titles = new String[files.length];
        String[] types = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // The same "Episode i" string is passed in both title arrays, so the now-playing text
            // and error messages start with it.
            titles[i] = "Episode " + i;
            // Every track gets the same type string: "uri" for remote files or "asset" for files
            // under the folder.
            types[i] = type;
        }
        service.setPlaylist(new PlaylistExpander(folder, "").addTracks(files, titles, titles, types).build());
        // refreshPlaylist follows setPlaylist here, while the later playlist swap in the last test
        // calls setPlaylist alone.
        service.refreshPlaylist();
        return service;
    }

    private void send(String action, int index, int seekTo) {
        // PLAYER_TYPE 2 is sent with every command and comes back in the STATE_CHANGED broadcast.
        // A SEEK_TO of -1 resumes from the paused position instead of seeking.
        app.startService(new Intent(P + "audio.action." + action).putExtra(P + "extra.TRACK_INDEX", index)
                .putExtra(P + "extra.SEEK_TO", seekTo).putExtra(P + "extra.PLAYER_TYPE", 2));
        ServiceHost.run();
    }

    private Intent last(String broadcast) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            // Newest first, so the latest broadcast of that kind is returned; null when none was
            // sent.
            if (sent.get(i).getAction().equals(P + "broadcast." + broadcast)) return sent.get(i);
        }
        return null;
    }

    private void play(long ms) {
        // Advances the main looper's clock by ms, which moves the playing track forward. Zero only
        // runs what is already due, as after seekTo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlaying(String state, int index) {
        assertEquals(state, last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // The default of -1 makes a missing TRACK_INDEX extra fail the comparison.
        assertEquals(index, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(index, service.getTrackIndex());
    }

    private AudioService remote(int count) {
        String[] files = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = HOST + "episode" + i + ".mp3";
            // Each remote file is registered with a length of 60000 ms, the same span that
            // play(60000) lets run out in the repeat test.
            ServiceHost.media(files[i], 60000);
        }
        return bind(P + "audio.action.START", "Podcast4756/podcast_playlist_192789_49095_4756", "uri", files);
    }

    @Test
    public void playPauseResumeSeekAndStop() {
        remote(3);
        send("PLAY", 1, 5000);
        assertPlaying("Playing", 1);
        // The player type sent with PLAY is echoed back in the state broadcast.
        assertEquals(2, last("STATE_CHANGED").getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals("Episode 1", service.getNowPlayingText());
        assertEquals(5000, service.getPosition());

        play(2000);
        app.startService(new Intent(service.getPauseAction()));
        ServiceHost.run();
        assertEquals("Paused", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // Started at 5000 and played for 2000, so the pause reports 7000 together with the file
        // URI.
        assertEquals(7000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
        assertEquals(HOST + "episode1.mp3", last("POSITION_CHANGED").getStringExtra(P + "extra.FILE"));

        // Resumes with SEEK_TO -1; one more second from 7000 gives 8000.
        send("PLAY", 1, -1);
        play(1000);
        assertEquals("Playing", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        assertEquals(8000, service.getPosition());

        service.seekTo(30000);
        play(0);
        assertEquals(30000, service.getPosition());
        assertEquals(30000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));

        app.startService(new Intent(service.getStopAction()));
        ServiceHost.run();
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousFollowTheListOrderAndTheRepeatMode() {
        remote(3);
        send("PLAY", 1, 0);
        app.startService(new Intent(service.getSkipAction()));
        ServiceHost.run();
        assertPlaying("Playing", 2);
        // At the end of the list a manual next stays, and a finished track stops.
        app.startService(new Intent(service.getSkipAction()));
        ServiceHost.run();
        assertPlaying("Playing", 2);

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK, letting the 60000 ms track run out restarts the same index, 2.
        play(60000);
        assertPlaying("Playing", 2);

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        app.startService(new Intent(service.getSkipAction()));
        ServiceHost.run();
        // ALL_TRACKS makes skip wrap from 2 to 0 and previous wrap from 0 back to 2.
        assertPlaying("Playing", 0);
        app.startService(new Intent(service.getPreviousAction()));
        ServiceHost.run();
        assertPlaying("Playing", 2);

        service.setRepeatMode(RepeatMode.OFF);
        play(60000);
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
    }

    @Test
    public void anItemThatFailsToPrepareEndsInAnError() {
        remote(1);
        // Makes preparing this exact source throw, so PLAY ends stopped with an ERROR broadcast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + "episode0.mp3"), new IOException("Connection refused"));
        send("PLAY", 0, 0);
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // The message is the item title, a colon and the exception text.
        assertEquals("Episode 0: Connection refused", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void localSourcesPlayAndSoundboardPlaysOnItsAction() throws IOException {
        remote(2);
        AudioCacheService cache = (AudioCacheService) ServiceHost.service(new Intent(P + "AudioCache.action.START"));
        // Marking the URI as loaded in the cache makes PLAY use the file at its cache path, which
        // is why that path is registered as media.
        cache.putBoolean(HOST + "episode1.mp3", true);
        ServiceHost.media(cache.getPath(HOST + "episode1.mp3"), 60000);
        send("PLAY", 1, 0);
        assertPlaying("Playing", 1);
        assertTrue(service.isPlayingCached() && !service.isStreaming());

        String folder = "Podcast4756/podcast_playlist_192789_49095_4756";
        ServiceHost.assetMedia(folder + "/episode1.ogg", 3000);
        // Null title arrays are accepted, and the asset is looked up as the folder joined with the
        // file name, as registered above.
        service.setPlaylist(new PlaylistExpander(folder, "").addTracks(new String[] {"episode1.ogg"}, null, null, new String[] {"asset"}).build());
        send("PLAY", 0, 0);
        assertPlaying("Playing", 0);

        // Kept so the check after the next bind, which replaces the field, can show that a
        // different instance came back.
        AudioService audio = service;
        bind(P + "soundboard.action.PLAY", folder, "asset", "episode1.ogg");
        assertTrue(service instanceof SoundboardService && service != audio);
        app.startService(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 0));
        ServiceHost.run();
        assertEquals("Playing", service.getState().name());
        // A soundboard item's now-playing text adds " (playing)" to its title.
        assertEquals("Episode 0 (playing)", service.getNowPlayingText());
        assertTrue(service.isPlaying());

        // The URL action carries its source as the intent's data.
        ServiceHost.media(HOST + "clip.mp3", 3000);
        app.startService(new Intent(P + "soundboard.action.URL", Uri.parse(HOST + "clip.mp3")));
        ServiceHost.run();
        assertEquals(HOST + "clip.mp3", service.getCurrentItem().getUri());
        assertTrue(service.isPlaying());
    }
}
