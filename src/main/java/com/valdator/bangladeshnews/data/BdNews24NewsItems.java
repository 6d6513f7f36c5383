/*
 * Maps a news feed XML document onto plain objects through Simple XML annotations. The root holds
 * one channel; the channel holds its metadata, a list of link elements and a list of items; each
 * item may hold related pictures. Every mapping sets required = false and each @Root sets strict =
 * false, so absent elements leave fields null (or false for the boolean) and unknown elements are
 * skipped instead of failing the parse. Two item getters do more than return a field: the link
 * passes through ResponseCleaner on each read, and the image address can be rewritten in place
 * when read. Every nested type is Serializable, so the parsed tree can be Java-serialized as a
 * whole.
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

/**
 * The document root is matched by the element name html, and the feed payload below it is read
 * from its channel child.
 */
@Root(name = "html", strict = false)
public class BdNews24NewsItems implements Serializable {
    @Element(required = false)
    Channel channel;
    /**
     * Read from an attribute named version on the root element; no getter exposes it.
     */
    @Attribute(required = false)
    String version;

    public Channel getChannel() {
        return channel;
    }
    @NamespaceList({
            @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom")
    })
    @Root(name = "channel", strict = false)
    public static class Channel implements Serializable
    {
        // The channel title is read from an element named bigImageTitle, so a plain title element
        // directly under channel is skipped.
        @Element(name = "bigImageTitle", required = false)
        String title;
        @Element(name = "description", required = false)
        String description;
        @Element(name = "language", required = false)
        String language;
        @Element(name = "copyright", required = false)
        String copyright;
        @Element(name = "pubDate", required = false)
        String pubDate;
        @Element(name = "lastBuildDate", required = false)
        String lastBuildDate;
        @Element(name = "category", required = false)
        String category;

        // Collects every item element directly under channel with no wrapper element. It stays
        // null when the channel has none, so callers must check before iterating.
        @ElementList(inline = true, name = "item", required = false)
        public List<BdNews24NewsItem> itemList;

        // Collects every link child of channel into one list. A text-only link and an
        // attribute-only link each become a Link, with the fields they lack left null.
        @ElementList(inline = true, entry = "link", required = false)
        public List<Link> links;

        public String getTitle() {
            return title;
        }
        public String getDescription() {
            return description;
        }
        public String getLanguage() {
            return language;
        }
        public String getCopyright() {
            return copyright;
        }
        public String getPubDate() {
            return pubDate;
        }
        public String getLastBuildDate() {
            return lastBuildDate;
        }
        public String getCategory() {
            return category;
        }
        public List<Link> getLinks() {
            return links;
        }

        public List<BdNews24NewsItem> getItemList() {
            return itemList;
        }
    }
    /**
     * One link element: href, rel and type come from attributes and link from the element text, so
     * a single class fits both link forms.
     */
    public static class Link implements Serializable
    {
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

    /**
     * One item element. Every field is a plain string except pictureStoryEnabled and
     * relatedpictures, and each keeps its default when its element is absent.
     */
    @Root(name = "item", strict = false)
    public static class BdNews24NewsItem implements Serializable
    {
        @Element(name = "title", required = false)
        String title;
        @Element(name = "insidearticletitle", required = false)
        String insideArticleTitle;

        @Element(name = "sectionname", required = false)
        String sectionName;

        @Element(name = "articleid", required = false)
        String articleId;

        @Element(name = "authorname", required = false)
        String authorName;

        @Element(name = "custombylineprefix", required = false)
        String customByLineprefix;
        @Element(name = "bylineprefix", required = false)
        String byLinePrefix;
        @Element(name = "byline", required = false)
        String byLine;

        @Element(name = "link", required = false)
        String link;
        @Element(name = "description", required = false)
        String description;
        @Element(name = "insideleadtext", required = false)
        String insideLeadText;

        @Element(name = "details", required = false)
        String details;

        /**
         * A primitive, so an absent element leaves it false rather than null.
         */
        @Element(name = "picturestoryenabled", required = false)
        boolean pictureStoryEnabled;

        @Element(name = "cropimage", required = false)
        String cropImage;

        @Element(name = "picturecaption", required = false)
        String pictureCaption;

        /**
         * Matched by the element name given here, relatedPictures.
         */
        @Element(name = "relatedPictures", required = false)
        RelatedPictures relatedpictures;

        @Element(name = "pubDate", required = false)
        String pubDate;

        @Element(name = "lastmodidate", required = false)
        String lastModiDate;

        @Element(name = "guid", required = false)
        String guid;

        @Element(name = "image", required = false)
        String image;

        @Element(name = "artpubid", required = false)
        String artPubId;

        @Element(name = "serialid", required = false)
        String serialId;

        @Element(name = "arthomesecid", required = false)
        String arthomesecid;

        @Element(name = "arttype", required = false)
        String artType;

        public String getSerialId() {
            return serialId;
        }
        public String getArtPubId() {
            return artPubId;
        }

        public String getArtType() {
            return artType;
        }

        public String getArthomesecid() {
            return arthomesecid;
        }

        public String getSectionName() {
            return sectionName;
        }

        public String getTitle() {
            return title;
        }

        public String getInsideArticleTitle() {
            return insideArticleTitle;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getCustomByLineprefix() {
            return customByLineprefix;
        }

        public String getByLinePrefix() {
            return byLinePrefix;
        }

        public String getByLine() {
            return byLine;
        }

        public String getAuthorName() {
            return authorName;
        }
        /**
         * Returns the stored link after ResponseCleaner.replaceCleaningMarker and leaves the field
         * as parsed, so the conversion runs again on every call.
         */
        public String getLink() {
            return ResponseCleaner.replaceCleaningMarker(link);
        }
        public String getDescription() {
            return description;
        }

        public String getInsideLeadText() {
            return insideLeadText;
        }

        public String getDetails() {
            return details;
        }

        public boolean isPictureStoryEnabled() {
            return pictureStoryEnabled;
        }

        public String getCropImage() {
            return cropImage;
        }

        public String getPictureCaption() {
            return pictureCaption;
        }

        public RelatedPictures getRelatedpictures() {
            return relatedpictures;
        }

        public String getPubDate() {
            return pubDate;
        }
        public String getLastModiDate() {
            return lastModiDate;
        }
        public String getGuid() {
            return guid;
        }
        /**
         * Mutates the field instead of returning a new value. After the first call on
         * .../w140/a.jpg the field holds .../w320/a.jpg, so later calls and any serialized copy
         * see the larger size. Every /w140/ occurrence is replaced, and null or empty values come
         * back unchanged.
         */
        public String getImage() {
            // swap the small thumbnail width for a larger one
            if(!TextUtils.isEmpty(image) && image.contains("/w140/")) {
                image = image.replace("/w140/", "/w320/");
            }
            return image;
        }

        /**
         * Stores the value as given; a value containing /w140/ is still rewritten on the next
         * getImage call.
         */
        public void setImage(String image) {
            this.image = image;
        }
    }
    @Root(name = "relatedpictures", strict = false)
    public static class RelatedPictures implements Serializable
    {
        /**
         * Collects repeated relatedContentPictures elements with no wrapper; null when none are
         * present.
         */
        @ElementList(inline = true, name = "relatedContentPictures", required = false)
        List<RelatedContentPictures> relatedContentPictures;

        public List<RelatedContentPictures> getRelatedContentPictures() {
            return relatedContentPictures;
        }
    }
    /**
     * One related picture: an id, a caption read from bcaption and a crop image address, each left
     * null when absent.
     */
    @Root(name = "relatedContentPictures", strict = false)
    public static class RelatedContentPictures implements Serializable
    {
        @Element(name = "relatedContentpicid", required = false)
        String relatedcontentpicid;

        @Element(name = "bcaption", required = false)
        String bCaption;

        @Element(name = "relatedContentCropimage", required = false)
        String relatedContentCropImage;

        public String getRelatedcontentpicid() {
            return relatedcontentpicid;
        }

        public String getRelatedContentCropImage() {
            return relatedContentCropImage;
        }

        public String getbCaption() {
            return bCaption;
        }
    }


}
