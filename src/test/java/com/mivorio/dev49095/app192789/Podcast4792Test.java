/*
 * Runs the shared PodcastJobs tests against podcast 4792's screens.
 */
package com.mivorio.dev49095.app192789;

public class Podcast4792Test extends PodcastJobs {
    @Override
    int number() {
        return 4792;
    }
}
