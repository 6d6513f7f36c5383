/*
 * Immutable result of getting a news feed from the network: a success flag, the feed id, the
 * NewsItems and a language, with no limit field. None of the values are checked, so newsItems may
 * be null.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.NewsItems;

public class EventGetNewsFromInternet
{
    private boolean isSuccessful;
    private String newsFeedId;
    private NewsItems newsItems;
    private String language;

    public EventGetNewsFromInternet(boolean isSuccessful, String newsFeedId, NewsItems newsItems, String language) {
        this.isSuccessful = isSuccessful;
        this.newsFeedId = newsFeedId;
        this.newsItems = newsItems;
        this.language = language;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public NewsItems getNewsItems() {
        return newsItems;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The item count stands in for the items and reads 0 for a missing list and an empty list
     * alike.
     */
    @Override
    public String toString() {
        return "EventGetNewsFromInternet{" +
                "isSuccessful=" + isSuccessful +
                ", newsFeedId='" + newsFeedId + '\'' +
                ", newsItems.size()=" + (newsItems != null && newsItems.getNewsItems() != null ? newsItems.getNewsItems().size() : 0) +
                ", language='" + language + '\'' +
                '}';
    }
}
