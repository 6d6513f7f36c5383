/*
 * Gson model of a search response in which each item carries an id object with a videoId. A caller
 * reaches that value through getItems and then Item.getId, and getItems returns null when the JSON
 * has no items array.
 */
package com.valdator.bangladeshnews.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleApiSearchResult
{
    String kind;
    String etag;
    String regionCode;
    PageInfo pageInfo;
    ArrayList<Item> items;

    public static class PageInfo implements Serializable
    {
        public String totalResults;
        public String resultsPerPage;
    }

    public class Item implements Serializable
    {
        String kind;
        String etag;
        Id id;

        public Id getId() {
            return id;
        }
    }
    public class Id implements Serializable
    {
        public String kind;
        public String videoId;

        public String getVideoId() {
            return videoId;
        }
    }

    public ArrayList<Item> getItems() {
        return items;
    }
}
