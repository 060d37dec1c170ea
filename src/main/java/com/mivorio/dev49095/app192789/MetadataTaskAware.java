package com.mivorio.dev49095.app192789;

/**
 * The metadata tasks, which the screens hold as their track-info task.
 */
public interface MetadataTaskAware extends TrackInfoTask
{
}
