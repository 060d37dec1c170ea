package com.mivorio.dev49095.app192789;

/**
 * What "Play" does with a remote episode: stream it, or download it first and play the file.
 */
enum PlayMode {
    STREAM,
    DOWNLOAD
}
