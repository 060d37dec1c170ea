package com.mivorio.dev49095.app192789;

/**
 * Told the outcome of checking a stream that failed to play: the URL that answered, or "" when
 * none did, and the URL that was checked.
 */
public interface PlaybackErrorListener
{
    void onPlaybackError(String url, String externalUrl);
}
