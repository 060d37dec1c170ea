package com.mivorio.dev49095.app192789;

/**
 * Order in which a playlist advances: in list order, or in random order.
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE;
}
