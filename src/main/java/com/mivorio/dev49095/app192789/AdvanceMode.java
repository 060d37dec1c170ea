package com.mivorio.dev49095.app192789;

/**
 * Why a playlist moves to another track: MANUAL for the user's next/previous, AUTOMATIC when a
 * track completes. Only an automatic advance honours ONE_TRACK repeat.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC;
}
