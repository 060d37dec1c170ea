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
public class P8ScratchTest {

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
        System.out.println(n + " playing " + svc.isPlaying() + " item " + svc.getCurrentItem().getTitle() + " state " + svc.getState());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        System.out.println(n + " repeat " + svc.getPlaylist().getRepeatMode());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
        System.out.println(n + " goto " + shadowOf(a).getNextStartedActivity());
        // pause via context
        a.onContextItemSelected(ctx(16, 0));
        ServiceHost.run();
        System.out.println(n + " after pause " + svc.getState());
        a.onContextItemSelected(ctx(17, 0));
        ServiceHost.run();
        System.out.println(n + " after stop " + svc.getState());
        // download item 1
        a.onContextItemSelected(ctx(12, 1));
        ServiceHost.run();
        for (int k = 0; k < 20; k++) { Thread.sleep(200); ServiceHost.run(); }
        AudioCacheService cache = (AudioCacheService) ServiceHost.service(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"));
        String u1 = ((AudioItem) lv.getAdapter().getItem(1)).getUri();
        System.out.println(n + " cache state " + cache.getState(u1) + " cached " + cache.isCached(u1));
        shadowOf(Looper.getMainLooper()).idle();
        View row = lv.getChildAt(1);
        if (row != null) printTexts(n + " row1: ", row);
        a.onContextItemSelected(ctx(19, 1));
        ServiceHost.run();
        for (int k = 0; k < 10; k++) { Thread.sleep(100); ServiceHost.run(); }
        System.out.println(n + " delete toast " + ShadowToast.getTextOfLatestToast() + " cached " + cache.isCached(u1));
        // share
        a.onContextItemSelected(ctx(4, 1));
        Intent share = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " share " + share + " " + (share == null ? "" : share.getStringExtra(Intent.EXTRA_TEXT)));
        shadowOf(lv).performItemClick(0);
        Intent ep = shadowOf(a).getNextStartedActivity();
        System.out.println(n + " episode intent " + ep);
        Activity e = Robolectric.buildActivity(Class.forName(ep.getComponent().getClassName()).asSubclass(Activity.class), ep).setup().get();
        ServiceHost.run();
        System.out.println(n + " title " + ((TextView) e.findViewById(R.id.title_text)).getText() + " / " + ((TextView) e.findViewById(R.id.track_text)).getText());
    }

    void episode(String n) throws Exception {
        podcasthost.PodcastHost host = null;
        try { host = podcasthost.PodcastHost.start(podcasthost.PodcastHost.PORT, new java.io.File("stubs/podcast-host")); } catch (java.io.IOException ex) { System.out.println("host in use"); }
        try {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String folder = "Podcast" + n + "/podcast_playlist_192789_49095_" + n + "/";
        ServiceHost.assetMedia(folder + "episode1.ogg", 5000);
        ServiceHost.media("http://localhost:8049/Podcast" + n + "/episode2.ogg", 5000);
        Activity a = open("Podcast " + n);
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        shadowOf(lv).performItemClick(1);
        Intent ep = shadowOf(a).getNextStartedActivity();
        Activity e = Robolectric.buildActivity(Class.forName(ep.getComponent().getClassName()).asSubclass(Activity.class), ep).setup().get();
        ServiceHost.run();
        printTexts(n + " ep: ", e.getWindow().getDecorView());
        View play = e.findViewById(R.id.play), pause = e.findViewById(R.id.pause);
        System.out.println(n + " buttons play " + play.getVisibility() + " pause " + pause.getVisibility());
        play.performClick();
        ServiceHost.run();
        AudioService svc = (AudioService) ServiceHost.service(new Intent("com.mivorio.dev49095.app192789.audio.action.START"));
        System.out.println(n + " ep playing " + svc.isPlaying() + " " + svc.getCurrentItem().getTitle() + " cached " + svc.isPlayingCached());
        System.out.println(n + " buttons play " + play.getVisibility() + " pause " + pause.getVisibility());
        android.widget.SeekBar sb = (android.widget.SeekBar) e.findViewById(R.id.seekbar);
        System.out.println(n + " seek max " + sb.getMax() + " progress " + sb.getProgress());
        pause.performClick();
        ServiceHost.run();
        System.out.println(n + " ep paused " + svc.isPaused() + " buttons play " + play.getVisibility() + " pause " + pause.getVisibility());
        System.out.println(n + " download option " + shadowOf(e).clickMenuItem(R.id.download));
        ServiceHost.run();
        for (int k = 0; k < 20; k++) { Thread.sleep(200); ServiceHost.run(); }
        printTexts(n + " ep2: ", e.getWindow().getDecorView());
        android.widget.ProgressBar pb = (android.widget.ProgressBar) e.findViewById(R.id.download_progress);
        System.out.println(n + " dl progress " + pb.getProgress() + "/" + pb.getMax() + " vis " + pb.getVisibility());
        System.out.println(n + " delete option " + shadowOf(e).clickMenuItem(R.id.delete));
        ServiceHost.run();
        for (int k = 0; k < 10; k++) { Thread.sleep(100); ServiceHost.run(); }
        System.out.println(n + " ep delete toast " + ShadowToast.getTextOfLatestToast());
        } finally { if (host != null) host.stop(); }
    }

    @Test public void e4762() throws Exception { episode("4762"); }
    @Test public void e4763() throws Exception { episode("4763"); }
    @Test public void e4764() throws Exception { episode("4764"); }

    static void printTexts(String p, View v) {
        if (v instanceof TextView) System.out.println(p + ((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) printTexts(p, ((android.view.ViewGroup) v).getChildAt(i));
    }

    @Test public void p4762() throws Exception { check("4762"); }
    @Test public void p4763() throws Exception { check("4763"); }
    @Test public void p4764() throws Exception { check("4764"); }
}
