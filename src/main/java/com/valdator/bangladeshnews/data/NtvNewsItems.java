/*
 * Maps an RSS document onto plain objects through Simple XML annotations. An rss root with a
 * version attribute holds one channel, and the channel holds links, an image and a list of items.
 * Every binding is optional and the classes are non-strict, so absent elements become null and
 * unknown ones are skipped instead of failing the parse. Callers reach items through
 * getChannel().getItemList(). Each accessor returns the raw field, except item links and image
 * URLs, which are adjusted on read.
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
public class NtvNewsItems {

    @Element(required = false)
    Channel channel;

    @Attribute(required = false)
    String version;

    public Channel getChannel() {
        return channel;
    }

    @Root(name = "channel", strict = false)
    @NamespaceList({
            @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom")
    })
    public static class Channel implements Serializable {

        @Element(name = "title", required = false)
        String title;

        @Element(name = "description", required = false)
        String description;

        // inline=true means the link elements sit directly inside the channel with no wrapper.
        // Each entry keeps its text and any rel, href and type attributes, so both a text-only
        // link and an attribute-only link fit in Link.
        @ElementList(entry = "link", inline = true, required = false)
        public List<Link> links;

        // This list is also inline, so repeated item elements collect in document order. The list
        // may be null when the channel has no items.
        @ElementList(inline = true, name = "item", required = false)
        public List<NtvNewsItem> itemList;

        @Element(name = "image", required = false)
        public Image image;

        public List<NtvNewsItem> getItemList(){
            return itemList;
        }
    }

    public static class Link implements Serializable {

        @Text(required = false)
        public String link;

        @Attribute(required = false)
        public String rel;

        @Attribute(required = false)
        public String href;

        @Attribute(name = "type", required = false)
        public String contentType;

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
    public static class NtvNewsItem implements Serializable {

        @Element(name = "title", required = false)
        String title;

        @Element(name = "link", required = false)
        String link;

        @Element(name = "description", required = false)
        String description;
        
        @Element(name = "pubDate", required = false)
        String pubDate;

        @Element(name = "image", required = false)
        public Image image;

        public String getTitle() {
            return title;
        }

        /**
         * The stored link goes through ResponseCleaner.replaceCleaningMarker on every call, so
         * this value can differ from the raw link field.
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

    public static class Image implements Serializable {

        @Element(name = "title", required = false)
        public String title;

        @Element(name = "url", required = false)
        public String url;

        @Element(name = "link", required = false)
        public String link;

        public String getTitle() {
            return title;
        }

        public String getUrl() {

            // protocol-relative URLs get an explicit scheme
            if(!TextUtils.isEmpty(url) && url.startsWith("//"))
            {
                return "http:" + url;
            }

            return url;
        }

        public String getLink() {
            return link;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
