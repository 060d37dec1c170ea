/*
 * Mutable result of one parse: the items, the playlist info and whether parsing completed.
 */
package com.mivorio.dev49095.app192789;

import java.util.List;

public final class ParseResult {

    public boolean complete;
    public List items;
    public PlaylistInfo playlist;

}
