/*
 * Static store of fourteen int fields, a paused flag and seven manager references. All of them are
 * private, and nothing in the class writes to them after initialization. The three validate
 * methods have identical bodies: each visits the same seven references in a fixed order and calls
 * getClass only on those that are not null.
 */
package com.mivorio.dev49095.app192789;

public final class ServiceHolder {
    /**
     * 0 != 0 is a constant expression, so both flags are false at compile time.
     */
    private static final boolean enabledFlag = (0 != 0);
    private static final boolean verboseFlag = (0 != 0);

    /**
     * Every int field starts at -1, except lastSource, which starts at 0.
     */
    private static int lastState = -1;
    private static int lastCode = -1;
    private static int lastVolume = -1;
    private static int lastSource = 0;
    private static int lastPosition = -1;
    private static int lastDuration = -1;
    private static int lastFlag = -1;
    private static int lastEvent = -1;
    private static int lastSeek = -1;
    private static int lastBuffer = -1;
    private static int lastAlpha = -1;
    private static int lastRetry = -1;
    private static int lastIndex = -1;
    private static int lastCount = -1;

    private static boolean paused = false;

    /**
     * All seven manager references start as null.
     */
    private static CacheManager adManager = null;
    private static PodcastPreferences preferenceManager = null;
    private static NetworkUtils networkManager = null;
    private static MediaPlayerWrapper playbackManager = null;
    private static AudioFocusHelper audioSessionManager = null;
    private static ActivityIconLoader imageManager = null;
    private static Analytics analyticsManager = null;

    /**
     * The null checks keep getClass from throwing on references that were never set.
     */
    static void validateAdManager() {
        if (adManager != null)
            adManager.getClass();

        if (preferenceManager != null)
            preferenceManager.getClass();

        if (networkManager != null)
            networkManager.getClass();

        if (playbackManager != null)
            playbackManager.getClass();

        if (audioSessionManager != null)
            audioSessionManager.getClass();

        if (imageManager != null)
            imageManager.getClass();

        if (analyticsManager != null)
            analyticsManager.getClass();
    }

    /**
     * Same body as validateAdManager despite the different name.
     */
    static void validatePreferenceManager() {
        if (adManager != null)
            adManager.getClass();

        if (preferenceManager != null)
            preferenceManager.getClass();

        if (networkManager != null)
            networkManager.getClass();

        if (playbackManager != null)
            playbackManager.getClass();

        if (audioSessionManager != null)
            audioSessionManager.getClass();

        if (imageManager != null)
            imageManager.getClass();

        if (analyticsManager != null)
            analyticsManager.getClass();
    }

    /**
     * Same body as validateAdManager despite the different name.
     */
    static void validateNetworkManager() {
        if (adManager != null)
            adManager.getClass();

        if (preferenceManager != null)
            preferenceManager.getClass();

        if (networkManager != null)
            networkManager.getClass();

        if (playbackManager != null)
            playbackManager.getClass();

        if (audioSessionManager != null)
            audioSessionManager.getClass();

        if (imageManager != null)
            imageManager.getClass();

        if (analyticsManager != null)
            analyticsManager.getClass();
    }

    /**
     * enabledFlag is false, so this evaluates Math.max(0, 7), which is 7.
     */
    private static final int minSdk = Math.max(
            (enabledFlag) ? 1 : 0,
            7);
}
