package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

public class P11ScratchTest extends PodcastJobs {
    @Override
    int number() {
        return Integer.getInteger("pn", 4771);
    }

    @Before
    public void mount() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @Test
    public void dl() throws Exception {
        Activity podcast = open();
        int remote = 0;
        while (!row(podcast, remote).isDownloadable()) remote++;
        Activity episode = episode(podcast, remote);
        option(episode, R.id.download);
        AudioCacheService cache = (AudioCacheService) ServiceHost.service(new Intent(P + "AudioCache.action.START"));
        String uri = row(podcast, remote).getUri();
        assertEquals(CacheState.DOWNLOADED, cache.getState(uri));
        View row = list(podcast).getAdapter().getView(remote, null, list(podcast));
        assertEquals("DOWNLOADED", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        ServiceHost.media(cache.getPath(uri), 60000);
        play(podcast, remote);
        System.out.println("playing " + audio().isPlaying() + " cached " + audio().isPlayingCached() + " state " + cache.getState(uri));
        option(podcast, R.id.stop);
        option(episode, R.id.delete);
        Thread.sleep(500);
        ServiceHost.run();
        assertFalse(new File(cache.getPath(uri)).exists());
        assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
    }
}
