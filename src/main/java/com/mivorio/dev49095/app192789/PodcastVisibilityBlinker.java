package com.mivorio.dev49095.app192789;

final class PodcastVisibilityBlinker
    implements Runnable
{
    final Podcast4770 podcast;

    PodcastVisibilityBlinker(Podcast4770 podcast)
    {
        super();
        this.podcast = podcast;
    }

    // Alternates the label's visibility on each run.
    @Override
    public final void run()
    {
        if (podcast.timeCurrentView != null)
        {
            // A visibility of 0 shows the label. A visibility of 4 hides it but keeps its layout
            // space.
            if (podcast.dialogFlag)
                podcast.timeCurrentView.setVisibility(0);
            else
                podcast.timeCurrentView.setVisibility(4);
            // The flag flips on every run, so repeated runs blink the label.
            podcast.dialogFlag = !podcast.dialogFlag;
        }
    }
}
