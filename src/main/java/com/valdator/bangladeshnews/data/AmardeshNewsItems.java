/*
 * Maps an RSS document onto objects through Simple XML annotations: the rss root holds one
 * channel, the channel holds its link entries and its item list, and each item adds an image to
 * the title, link, description and date it inherits from RssNewsItem. Readers walk getChannel,
 * then getItemList, then each item, and must allow for null at every step.
 */
package com.valdator.bangladeshnews.data;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Root rss with strict=false, so unknown content is ignored. Every mapping is optional and leaves
 * null when missing.
 */
@Root(name = "rss", strict = false)
public class AmardeshNewsItems implements Serializable {

    @Element(required = false)
    Channel channel;

    public Channel getChannel() {
        return channel;
    }

    @NamespaceList({
            @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom")
    })
    @Root(name = "channel", strict = false)
    public static class Channel implements Serializable {
        // Inline link entries under channel, the plain link and atom:link alike.
        @ElementList(inline = true, entry = "link", required = false)
        public List<RssNewsItem.Link> links;

        // Inline item list that is null when the feed has no items.
        @ElementList(inline = true, name = "item", required = false)
        public List<AmardeshNewsItem> itemList;

        public List<AmardeshNewsItem> getItemList() {
            return itemList;
        }
    }

    @Root(name = "item", strict = false)
    public static class AmardeshNewsItem extends RssNewsItem {
        /**
         * Unlike the media:thumbnail feeds, this feed puts the picture's url in a child element of
         * image, which is read through Image.getUrl.
         */
        @Element(name = "image", required = false)
        public Image image;

        public Image getImage() {
            return image;
        }
    }
}
