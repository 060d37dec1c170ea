/*
 * Turns audio-cache broadcasts into updates on the owning episode screen. onReceive switches on
 * the intent action. Except for LOADED, which matches on a cache file name, every branch acts only
 * when the broadcast's URI extra equals the episode's current URI, so events for other tracks are
 * dropped. A matching event updates the status line, can hide the download bar and refreshes the
 * cache menu items. A finished download also records its state in the cache service and may start
 * playback through the episode's startAudioService. All state lives in the episode; this class
 * holds only the reference.
 */
package com.mivorio.dev49095.app192789;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4763_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * Owning activity. The branches read and write its package-private fields, such as playlist,
    * cacheService, audioService and downloadProgress, so those must stay visible within the
    * package.
    */
   final Podcast4763_Episode episode;

   public Podcast4763_Episode$AudioCacheServiceReceiver(Podcast4763_Episode owner)
   {
      episode = owner;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      // LOADED carries a cache file name rather than a URI. Only the name this screen passes to
      // saveCache in onStop triggers a menu refresh.
      if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action))
      {
         String filename = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");

         if ((filename != null) && (filename.equals("Podcast4763_cache.dat")))
         {
            episode.updateCacheMenu();
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               episode.updateCacheMenu();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action) ||
              "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
         // A finished download and a hit on an already cached file end the same way. The progress
         // bar is hidden and the menu refreshed, then the AUTOPLAY extra decides between playing
         // and marking the item downloaded.
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               // The bar is looked up lazily and kept in the episode field, which the downloader
               // receiver shares. A layout without download_progress leaves it null, and the
               // hiding step is skipped.
               if (episode.downloadProgress == null)
               {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }

               if (episode.downloadProgress != null)
               {
                  episode.downloadProgress.setVisibility(View.GONE);
               }

               episode.updateCacheMenu();

               // AUTOPLAY defaults to false when absent. Only senders that set it, such as the
               // DOWNLOAD intent built for the Download and Play context item when the cache
               // service is unbound, start playback here.
               if (intent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false) == true)
               {
                  Intent playIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");

                  episode.setStatus(CacheState.PLAYING);

                  String uri = uriString;
                  if ((uri != null) && (episode.cacheService != null) && (episode.playlist != null))
                  {
                     // When the audio service is bound, putIntItem stores its position together
                     // with PLAYING. Without a bound service the position is -1, and putItem
                     // stores the state alone.
                     int progress;

                     if (episode.audioService != null)
                     {
                        progress = episode.audioService.getPosition();
                     }
                     else
                     {
                        progress = -1;
                     }

                     if (progress != -1)
                     {
                        episode.cacheService.putIntItem(uri, progress, CacheState.PLAYING);
                     }
                     else
                     {
                        episode.cacheService.putItem(uri, CacheState.PLAYING);
                     }

                  }

                  // The intent plays the episode's trackIndex with player type 2, the same type
                  // AudioServiceReceiver requires before it reacts to state changes.
                  playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", episode.trackIndex);
                  playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);

                  episode.startAudioService(playIntent);
               }
               else
               {
                  // Without autoplay the same position-saving logic runs but records DOWNLOADED,
                  // so later status refreshes and menu checks see the file as available.
                  episode.setStatus(CacheState.DOWNLOADED);

                  String uri = uriString;
                  if ((uri != null) && (episode.cacheService != null) && (episode.playlist != null))
                  {

                     int progress;

                     if (episode.audioService != null)
                     {
                        progress = episode.audioService.getPosition();
                     }
                     else
                     {
                        progress = -1;
                     }

                     if (progress != -1)
                     {
                        episode.cacheService.putIntItem(uri, progress, CacheState.DOWNLOADED);
                     }
                     else
                     {
                        episode.cacheService.putItem(uri, CacheState.DOWNLOADED);
                     }
                  }
               }
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               // The deletion message is shown at once. The toast below is shown whether or not
               // the status text view exists.
               episode.showStatusText(context.getString(R.string.status_deleted));
               if (episode.handler != null)
               {
                  // Refresh the status after a delay.
                  episode.handler.postDelayed(new EpisodeReceiverStateUpdater(this), 4500);
               }

               Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               episode.setStatus(CacheState.CANCELLED);
               episode.updateCacheMenu();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action))
      {
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               // A non-empty message is shown after "Error: ". A missing or empty one falls back
               // to the generic ERROR label from CacheState.
               String errorMessage = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");

               if ((errorMessage != null) && (errorMessage.length() > 0))
               {
                  episode.showStatusText("Error: " + errorMessage);
               }
               else
               {
                  episode.setStatus(CacheState.ERROR);
               }

               episode.updateCacheMenu();
            }
         }
      }
      else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
         // This action names the track in the FILE extra, unlike the FROM_URI extra read by the
         // other branches.
         String uriString = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILE");

         if ((uriString != null) && (uriString.length() > 0))
         {
            if (uriString.equals(episode.getCurrentUri()))
            {
               String status = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATUS");

               if (status != null)
               {
                  // status must be the exact name of a CacheState constant; valueOf throws
                  // IllegalArgumentException for any other string.
                  CacheState state = CacheState.valueOf(status);
                  episode.setStatus(state);

                  episode.updateCacheMenu();
               }
            }
         }
      }
   }
}
