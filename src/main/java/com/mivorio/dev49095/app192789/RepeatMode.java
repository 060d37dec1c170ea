package com.mivorio.dev49095.app192789;

/**
 * Declaration order is the order the repeat menu cycles through: OFF, ONE_TRACK, ALL_TRACKS.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
