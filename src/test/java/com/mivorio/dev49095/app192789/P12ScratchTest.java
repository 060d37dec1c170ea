package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = ServiceHost.class)
public class P12ScratchTest {

    Activity open(String title) throws Exception {
        MivorioDashboardActivity dashboard = Robolectric.setupActivity(MivorioDashboardActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.iconLoader.loaderThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ServiceHost.run();
        return a;
    }

    void check(String n) throws Exception {
        podcasthost.PodcastHost host = null;
        try { host = podcasthost.PodcastHost.start(podcasthost.PodcastHost.PORT, new java.io.File("stubs/podcast-host")); } catch (java.net.BindException e) { }
        try { check2(n); } finally { if (host != null) host.stop(); }
    }
    void check2(String n) throws Exception {
        Activity a = open("Podcast " + n);
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        System.out.println(n + " list count " + lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("  " + lv.getAdapter().getItem(i));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            AudioItem it = (AudioItem) lv.getAdapter().getItem(i);
            System.out.println("  " + it.getUri() + " " + it.getTrackType() + " " + it.getTitle());
            if (it.getUri().startsWith("http")) ServiceHost.media(it.getUri(), 60000);
            else ServiceHost.assetMedia("Podcast" + n + "/podcast_playlist_192789_49095_" + n + "/" + it.getUri(), 60000);
        }
        org.robolectric.fakes.RoboMenuItem mi = new org.robolectric.fakes.RoboMenuItem(0);
        mi.setGroupId(15);
        a.onContextItemSelected(mi);
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        AudioService svc = (AudioService) ServiceHost.service(new Intent("com.mivorio.dev49095.app192789.audio.action.START"));
        System.out.println(n + " playing " + svc.isPlaying() + " idx " + svc.getTrackIndex() + " now " + svc.getNowPlayingText());
        System.out.println(n + " title line '" + ((TextView) a.findViewById(R.id.track_title)).getText() + "' time '" + ((TextView) a.findViewById(R.id.time_current)).getText() + "'");
        shadowOf(lv).performItemClick(0);
        Intent ep = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " episode intent " + ep);
        Activity e = Robolectric.buildActivity(Class.forName(ep.getComponent().getClassName()).asSubclass(Activity.class), ep).setup().get();
        ServiceHost.run();
        dump(n, e);
        // stop what the list started, then play from the episode screen
        e.findViewById(R.id.pause).performClick();
        ServiceHost.run();
        dump(n + " after pause", e);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        dump(n + " after pause+600", e);
        e.findViewById(R.id.play).performClick();
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        dump(n + " after play", e);
        ((android.widget.SeekBar) e.findViewById(R.id.seekbar)).setProgress(30000);
        shadowOf((android.widget.SeekBar) e.findViewById(R.id.seekbar)).getOnSeekBarChangeListener().onProgressChanged((android.widget.SeekBar) e.findViewById(R.id.seekbar), 30000, true);
        ServiceHost.run();
        System.out.println(n + " pos after seek " + svc.getPosition());
    }

    static String t(Activity e, int id) { android.view.View v = e.findViewById(id); return v instanceof TextView ? "'" + ((TextView) v).getText() + "'" + (v.getVisibility()==0?"":"(vis" + v.getVisibility() + ")") : String.valueOf(v == null ? null : v.getVisibility()); }
    void dump(String n, Activity e) {
        System.out.println(n + ": title " + t(e, R.id.title_text) + " track " + t(e, R.id.track_text) + " date " + t(e, R.id.date_text) + " artist " + t(e, R.id.artist_text)
            + " desc " + t(e, R.id.description_text) + " status " + t(e, R.id.status_text) + " play " + t(e, R.id.play) + " pause " + t(e, R.id.pause) + " time " + t(e, R.id.time_current) + "/" + t(e, R.id.time_total)
            + " seek " + ((android.widget.SeekBar) e.findViewById(R.id.seekbar)).getProgress() + "/" + ((android.widget.SeekBar) e.findViewById(R.id.seekbar)).getMax());
    }

    @Test public void p4790() throws Exception { check("4790"); }
    @Test public void p4792() throws Exception { check("4792"); }
    @Test public void p4894() throws Exception { check("4894"); }
}
