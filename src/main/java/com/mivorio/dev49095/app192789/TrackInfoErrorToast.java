/*
 * Removes dialog 3 and shows a long toast saying that track info could not be loaded for the item.
 */
package com.mivorio.dev49095.app192789;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
TrackInfoErrorToast(Podcast4771 podcast) {
this.podcast = podcast;
}
final Podcast4771 podcast;
public final void run() {
podcast.removeDialog(3);
Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
}
}
