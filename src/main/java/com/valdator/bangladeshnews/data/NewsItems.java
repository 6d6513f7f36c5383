/*
 * Groups a list of NewsItem under a feed id and carries it in two ways: as JSON through Gson, and
 * as a Parcelable through writeToParcel and the Parcel constructor. The parcel form depends on
 * NewsItem supplying its own CREATOR. The two parcel methods must agree on field order, since
 * nothing in the parcel labels the values.
 */
package com.valdator.bangladeshnews.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.google.gson.Gson;

import timber.log.Timber;

import java.util.ArrayList;

public class NewsItems implements Parcelable
{
    private ArrayList<NewsItem> newsItems;
    private String newsFeedId;

    public NewsItems(String _newsFeedId, ArrayList<NewsItem> _newsItems)
    {
        newsFeedId = _newsFeedId;
        newsItems = _newsItems;
    }

    public ArrayList<NewsItem> getNewsItems() {
        return newsItems;
    }

    public void setNewsItems(ArrayList<NewsItem> newsItems) {
        this.newsItems = newsItems;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public void setNewsFeedId(String newsFeedId) {
        this.newsFeedId = newsFeedId;
    }

    public String toJson()
    {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }
    /**
     * Returns null for null or empty input, and for a parse failure after the exception is passed
     * to Timber.e.
     */
    public static NewsItems fromJson(String json) {

        NewsItems newsItems = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                final Gson gson = new Gson();
                newsItems = gson.fromJson(json, NewsItems.class);
            } catch (Exception e) {
                Timber.e(e, "fromJson");
                newsItems = null;
            }
        }
        return newsItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id first and the list second. The Parcel constructor reads them back in this
     * order, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.newsFeedId);
        dest.writeTypedList(this.newsItems);
    }

    protected NewsItems(Parcel in) {
        this.newsFeedId = in.readString();
        // Rebuilds each element with NewsItem.CREATOR into a new ArrayList, or null if a null list
        // was written.
        this.newsItems = in.createTypedArrayList(NewsItem.CREATOR);
    }

    /**
     * Lets Android recreate NewsItems from a parcel; the framework finds it only as a public
     * static field named CREATOR.
     */
    public static final Parcelable.Creator<NewsItems> CREATOR = new Parcelable.Creator<NewsItems>() {
        @Override
        public NewsItems createFromParcel(Parcel source) {
            return new NewsItems(source);
        }

        @Override
        public NewsItems[] newArray(int size) {
            return new NewsItems[size];
        }
    };
}
