/*
 * Mutable holder for an item's fields, tied to an ItemSource. The strings start empty and the tags
 * start as a new empty list, so none of them is null at first.
 */
package com.mivorio.dev49095.app192789;

import java.util.ArrayList;
import java.util.List;

final class ItemBuilder {

    final ItemSource owner;

    String title;
    String url;
    String artist;
    String album;
    String description;
    String pubDate;

    int duration;

    List tags;

    private ItemBuilder(ItemSource owner) {
        this.owner = owner;

        title = "";
        url = "";
        artist = "";
        album = "";
        description = "";
        pubDate = "";
        tags = new ArrayList();
    }

    ItemBuilder(ItemSource owner, byte b) {
        this(owner);
    }
}
