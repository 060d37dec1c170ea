package com.mivorio.dev49095.app192789;

/**
 * Receives the status of a live stream, or StreamStatus.empty() when none could be read.
 */
public interface StatusCallback
{
    void onStatus(StreamStatus status);
}
