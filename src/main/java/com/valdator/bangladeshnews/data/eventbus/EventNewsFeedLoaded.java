/*
 * Pairs a news feed index with one NewsItem, both fixed at construction.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.database.dao.NewsItem;

public class EventNewsFeedLoaded {

    private int newsFeedIndex;
    private NewsItem newsItem;

    public EventNewsFeedLoaded(int newsFeedIndex, NewsItem newsItem) {
        this.newsFeedIndex = newsFeedIndex;
        this.newsItem = newsItem;
    }

    public int getNewsFeedIndex() {
        return newsFeedIndex;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    /**
     * The output is labelled EventNewsFeedBigImageLoaded, so log searches must use that name. The
     * item is printed through its own toString.
     */
    @Override
    public String toString() {
        return "EventNewsFeedBigImageLoaded{" +
                "newsFeedIndex=" + newsFeedIndex +
                ", newsItem='" + newsItem + '\'' +
                '}';
    }
}
