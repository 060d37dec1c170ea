/*
 * Turns file-downloader broadcasts into progress, cancel and error feedback on the episode screen.
 * Every branch acts only when the broadcast's FROM_URI equals the episode's current file URL.
 * PROGRESS writes a size text to the status line and, when the total size is known, drives the
 * download progress bar. CANCELLED and ERROR hide that bar, and all three refresh the options-menu
 * items. The DOWNLOADED action that the episode also registers for this receiver has no branch
 * here and is ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4790_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * Screen that owns the status line, download progress bar and menu updated by each branch.
	 */
	final Podcast4790_Episode episode;

	public Podcast4790_Episode$FileDownloaderReceiver(Podcast4790_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				long progressBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);
				// A total of 0, which is also the default when the extra is missing, means the
				// length is unknown. In that case only the bytes so far are printed and the bar is
				// left as it was. With a known total, for example 2,500,000 of 10,000,000 bytes,
				// the bar gets max 10,000,000 and progress 2,500,000, and stays visible until
				// progress reaches max.
				if(totalBytes > 0L) {
					episode.showStatus("Downloading " + FormatUtils.formatSizeRange(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
					// ProgressBar takes int values, so both byte counts are narrowed with
					// FormatUtils.toIntExact before they are applied.
					Podcast4790_Episode.showDownloadProgress(episode, FormatUtils.toIntExact(progressBytes), FormatUtils.toIntExact(totalBytes));
				}
				else {
					// Without a total, the size is formatted with one decimal and a unit from
					// FormatUtils.formatSize.
					episode.showStatus("Downloading " + FormatUtils.formatSize(progressBytes, "%.1f %s"));
				}

				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				Podcast4790_Episode.showCacheState(episode, CacheState.CANCELLED);
				Podcast4790_Episode.hideDownloadProgress(episode);
				episode.updateMenuVisibility();
			}
		}
		else if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if(url != null && url.length() > 0 && url.equals(episode.getCurrentFileUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// As in the cache receiver, a non-empty service message is shown verbatim, and the
				// generic ERROR label is used otherwise.
				if(errorMessage != null && errorMessage.length() > 0) {
					episode.showStatus("Error: " + errorMessage);
				}
				else {
					Podcast4790_Episode.showCacheState(episode, CacheState.ERROR);
				}

				// The bar is hidden after an error so a stalled partial count does not stay on
				// screen.
				Podcast4790_Episode.hideDownloadProgress(episode);
				episode.updateMenuVisibility();
			}
		}
	}
}
