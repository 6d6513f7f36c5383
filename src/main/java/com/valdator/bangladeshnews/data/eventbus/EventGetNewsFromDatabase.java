/*
 * Immutable result of reading a news feed from the database: a success flag, the feed id, the
 * loaded NewsItems, a limit and a language. Nothing is checked at construction, so newsItems may
 * be null whatever the flag says.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.NewsItems;

public class EventGetNewsFromDatabase
{
    private boolean isSuccessful;
    private String newsFeedId;
    private NewsItems newsItems;
    private int limit;
    private String language;

    public EventGetNewsFromDatabase(boolean isSuccessful, String newsFeedId, NewsItems newsItems, int limit, String language) {
        this.isSuccessful = isSuccessful;
        this.newsFeedId = newsFeedId;
        this.newsItems = newsItems;
        this.limit = limit;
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

    public int getLimit() {
        return limit;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Logs only the item count. It prints 0 when newsItems or its list is null and also when the
     * list is empty.
     */
    @Override
    public String toString() {
        return "EventGetNewsFromDatabase{" +
                "isSuccessful=" + isSuccessful +
                ", newsFeedId='" + newsFeedId + '\'' +
                ", newsItems.size()=" + (newsItems != null && newsItems.getNewsItems() != null ? newsItems.getNewsItems().size() : 0) +
                ", limit=" + limit +
                ", language='" + language + '\'' +
                '}';
    }
}
