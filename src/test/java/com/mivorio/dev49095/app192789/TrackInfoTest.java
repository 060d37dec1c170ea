package com.mivorio.dev49095.app192789;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import podcasthost.PodcastHost;

/** The track-info tasks as a list screen's track-info dialog runs them, and setting a ringtone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class TrackInfoTest {

    /**
     * Joined with SetRingtoneService names to form the intent extra keys and the broadcast action
     * checked below.
     */
    private static final String P = "com.mivorio.dev49095.app192789.";
    /**
     * The asset folder holding episode1.ogg, which both the metadata test and the ringtone test
     * open.
     */
    private static final String FOLDER = "Podcast4756/podcast_playlist_192789_49095_4756";
    private final Application app = RuntimeEnvironment.getApplication();
    private StreamStatus status;
    private TrackMetadata metadata;

    @Before
    public void runTasksInPlace() {
        // If a ServiceHost call first sees this test's application after this line, ServiceHost
        // installs its own paused executor in place of this one; its run() then runs those tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void streamStatusTaskReadsTheStreamsStatusPage() throws IOException {
        int port;
        // Binding port 0 lets the system pick a free port, which is released again before the host
        // binds it, so this test does not need the fixed 8049 that StartApp uses.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PodcastHost host = PodcastHost.start(port, new File("stubs/podcast-host"));
        try {
            TrackInfoTask task = new RemoteTrackInfoTask(s -> status = s);
            ((RemoteTrackInfoTask) task).execute("http://localhost:" + port + "/stream.ogg");
            // The task body has already run inline; idling delivers the result, so status is set
            // before the host stops.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stopping in finally frees the port even when the request or task throws.
            host.stop();
        }
        assertEquals(1, status.getStatus());
        assertEquals(3, status.getCurrentListeners());
        assertEquals(64, status.getBitrate());
        assertEquals("Live from the podcast host", status.getSongTitle());
    }

    /**
     * The retriever shadow answers only for the data source the tags are keyed by, so the task
     * must open an equal source.
     */
    private static void tag(DataSource source) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");
    }

    private void assertTags() {
        assertEquals("Title", metadata.getTitle());
        assertEquals("Artist", metadata.getArtist());
        assertEquals("Album", metadata.getAlbum());
        assertEquals("2014", metadata.getYear());
    }

    @Test
    public void metadataTasksReadTheTagsOfAFileAndOfAnAsset() throws IOException {
        String path = "/sdcard/Podcasts/episode.ogg";
        tag(DataSource.toDataSource(path));
        new MetadataTask(m -> metadata = m).execute(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertTags();

        // Cleared so the second assertTags proves the asset task set it, not the earlier file
        // task.
        metadata = null;
        // With this transform, a descriptor source is keyed by its start offset, so the descriptor
        // the task receives maps to the same source as the tagged one.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = app.getAssets().openFd(FOLDER + "/episode1.ogg");
        tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
        new MetadataExtractTask(m -> metadata = m).execute(afd);
        shadowOf(Looper.getMainLooper()).idle();
        assertTags();
    }

    @Test
    public void settingARingtoneCopiesTheFileAndSetsTheDefaultForItsType() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = "episode1.ogg";
        builder.title = "Episode 1";
        builder.sourceType = SourceType.ASSET;
        // Robolectric only records this intent; SetRingtoneService is created and handed the
        // intent in ServiceHost.run.
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", builder.build())
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", FOLDER)
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
        ServiceHost.run();
        // The default notification sound should now point at the copy; its byte count must equal
        // the asset's length, which shows the whole file was copied.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(app.getAssets().openFd(FOLDER + "/episode1.ogg").getLength(),
                ByteStreams.toByteArray(app.getContentResolver().openInputStream(sound)).length);
        // Only the last broadcast is checked, so the service may send others before it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    }
}
