/*
 * Robolectric tests for the article screen and the favourites page. Each test seeds preferences
 * and the news database, then opens the screen. It does so either through the main screen or with
 * a hand-built intent. It then checks the web view, the share chooser, the favourite star and what
 * the database holds afterwards. The item() builder is also used by NewsDetailsActivityTest, and
 * MainScreenTest supplies the configuration JSON and main-screen helpers. Sites.settle() follows
 * each step whose effects later assertions read.
 */
package com.valdator.bangladeshnews.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.database.DatabaseManager;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.IttefaqNewsFeed;
import com.valdator.bangladeshnews.fragments.FavouriteNewsItemsFragment;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved item whose description is "About " plus the title and whose date lies
     * ageInHours before now; an age of 5 gives a date 18,000,000 ms earlier. Every item gets
     * language "bangladesh", the same language the later getNews queries pass.
     */
    static NewsItem item(String feed, String url, String title, long ageInHours) {
        NewsItem item = new NewsItem();
        item.setNewsFeedId(feed);
        item.setUrl(url);
        item.setTitle(title);
        item.setDescription("About " + title);
        item.setLanguage("bangladesh");
        item.setDate(new Date(System.currentTimeMillis() - ageInHours * 3600_000L));
        return item;
    }

    private DatabaseManager database() {
        return NewsRepository.getInstance(app).getDatabase();
    }

    private NewsDetailsInWebViewActivity openArticle(NewsItem item) throws InterruptedException {
        // The cast selects the Parcelable overload of putExtra for the item; the feed extra is
        // always an IttefaqNewsFeed, whatever the item's feed id.
        Intent intent = new Intent(app, NewsDetailsInWebViewActivity.class)
                .putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_FEED, new IttefaqNewsFeed())
                .putExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM, (android.os.Parcelable) item);
        NewsDetailsInWebViewActivity article = Robolectric.buildActivity(NewsDetailsInWebViewActivity.class, intent).setup().get();
        Sites.settle();
        return article;
    }

    @Test
    public void articleLoadsItsPageSharesAndStarsUntilStarredAgain() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, MainScreenTest.config("ittefaq"));
        // With only ittefaq enabled the tabs are Live TV, News sites, Ittefaq, Favourites,
        // Settings, so page 2 opens the Ittefaq feed.
        AppPreferences.setSelectedNewsFeedPage(app, 2);
        database().bulkInsertNewsItems(Arrays.asList(item("ittefaq", "http://www.ittefaq.com.bd/national/1", "Padma bridge opens", 1)));
        MainActivity main = MainScreenTest.main();
        Sites.click(Sites.findText(MainScreenTest.feedPage(main, "ittefaq"), "Padma bridge opens"));
        // The article is built from the intent the main screen started when the title was clicked,
        // so the extras checked are the ones that screen really sends.
        NewsDetailsInWebViewActivity article = Robolectric.buildActivity(NewsDetailsInWebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Sites.settle();

        WebView page = article.findViewById(R.id.news_item_webview);
        assertEquals("http://www.ittefaq.com.bd/national/1", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        article.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the description, a blank line, then the URL; the actual
        // text is passed as the failure message.
        assertTrue(shared, shared.startsWith("About Padma bridge opens\n\nhttp://www.ittefaq.com.bd/national/1"));

        View star = article.findViewById(R.id.btn_favourite);
        star.performClick();
        Sites.settle();
        assertTrue(star.isSelected());
        assertEquals("http://www.ittefaq.com.bd/national/1", database().getFavouriteNewsItems().get(0).getUrl());
        // Starring also starts CacheFavouriteNewsItemsService; only the start is checked, not what
        // the service stores.
        assertEquals(CacheFavouriteNewsItemsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        NewsItem favourite = database().getFavouriteNewsItems().get(0);
        // A cached copy is written by hand before unstarring, so the last assertion can show that
        // removing the star sets it back to null.
        favourite.setCachedHtml("<p>copy</p>");
        database().updateNewsItem(favourite);
        star.performClick();
        Sites.settle();
        assertEquals(0, database().getFavouriteNewsItems().size());
        // getNews with a limit of 1 returns the only stored item, which is still in the database
        // after losing its star.
        assertNull(database().getNews("ittefaq", 1, "bangladesh").get(0).getCachedHtml());
    }

    @Test
    public void favouriteWithACopyIsShownFromItOffline() throws Exception {
        AppPreferences.setLanguage(app, "english");
        NewsItem favourite = item("ittefaq", "http://www.ittefaq.com.bd/national/2", "Saved story", 1);
        favourite.setIsFavourite(true);
        favourite.setCachedHtml("<p>Saved copy</p>");
        // A null active network puts the app offline, and the assertions below show the screen
        // loads the saved HTML with the item URL as base instead of loading the URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NewsDetailsInWebViewActivity article = openArticle(favourite);

        ShadowWebView.LoadDataWithBaseURL copy = shadowOf((WebView) article.findViewById(R.id.news_item_webview)).getLastLoadDataWithBaseURL();
        assertEquals("<p>Saved copy</p>", copy.data);
        assertEquals("http://www.ittefaq.com.bd/national/2", copy.baseUrl);
        assertTrue(article.findViewById(R.id.btn_favourite).isSelected());
    }


    @Test
    public void favouritesPageListsStarredNewsOfAllFeedsNewestFirstAndFollowsChanges() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, MainScreenTest.config("ittefaq"));
        // With only ittefaq enabled, page 3 is the Favourites tab.
        AppPreferences.setSelectedNewsFeedPage(app, 3);
        MainActivity main = MainScreenTest.main();
        View page = Sites.page(main, FavouriteNewsItemsFragment.class);
        // Before anything is starred the page shows its information text.
        assertTrue(page.findViewById(R.id.information_text).isShown());

        NewsItem older = item("bbc_bengali", "http://feeds.bbci.co.uk/bengali/1", "Older star", 5);
        NewsItem newer = item("ittefaq", "http://www.ittefaq.com.bd/national/3", "Newer star", 1);
        older.setIsFavourite(true);
        newer.setIsFavourite(true);
        // The older star belongs to bbc_bengali, a feed not enabled in this configuration, yet it
        // is listed, so the page covers every feed; the unstarred item is inserted too and must
        // stay out.
        database().bulkInsertNewsItems(Arrays.asList(older, item("ittefaq", "http://www.ittefaq.com.bd/national/4", "Not starred", 0)));
        // Starring from the article screen updates the item, and the page follows.
        database().updateNewsItem(newer);
        // The insert and the update must both reach the page before the list is read.
        Sites.settle();

        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.news_list);
        com.valdator.bangladeshnews.adapters.RssNewsListAdapter adapter = (com.valdator.bangladeshnews.adapters.RssNewsListAdapter) list.getAdapter();
        assertEquals("Newer star", adapter.getNewsItem(0).getTitle());
        assertEquals("Older star", adapter.getNewsItem(1).getTitle());
        // Two rows means the unstarred item is left out, and the order follows the one- and
        // five-hour ages.
        assertEquals(2, adapter.getNewsCount());
        assertTrue(list.isShown());
    }
}
