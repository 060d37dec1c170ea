/*
 * Runs the shared PodcastJobs tests against podcast 4766's screens.
 */
package com.mivorio.dev49095.app192789;

public class Podcast4766Test extends PodcastJobs {
    @Override
    int number() {
        return 4766;
    }
}
