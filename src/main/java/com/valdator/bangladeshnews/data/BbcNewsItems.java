package com.valdator.bangladeshnews.data;

import com.valdator.bangladeshnews.network.ResponseCleaner;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Root rss with strict=false, so unknown content is ignored. Every mapping is optional and leaves
 * null when missing.
 */
@Root(name = "rss", strict = false)
public class BbcNewsItems implements Serializable {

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
        public List<Link> links;

        // Inline item list that is null when the feed has no items.
        @ElementList(inline = true, name = "item", required = false)
        public List<BbcNewsItem> itemList;

        public List<BbcNewsItem> getItemList() {
            return itemList;
        }
    }

    public static class Link implements Serializable {
        @Attribute(required = false)
        public String href;
        @Attribute(required = false)
        public String rel;
        @Attribute(name = "type", required = false)
        public String contentType;
        @Text(required = false)
        public String link;
    }

    /**
     * A media:thumbnail element, whose url is an attribute.
     */
    @Root(name = "thumbnail", strict = false)
    public static class Thumbnail implements Serializable {
        @Attribute(name = "url", required = false)
        public String url;

        public String getUrl() {
            return url;
        }
    }

    @Root(name = "item", strict = false)
    public static class BbcNewsItem implements Serializable {
        @Element(name = "title", required = false)
        String title;
        @Element(name = "link", required = false)
        String link;
        @Element(name = "description", required = false)
        String description;

        @Namespace(prefix = "media", reference = "http://search.yahoo.com/mrss/")
        @Element(name = "thumbnail", required = false)
        public Thumbnail thumbnail;

        @Element(name = "pubDate", required = false)
        String pubDate;

        public String getTitle() {
            return title;
        }

        /**
         * Returns the link after ResponseCleaner.replaceCleaningMarker. The stored field keeps the
         * raw value.
         */
        public String getLink() {
            return ResponseCleaner.replaceCleaningMarker(link);
        }

        public String getDescription() {
            return description;
        }

        public String getPubDate() {
            return pubDate;
        }

        public Thumbnail getThumbnail() {
            return thumbnail;
        }
    }
}
