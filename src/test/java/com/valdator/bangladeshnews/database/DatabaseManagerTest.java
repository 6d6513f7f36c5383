/*
 * Checks DatabaseManager against a real database in a Robolectric run, writing through
 * bulkInsertNewsItems and reading through getNews and getFavouriteNewsItems. Items are built with
 * ages relative to the current time. urls() turns a result into one space-separated string, so a
 * single assertion compares both order and membership.
 */
package com.valdator.bangladeshnews.database;

import com.valdator.bangladeshnews.database.dao.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final DatabaseManager database = new DatabaseManager(RuntimeEnvironment.getApplication());

    /**
     * Builds an unsaved item dated ageInDays before now. The title is derived from the URL, so
     * only the feed, URL, language and age differ between items.
     */
    private static NewsItem item(String feed, String url, String language, long ageInDays) {
        NewsItem item = new NewsItem();
        item.setNewsFeedId(feed);
        item.setUrl(url);
        item.setTitle("Title of " + url);
        item.setLanguage(language);
        item.setDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageInDays)));
        return item;
    }

    private static String urls(List<NewsItem> items) {
        StringBuilder urls = new StringBuilder();
        for (NewsItem item : items) {
            urls.append(item.getUrl()).append(' ');
        }
        // trim drops the space left after the last URL, and an empty list gives an empty string.
        return urls.toString().trim();
    }

    @Test
    public void storedFeedIsListedNewestFirstPerLanguageWithOneRowPerUrl() {
        database.bulkInsertNewsItems(Arrays.asList(item("ittefaq", "http://a/2", "bangladesh", 2),
                item("ittefaq", "http://a/1", "bangladesh", 1), item("ittefaq", "http://a/3", "bangladesh", 3),
                item("ittefaq", "http://a/en", "english", 0), item("bbc_bengali", "http://b/1", "bangladesh", 0)));
        // The same URL arriving again replaces its row.
        database.bulkInsertNewsItems(Arrays.asList(item("ittefaq", "http://a/1", "bangladesh", 1)));

        // Results come newest first: a/1 is one day old, a/2 two days and a/3 three. The english
        // item and the bbc_bengali item are excluded, and the re-sent a/1 appears once. With a
        // limit of 2, only the two newest remain.
        assertEquals("http://a/1 http://a/2 http://a/3", urls(database.getNews("ittefaq", 10, "bangladesh")));
        assertEquals("http://a/1 http://a/2", urls(database.getNews("ittefaq", 2, "bangladesh")));
        assertEquals("http://a/en", urls(database.getNews("ittefaq", 10, "english")));
    }

    @Test
    public void favouritesKeepTheirFlagAndCopyAndOutliveThePurge() {
        NewsItem favourite = item("ittefaq", "http://a/fav", "bangladesh", 20);
        favourite.setIsFavourite(true);
        favourite.setCachedHtml("<html>saved</html>");
        NewsItem otherFeedFavourite = item("bbc_bengali", "http://b/fav", "english", 1);
        otherFeedFavourite.setIsFavourite(true);
        // The ittefaq favourite is twenty days old, older than the fifteen-day-old a/old that the
        // second insert drops.
        database.bulkInsertNewsItems(Arrays.asList(favourite, otherFeedFavourite, item("ittefaq", "http://a/new", "bangladesh", 0)));

        // The feed delivers the favourite again, plus an item older than two weeks.
        database.bulkInsertNewsItems(Arrays.asList(item("ittefaq", "http://a/fav", "bangladesh", 20),
                item("ittefaq", "http://a/old", "bangladesh", 15)));

        List<NewsItem> stored = database.getNews("ittefaq", 10, "bangladesh");
        // a/old is gone while the even older favourite stays. The favourite was delivered again
        // without its flag or saved HTML, yet it keeps both from its stored row.
        assertEquals("http://a/new http://a/fav", urls(stored));
        assertTrue(stored.get(1).getIsFavourite());
        assertEquals("<html>saved</html>", stored.get(1).getCachedHtml());
        // Favourites from every feed and language are listed together, newest first: b/fav at one
        // day old comes before a/fav at twenty.
        assertEquals("http://b/fav http://a/fav", urls(database.getFavouriteNewsItems()));
    }
}
