/*
 * Empty interface; MediaPlayerWrapper holds a field of this type.
 */
package com.mivorio.dev49095.app192789;

public interface PlaybackEventListener
{
}
