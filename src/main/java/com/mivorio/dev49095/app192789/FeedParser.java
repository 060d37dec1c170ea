/*
 * Parsers turn a feed's bytes into items and playlist info, return a ParseResult, and can be
 * reset.
 */
package com.mivorio.dev49095.app192789;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface FeedParser {
    boolean hasNext();
    ParseResult parse(ByteArrayInputStream bais, String uri, String base, String encoding, SourceType type, String baseUrl);
    List getItems();
    void reset();
}
