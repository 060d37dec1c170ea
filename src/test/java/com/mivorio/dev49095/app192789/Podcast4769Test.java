/*
 * Runs the shared PodcastJobs tests against podcast 4769's screens.
 */
package com.mivorio.dev49095.app192789;

public class Podcast4769Test extends PodcastJobs {
    @Override
    int number() {
        return 4769;
    }
}
