/*
 * Receives the player's prepared callback, marks the wrapper PREPARED, then passes the call to the
 * optional onPreparedListener, so that listener already sees the new state.
 */
package com.mivorio.dev49095.app192789;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener
{
    private final MediaPlayerWrapper wrapper;

    PreparedForwarder(MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public void onPrepared(final MediaPlayer mp)
    {
        wrapper.setState(PlayerState2.PREPARED);
        if (wrapper.onPreparedListener != null)
        {
            wrapper.onPreparedListener.onPrepared(mp);
        }
    }
}
