package com.mivorio.dev49095.app192789;

public class P10ScratchTest extends PodcastJobs {
    @org.junit.Before
    public void mounted() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    int number() {
        return Integer.getInteger("pn", 4770);
    }
}
