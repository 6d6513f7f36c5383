/*
 * Wraps one NewsItem, set at construction with no setter. The event holds the object by reference,
 * not a copy.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.database.dao.NewsItem;

public class EventNewsItemUpdated
{
    private NewsItem newsItem;

    public EventNewsItemUpdated(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }


}
