/*
 * Maps an RSS document onto objects through Simple XML. The rss root holds one channel; the
 * channel holds a title, a description, links, an image and a list of items; each item may carry
 * its own image. Every mapping is optional and each @Root here is non-strict, so absent elements
 * leave fields null and unknown ones are skipped. An item's link passes through ResponseCleaner
 * when read, and Image.getUrl normalises the stored address before returning it.
 */
package com.valdator.bangladeshnews.data;

import android.text.TextUtils;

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

@Root(name = "rss", strict = false)
public class IttefaqNewsItems implements Serializable {

    @Element(required = false)
    Channel channel;
    @Attribute(required = false)
    String version;

    public Channel getChannel() {
        return channel;
    }

    @NamespaceList({
            @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom")
    })
    @Root(name = "channel", strict = false)
    public static class Channel implements Serializable {
        @Element(name = "title", required = false)
        String title;
        @Element(name = "description", required = false)
        String description;

        // Gathers every link child of channel, whether text-only or attribute-only, into one list
        // of Link.
        @ElementList(inline = true, entry = "link", required = false)
        public List<Link> links;

        // The same Image type serves the channel image and each item's picture, so the rewriting
        // in getUrl applies to both.
        @Element(name = "image", required = false)
        public Image image;

        @ElementList(inline = true, name = "item", required = false)
        public List<IttefaqNewsItem> itemList;

        public List<IttefaqNewsItem> getItemList() {
            return itemList;
        }
    }

    /**
     * One image element whose title, link and url all come from child elements, not attributes.
     */
    public static class Image implements Serializable {
        @Element(name = "title", required = false)
        public String title;

        @Element(name = "link", required = false)
        public String link;

        @Element(name = "url", required = false)
        public String url;


        public String getTitle() {
            return title;
        }

        public String getUrl() {
            if(!TextUtils.isEmpty(url) && url.contains("thumbnails/")) {
                url = url.replace("thumbnails/", "");
            }
            // protocol-relative urls get an explicit scheme
            return !TextUtils.isEmpty(url) && url.startsWith("//") ? "http:" + url : url;
        }

        public String getLink() {
            return link;
        }

        /**
         * Stores the address as given; the thumbnails/ removal and the scheme prefix happen later,
         * in getUrl.
         */
        public void setUrl(String url) {
            this.url = url;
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

        public String getHref() {
            return href;
        }

        public String getRel() {
            return rel;
        }

        public String getContentType() {
            return contentType;
        }

        public String getLink() {
            return link;
        }
    }

    @Root(name = "item", strict = false)
    public static class IttefaqNewsItem implements Serializable {
        @Element(name = "title", required = false)
        String title;
        @Element(name = "link", required = false)
        String link;
        @Element(name = "description", required = false)
        String description;

        @Element(name = "image", required = false)
        public Image image;

        @Element(name = "pubDate", required = false)
        String pubDate;

        public String getTitle() {
            return title;
        }

        /**
         * Runs the parsed link through ResponseCleaner.replaceCleaningMarker on each call and
         * leaves the field as parsed.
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

        public Image getImage() {
            return image;
        }
    }


}
