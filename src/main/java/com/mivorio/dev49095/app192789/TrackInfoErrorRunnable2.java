/*
 * Runs when metadata can't be read. It closes dialog 3, ends the lookup and resets the scroll. It
 * shows dialog 2 with only the item's title and description, with artist, album, year and stream
 * status blank, then logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoErrorRunnable2 implements Runnable {
	
    final Podcast4762 podcast;
    final AudioItem item;
    
    TrackInfoErrorRunnable2(Podcast4762 activity, AudioItem audioItem) {
    	this.podcast = activity;
    	this.item = audioItem;
    }

	public final void run() {
		podcast.removeDialog(3);
		Podcast4762.trackInfoTaskEnded(podcast);
		Podcast4762.resetTrackInfoScroll(podcast);
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast4762.dropTrackInfoDialog(podcast);
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
