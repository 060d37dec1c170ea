/*
 * Receives the player's completion callback, marks the wrapper PLAYBACK_COMPLETED, then passes the
 * call to the wrapper's optional onCompletionListener, so that listener already sees the new
 * state.
 */
package com.mivorio.dev49095.app192789;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener
{
    private final MediaPlayerWrapper wrapper;

    CompletionForwarder(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public void onCompletion(final MediaPlayer mp)
    {
        wrapper.setState(PlayerState2.PLAYBACK_COMPLETED);
        if (wrapper.onCompletionListener != null)
        {
            wrapper.onCompletionListener.onCompletion(mp);
        }
    }
}
