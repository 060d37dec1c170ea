/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, so it is no longer treated as showing.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelListener3
                implements DialogInterface.OnCancelListener
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                podcast.showingTrackInfo = false;
            }

	DialogCancelListener3(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
