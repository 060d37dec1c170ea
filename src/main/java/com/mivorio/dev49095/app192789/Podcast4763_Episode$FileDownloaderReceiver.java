/*
 * Reports file-download progress, cancellation and errors for the episode's current track. Each
 * branch first checks that the FROM_URI extra equals the episode's current URI. It then updates
 * the status text and the shared download progress bar, and refreshes the cache menu so the
 * Download, Cancel and Delete items match the new state. Actions without a branch here are
 * ignored.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
* A {@link BroadcastReceiver} that listens for downloader broadcasts.
*/
public class Podcast4763_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
   final Podcast4763_Episode episode;

   public Podcast4763_Episode$FileDownloaderReceiver(Podcast4763_Episode owner)
   {
      episode = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS".equals(action))
      {
         // Need to make sure it's this track
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if (uriString != null && uriString.length() > 0)
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               // Both byte counts default to 0, so a broadcast without TOTAL_BYTES takes the
               // size-only branch below.
               long current = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.PROGRESS_BYTES", 0);
               long total = intent.getLongExtra("com.mivorio.dev49095.app192789.extra.TOTAL_BYTES", 0);

               // With a known total, the bar's max is the total and its progress the current
               // count. For example, 400000 of 1000000 bytes shows the bar, while 1000000 of
               // 1000000 hides it.
               if (total > 0)
               {
                  episode.showStatusText("Downloading " + FormatUtils.formatSizeRange(current, total, episode.getString(R.string.progress_size_format_string)));

                  // ProgressBar takes int values, so both long counts go through
                  // FormatUtils.toIntExact first.
                  int currentProgress = FormatUtils.toIntExact(current);
                  int totalProgress = FormatUtils.toIntExact(total);

                  if (episode.downloadProgress == null)
                  {
                     episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                  }

                  if (episode.downloadProgress != null)
                  {
                     episode.downloadProgress.setMax(totalProgress);
                     episode.downloadProgress.setProgress(currentProgress);
                     episode.downloadProgress.setVisibility(currentProgress < totalProgress ? View.VISIBLE : View.GONE);
                  }
               }
               else
               {
                  // Without a positive total, only the bytes received so far are shown, with one
                  // decimal place, and the bar is left as it is.
                  episode.showStatusText("Downloading " + FormatUtils.formatSize(current, "%.1f %s"));
               }

               episode.updateCacheMenu();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if (uriString != null && uriString.length() > 0)
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               // Cancellation sets the CANCELLED label and hides the bar, so a partly filled bar
               // does not stay on screen.
               episode.setStatus(CacheState.CANCELLED);

               if (episode.downloadProgress == null)
               {
                  episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
               }

               if (episode.downloadProgress != null)
               {
                  episode.downloadProgress.setVisibility(View.GONE);
               }

               episode.updateCacheMenu();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if (uriString != null && uriString.length() > 0)
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");

               // As in the cache receiver, a non-empty message replaces the generic ERROR label.
               // In either case the bar is hidden and the menu refreshed.
               if ((errorMessage != null) && (errorMessage.length() > 0))
               {
                  episode.showStatusText("Error: " + errorMessage);
               }
               else
               {
                  episode.setStatus(CacheState.ERROR);
               }

               if (episode.downloadProgress == null)
               {
                  episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
               }

               if (episode.downloadProgress != null)
               {
                  episode.downloadProgress.setVisibility(View.GONE);
               }

               episode.updateCacheMenu();
            }
         }
      }
   }
}
