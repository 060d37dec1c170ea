package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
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
public class P10ScratchTest {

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

    static RoboMenuItem ctx(int group, int id) {
        RoboMenuItem m = new RoboMenuItem(id);
        m.setGroupId(group);
        return m;
    }

    void check(String n) throws Exception {
        podcasthost.PodcastHost host = null;
        try { host = podcasthost.PodcastHost.start(podcasthost.PodcastHost.PORT, new java.io.File("stubs/podcast-host")); } catch (java.io.IOException ex) { System.out.println("host in use"); }
        try { check2(n); } finally { if (host != null) host.stop(); }
    }

    void check2(String n) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String folder = "Podcast" + n + "/podcast_playlist_192789_49095_" + n + "/";
        ServiceHost.assetMedia(folder + "episode1.ogg", 5000);
        ServiceHost.media("http://localhost:8049/Podcast" + n + "/episode2.ogg", 5000);
        Activity a = open("Podcast " + n);
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        System.out.println(n + " list count " + lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("  " + ((AudioItem) lv.getAdapter().getItem(i)).getTitle() + " " + ((AudioItem) lv.getAdapter().getItem(i)).getUri());
        // track info of item 0
        a.onContextItemSelected(ctx(6, 0));
        ServiceHost.run();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(n + " dialog " + d + " showing=" + (d != null && d.isShowing()));
        if (d != null) {
            TextView t = (TextView) d.findViewById(R.id.title_text);
            System.out.println(n + " info title " + (t == null ? null : t.getText()));
        }
        // play item 0
        a.onContextItemSelected(ctx(15, 0));
        ServiceHost.run();
        System.out.println(n + " toast " + ShadowToast.getTextOfLatestToast());
        AudioService svc = (AudioService) ServiceHost.service(new Intent("com.mivorio.dev49095.app192789.audio.action.START"));
        System.out.println(n + " service " + (svc == null ? null : svc.getState() + " idx " + svc.getTrackIndex() + " " + svc.getCurrentItem().getTitle()));
        java.lang.reflect.Field f = a.getClass().getDeclaredField("audioService"); f.setAccessible(true);
        System.out.println(n + " screen audioService " + f.get(a));
        // share
        a.onContextItemSelected(ctx(4, 1));
        Intent share = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " share " + share + " " + (share == null ? "" : share.getStringExtra(Intent.EXTRA_TEXT)));
        a.onContextItemSelected(ctx(16, 0));
        ServiceHost.run();
        System.out.println(n + " after pause " + svc.getState());
        a.onContextItemSelected(ctx(12, 1));
        for (int k = 0; k < 30; k++) { ServiceHost.run(); Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        AudioCacheService cs = (AudioCacheService) ServiceHost.service(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"));
        String u = ((AudioItem) lv.getAdapter().getItem(1)).getUri();
        System.out.println(n + " download state " + cs.getState(u));
        View row = lv.getAdapter().getView(1, null, lv);
        System.out.println(n + " row status " + ((TextView) row.findViewById(R.id.status_text)).getText());
        a.onContextItemSelected(ctx(19, 1));
        for (int k = 0; k < 10; k++) { ServiceHost.run(); Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println(n + " after delete toast " + ShadowToast.getTextOfLatestToast() + " state " + cs.getState(u));
        shadowOf(lv).performItemClick(0);
        Intent ep = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " episode intent " + ep);
        Activity e = Robolectric.buildActivity(Class.forName(ep.getComponent().getClassName()).asSubclass(Activity.class), ep).setup().get();
        ServiceHost.run();
        System.out.println(n + " title " + ((TextView) e.findViewById(R.id.title_text)).getText() + " / " + ((TextView) e.findViewById(R.id.track_text)).getText());
        e.findViewById(R.id.play).performClick();
        ServiceHost.run();
        System.out.println(n + " ep play " + svc.getState() + " pausevis " + e.findViewById(R.id.pause).getVisibility() + " playvis " + e.findViewById(R.id.play).getVisibility());
        e.findViewById(R.id.pause).performClick();
        ServiceHost.run();
        System.out.println(n + " ep pause " + svc.getState() + " pausevis " + e.findViewById(R.id.pause).getVisibility());
    }

    @Test public void p4767() throws Exception { check("4767"); }
    @Test public void p4769() throws Exception { check("4769"); }
    @Test public void p4770() throws Exception { check("4770"); }
}
