package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;

import podcasthost.PodcastHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of one podcast (shared/PODCAST-CHECKLIST.md), each run from the dashboard through the
 * podcast's own screens. A subclass names the podcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = ServiceHost.class)
public abstract class PodcastJobs {

    static final String P = "com.mivorio.dev49095.app192789.";
    private static PodcastHost host;

    /** The podcast's number, as in its class names. */
    abstract int number();

    @BeforeClass
    public static void startHost() throws IOException {
        try {
            host = PodcastHost.start(PodcastHost.PORT, new File("stubs/podcast-host"));
        } catch (java.net.BindException e) {
            host = null; // another run on this machine serves the same folder
        }
    }

    @AfterClass
    public static void stopHost() {
        if (host != null) {
            host.stop();
        }
    }

    /** Opens the podcast from the dashboard and lets its services run. */
    Activity open() throws Exception {
        MivorioDashboardActivity dashboard = Robolectric.setupActivity(MivorioDashboardActivity.class);
        ServiceHost.run();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        String title = "Podcast " + number();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return start(shadowOf(dashboard).getNextStartedActivity());
    }

    Activity start(Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        ServiceHost.run();
        if (activity.getClass().getSimpleName().equals("Podcast" + number())) {
            ListAdapter adapter = list(activity).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                AudioItem item = (AudioItem) adapter.getItem(i);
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
        return (AudioService) ServiceHost.service(new Intent(P + "audio.action.START"));
    }

    /** Builds the context menu of a list row or a view and chooses the entry with this title. */
    static boolean contextItem(Activity activity, View view, int position, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(view, position, position);
        ReflectionHelpers.callInstanceMethod(menu, "setCurrentMenuInfo",
                ClassParameter.from(ContextMenu.ContextMenuInfo.class, info));
        activity.onCreateContextMenu(menu, view, info);
        String title = activity.getString(titleRes);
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
        boolean handled = shadowOf(activity).clickMenuItem(id);
        ServiceHost.run();
        return handled;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 1: the episodes are listed from the arrays and the feed; a second open loads them. */
    @Test
    public void opensWithItsEpisodes() throws Exception {
        Activity podcast = open();
        String[] titles = podcast.getResources().getStringArray(podcast.getResources()
                .getIdentifier("Podcast" + number() + "_track_titles", "array", podcast.getPackageName()));
        int count = list(podcast).getAdapter().getCount();
        assertTrue(count >= titles.length - 1);
        assertEquals(titles[0], row(podcast, 0).getTitle());
        View firstRow = list(podcast).getAdapter().getView(0, null, list(podcast));
        assertEquals(titles[0], ((TextView) firstRow.findViewById(R.id.title)).getText().toString());
        Activity again = open();
        assertEquals(count, list(again).getAdapter().getCount());
    }

    /** Job 2: an episode played from the list plays; pause, next, stop; the current track opens. */
    @Test
    public void playsAnEpisodeFromTheList() throws Exception {
        Activity podcast = open();
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.podcast_context_menu_play));
        assertTrue(audio().isPlaying());
        assertEquals(0, audio().getTrackIndex());
        assertTrue(audio().getNowPlayingText().contains(row(podcast, 0).getTitle()));
        View current = list(podcast).getAdapter().getView(0, null, list(podcast));
        assertEquals(View.VISIBLE, current.findViewById(R.id.icon).getVisibility());
        assertTrue(contextItem(podcast, list(podcast), 0, R.string.podcast_context_menu_pause));
        assertTrue(audio().isPaused());
        podcast.startService(new Intent(audio().getSkipAction()));
        ServiceHost.run();
        assertEquals(1, audio().getTrackIndex());
        option(podcast, R.id.goto_current_track);
        Intent episode = shadowOf(podcast).getNextStartedActivity();
        assertEquals(P + "Podcast" + number() + "_Episode", episode.getComponent().getClassName());
        option(podcast, R.id.stop);
        assertFalse(audio().isPlaying());
    }
}
