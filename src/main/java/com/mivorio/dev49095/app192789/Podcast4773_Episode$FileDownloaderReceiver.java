/*
 * Shows FileDownloader progress for the episode on screen. Each of the three handled actions first
 * matches the FROM_URI extra against the activity's current URI. It then updates the status text,
 * the shared download progress bar and the options menu. PROGRESS reports bytes downloaded against
 * the total, while CANCELLED and ERROR hide the bar. The activity's filter also lets DOWNLOADED
 * through, which matches no branch here and so changes nothing.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4773_Episode$FileDownloaderReceiver extends BroadcastReceiver
{

    /**
     * Activity that owns the status text, progress bar and menu; set once in the constructor.
     */
    final Podcast4773_Episode activity;

    public Podcast4773_Episode$FileDownloaderReceiver(Podcast4773_Episode activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                long bytesDownloaded = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
                long totalBytes = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);
                // A total of zero or less means the size is unknown, so only the downloaded amount
                // is shown and the bar is left alone.
                if(totalBytes > 0L)
                {
                    activity.setStatusMessage((new StringBuilder()).append("Downloading ").append(FormatUtils.formatSizeRange(bytesDownloaded, totalBytes, activity.getString(R.string.progress_size_format_string))).toString());
                    // ProgressBar takes ints, so both byte counts are narrowed with toIntExact.
                    // For example, 3,000,000 of 12,000,000 bytes sets max 12,000,000 and progress
                    // 3,000,000, and the bar stays visible.
                    int newValue = FormatUtils.toIntExact(bytesDownloaded);
                    int maxValue = FormatUtils.toIntExact(totalBytes);
                    if(activity.downloadProgress == null)
                        activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                    if(activity.downloadProgress != null)
                    {
                        activity.downloadProgress.setMax(maxValue);
                        activity.downloadProgress.setProgress(newValue);
                        // The bar hides once progress reaches max.
                        activity.downloadProgress.setVisibility(newValue < maxValue ? View.VISIBLE : View.GONE);
                    }
                } else
                {
                    // The size is formatted with one decimal place followed by the unit string
                    // from formatSize.
                    activity.setStatusMessage((new StringBuilder()).append("Downloading ").append(FormatUtils.formatSize(bytesDownloaded, "%.1f %s")).toString());
                }
                // Runs on every progress event; refreshMenuState invalidates the menu only when a
                // visibility actually flips.
                activity.refreshMenuState();
            }
        } else
        if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                activity.setStatusText(CacheState.CANCELLED);
                // The bar is looked up here too, in case no PROGRESS event for it arrived first.
                if(activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                if(activity.downloadProgress != null)
                    activity.downloadProgress.setVisibility(View.GONE);
                activity.refreshMenuState();
            }
        } else
        if("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
            if(uri != null && uri.length() > 0 && uri.equals(activity.getCurrentUrl()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
                // Uses the same message rule as the cache receiver's error branch: a non-empty
                // message gets an "Error: " prefix, otherwise the ERROR label is shown.
                if(errorMessage != null && errorMessage.length() > 0)
                    activity.setStatusMessage((new StringBuilder()).append("Error: ").append(errorMessage).toString());
                else
                    activity.setStatusText(CacheState.ERROR);
                if(activity.downloadProgress == null)
                    activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
                if(activity.downloadProgress != null)
                    activity.downloadProgress.setVisibility(View.GONE);
                activity.refreshMenuState();
            }
        }
    }
}
