/*
 * Shows file-downloader broadcasts for the current episode on screen. PROGRESS updates the status
 * text and the download progress bar, and CANCELLED and ERROR hide the bar and set a final status.
 * Any event whose FROM_URI differs from the shown track's URL is ignored. Each handled branch ends
 * with updateMenuItems, so the download, cancel and delete entries follow the new cache state.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4765_Episode$FileDownloaderReceiver extends BroadcastReceiver {
			
	final Podcast4765_Episode episode;
	
	public Podcast4765_Episode$FileDownloaderReceiver(Podcast4765_Episode activity) {
		episode = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			// This filter keeps the progress of other episodes' downloads off this screen.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				long progress = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
				// With a known total, both text and bar show progress. A total of 0, or a missing
				// extra, gives a byte count only. For example, 5 MB of 20 MB sets the bar's max to
				// 20 MB and its progress to 5 MB and leaves it visible.
				if (total > 0) {
					// The size range is formatted with the string resource's pattern and prefixed
					// with "Downloading".
					String progressString = "Downloading " + FormatUtils.formatSizeRange(progress, total, episode.getString(R.string.progress_size_format_string));
					episode.setStatusText(progressString);
					// ProgressBar takes int values, so both byte counts are narrowed through
					// FormatUtils.toIntExact before use.
					int progressInt = FormatUtils.toIntExact(progress);
					int totalInt = FormatUtils.toIntExact(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(totalInt);
						episode.downloadProgress.setProgress(progressInt);
						// The bar disappears on its own once progress reaches the total.
						episode.downloadProgress.setVisibility((progressInt < totalInt) ? View.VISIBLE : View.GONE);
					}
				} else {
					// With no total, only the received size is shown, with one decimal place and a
					// unit.
					String progressString = "Downloading " + FormatUtils.formatSize(progress, "%.1f %s");
					episode.setStatusText(progressString);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				// After a cancel the status is set and the bar hidden, so no partial progress
				// stays on screen.
				episode.setStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// A non-empty service message replaces the generic ERROR label.
				if (message != null && message.length() > 0) {
					episode.setStatusText("Error: " + message);
				} else {
					episode.setStatus(CacheState.ERROR);
				}					
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();
			}
		}
	}
}
