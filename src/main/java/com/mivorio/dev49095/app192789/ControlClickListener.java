/*
 * Routes a click on the control to pausePlayback of the episode screen it was built with. The byte
 * argument of the package constructor is ignored and only selects that overload.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

/**
 * OnClickListener that forwards the click to
 * {@code Podcast4773_Episode.pausePlayback}.
 */
final class ControlClickListener
    implements View.OnClickListener
{

    private ControlClickListener(Podcast4773_Episode podcast)
    {
        this.podcast = podcast;
    }

    ControlClickListener(Podcast4773_Episode podcast4773_episode, byte unused)
    {
        this(podcast4773_episode);
    }

    @Override
    public void onClick(View view)
    {
        podcast.pausePlayback();
    }

    private final Podcast4773_Episode podcast;
}
