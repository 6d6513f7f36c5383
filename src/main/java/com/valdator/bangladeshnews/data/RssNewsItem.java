/*
 * Holds the item fields shared by the plain RSS feed mappings, plus the nested types they reuse:
 * Link for channel link entries, Image for a url child element and Thumbnail for a url attribute.
 * Each feed's item subclass adds one of these, so the getters here serve every feed alike.
 */
package com.valdator.bangladeshnews.data;

import com.valdator.bangladeshnews.network.ResponseCleaner;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * The parts of an RSS item that the plain RSS feeds share, and the elements they nest. Each feed's
 * item class extends it with its own image element. Every mapping is optional and leaves null when
 * missing.
 */
public class RssNewsItem implements Serializable {
    @Element(name = "title", required = false)
    String title;
    @Element(name = "link", required = false)
    String link;
    @Element(name = "description", required = false)
    String description;
    /**
     * Kept as the raw text of pubDate, with no date parsing here.
     */
    @Element(name = "pubDate", required = false)
    String pubDate;

    public String getTitle() {
        return title;
    }

    /**
     * Returns the link after ResponseCleaner.replaceCleaningMarker. The stored field keeps the raw
     * value.
     */
    public String getLink() {
        // Runs on every call, so the raw link never leaves this getter unprocessed.
        return ResponseCleaner.replaceCleaningMarker(link);
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    /**
     * A channel's link entry, the plain link and atom:link alike.
     */
    public static class Link implements Serializable {
        @Attribute(required = false)
        public String href;
        @Attribute(required = false)
        public String rel;
        @Attribute(name = "type", required = false)
        public String contentType;
        /**
         * Text content: a plain <link>url</link> fills this, while an atom:link is empty and
         * carries its url in href.
         */
        @Text(required = false)
        public String link;
    }

    /**
     * An image element with its url as a child element.
     */
    public static class Image implements Serializable {
        @Element(name = "url", required = false)
        public String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * A media:thumbnail element, whose url is an attribute.
     */
    @Root(name = "thumbnail", strict = false)
    public static class Thumbnail implements Serializable {
        /**
         * Read from the url attribute of the thumbnail element itself.
         */
        @Attribute(name = "url", required = false)
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
