/*
 * Kind of source last given to MediaPlayerWrapper, or NONE before any source.
 */
package com.mivorio.dev49095.app192789;

public enum DataSourceType
{
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI,
}
