/*
 * Receives the player's error callback, marks the wrapper ERROR first, then hands the error to the
 * optional onErrorListener and returns its answer; with no listener it returns false, reporting
 * the error as not handled.
 */
package com.mivorio.dev49095.app192789;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener
{
    private final MediaPlayerWrapper wrapper;

    ErrorForwarder(final MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra)
    {
        wrapper.setState(PlayerState2.ERROR);
        boolean result = false;
        if (wrapper.onErrorListener != null)
        {
            result = wrapper.onErrorListener.onError(mp, what, extra);
        }
        return result;
    }
}
