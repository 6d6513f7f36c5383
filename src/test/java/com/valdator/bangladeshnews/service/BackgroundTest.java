/*
 * Exercises the background work end to end in a Robolectric run. It covers caching favourite
 * articles offline, the polling job and the polling service that fetches feeds and posts
 * notifications, the boot and connectivity receivers that re-arm polling, and opening a
 * notification. Replies come from the Sites rule, while state is seeded through AppPreferences and
 * the database NewsRepository shares. Services run by calling their intent handling directly.
 * Results are read back from that database, from the shadows of JobScheduler and
 * NotificationManager, and from the intents the app started.
 */
package com.valdator.bangladeshnews.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.activity.MainActivity;
import com.valdator.bangladeshnews.activity.MainScreenTest;
import com.valdator.bangladeshnews.activity.NewsDetailsInWebViewActivity;
import com.valdator.bangladeshnews.database.DatabaseManager;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.receiver.ConnectivityChangeBroadcastReceiver;
import com.valdator.bangladeshnews.receiver.SystemBootReceiver;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Goes through the NewsRepository instance, so the test reads and writes the same database the
     * services use.
     */
    private DatabaseManager database() {
        return NewsRepository.getInstance(app).getDatabase();
    }

    /**
     * Builds an unsaved bangladesh-language item dated ageInHours before now, with its title and
     * description derived from the URL.
     */
    private static NewsItem item(String feed, String url, long ageInHours) {
        NewsItem item = new NewsItem();
        item.setNewsFeedId(feed);
        item.setUrl(url);
        item.setTitle("Title " + url);
        item.setDescription("About " + url);
        item.setLanguage("bangladesh");
        item.setDate(new Date(System.currentTimeMillis() - ageInHours * 3600_000L));
        return item;
    }

    @Test
    public void offlineCopiesAreDownloadedAndAFailedPageIsRetriedLater() throws Exception {
        // Three favourites aged one, two and three hours, so getFavouriteNewsItems lists them in
        // that order. No page is registered for the second one.
        NewsItem served = item("ittefaq", "http://www.ittefaq.com.bd/national/1", 1);
        NewsItem missing = item("ittefaq", "http://www.ittefaq.com.bd/national/2", 2);
        NewsItem topLevel = item("ittefaq", "http://www.ittefaq.com.bd/editorial", 3);
        served.setIsFavourite(true);
        missing.setIsFavourite(true);
        topLevel.setIsFavourite(true);
        database().bulkInsertNewsItems(Arrays.asList(served, missing, topLevel));
        sites.write("www.ittefaq.com.bd/national/1", "<html>first page</html>");
        sites.write("www.ittefaq.com.bd/editorial", "<html>editorial</html>");

        // handleIntent runs the service's work on the test thread, so its results are stored by
        // the time it returns.
        Robolectric.buildIntentService(CacheFavouriteNewsItemsService.class).create().handleIntent();

        NewsItem copied = database().getFavouriteNewsItems().get(0);
        NewsItem failed = database().getFavouriteNewsItems().get(1);
        // The check accepts any stored copy that includes the served body.
        assertTrue(copied.getCachedHtml().contains("<html>first page</html>"));
        assertTrue(database().getFavouriteNewsItems().get(2).getCachedHtml().contains("<html>editorial</html>"));
        // The missing page records one failed try and no saved copy, either null or empty. A job
        // is also left pending under id 4322.
        assertEquals(Integer.valueOf(1), failed.getSyncTryCount());
        assertTrue(failed.getCachedHtml() == null || failed.getCachedHtml().isEmpty());
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(JobScheduler.class)).getPendingJob(4322));

        // The retry finds the page, and a pass with nothing left to fetch marks the favourites synced.
        sites.write("www.ittefaq.com.bd/national/2", "<html>second page</html>");
        Robolectric.buildIntentService(CacheFavouriteNewsItemsService.class).create().handleIntent();
        Robolectric.buildIntentService(CacheFavouriteNewsItemsService.class).create().handleIntent();
        // Index 1 is still the two-hour-old item, now holding the second page.
        assertTrue(database().getFavouriteNewsItems().get(1).getCachedHtml().contains("second page"));
        assertTrue(AppPreferences.areFavouriteNewsItemsSynced(app));
    }

    private void serveFeeds() throws Exception {
        // Each feed serves one item dated by MainScreenTest.rssDate(0). The database is also
        // seeded with a three-hour-old item per feed, so both feeds already have stored news
        // before any poll.
        String now = MainScreenTest.rssDate(0);
        sites.write("www.ittefaq.com.bd/rss.xml", "<rss><channel><item><title>Ittefaq breaking</title><link>http://www.ittefaq.com.bd/national/9</link>"
                + "<description>Ittefaq story</description><image><url>http://media.example/images/1.png</url></image><pubDate>" + now + "</pubDate></item></channel></rss>");
        sites.write("feeds.bbci.co.uk/bengali/rss.xml", "<rss><channel><item><title>BBC breaking</title><link>http://feeds.bbci.co.uk/bengali/9</link>"
                + "<description>BBC story</description><pubDate>" + now + "</pubDate></item></channel></rss>");
        // The ittefaq item's image is also served; the large icon checked later depends on it.
        sites.copy("media.example/images/1.png");
        AppPreferences.setConfiguration(app, MainScreenTest.config("ittefaq", "bbc_bengali"));
        AppPreferences.setLanguage(app, "bangladesh");
        database().bulkInsertNewsItems(Arrays.asList(item("ittefaq", "http://www.ittefaq.com.bd/national/8", 3),
                item("bbc_bengali", "http://feeds.bbci.co.uk/bengali/8", 3)));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pollingJobFetchesEveryEnabledFeedAndNotifiesItsNewestNews() throws Exception {
        serveFeeds();
        AppPreferences.setNewsFeedNotificationEnabled(app, "bbc_bengali", false);
        MainScreenTest.main();
        JobScheduler jobs = (JobScheduler) app.getSystemService(JobScheduler.class);
        // Once the main screen is open, a job is pending under id 4321 whose minimum latency
        // equals the polling frequency.
        assertEquals(AppPreferences.getPollingFrequency(app), shadowOf(jobs).getPendingJob(4321).getMinLatencyMillis());

        // The job starts the polling service.
        shadowOf(app).clearStartedServices();
        // Clearing the started services first makes the next started service the one that
        // onStartJob started; the job parameters passed are null.
        Robolectric.buildService(JobPollNewsService.class).create().get().onStartJob(null);
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(NewsPollingService.class.getName(), poll.getComponent().getClassName());
        // The started intent is reused here and in the later polls, so each poll takes the same
        // path.
        Robolectric.buildIntentService(NewsPollingService.class, poll).create().handleIntent();

        assertEquals("Ittefaq breaking", database().getNews("ittefaq", 1, "bangladesh").get(0).getTitle());
        assertEquals("BBC breaking", database().getNews("bbc_bengali", 1, "bangladesh").get(0).getTitle());
        // BBC's notifications are off, so only Ittefaq's news is notified.
        assertNull(shadowOf(notifications()).getNotification(1004));
        // The notification under id 1000 carries the ittefaq title as its ticker text and the
        // served image as its large icon.
        Notification ittefaq = shadowOf(notifications()).getNotification(1000);
        assertEquals("Ittefaq breaking", ittefaq.tickerText.toString());
        assertNotNull(ittefaq.getLargeIcon());

        // With the join setting on, the news of both feeds goes into one notification.
        AppPreferences.setNewsFeedNotificationEnabled(app, "bbc_bengali", true);
        AppPreferences.setJoinNotificationsEnabled(app, true);
        // Cleared so that the checks below see only what the next poll posts.
        notifications().cancelAll();
        // Only the bbc_bengali feed gets a new item. The ittefaq feed still serves the item
        // already stored, so the joined ticker holds just the new title, followed by a full stop
        // and a space.
        sites.write("feeds.bbci.co.uk/bengali/rss.xml", "<rss><channel><item><title>BBC later</title><link>http://feeds.bbci.co.uk/bengali/10</link>"
                + "<description>BBC story</description><pubDate>" + MainScreenTest.rssDate(60_000) + "</pubDate></item></channel></rss>");
        Robolectric.buildIntentService(NewsPollingService.class, poll).create().handleIntent();
        // Nothing is posted under id 1004, which the last test shows opens the bbc_bengali news;
        // the joined text is under id 4444 instead.
        assertNull(shadowOf(notifications()).getNotification(1004));
        assertEquals("BBC later. ", shadowOf(notifications()).getNotification(4444).tickerText.toString());

        // A thumbnail that can't be had still leaves the news notified, without it.
        AppPreferences.setJoinNotificationsEnabled(app, false);
        // No reply is registered for this new image address, so fetching the icon fails.
        sites.write("www.ittefaq.com.bd/rss.xml", "<rss><channel><item><title>Ittefaq later</title><link>http://www.ittefaq.com.bd/national/10</link>"
                + "<description>Ittefaq story</description><image><url>http://media.example/images/gone.png</url></image><pubDate>"
                + MainScreenTest.rssDate(60_000) + "</pubDate></item></channel></rss>");
        Robolectric.buildIntentService(NewsPollingService.class, poll).create().handleIntent();
        // The notification still appears under id 1000, carrying the new title.
        assertEquals("Ittefaq later", shadowOf(notifications()).getNotification(1000).tickerText.toString());
    }

    @Test
    public void bootAndConnectivityRearmPolling() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(JobScheduler.class);
        // Favourites are marked synced before boot; with that set, boot is expected to start no
        // service at all.
        AppPreferences.setFavouriteNewsItemsSynced(app, true);
        // Right after a poll, boot only re-arms the job for a quarter of an hour later.
        AppPreferences.setPollingMaxTimeLimit(app, AppPreferences.getPollingFrequency(app));
        new SystemBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Here boot gives the job AppConstants.FIFTEEN_MINUTES_MILLIS as its latency, not the full
        // polling frequency.
        assertEquals(AppConstants.FIFTEEN_MINUTES_MILLIS, shadowOf(jobs).getPendingJob(4321).getMinLatencyMillis());
        assertNull(shadowOf(app).getNextStartedService());

        // Once the time is up, the network's return polls at once and re-arms the job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppPreferences.getPollingFrequency(app) + 1));
        new ConnectivityChangeBroadcastReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertEquals(AppPreferences.getPollingFrequency(app), shadowOf(jobs).getPendingJob(4321).getMinLatencyMillis());
        assertEquals(NewsPollingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A start that the system refuses lets the wake lock go.
        Context refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("foreground start not allowed");
            }
        };
        // startService still returns true after the start throws, and the latest wake lock is no
        // longer held afterwards.
        assertTrue(NewsPollingService.startService(refusing, NewsPollingService.actionPollNews));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void openingANotificationSelectsItsFeedAndOpensTheArticle() throws Exception {
        serveFeeds();
        AppPreferences.setNewsFeedNotificationEnabled(app, "bbc_bengali", true);
        // A poll started from a plain intent for the service, with notifications on for both
        // feeds.
        Robolectric.buildIntentService(NewsPollingService.class, new Intent(app, NewsPollingService.class)).create().handleIntent();
        // The intent saved inside the notification's PendingIntent is what the activity below is
        // launched with.
        Intent opened = shadowOf(shadowOf(notifications()).getNotification(1004).contentIntent).getSavedIntent();

        // setup() takes the activity from create through to visible, so the notification's intent
        // is handled as on a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();

        // BBC is the second of the pager's feeds, after Ittefaq.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.news_sources_pager)).getCurrentItem());
        // Besides selecting the feed's pager page, the activity goes on to open the notified
        // article itself.
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsInWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("BBC breaking", article.<NewsItem>getParcelableExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM).getTitle());
    }
}
