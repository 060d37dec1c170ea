package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = ServiceHost.class)
public class P9ScratchTest {
    static podcasthost.PodcastHost host;

    Activity open(String title) throws Exception {
        try { host = podcasthost.PodcastHost.start(8049, new java.io.File("stubs/podcast-host")); } catch (java.net.BindException x) { }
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

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() + (v.getVisibility() == View.VISIBLE ? "" : "(hidden)") : "<none>";
    }

    static RoboMenuItem item(int group, int id) {
        RoboMenuItem m = new RoboMenuItem(id);
        m.setGroupId(group);
        return m;
    }

    void check(String n) throws Exception {
        ServiceHost.assetMedia("Podcast" + n + "/podcast_playlist_192789_49095_" + n + "/episode1.ogg", 4000);
        ServiceHost.media("http://localhost:8049/Podcast" + n + "/episode2.ogg", 4000);
        Activity a = open("Podcast " + n);
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        System.out.println(n + " list count " + lv.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("  row: " + dump(lv.getChildAt(i)));
        // job 2: context play of item 0
        a.onContextItemSelected(item(15, 0));
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("  row after play: " + dump(lv.getChildAt(i)));
        System.out.println(n + " track_title " + text(a, R.id.track_title) + " time " + text(a, R.id.time_current));
        // job 7: share
        a.onContextItemSelected(item(4, 1));
        Intent share = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " share " + share + " " + (share == null ? "" : share.getStringExtra(Intent.EXTRA_TEXT)));
        // goto current track
        boolean r = a.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
        Intent ep = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " goto current " + ep + " toast " + ShadowToast.getTextOfLatestToast());
        if (ep == null) { lv.performItemClick(lv.getChildAt(0), 0, 0); ep = shadowOf(a).getNextStartedActivity(); }
        Activity e = Robolectric.buildActivity(Class.forName(ep.getComponent().getClassName()).asSubclass(Activity.class), ep).setup().get();
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(n + " episode: " + dump(e.getWindow().getDecorView()));
        e.findViewById(R.id.pause).performClick();
        ServiceHost.run();
        System.out.println(n + " after pause: " + dump(e.getWindow().getDecorView()));
        // job 6: track info dialog from list: item 0
        a.onContextItemSelected(item(6, 0));
        ServiceHost.run();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(n + " dialog " + (d == null ? null : dump(d.getWindow().getDecorView())));
        // job 5 download item 1
        a.onContextItemSelected(item(12, 1));
        ServiceHost.run();
        for (int k = 0; k < 30; k++) { Thread.sleep(100); ServiceHost.run(); shadowOf(Looper.getMainLooper()).idle(); }
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("  row after download: " + dump(lv.getChildAt(i)));
        a.onContextItemSelected(item(19, 1));
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(n + " delete toast " + ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("  row after delete: " + dump(lv.getChildAt(i)));
        // job 8 home
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        System.out.println(n + " home " + shadowOf(a).getNextStartedActivity());
    }

    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb);
        return sb.toString();
    }

    static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.widget.ImageButton) sb.append("{btn ").append(v.getId() == -1 ? "?" : v.getResources().getResourceEntryName(v.getId())).append('}');
        if (v instanceof android.widget.SeekBar) sb.append("{seek ").append(((android.widget.SeekBar) v).getProgress()).append('/').append(((android.widget.SeekBar) v).getMax()).append('}');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    @Test public void p4765() throws Exception { check("4765"); }
    @Test public void p4766() throws Exception { check("4766"); }
    @Test public void p4768() throws Exception { check("4768"); }
}
