/*
 * AsyncTask that reads title, artist, album, year, duration and genre tags from an asset file
 * descriptor in the background. It then delivers a TrackMetadata to a listener on the UI thread. A
 * missing descriptor or a failure while reading yields TrackMetadata.empty() rather than an
 * exception. Cancelling drops the listener, so a late result is never delivered.
 */
package com.mivorio.dev49095.app192789;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask implements MetadataTaskAware {

    private MetadataListener2 listener;

    public MetadataExtractTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    /**
     * Only the first descriptor is used; a null first entry skips extraction and returns the empty
     * metadata.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... files) {
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (files[0] != null) {
            try {
                AssetFileDescriptor file = files[0];
                // Offset and length limit the retriever to this asset's bytes, which matters when
                // the descriptor points into a larger packed file.
                metadataRetriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());

                // Artist falls back to the album-artist tag when the artist tag is missing, for
                // example on a track where only the album artist is set.
                return new MetadataBuilder()
                        .setTitle(metadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(
                                metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                        : metadataRetriever
                                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(
                                metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(
                                metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(
                                metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(
                                metadataRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // We're not interested in failure here, just return an empty metadata entry
                e.printStackTrace();
            } catch (RuntimeException e) {
                // We're not interested in failure here, just return an empty metadata entry
                e.printStackTrace();
            } finally {
                // Released in finally, so the retriever is freed on success and on every caught
                // failure. From API 29 release may throw IOException, which is not of interest either.
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the first descriptor is null or when extraction threw one of the caught
        // exceptions.
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] files) {
        // Only the first execute argument is used, and it must be an AssetFileDescriptor.
        return extractMetadata((AssetFileDescriptor) files[0]);
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel; clearing the
        // listener also releases the reference to it.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object metadata) {
        TrackMetadata streamMeta = (TrackMetadata) metadata;

        // Delivery needs both a task that was not cancelled and a listener that is still set.
        if (!this.isCancelled() && listener != null) {
            listener.onMetadataLoaded(streamMeta);
        }
    }
}
