package com.mivorio.dev49095.app192789;

import android.widget.Toast;

/**
 * Failure path that replaces the track info dialog with a long toast. No track info fields change,
 * and the current task is not cleared.
 */
final class UnableTrackInfoToast implements Runnable
        {
            @Override
            public void run()
            {
                // Remove the progress dialog.
                podcast.removeDialog(3);

                // Display toast and allow it to disappear on its own.
                Toast.makeText(podcast,
                        "Unable to get track info for that item.",
                        Toast.LENGTH_LONG).show();
            }

	UnableTrackInfoToast(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
