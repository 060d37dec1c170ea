/*
 * Clears the podcast screen's showingTrackInfo flag when any button of the attached dialog is
 * clicked, whatever its index.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
DialogClickListener(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void onClick(DialogInterface dialog, int i) {
podcast.showingTrackInfo = false;
}
}
