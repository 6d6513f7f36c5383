/*
 * Robolectric tests for the launcher's language choice, the main screen's tabs and feed pages, and
 * the ad row. The file also holds static helpers the other activity tests share. config builds the
 * feed statuses JSON, main starts and settles the main screen, and feedPage, shownTitles and
 * tabTitles read what it shows. rssDate and rssItem build the RSS items the Sites rule serves for
 * a feed fetch. Each test seeds AppPreferences and the database, launches, acts, then reads views,
 * preferences or the database.
 */
package com.valdator.bangladeshnews.activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.adapters.NewsListAdapter;
import com.valdator.bangladeshnews.adapters.RssNewsListAdapter;
import com.valdator.bangladeshnews.data.NewsListAdItem;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.fragments.NewsFeedFragment;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins one enabled status per named feed with commas and always appends ntv as disabled;
     * config("ittefaq") gives
     * {"rss_feeds_statuses":[{"id":"ittefaq","enabled":true},{"id":"ntv","enabled":false}]}.
     */
    public static String config(String... enabledFeeds) {
        StringBuilder feeds = new StringBuilder();
        for (String feed : enabledFeeds) {
            feeds.append(feeds.length() > 0 ? "," : "").append("{\"id\":\"").append(feed).append("\",\"enabled\":true}");
        }
        return "{\"rss_feeds_statuses\":[" + feeds + ",{\"id\":\"ntv\",\"enabled\":false}]}";
    }

    static List<String> tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.viewpager_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" rather than throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /**
     * Runs MainActivity through its full setup and settles before returning; each call makes a new
     * instance, which the tests use as a fresh launch.
     */
    public static MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Sites.settle();
        return main;
    }

    @Test
    public void firstRunAsksForTheLanguageOnce() {
        // On a first run the launcher offers the language buttons; choosing the secondary one
        // stores "bangladesh", starts MainActivity and finishes the launcher.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_select_language_secondary).performClick();

        assertEquals("bangladesh", AppPreferences.getLanguage(app));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // With the language already stored, the primary language button is absent and MainActivity
        // is started straight away.
        LauncherActivity later = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(later.findViewById(R.id.btn_select_language_primary));
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheEnabledFeedsAndTheChosenPageIsReopened() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, config("bbc_bengali", "ittefaq"));

        MainActivity main = main();
        // Enabled feeds sit between News sites and Favourites, and ntv, marked disabled by config,
        // gets no tab.
        assertEquals("[Live TV, News sites, Ittefaq, BBC Bangla, Favourites, Settings]", tabTitles(main).toString());

        ((TabLayout) main.findViewById(R.id.viewpager_tabs)).getTabAt(3).select();
        Sites.settle();
        // Selecting a tab stores its index, and the fresh main screen below reopens the pager at
        // that index.
        assertEquals(3, AppPreferences.getSelectedNewsFeedPage(app));

        assertEquals(3, ((ViewPager) main().findViewById(R.id.news_sources_pager)).getCurrentItem());
    }

    static android.view.View feedPage(MainActivity main, String feedId) {
        // Matches on the feed id in the fragment's NEWS_FEED_ARG and skips fragments with no view;
        // the AssertionError names the feed when nothing matches.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFeedFragment && fragment.getView() != null && feedId.equals(fragment.getArguments()
                    .<NewsFeed>getParcelable(AppConstants.NEWS_FEED_ARG).getNewsFeedId())) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for " + feedId);
    }

    static List<String> shownTitles(MainActivity main, String feedId) {
        RssNewsListAdapter adapter = (RssNewsListAdapter) ((RecyclerView) feedPage(main, feedId).findViewById(R.id.news_list)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Walks positions until getNewsItem returns null and skips ad rows, so only news titles
        // come back, in shown order.
        for (int i = 0; adapter.getNewsItem(i) != null; i++) {
            if (!(adapter.getNewsItem(i) instanceof NewsListAdItem)) {
                titles.add(adapter.getNewsItem(i).getTitle());
            }
        }
        return titles;
    }

    /** An RSS pubDate, with its zone, for a time this many milliseconds from now. */
    public static String rssDate(long fromNow) {
        // The US locale keeps day and month names in English; rssDate(-7200_000L) gives a pubDate
        // two hours ago.
        return new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(new Date(System.currentTimeMillis() + fromNow));
    }

    static String rssItem(String title, String pubDate) {
        // The link path is the title with spaces turned into hyphens, so "Older fetched" gives the
        // path Older-fetched.
        return "<item><title>" + title + "</title><link>http://www.ittefaq.com.bd/" + title.replace(' ', '-') + "</link>"
                + "<description>d</description><pubDate>" + pubDate + "</pubDate></item>";
    }

    @Test
    public void feedPageShowsStoredNewsThenFetchesAndListsNewestFirst() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, config("ittefaq"));
        AppPreferences.setSelectedNewsFeedPage(app, 2);
        NewsItem stored = new NewsItem();
        stored.setNewsFeedId("ittefaq");
        stored.setUrl("http://www.ittefaq.com.bd/stored");
        stored.setTitle("Stored story");
        stored.setLanguage("bangladesh");
        stored.setDate(new Date(System.currentTimeMillis() - 3600_000L));
        // One stored item an hour old, so it falls between the two fetched items by date.
        NewsRepository.getInstance(app).getDatabase().bulkInsertNewsItems(Collections.singletonList(stored));

        // The feed is not served yet: the page shows what is stored.
        MainActivity main = main();
        assertEquals("[Stored story]", shownTitles(main, "ittefaq").toString());

        // The fetched items are two hours old and current, around the stored one-hour item.
        sites.write("www.ittefaq.com.bd/rss.xml", "<rss><channel>" + rssItem("Older fetched", rssDate(-7200_000L)) + rssItem("Newest fetched", rssDate(0)) + "</channel></rss>");

        // Pull to refresh.
        SwipeRefreshLayout swipeRefresh = feedPage(main, "ittefaq").findViewById(R.id.swipe_refresh);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly; a renamed field fails here with NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        Sites.settle();

        assertEquals("[Newest fetched, Stored story, Older fetched]", shownTitles(main, "ittefaq").toString());
        // The fetched items are stored too, so all three come back from getNews with a limit of
        // 10.
        assertEquals(3, NewsRepository.getInstance(app).getDatabase().getNews("ittefaq", 10, "bangladesh").size());
    }

    @Test
    public void adRowCollapsesWithoutAnAdAndOpensAgainForTheBanner() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, config("ittefaq"));
        AppPreferences.setSelectedNewsFeedPage(app, 2);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView list = feedPage(main(), "ittefaq").findViewById(R.id.news_list);
        // View type 2 must give an AdViewHolder or the cast fails; the holder is made straight
        // from the adapter, so bind is called by hand.
        NewsListAdapter.AdViewHolder row = (NewsListAdapter.AdViewHolder) list.getAdapter().onCreateViewHolder(list, 2);

        // Offline, Facebook's ads fail and no banner is loaded: the row is collapsed.
        row.bind();
        assertEquals(0, row.rowContainer.getLayoutParams().height);

        // Back online, the next failed load brings the AdMob banner, which the same row shows.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((BangladeshNewsApplication) app).setupFbNativeAdsIfEnabled();
        // Binding the same holder again after the ads setup gives the row WRAP_CONTENT height and
        // puts the application's banner inside admobAdContainer.
        row.bind();
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, row.rowContainer.getLayoutParams().height);
        assertEquals(row.admobAdContainer, ((BangladeshNewsApplication) app).getAdMobBanner().getParent());
    }
}
