/*
 * Serves canned RSS and RSS-like documents through the Sites rule and checks the NewsItem fields
 * each feed class parses from them. rss() wraps one item fragment in a fixed channel with a shared
 * title and link. day() renders a parsed date in the JVM's default time zone for comparison. Most
 * tests read the list returned by requestNewsItems. The last test calls fetchNews instead, whose
 * outcome arrives as an EventGetNewsFromInternet on the default EventBus and is collected by
 * Listener.
 */
package com.valdator.bangladeshnews.feeds;

import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromInternet;
import com.valdator.bangladeshnews.database.dao.NewsItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Each RSS shape, fetched through the web replacement as the app fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Rule
    public Sites sites = new Sites();

    /**
     * The namespaces string is spliced into the rss start tag, so each test declares only the
     * prefixes its fragment uses, such as media or content.
     */
    private static String rss(String namespaces, String item) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:atom=\"http://www.w3.org/2005/Atom\"" + namespaces
                + "><channel><title>Feed</title><link>http://feed/</link><atom:link href=\"http://feed/rss.xml\" rel=\"self\"/>"
                + "<item><title>Padma bridge opens</title><link>http://news/1</link>" + item + "</item></channel></rss>";
    }

    private static String day(NewsItem item) {
        // Minute precision in the default time zone, with Locale.US so the digits stay ASCII
        // whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(item.getDate());
    }

    @Test
    public void imageElementFeedGivesTitleLinkDescriptionThumbnailDateAndLanguage() throws Exception {
        sites.write("www.ittefaq.com.bd/rss.xml", rss("", "<description>The bridge opened today</description>"
                + "<image><url>http://img/thumbnails/1.jpg</url></image><pubDate>Mon, 14 Dec 2026 10:30:00 +0600</pubDate>"));

        NewsItem item = new IttefaqNewsFeed().requestNewsItems("bangladesh").get(0);

        assertEquals("Padma bridge opens", item.getTitle());
        assertEquals("http://news/1", item.getUrl());
        assertEquals("The bridge opened today", item.getDescription());
        // The feed's URL contains a thumbnails/ path segment, and the stored thumbnail has that
        // segment removed.
        assertEquals("http://img/1.jpg", item.getThumbnail());
        // A +0600 time on a device in that same zone keeps its clock reading of 10:30.
        assertEquals("2026-12-14 10:30", day(item));
        assertEquals("bangladesh", item.getLanguage());
        assertEquals("ittefaq", item.getNewsFeedId());
    }

    @Test
    public void thumbnailAttributeFeedsTakeTheMediaThumbnailUrl() throws Exception {
        // The same item is served to both feeds below. Only the url attribute of media:thumbnail
        // reaches the stored thumbnail.
        String item = "<description>Rain in Sylhet</description><media:thumbnail url=\"http://img/2.jpg\" width=\"240\"/>"
                + "<pubDate>Mon, 14 Dec 2026 08:05:00 GMT</pubDate>";
        sites.write("feeds.bbci.co.uk/news/world/asia/rss.xml", rss(" xmlns:media=\"http://search.yahoo.com/mrss/\"", item));
        sites.write("www.kalerkantho.com/rss.xml", rss(" xmlns:media=\"http://search.yahoo.com/mrss/\"", item));

        for (NewsFeed feed : new NewsFeed[]{new BbcNewsFeed(), new KalerKanthoNewsFeed()}) {
            NewsItem news = feed.requestNewsItems("english").get(0);
            assertEquals("http://img/2.jpg", news.getThumbnail());
            assertEquals("Rain in Sylhet", news.getDescription());
            // The device is on Dhaka time (surefire's user.timezone), six hours ahead of GMT.
            assertEquals("2026-12-14 14:05", day(news));
        }
    }

    @Test
    public void twelveHourTimesKeepTheirAfternoon() throws Exception {
        // The trailing PM must add twelve hours, so 03:30 is stored as 15:30.
        sites.write("amar-desh24.com/bangla/rss.xml", rss("", "<pubDate>Mon, 14 Dec 2026 03:30:00 PM</pubDate>"));

        assertEquals("2026-12-14 15:30", day(new AmardeshNewsFeed().requestNewsItems("bangladesh").get(0)));
    }

    @Test
    public void encodedContentIsStoredAsTheDescription() throws Exception {
        sites.write("www.prothom-alo.com/feed/", rss(" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"",
                "<image><url>http://img/3.jpg</url></image><content:encoded><![CDATA[<p>Full story</p>]]></content:encoded>"
                        + "<pubDate>Mon, 14 Dec 2026 09:00:00 +0600</pubDate>"));

        NewsItem item = new ProthomAloNewsFeed().requestNewsItems("bangladesh").get(0);

        // The CDATA wrapper is removed, and the HTML inside it becomes the description unchanged.
        assertEquals("<p>Full story</p>", item.getDescription());
        assertEquals("http://img/3.jpg", item.getThumbnail());
    }

    @Test
    public void htmlRootFeedIsReadFromTheLanguagesHost() throws Exception {
        // This document's root element is html, not rss. Its image element holds the URL directly
        // as text, and its date uses a dashed numeric form with milliseconds.
        sites.write("bdnews24.com/", "<?xml version=\"1.0\"?><html><channel><item><title>Budget passed</title>"
                + "<link>http://bdnews24.com/economy/1</link><description>Parliament voted</description>"
                + "<image>http://img/w140/4.jpg</image><pubDate>2026-12-14 07:45:00.000</pubDate></item></channel></html>");

        ArrayList<NewsItem> items = new BdNews24NewsFeed().requestNewsItems("english");

        NewsItem item = items.get(0);
        assertEquals("Budget passed", item.getTitle());
        // The w140 size segment in the image URL is rewritten to w320.
        assertEquals("http://img/w320/4.jpg", item.getThumbnail());
        assertEquals("2026-12-14 07:45", day(item));
        assertEquals("english", item.getLanguage());
        // The Bengali edition lives on another host, which serves nothing here.
        assertNull(new BdNews24NewsFeed().requestNewsItems("bangladesh"));
    }

    public static class Listener {
        /**
         * A thread-safe queue, because the subscriber runs on whichever thread posts the event
         * while next() polls from the test thread.
         */
        final BlockingQueue<EventGetNewsFromInternet> events = new LinkedBlockingQueue<>();

        /** Waits for the next event; failures are posted from the main looper, so it keeps running. */
        EventGetNewsFromInternet next() throws InterruptedException {
            // Up to 100 rounds of idling the main looper and then waiting 100 ms, so about ten
            // seconds in all before the AssertionError.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper();
                EventGetNewsFromInternet event = events.poll(100, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            throw new AssertionError("no EventGetNewsFromInternet");
        }

        @Subscribe
        public void on(EventGetNewsFromInternet event) {
            events.add(event);
        }
    }

    @Test
    public void missingOrBrokenFeedPostsAFailedFetch() throws Exception {
        Listener listener = new Listener();
        // Registered before the fetch so no event is missed. It is unregistered in finally so that
        // a failed assertion does not leave it on the shared default bus for later tests.
        EventBus.getDefault().register(listener);
        try {
            // No reply is registered for this feed's address, so the fetch fails, and the event
            // still names the feed as jugantor.
            new JugantorNewsFeed().fetchNews("bangladesh");
            EventGetNewsFromInternet missing = listener.next();
            assertFalse(missing.isSuccessful());
            assertEquals("jugantor", missing.getNewsFeedId());

            // The body stops inside an item, so parsing fails. The failed event then carries a
            // null item list, not an empty one.
            sites.write("www.ittefaq.com.bd/rss.xml", "<rss><channel><item><title>cut off");
            new IttefaqNewsFeed().fetchNews("bangladesh");
            EventGetNewsFromInternet broken = listener.next();
            assertFalse(broken.isSuccessful());
            assertNull(broken.getNewsItems());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
