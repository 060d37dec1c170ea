/*
 * Implements FeedParser with a result that accumulates: each parse builds its episodes in a local
 * list and adds them to the shared items list only when the document parsed without error and had
 * an <rss> element. items keeps growing across successful parses until reset clears it. The
 * complete flag drops to false when a parse starts and is set again only on success, so hasNext
 * reports true after a parse that failed or read non-RSS text.
 */
package com.mivorio.dev49095.app192789;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS 2.0 feed into episodes: each <item> gives its title, description, pubDate,
 * enclosure URL and itunes:duration; the <channel> gives the playlist information. Each item is
 * gathered in an ItemBuilder owned by this source. The whole document comes in one buffer, so a
 * result is either complete or, for text that is not RSS, incomplete with no items.
 */
final class ItemSource implements FeedParser {

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private boolean complete = true;

    public boolean hasNext() {
        return !complete;
    }

    public List getItems() {
        return items;
    }

    public void reset() {
        items.clear();
        complete = true;
    }

    /**
     * Enclosure URLs are resolved against base when it is non-null, otherwise against baseUrl.
     */
    public ParseResult parse(ByteArrayInputStream bais, String uri, String base, String encoding, SourceType type, String baseUrl) {
        final ParseResult result = new ParseResult();
        final PlaylistInfo info = new PlaylistInfo();
        final List<AudioItem> parsed = new ArrayList<AudioItem>();
        // Cleared before parsing, so any exception leaves the result incomplete.
        complete = false;
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bais, encoding);
            ItemBuilder item = null;
            boolean rss = false;
            boolean inImage = false;
            // Only start and end tags drive the loop; text is read with nextText when a known tag
            // starts.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(parser.getName()) && item != null) {
                        // An item becomes an AudioItem at its end tag. A malformed URL while
                        // resolving it is an IOException, which ends the whole parse and discards
                        // every item.
                        parsed.add(toAudioItem(item, type, base != null ? base : baseUrl));
                        item = null;
                    } else if ("image".equals(parser.getName())) {
                        inImage = false;
                    }
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if ("rss".equals(name)) {
                    rss = true;
                } else if ("item".equals(name)) {
                    item = new ItemBuilder(this, (byte) 0);
                } else if ("image".equals(name) && item == null) {
                    inImage = true;
                    final String href = parser.getAttributeValue(null, "href");
                    if (href != null) info.imageUrl = href;
                } else if ("enclosure".equals(name) && item != null) {
                    final String url = parser.getAttributeValue(null, "url");
                    if (url != null) item.url = url;
                } else if (item != null) {
                    // nextText consumes the element's end tag, so the loop's next event is the
                    // following element.
                    if ("title".equals(name)) item.title = parser.nextText().trim();
                    else if ("description".equals(name)) item.description = parser.nextText().trim();
                    else if ("pubDate".equals(name)) item.pubDate = parser.nextText().trim();
                    else if ("author".equals(name)) item.artist = parser.nextText().trim();
                    else if ("duration".equals(name)) item.duration = seconds(parser.nextText().trim());
                } else if (inImage) {
                    if ("url".equals(name)) info.imageUrl = parser.nextText().trim();
                } else if ("description".equals(name)) {
                    // Channel description, link and author are read only outside items and outside
                    // <image>. A channel <title> is not read.
                    info.description = parser.nextText().trim();
                } else if ("link".equals(name)) {
                    info.link = parser.nextText().trim();
                } else if ("author".equals(name)) {
                    info.author = parser.nextText().trim();
                }
            }
            // A well-formed document with no <rss> element parses without error but still counts
            // as incomplete.
            complete = rss;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (complete) {
            items.addAll(parsed);
        }
        result.complete = complete;
        // On failure the caller gets an empty list, while playlist info gathered before the
        // failure is still returned.
        result.items = complete ? parsed : new ArrayList<AudioItem>();
        result.playlist = info;
        return result;
    }

    private static AudioItem toAudioItem(final ItemBuilder item, final SourceType type, final String baseUrl) throws IOException {
        final AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = item.title;
        // With a base ending in /feed/ and the url ep1.mp3, the result ends in /feed/ep1.mp3. An
        // absolute url stays as it is.
        builder.url = baseUrl != null ? new URL(new URL(baseUrl), item.url).toString() : item.url;
        builder.artist = item.artist;
        builder.description = item.description;
        builder.pubDate = item.pubDate;
        builder.duration = item.duration;
        builder.sourceType = type;
        return builder.build();
    }

    /**
     * itunes:duration is "h:mm:ss", "mm:ss" or plain seconds; anything else counts as 0.
     */
    private static int seconds(final String text) {
        int total = 0;
        try {
            // "1:02:03" gives ((0*60+1)*60+2)*60+3 = 3723, and "45" gives 45. Any number of parts
            // is folded the same way. An empty string or a part like "xx" fails parseInt and gives
            // 0.
            for (String part : text.split(":")) {
                total = total * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }
}
