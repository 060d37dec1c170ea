package com.mivorio.dev49095.app192789;

import android.app.Activity;

/**
 * Stand-in for the ad service that each list screen calls at the end of onCreate. The ad service
 * is not part of this project; no ad is shown.
 */
final class StartupHelper {

    private StartupHelper() {
    }

    static void showAds(Activity activity) {
    }
}
