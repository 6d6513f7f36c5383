/*
 * Holds a list of favourite news entries and converts it to and from JSON with Gson, which reads
 * and writes the private fields by name. toJson writes the wrapper with its favouriteNews array,
 * and fromJson reverses this, returning null instead of throwing. Because the JSON keys come from
 * field names, renaming a field stops JSON written earlier from filling it.
 */
package com.valdator.bangladeshnews.data;

import android.text.TextUtils;
import com.google.gson.Gson;
import timber.log.Timber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class FavouriteNewsItems
{
    private ArrayList<FavouriteNewsItem> favouriteNews;

    public static class FavouriteNewsItem implements Serializable
    {
        private Date date;
        private String newsFeedId;
        private String thumbnail;
        private String title;
        private String description;
        private String newsUrl;
        /**
         * Not set by the constructor, so it starts at 0; only setSyncTryCount changes it.
         */
        private int syncTryCount;

        /**
         * Every field except syncTryCount is taken from the arguments unchanged, and none is
         * checked for null.
         */
        public FavouriteNewsItem(String _newsFeedId, String _thumbnail, String _title, String _description, String _newsUrl, Date _date)
        {
            newsFeedId = _newsFeedId;
            thumbnail = _thumbnail;
            title = _title;
            description = _description;
            newsUrl = _newsUrl;
            date = _date;
        }

        public String getNewsFeedId() {
            return newsFeedId;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the newsUrl field; its JSON key stays newsUrl even though the getter is named
         * getLink.
         */
        public String getLink() {
            return newsUrl;
        }

        public void setNewsUrl(String newsUrl) {
            this.newsUrl = newsUrl;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getSyncTryCount() {
            return syncTryCount;
        }

        public void setSyncTryCount(int syncTryCount) {
            this.syncTryCount = syncTryCount;
        }
    }

    public FavouriteNewsItems(ArrayList<FavouriteNewsItem> _newsItems)
    {
        favouriteNews = _newsItems;
    }

    public ArrayList<FavouriteNewsItem> getFavouriteNews() {
        return favouriteNews;
    }

    public void setFavouriteNews(ArrayList<FavouriteNewsItem> favouriteNews) {
        this.favouriteNews = favouriteNews;
    }

    /**
     * A new Gson is built on each call, and the Date field is written in Gson's default date
     * format.
     */
    public String toJson()
    {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }
    /**
     * Returns null for null or empty input, and also when parsing throws, after the exception is
     * passed to Timber.e. Callers must handle null.
     */
    public static FavouriteNewsItems fromJson(String json) {

        FavouriteNewsItems newsItems = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                final Gson gson = new Gson();
                // FavouriteNewsItem has no no-argument constructor, so Gson creates instances
                // without running one. Keys missing from the JSON leave fields null, or 0 for
                // syncTryCount.
                newsItems = gson.fromJson(json, FavouriteNewsItems.class);
            } catch (Exception e) {
                Timber.e(e, "fromJson");
                newsItems = null;
            }
        }
        return newsItems;
    }
}
