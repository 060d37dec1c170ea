/*
 * Click listener that calls pausePlayback on a Podcast4790_Episode.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class PlaybackToggleClickListener implements View.OnClickListener
{
	final Podcast4790_Episode episode;

	private PlaybackToggleClickListener(Podcast4790_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; this constructor only passes the episode on to the private one.
	 */
	PlaybackToggleClickListener(Podcast4790_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public void onClick(View v) 
	{
	    episode.pausePlayback();
	}
}
