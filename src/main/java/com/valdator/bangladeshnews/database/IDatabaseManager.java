/*
 * Operations for storing news items: reads by feed and language or by favourite flag, single and
 * bulk writes, dropping and closing.
 */
package com.valdator.bangladeshnews.database;

import com.valdator.bangladeshnews.database.dao.NewsItem;

import java.util.List;

public interface IDatabaseManager {
    void closeDbConnections();
    void dropDatabase();
    List<NewsItem> getNews(String newsFeedId, int maxResults, String language);
    List<NewsItem> getFavouriteNewsItems();
    void updateNewsItem(NewsItem newsItem);
    void bulkInsertNewsItems(List<NewsItem> newsItems);
}
