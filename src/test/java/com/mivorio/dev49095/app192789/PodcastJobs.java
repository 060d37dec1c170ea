/*
 * Runs one podcast's user jobs end to end under Robolectric, with a subclass supplying only the
 * podcast number. Each test opens the dashboard, taps the podcast's tile, then drives its list,
 * episode screen, menus and services. A local podcast host serving the feed folder is started once
 * per test class and shared by its tests. The ServiceHost shadow keeps started services and their
 * queued work, so ServiceHost.run() must follow each user action before results are checked.
 * start() registers media for each row of the list screen so that playback can begin, and
 * contextItem and option choose menu entries as a user would, each also running the queued service
 * work.
 */
package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import podcasthost.PodcastHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of one podcast, each run from the dashboard through the podcast's own screens: open,
 * play, repeat, the episode screen, download, track info, share and navigation. A subclass names
 * the podcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = ServiceHost.class)
public abstract class PodcastJobs {

    /**
     * Package prefix shared by the service actions and by the class names the tests check.
     */
    static final String P = "com.mivorio.dev49095.app192789.";
    /**
     * Static so one host serves all tests of a class; left null when the port was already taken.
     */
    private static PodcastHost host;

    /** The podcast's number, as in its class names. */
    abstract int number();

    @BeforeClass
    public static void startHost() throws IOException {
        // Runs once per subclass; any IOException other than a taken port fails the whole class.
        try {
            host = PodcastHost.start(PodcastHost.PORT, new File("stubs/podcast-host"));
        } catch (java.net.BindException e) {
            host = null; // another run on this machine serves the same folder
        }
    }

    @AfterClass
    public static void stopHost() {
        // A null host means this class did not start it, so there is nothing here to stop.
        if (host != null) {
            host.stop();
        }
    }

    /** Opens the podcast from the dashboard and lets its services run. */
    Activity open() throws Exception {
        // Set before any screen is created, so every screen these tests open sees external storage
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MivorioDashboardActivity dashboard = Robolectric.setupActivity(MivorioDashboardActivity.class);
        // Lets the services the dashboard started finish their queued work before the grid is
        // searched.
        ServiceHost.run();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String title = "Podcast " + number();
        // Only laid-out grid children are searched, so the tile must be on screen at the
        // configured w360dp-h1000dp size; for number 4756 the title matched is "Podcast 4756".
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // If no tile matched, nothing was started and start() fails its not-null assertion.
        return start(shadowOf(dashboard).getNextStartedActivity());
    }

    Activity start(Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        // The activity class is loaded from the intent's component and set up through resume with
        // that intent, so it reads the same extras the launch carried.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ServiceHost.run();
        // Only the podcast's list screen, for example Podcast4756, gets its rows' media
        // registered; the episode screen Podcast4756_Episode does not match the simple name, and a
        // null adapter skips the loop.
        if (activity.getClass().getSimpleName().equals("Podcast" + number())) {
            ListAdapter adapter = list(activity).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                AudioItem item = (AudioItem) adapter.getItem(i);
                // Bundled rows are registered under their asset path, built from the same folder
                // pattern trackInfoShowsTheEpisodesMetadata opens, and remote rows are registered
                // under their URI.
                if (item.isAsset()) {
                    ServiceHost.assetMedia("Podcast" + number() + "/podcast_playlist_192789_49095_" + number()
                            + "/" + item.getUri(), 60000);
                } else {
                    ServiceHost.media(item.getUri(), 60000);
                }
            }
        }
        return activity;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static AudioItem row(Activity activity, int position) {
        return (AudioItem) list(activity).getAdapter().getItem(position);
    }

    static AudioService audio() {
        // Looks the audio service up by its start action on every call, so each check reads
        // whatever instance ServiceHost holds at that moment.
        return (AudioService) ServiceHost.service(new Intent(P + "audio.action.START"));
    }

    /** Builds the context menu of a list row or a view and chooses the entry with this title. */
    static boolean contextItem(Activity activity, View view, int position, int titleRes) {
        // The menu info has to be set before onCreateContextMenu adds items, since the builder
        // hands its current info to each item it adds; that way the chosen item carries the row's
        // info into onContextItemSelected. The builder method is reached through reflection.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Both the position and the id are set to the row position.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(view, position, position);
        ReflectionHelpers.callInstanceMethod(menu, "setCurrentMenuInfo",
                ClassParameter.from(ContextMenu.ContextMenuInfo.class, info));
        activity.onCreateContextMenu(menu, view, info);
        String title = activity.getString(titleRes);
        // The first entry whose title equals the string is chosen; when none matches, nothing is
        // selected and false comes back, which play() uses to try Stream after Play.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(item.getTitle().toString())) {
                boolean handled = activity.onContextItemSelected(item);
                ServiceHost.run();
                return handled;
            }
        }
        return false;
    }

    static boolean option(Activity activity, int id) {
        // The shadow clicks the options entry by id and reports whether the activity handled it;
        // the queued service work then runs before the caller checks anything.
        boolean handled = shadowOf(activity).clickMenuItem(id);
        ServiceHost.run();
        return handled;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 1: the episodes are listed from the arrays and the feed; a second open loads them; refresh. */
    @Test
    public void opensWithItsEpisodes() throws Exception {
        Activity podcast = open();
        String[] titles = podcast.getResources().getStringArray(podcast.getResources()
                .getIdentifier("Podcast" + number() + "_track_titles", "array", podcast.getPackageName()));
        int count = list(podcast).getAdapter().getCount();
        // A list shorter than the title array by at most one still passes: with 3 titles, 2 rows
        // are enough.
        assertTrue(count >= titles.length - 1);
        assertEquals(titles[0], row(podcast, 0).getTitle());
        // A fresh row view from the adapter checks that the title is bound into the row layout
        // too, not only held by the item.
        View firstRow = list(podcast).getAdapter().getView(0, null, list(podcast));
        assertEquals(titles[0], ((TextView) firstRow.findViewById(R.id.title)).getText().toString());
        // A second open must show the same number of rows as the first.
        Activity again = open();
        assertEquals(count, list(again).getAdapter().getCount());

        // An expandable playlist offers refresh: the spinner shows while the manager works.
        MenuBuilder menu = new MenuBuilder(again);
        // The panel is created and prepared by hand, as the framework does before showing the
        // options menu, so R.id.refresh is found only if the screen adds it.
        again.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        again.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        if (refresh != null) {
            again.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
            assertNotNull(refresh.getActionView());
            // Running the queued work lets the manager finish; afterwards the action view must be
            // gone and the row count unchanged.
            ServiceHost.run();
            assertNull(refresh.getActionView());
            assertEquals(count, list(again).getAdapter().getCount());
        }
    }

    /** Job 2: an episode played from the list plays; pause, next, stop; the current track opens. */
    @Test
    public void playsAnEpisodeFromTheList() throws Exception {
        Activity podcast = open();
        // Play from row 0's context menu must start playback at index 0, with the row's title in
        // the now-playing text.
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.podcast_context_menu_play));
        assertTrue(audio().isPlaying());
        assertEquals(0, audio().getTrackIndex());
        assertTrue(audio().getNowPlayingText().contains(row(podcast, 0).getTitle()));
        View current = list(podcast).getAdapter().getView(0, null, list(podcast));
        // Row 0's icon is visible because it is the current track.
        assertEquals(View.VISIBLE, current.findViewById(R.id.icon).getVisibility());
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.podcast_context_menu_pause));
        assertTrue(audio().isPaused());
        // The skip action string comes from the service itself and is sent as a service start;
        // from index 0, one skip gives 1.
        podcast.startService(new Intent(audio().getSkipAction()));
        ServiceHost.run();
        assertEquals(1, audio().getTrackIndex());
        // With track 1 current, goto_current_track must start this podcast's episode screen,
        // Podcast<number>_Episode.
        option(podcast, R.id.goto_current_track);
        Intent episode = shadowOf(podcast).getNextStartedActivity();
        assertEquals(P + "Podcast" + number() + "_Episode", episode.getComponent().getClassName());
        option(podcast, R.id.stop);
        assertFalse(audio().isPlaying());
    }

    /** Plays a row through its context menu: "Play", or "Stream" for a remote row. */
    static void play(Activity podcast, int position) {
        assertTrue(contextItem(podcast, list(podcast), position, R.string.podcast_context_menu_play)
                || contextItem(podcast, list(podcast), position, R.string.podcast_context_menu_stream));
    }

    /** Opens the episode screen of a row as a tap on the row does. */
    Activity episode(Activity podcast, int position) throws Exception {
        ListView list = list(podcast);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ServiceHost.run();
        return start(shadowOf(podcast).getNextStartedActivity());
    }

    /** Going to the current track with nothing playing says so and opens nothing. */
    @Test
    public void noCurrentTrackKeepsTheListStanding() throws Exception {
        Activity podcast = open();
        option(podcast, R.id.goto_current_track);
        // getNextStartedActivity is null when nothing was started, and the toast text is the only
        // output.
        assertNull(shadowOf(podcast).getNextStartedActivity());
        assertEquals(podcast.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
    }

    /** Job 3: repeat and shuffle, from the menu or their indicators, change what plays after the last episode. */
    @Test
    public void repeatAndShuffleChangeWhatPlaysNext() throws Exception {
        Activity podcast = open();
        // For a list of 4 rows, last is 3: with repeat all, a skip from 3 wraps to 0; with repeat
        // off, it stays on 3.
        int last = list(podcast).getAdapter().getCount() - 1;
        play(podcast, last);
        option(podcast, R.id.repeat_mode_all);
        podcast.startService(new Intent(audio().getSkipAction()));
        ServiceHost.run();
        assertEquals(0, audio().getTrackIndex());
        // Playing the last row again puts the index back on it before repeat is switched off.
        play(podcast, last);
        option(podcast, R.id.repeat_mode_off);
        podcast.startService(new Intent(audio().getSkipAction()));
        ServiceHost.run();
        assertEquals(last, audio().getTrackIndex());
        // Under shuffle, a skip from the last row must land on another row.
        assertTrue(option(podcast, R.id.shuffle_mode_on));
        podcast.startService(new Intent(audio().getSkipAction()));
        ServiceHost.run();
        assertNotEquals(last, audio().getTrackIndex());
        assertTrue(option(podcast, R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, audio().getShuffleMode());
        // The indicator branch runs only if the screen itself is the click listener; it gets a new
        // view carrying only the indicator's id, so onClick must decide by id alone, and two
        // clicks must toggle to SHUFFLE and back.
        if (podcast instanceof View.OnClickListener) {
            View shuffle = new View(podcast);
            shuffle.setId(R.id.indicator_shuffle_box);
            ((View.OnClickListener) podcast).onClick(shuffle);
            assertEquals(ShuffleMode.SHUFFLE, audio().getShuffleMode());
            ((View.OnClickListener) podcast).onClick(shuffle);
            assertEquals(ShuffleMode.SEQUENTIAL, audio().getShuffleMode());
        }
    }

    /** Job 4: the episode screen shows the episode, plays it, swaps its buttons, seeks, and blinks the time while paused. */
    @Test
    public void episodeScreenPlaysAndSeeks() throws Exception {
        Activity podcast = open();
        int count = list(podcast).getAdapter().getCount();
        Activity episode = episode(podcast, 0);
        assertEquals(row(podcast, 0).getTitle(), text(episode, R.id.title_text));
        // The track text is 1-based: row 0 of a 5-row list shows x_of_y formatted with 1 and 5.
        assertEquals(episode.getString(R.string.x_of_y, 1, count), text(episode, R.id.track_text));
        episode.findViewById(R.id.play).performClick();
        ServiceHost.run();
        assertTrue(audio().isPlaying());
        assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
        View time = episode.findViewById(R.id.time_current);
        // Four timer periods pass while playing, and the time must be visible after each one.
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper(ProgressTimer.PERIOD, TimeUnit.MILLISECONDS);
            assertEquals("the time blinks while playing", View.VISIBLE, time.getVisibility());
        }
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener seeker = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The seek runs in the order a drag would, start tracking, a user progress change, stop
        // tracking; after the queued work the audio position must be at least the 30000 set.
        seeker.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        seeker.onProgressChanged(seekBar, 30000, true);
        seeker.onStopTrackingTouch(seekBar);
        ServiceHost.run();
        assertTrue(audio().getPosition() >= 30000);
        episode.findViewById(R.id.pause).performClick();
        ServiceHost.run();
        assertTrue(audio().isPaused());
        assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
        boolean blinked = false;
        // While paused, at least one of two timer periods must leave the time hidden; |= keeps any
        // single hidden state.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(ProgressTimer.PERIOD, TimeUnit.MILLISECONDS);
            blinked |= time.getVisibility() != View.VISIBLE;
        }
        assertTrue("the time does not blink while paused", blinked);
    }

    /** Job 4, before the services connect: a stopped screen lets go of its binds, binds again, and plays. */
    @Test
    public void episodeScreenPlaysBeforeItsServicesConnect() throws Exception {
        Activity podcast = open();
        ListView list = list(podcast);
        // Tapping the row only records the episode screen's intent, and the screen is built here
        // without running service work, so its services have not connected when it stops.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controller.stop();
        // Stopping must release exactly two service connections, as recorded by the application's
        // shadow.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Starting again must bind anew, and once the queued work runs, the play button starts
        // playback.
        controller.start();
        controller.get().findViewById(R.id.play).performClick();
        ServiceHost.run();
        assertTrue(audio().isPlaying());
    }

    /** Job 5: a remote episode is downloaded, shown as downloaded, played from the file, deleted. */
    @Test
    public void downloadsPlaysAndDeletesAnEpisode() throws Exception {
        Activity podcast = open();
        // Each podcast needs at least one downloadable row; the first one is found by scanning
        // down from row 0.
        int remote = 0;
        while (!row(podcast, remote).isDownloadable()) {
            remote++;
        }
        Activity episode = episode(podcast, remote);
        option(episode, R.id.download);
        // The cache service is found by its start action; the download already ran inside
        // option(), which runs the queued work.
        AudioCacheService cache = (AudioCacheService) ServiceHost.service(new Intent(P + "AudioCache.action.START"));
        String uri = row(podcast, remote).getUri();
        assertEquals(CacheState.DOWNLOADED, cache.getState(uri));
        assertTrue(new File(cache.getPath(uri)).exists());
        // The options panel is built and prepared by hand so that the visibility of Delete
        // reflects the downloaded state.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue("Delete is offered for the downloaded file", menu.findItem(R.id.delete).isVisible());
        View row = list(podcast).getAdapter().getView(remote, null, list(podcast));
        assertEquals("DOWNLOADED", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        // The cached file's path is registered as media before playing, so playback from the file
        // can start.
        ServiceHost.media(cache.getPath(uri), 60000);
        play(podcast, remote);
        assertTrue(audio().isPlayingCached());
        // Playback is stopped before the file is deleted.
        option(podcast, R.id.stop);
        option(episode, R.id.delete);
        assertFalse(new File(cache.getPath(uri)).exists());
        assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
    }

    /** Job 5, the play mode: with "download, then play", Play on the episode screen downloads first. */
    @Test
    public void downloadFirstPlayModeDownloadsBeforePlaying() throws Exception {
        // Stored before any screen opens, and commit() writes at once, so the episode screen reads
        // DOWNLOAD from the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PodcastPreferences.PLAY_MODE_KEY, PlayMode.DOWNLOAD.name()).commit();
        Activity podcast = open();
        int remote = 0;
        while (!row(podcast, remote).isDownloadable()) {
            remote++;
        }
        Activity episode = episode(podcast, remote);
        AudioCacheService cache = (AudioCacheService) ServiceHost.service(new Intent(P + "AudioCache.action.START"));
        String path = cache.getPath(row(podcast, remote).getUri());
        // The path is registered before Play is pressed, since the file the download writes there
        // is what plays next.
        ServiceHost.media(path, 60000);
        episode.findViewById(R.id.play).performClick();
        ServiceHost.run();
        assertTrue(new File(path).exists());
        assertTrue(audio().isPlayingCached());
    }

    /** Job 6: track info shows a bundled episode's metadata. */
    @Test
    public void trackInfoShowsTheEpisodesMetadata() throws Exception {
        Activity podcast = open();
        // Opens the asset at the same path start() registers for row 0, so the artist added for
        // that descriptor, offset and length is what the app's retriever finds.
        AssetFileDescriptor asset = podcast.getAssets().openFd("Podcast" + number()
                + "/podcast_playlist_192789_49095_" + number() + "/" + row(podcast, 0).getUri());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset.getFileDescriptor(),
                asset.getStartOffset(), asset.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Hosts");
        // Track info is the context-menu entry titled with the dialog's title string.
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.track_info_dialog_title));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(row(podcast, 0).getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Hosts", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
    }

    /** Job 7: sharing an episode hands on a text with "Listening to". */
    @Test
    public void sharesAnEpisode() throws Exception {
        Activity podcast = open();
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.audio_context_menu_share));
        Intent share = shadowOf(podcast).getNextStartedActivity();
        // A chooser wraps the send intent in EXTRA_INTENT, and either form is accepted.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(podcast.getString(R.string.listening_to)));
    }

    /** Job 8: home returns to the dashboard; the action bar's list starts another section. */
    @Test
    public void homeAndTheSectionListNavigate() throws Exception {
        Activity podcast = open();
        // android.R.id.home must start the dashboard.
        option(podcast, android.R.id.home);
        Intent home = shadowOf(podcast).getNextStartedActivity();
        assertEquals(MivorioDashboardActivity.class.getName(), home.getComponent().getClassName());
        ((com.actionbarsherlock.app.SherlockListActivity) podcast).getSupportActionBar().setSelectedNavigationItem(19);
        ServiceHost.run();
        Intent section = shadowOf(podcast).getNextStartedActivity();
        assertEquals(About24356.class.getName(), section.getComponent().getClassName());
    }
}
