package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.Dialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class P12ScratchTest extends PodcastJobs {
    int n = 4790;
    int number() { return n; }

    @Test public void dl() throws Exception {
        for (int k : new int[]{4790, 4894, 4792}) {
            n = k;
            Activity podcast = open();
            int remote = 0;
            while (!row(podcast, remote).isDownloadable()) remote++;
            list(podcast).performItemClick(list(podcast).getAdapter().getView(remote, null, list(podcast)), remote, remote);
            ServiceHost.run();
            Activity episode = start(org.robolectric.Shadows.shadowOf(podcast).getNextStartedActivity());
            System.out.println(k + " download handled " + option(episode, R.id.download));
            AudioCacheService cache = (AudioCacheService) ServiceHost.service(new android.content.Intent(P + "AudioCache.action.START"));
            String uri = row(podcast, remote).getUri();
            for (int i = 0; i < 20; i++) { Thread.sleep(250); ServiceHost.run(); }
            System.out.println("  state " + cache.getState(uri) + " file " + cache.getPath(uri) + " " + new java.io.File(cache.getPath(uri)).exists());
        }
    }

    @Test public void info() throws Exception {
        for (int k : new int[]{4790, 4894, 4792}) {
            n = k;
            Activity podcast = open();
            System.out.println(k + " menu handled " + contextItem(podcast, list(podcast), 0, R.string.track_info_dialog_title));
            for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("  dialog " + d + " showing " + d.isShowing());
            Object t = org.robolectric.util.ReflectionHelpers.getField(podcast, "trackInfoTask");
            System.out.println("  task " + t + (t instanceof android.os.AsyncTask ? " " + ((android.os.AsyncTask) t).getStatus() : ""));
        }
    }
}
