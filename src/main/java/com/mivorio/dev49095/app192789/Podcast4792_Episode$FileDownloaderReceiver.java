/*
 * Turns the file downloader's progress, cancel and error broadcasts into status text and a
 * progress bar on the episode screen. Each action is applied only when its FROM_URI extra equals
 * the episode's current file. Progress keeps the bar visible while the received bytes are below
 * the total; cancel and error hide it. Each handled action then refreshes the download menu
 * entries. The bar is looked up lazily and kept in the activity's downloadProgress field, which
 * this receiver shares with AudioCacheServiceReceiver.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4792_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4792_Episode episode;
	
	public Podcast4792_Episode$FileDownloaderReceiver(Podcast4792_Episode episode){
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				// Both counts default to 0; a total of 0 or less means the size is unknown.
				long bytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0),
					total = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
				
				// Known total, for example 2,500,000 of 10,000,000 bytes: max 10,000,000, progress
				// 2,500,000, bar visible; once the bytes reach the total, the bar is hidden.
				if (total > 0) {
					episode.setStatusMessage("Downloading " + FormatUtils.formatSizeRange(bytes, total, episode.getString(R.string.progress_size_format_string)));
					// ProgressBar takes int values, so both longs are narrowed through
					// FormatUtils.toIntExact before use.
					int intBytes = FormatUtils.toIntExact(bytes), intTotal = FormatUtils.toIntExact(total);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(intTotal);
						episode.downloadProgress.setProgress(intBytes);
						episode.downloadProgress.setVisibility(intBytes < intTotal ? View.VISIBLE : View.GONE);
					}
				} else {
					// Unknown total: only the received size is shown, with one decimal place and a
					// unit.
					episode.setStatusMessage("Downloading " + FormatUtils.formatSize(bytes, "%.1f %s"));
				}
				
				episode.refreshMenuItems();

			}
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				// A cancelled download shows the CANCELLED label and hides the bar.
				episode.setStatusText(CacheState.CANCELLED);

				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.refreshMenuItems();
			}				
		} else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentFile())) {
				
				final String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				
				if (errorMessage != null && errorMessage.length() > 0) {
					// A non-empty error text is shown as is; otherwise the ERROR state's label.
					episode.setStatusMessage("Error: " + errorMessage);
				} else {
					episode.setStatusText(CacheState.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.refreshMenuItems();
			}				
		}	
	}
}
