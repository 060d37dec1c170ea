/*
 * Reads a track's tags off the UI thread. doInBackground gives its first argument, a path or URL,
 * to MediaMetadataRetriever and builds a TrackMetadata, and onPostExecute hands the result to the
 * listener. Cancelling clears the listener, and onPostExecute also checks isCancelled, so a
 * cancelled task delivers nothing.
 */
package com.mivorio.dev49095.app192789;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<String, Integer, TrackMetadata> implements MetadataTaskAware
{
    private MetadataListener2 listener;

    public MetadataTask(MetadataListener2 listener)
    {
        this.listener = listener;
    }

    private static TrackMetadata extractMetadata(final String... params)
    {
        // Stays empty when the argument is null or empty or extraction throws; build runs last, so
        // a failure partway keeps no partial fields.
        TrackMetadata result = TrackMetadata.empty();
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        if (params[0] != null && params[0].length() > 0)
        {
            try
            {
            	mmr.setDataSource(params[0]);
            	// Artist falls back to the album-artist tag when the artist tag is missing; any
            	// other missing tag becomes "" in the builder.
            	result = new MetadataBuilder()
            	.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            	.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            	.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            	.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            	.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            	.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            	.build();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The retriever is released whether extraction succeeded or threw. From API 29
                // release may throw IOException.
                try
                {
                    mmr.release();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected TrackMetadata doInBackground(final String... params)
    {
        return extractMetadata(params);
    }

    @Override
    protected void onPostExecute(final TrackMetadata metadata)
    {
        // onCancelled may already have cleared the listener.
        if (!isCancelled() && listener != null)
        {
            listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled()
    {
        // Dropping the reference stops a cancelled task from calling back into the listener.
        this.listener = null;
    }
}
