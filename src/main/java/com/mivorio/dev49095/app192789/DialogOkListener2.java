/*
 * Clears showingTrackInfo for any button index clicked, matching what DialogCancelListener3 does
 * on cancel, so both ways of leaving the dialog reset the flag.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogOkListener2
                implements DialogInterface.OnClickListener
        {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        podcast.showingTrackInfo = false;
                    }

	DialogOkListener2(final Podcast4766 podcast) {
        this.podcast = podcast;
    }

    final Podcast4766 podcast;
}
