/*
 * Base type for news sources, with do-nothing defaults: a null identifier, an empty title, the
 * "bangladesh" tag, sort order 0, disabled, a fetch that does nothing, and a null item list.
 * Subclasses override these. It is Parcelable but has no state, so writeToParcel and the Parcel
 * constructor handle nothing.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valdator.bangladeshnews.database.dao.NewsItem;

import java.util.ArrayList;

public class NewsFeed implements Parcelable {

    public String getNewsFeedId() {
        return null;
    }

    public String getTitle(Context context) {
        return "";
    }

    public String getLanguage(String requestedLanguage) {return "bangladesh";}
    public int getSortOrder() {
        return 0;
    }
    public boolean isEnabled() {
        return false;
    }

    public NewsFeed() {
    }

    public void fetchNews(String requestedLanguage) {

    }

    public ArrayList<NewsItem> requestNewsItems(String requestedLanguage) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
        public NewsFeed createFromParcel(Parcel source) {
            return new NewsFeed(source);
        }


        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };

    /**
     * Subclass Parcel constructors call this, so any state added here must be read in the same
     * order writeToParcel writes it.
     */
    protected NewsFeed(Parcel in) {

    }
}
