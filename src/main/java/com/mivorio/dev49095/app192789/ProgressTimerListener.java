package com.mivorio.dev49095.app192789;

final class ProgressTimerListener
    implements Runnable
{
    final Podcast4769 podcast;

    ProgressTimerListener(Podcast4769 podcast)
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
            if (podcast.trackInfoAvailable)
                podcast.timeCurrentView.setVisibility(0);
            else
                podcast.timeCurrentView.setVisibility(4);
            // The flag flips on every run, so repeated runs blink the label.
            podcast.trackInfoAvailable = !podcast.trackInfoAvailable;
        }
    }
}
