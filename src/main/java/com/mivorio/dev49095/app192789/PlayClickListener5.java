/*
 * Click listener that starts playback of a Podcast4790_Episode in its current playMode and logs a
 * Play event.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlayClickListener5 implements View.OnClickListener
{
	final Podcast4790_Episode episode;

	private PlayClickListener5(Podcast4790_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; this constructor only passes the episode on to the private one.
	 */
	PlayClickListener5(Podcast4790_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public void onClick(View v) 
	{
	    episode.playTrack(episode.playMode);

		Analytics.trackEvent("Podcast Episode", "Play", "Podcast4790");
	}
}
