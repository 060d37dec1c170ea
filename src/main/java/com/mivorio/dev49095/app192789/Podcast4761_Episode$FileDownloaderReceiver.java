/*
 * Follows file-download broadcasts for the episode screen: progress reports update the status
 * text, the progress bar and the download menu, and a cancellation or error resets them. Every
 * branch acts only when its FROM_URI extra matches the screen's current file. The activity also
 * registers this receiver for the downloader's DOWNLOADED action, but onReceive has no branch for
 * it.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4761_Episode$FileDownloaderReceiver
  extends BroadcastReceiver
{
  /**
   * The screen whose status text, progress bar and menu items the branches update.
   */
  final Podcast4761_Episode activity;

  public Podcast4761_Episode$FileDownloaderReceiver(Podcast4761_Episode episode)
  {
    activity = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && uri.equals(activity.getCurrentFileUrl())) {
        long progress = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0L);
        long total = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0L);

        // A total of zero or less means the size is unknown: only the bytes received so far are
        // shown and the bar is left as it was. With 1,500,000 of 3,000,000 bytes, the ranged text
        // is shown and the bar is half full.
        if (total > 0L) {
          activity.setStatusText("Downloading " + FormatUtils.formatSizeRange(progress, total, activity.getString(R.string.progress_size_format_string)));
          // Byte counts are narrowed to int because ProgressBar takes int values.
          // setDownloadProgress hides the bar once progress reaches the total.
          activity.setDownloadProgress(FormatUtils.toIntExact(progress), FormatUtils.toIntExact(total));
        } else {
          activity.setStatusText("Downloading " + FormatUtils.formatSize(progress, "%.1f %s"));
        }

        // The menu is refreshed on every progress report, so the cancel item shows as soon as the
        // cache reports DOWNLOADING.
        activity.updateDownloadMenu();
      }
    }
    else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && uri.equals(activity.getCurrentFileUrl())) {
        // After a cancellation, the status, bar and menu are reset, so the download item can be
        // offered again.
        activity.updateStatus(CacheState.CANCELLED);
        activity.hideDownloadProgress();
        activity.updateDownloadMenu();
      }
    }
    else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && uri.equals(activity.getCurrentFileUrl())) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
        // A non-empty error message is shown verbatim; without one, the generic ERROR label is
        // used.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
          activity.setStatusText("Error: " + errorMessage);
        }
        else {
          activity.updateStatus(CacheState.ERROR);
        }
        // The bar is hidden on error as well as on cancel, so a failed download leaves no stale
        // progress.
        activity.hideDownloadProgress();
        activity.updateDownloadMenu();
      }
    }
  }
}
