/*
 * Reports which news-feed entry became active, in one of two forms: a news item with its day-list
 * and feed indexes, or a news site with only a feed index. Each constructor leaves the other
 * reference null, so receivers branch on which one is set.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.database.dao.NewsItem;

public class EventNewsFeedActiveNewsItemChanged {

    private int indexInDayList;
    private int indexInNewsFeed;
    private NewsItem newsItem;
    private NewsSite newsSite;

    public EventNewsFeedActiveNewsItemChanged(int indexInDayList, int indexInNewsFeed, NewsItem newsItem) {
        this.indexInDayList = indexInDayList;
        this.indexInNewsFeed = indexInNewsFeed;
        this.newsItem = newsItem;
        this.newsSite = null;
    }

    /**
     * indexInDayList is not assigned here and keeps its default of 0. getIndexInDayList therefore
     * cannot tell this form from a real index of 0.
     */
    public EventNewsFeedActiveNewsItemChanged(int indexInNewsFeed, NewsSite newsSite) {
        this.indexInNewsFeed = indexInNewsFeed;
        this.newsItem = null;
        this.newsSite = newsSite;
    }

    public int getIndexInDayList() {
        return indexInDayList;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public int getIndexInNewsFeed() {
        return indexInNewsFeed;
    }

    public NewsSite getNewsSite() {
        return newsSite;
    }

    @Override
    public String toString() {
        return "EventNewsFeedActiveNewsItemChanged{" +
                "indexInDayList=" + indexInDayList +
                ", indexInNewsFeed=" + indexInNewsFeed +
                ", newsItem=" + newsItem +
                ", newsSite=" + newsSite +
                '}';
    }
}
