/*
 * Shows the file downloader's progress, cancellation and error broadcasts for the shown episode on
 * the episode screen. Each branch acts only when the FROM_URI extra equals the activity's current
 * URI. Progress updates the status text and a determinate ProgressBar that it finds lazily and
 * shares with the cache receiver through the activity's field. Cancel and error both hide that
 * bar. Every matching branch ends by refreshing the download menu items, so the menu follows the
 * download's state.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4771_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4771_Episode episode;
	
	public Podcast4771_Episode$FileDownloaderReceiver(Podcast4771_Episode podcast4771_Episode) {
		super();
		episode = podcast4771_Episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				long progress = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);
				// A total of 0 (the default when the extra is missing) means the size is unknown,
				// so only the bytes received so far are shown.
				if (total > 0) {
					episode.setStatusMessage("Downloading " + FormatUtils.formatSizeRange(progress, total, episode.getString(R.string.progress_size_format_string)));
					// Both byte counts go through toIntExact because ProgressBar takes int values.
					int intProgress = FormatUtils.toIntExact(progress);
					int intTotal = FormatUtils.toIntExact(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(intTotal);
						episode.downloadProgress.setProgress(intProgress);
						// Example: total 2000000 and progress 500000 give max 2000000, progress
						// 500000, and a visible bar. Once progress reaches 2000000 the bar is
						// hidden.
						episode.downloadProgress.setVisibility(intProgress < intTotal ? View.VISIBLE : View.GONE);
					}
				} else {
					// "%.1f %s" is the format handed to formatSize for the received byte count.
					episode.setStatusMessage("Downloading " + FormatUtils.formatSize(progress, "%.1f %s"));
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// Hiding the bar matters because a cancelled download never sends the final
				// progress that would hide it.
				episode.showStatus(CacheState.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String message = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the generic ERROR label, as in the
				// cache receiver.
				if (message != null && message.length() > 0) {
					episode.setStatusMessage("Error: " + message);
				} else {
					episode.showStatus(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		}
	}
}
