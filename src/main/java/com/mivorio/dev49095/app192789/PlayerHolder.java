/*
 * Holds a MediaPlayerWrapper, which creates one holder on demand in getHolder.
 */
package com.mivorio.dev49095.app192789;

public final class PlayerHolder
{
    final MediaPlayerWrapper wrapper;

    public PlayerHolder(final MediaPlayerWrapper wrapper)
    {
        this.wrapper = wrapper;
    }
}
