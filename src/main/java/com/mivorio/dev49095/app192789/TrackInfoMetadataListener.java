/*
 * Shows loaded metadata for an item. It closes dialog 3 and ends the lookup, takes the title and
 * description from the item, and takes artist, album and year from the result, or blanks them when
 * it is null. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev49095.app192789;

final class TrackInfoMetadataListener implements MetadataListener2 {
		
    final Podcast4762 podcast;
    final AudioItem item;
    
    TrackInfoMetadataListener(Podcast4762 podcast, AudioItem item) {
    	this.podcast = podcast;
    	this.item = item;
    }

	public final void onMetadataLoaded(TrackMetadata result) {
		podcast.removeDialog(3);
		Podcast4762.trackInfoTaskEnded(podcast);
		podcast.trackInfoTitle = item.getTitle();
		if (result != null) {
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// The stream-status text is always blank here because this path carries no stream report.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast4762.dropTrackInfoDialog(podcast);
		podcast.showingTrackInfo = true;
		Podcast4762.resetTrackInfoScroll(podcast);
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
