/*
 * Clears the podcast screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev49095.app192789;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
DialogCancelListener4(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void onCancel(DialogInterface dialoginterface) {
podcast.showingTrackInfo = false;
}
}
