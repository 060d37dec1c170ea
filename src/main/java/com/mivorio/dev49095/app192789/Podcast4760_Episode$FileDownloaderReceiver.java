/*
 * Turns file-downloader broadcasts into progress and status updates on the episode screen. Each
 * branch acts only when the broadcast's source URI equals the episode's current file. It then
 * updates the status text and the download progress bar, which is looked up once and cached on the
 * activity, and refreshes the menu items. Progress reports with a known total also drive the bar,
 * while cancel and error reports hide it.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4760_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose status text, progress bar and menu items this receiver updates; it is set
	 * once in the constructor.
	 */
	final Podcast4760_Episode episode;

	public Podcast4760_Episode$FileDownloaderReceiver(Podcast4760_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Get hold of the action.
		String action = intent.getAction();
		
		if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentFile()))
				{
					long fileProgress = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
					
					long fileSize = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);
					
					// Check if we know the file size.
					if (fileSize > 0)
					{
						// Reached only when TOTAL_BYTES is positive; a missing extra defaults to 0
						// and takes the else branch below, which shows only the bytes received so
						// far.
						episode.setStatusText("Downloading " + FormatUtils.formatSizeRange(fileProgress, fileSize, episode.getString(R.string.progress_size_format_string)));
						// The byte counts are narrowed to int because ProgressBar takes int values
						// for max and progress.
						int currentSize = FormatUtils.toIntExact(fileProgress);
						int totalSize = FormatUtils.toIntExact(fileSize);
						
						if (episode.downloadProgress == null)
						{
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						}
						
						// Change the progress of the indeterminate progress bar.
						if (episode.downloadProgress != null)
						{
							episode.downloadProgress.setMax(totalSize);
							episode.downloadProgress.setProgress(currentSize);
							// The bar hides itself once progress reaches the total. Example:
							// 2,000,000 of 5,000,000 bytes keeps it VISIBLE, and 5,000,000 of
							// 5,000,000 makes it GONE.
							episode.downloadProgress.setVisibility(currentSize < totalSize ? View.VISIBLE : View.GONE);
						}						
					}
					else
					{
						// Unknown total: the status shows only the received size, formatted with
						// one decimal place.
						episode.setStatusText("Downloading " + FormatUtils.formatSize(fileProgress, "%.1f %s"));						
					}
					
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentFile()))
				{
					episode.updateStatusText(CacheState.CANCELLED);
					
					if (episode.downloadProgress == null)
					{
						// Same lazy lookup as the progress branch, so a cancel arriving before any
						// progress report can still hide the bar.
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}
					
					// Reset the progress indicator.
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
			
			if (fileName != null && fileName.length() > 0)
			{
				if (fileName.equals(episode.getCurrentFile()))
				{
					String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
					{
						// A supplied error message replaces the generic ERROR label, as in the
						// cache receiver.
						episode.setStatusText("Error: " + errorMessage);
					}
					else
					{
						episode.updateStatusText(CacheState.ERROR);
					}
					
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					}

					// Reset the progress indicator.
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					episode.refreshMenuItems();
				}
			}
		}
	}
}
