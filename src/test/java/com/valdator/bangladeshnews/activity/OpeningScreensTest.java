/*
 * Drives MainActivity in a Robolectric run to check what three opening taps start: choosing a live
 * stream, tapping a news site card and tapping a feed row. Each test first seeds AppPreferences
 * and registers canned replies with the Sites rule. It then builds the screen through
 * MainScreenTest.main(), taps a view found by its text on the relevant page, and reads the next
 * started Intent from the activity's shadow. The target class and the extras of that Intent are
 * what the opened screen receives, so these checks fail if an extra is renamed or stops being
 * filled.
 */
package com.valdator.bangladeshnews.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.data.VideoStreams;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.fragments.NewsSitesFragment;
import com.valdator.bangladeshnews.fragments.VideoStreamsFragment;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpeningScreensTest {

    /**
     * Rule whose write() calls register the body the app receives when it fetches the given
     * host-and-path address during the test.
     */
    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();


    @Test
    public void chosenLiveStreamPlaysItsCurrentLiveVideoAndGoesFullscreenInLandscape() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // The cached ntv_live stream starts with the video id oldVideo. After the tap, the search
        // reply's liveNow must replace it, which shows the current live video is looked up rather
        // than taken from the cache.
        AppPreferences.setCachedVideoStreams(app, new VideoStreams("key", new ArrayList<>(Arrays.asList(
                new VideoStream("ntv_live", "NTV", "NTV", true, true, "http://img/ntv", "oldVideo", "UCntv", "NTV live")))));
        sites.write("www.googleapis.com/youtube/v3/search", "{\"items\": [{\"id\": {\"kind\": \"youtube#video\", \"videoId\": \"liveNow\"}}]}");
        // This body of 1234 must come back on screen as the text 1234 watching now.
        sites.write("www.youtube.com/live_stats", "1234");
        MainActivity main = MainScreenTest.main();

        Sites.click(Sites.findText(Sites.page(main, VideoStreamsFragment.class), "NTV"));
        // Called between the tap and the checks, so that the replies to the tap's requests are in
        // place when the stored and shown values are read.
        Sites.settle();

        assertEquals("liveNow", AppPreferences.getCachedVideoStreams(app).getVideoStreams().get(0).getVideoId());
        assertEquals("ntv_live", AppPreferences.getActiveVideoStreamId(app));
        assertTrue(Sites.findText(Sites.page(main, VideoStreamsFragment.class), "1234 watching now").isShown());

        // Copies the current configuration, so the change delivered below differs only in
        // orientation.
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The manifest has MainActivity handle rotation itself, so Android calls it back.
        main.onConfigurationChanged(landscape);
        Intent fullscreen = shadowOf(main).getNextStartedActivity();
        assertEquals(FullscreenVideoStreamActivity.class.getName(), fullscreen.getComponent().getClassName());
        // The extra named for a stream id carries the video id liveNow, not the stream id
        // ntv_live. The fullscreen screen therefore gets the live video that was just looked up.
        assertEquals("liveNow", fullscreen.getStringExtra(FullscreenVideoStreamActivity.EXTRA_VIDEO_STREAM_ID));
    }

    @Test
    public void newsSiteCardOpensTheSiteScreenFromTheCardsRectangle() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // Preselects pager page 1 and the national category, the only category the site below is
        // listed under.
        AppPreferences.setSelectedNewsFeedPage(app, 1);
        AppPreferences.setSelectedNewsSitesCategoryId(app, "national");
        // One visible category and one site tagged with it. The site's id, ittefaq, is what the
        // opened screen must receive in its parcelable extra.
        AppPreferences.setNewsSites(app, new NewsSites(new ArrayList<>(Arrays.asList(new NewsSiteCategory("national", 0, "National", "N",
                "http://img/national", true))), new ArrayList<>(Arrays.asList(new NewsSite("ittefaq", 0,
                new ArrayList<>(Arrays.asList("national")), "Ittefaq", "I", "http://www.ittefaq.com.bd/", "http://www.ittefaq.com.bd/",
                "http://img/i", "#336699", true, false)))));
        MainActivity main = MainScreenTest.main();

        Sites.click(Sites.findText(Sites.page(main, NewsSitesFragment.class), "Ittefaq"));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsSiteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ittefaq", opened.<NewsSite>getParcelableExtra(NewsSiteActivity.EXTRA_NEWS_SITE).getId());
        // Width and height must be nonzero, which shows the card was laid out before its bounds
        // were read. The y location is only checked for presence, because 0 is a valid top edge.
        assertNotEquals(0, opened.getIntExtra(NewsSiteActivity.EXTRA_RECTANGLE_WIDTH, 0));
        assertNotEquals(0, opened.getIntExtra(NewsSiteActivity.EXTRA_RECTANGLE_HEIGHT, 0));
        assertTrue(opened.hasExtra(NewsSiteActivity.EXTRA_RECTANGLE_LOCATION_Y));
    }

    @Test
    public void newsRowOpensTheArticleScreenWithTheRowsTypeAndGeometry() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // Stores a configuration built for the ittefaq feed, whose RSS address is served below
        // with a single item.
        AppPreferences.setConfiguration(app, MainScreenTest.config("ittefaq"));
        AppPreferences.setSelectedNewsFeedPage(app, 2);
        sites.write("www.ittefaq.com.bd/rss.xml", "<rss><channel>" + MainScreenTest.rssItem("Padma bridge opens",
                MainScreenTest.rssDate(0)) + "</channel></rss>");
        MainActivity main = MainScreenTest.main();

        // The row is found by its title on the ittefaq feed page, so the feed must already have
        // been fetched and listed when the tap happens.
        Sites.click(Sites.findText(MainScreenTest.feedPage(main, "ittefaq"), "Padma bridge opens"));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsInWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Padma bridge opens", opened.<NewsItem>getParcelableExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ITEM).getTitle());
        // This row's type is passed as 10. The row size must be nonzero, while the image width is
        // only checked for presence, because 0 would also be a valid value.
        assertEquals(10, opened.getIntExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_TYPE, 0));
        assertNotEquals(0, opened.getIntExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_WIDTH, 0));
        assertNotEquals(0, opened.getIntExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_HEIGHT, 0));
        assertTrue(opened.hasExtra(NewsDetailsInWebViewActivity.EXTRA_NEWS_ROW_IMAGE_WIDTH));
    }
}
