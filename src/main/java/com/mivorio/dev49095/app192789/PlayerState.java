package com.mivorio.dev49095.app192789;

/**
 * The player state that AudioService reports and a Playlist remembers. The names travel in
 * broadcasts and are read back with valueOf, so they keep their mixed case.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused;
}
