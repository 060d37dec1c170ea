/*
 * Lifecycle states that MediaPlayerWrapper and its forwarders record for the player.
 */
package com.mivorio.dev49095.app192789;

public enum PlayerState2
{
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED,
}
