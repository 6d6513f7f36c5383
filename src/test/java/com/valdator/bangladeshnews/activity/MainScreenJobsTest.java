/*
 * Robolectric tests for the main screen's configuration update, its settings tab and the rate-us
 * prompt. The configuration test serves a settings file through the Sites rule and starts the main
 * screen. It then checks preferences, tabs and cached video streams. Next it serves the news sites
 * file and runs the repository update again. The settings test clicks each control on the Settings
 * tab and reads the stored preferences, the scheduled job and the started intents. The rate-us
 * test drives the counter in AppPreferences across successive launches.
 */
package com.valdator.bangladeshnews.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.base.RateUsDialogFragment;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.fragments.SettingsTabFragment;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a site in the single category national, using the id for both titles and the same URL
     * for both links; favourite goes in the last constructor argument.
     */
    private static NewsSite site(String id, boolean favourite) {
        return new NewsSite(id, 0, new ArrayList<>(Arrays.asList("national")), id, id, "http://" + id + "/",
                "http://" + id + "/", "http://img/" + id, "#336699", true, favourite);
    }

    @Test
    public void newerConfigurationUpdatesSettingsTabsStreamsAndSitesKeepingFavouriteSites() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // One stored site marked favourite, so the later update can show that favourites survive a
        // replaced site list.
        AppPreferences.setNewsSites(app, new NewsSites(new ArrayList<>(), new ArrayList<>(Arrays.asList(site("ittefaq", true)))));
        // Only the settings file is served at first; the news sites file is written after the
        // first launch.
        sites.write("storage.googleapis.com/hawker-mobile/conf_v1.json", "{\"settings_version\": 24, \"rss_news_feeds_version\": 3,"
                + " \"video_streams_version\": 132, \"news_sites_version\": 11, \"google_api_browser_key\": \"key\","
                + " \"nr_of_different_ads_per_session\": 7, \"is_news_list_footer_ad_enabled\": true,"
                + " \"rss_feeds_statuses\": [{\"id\": \"jugantor\", \"enabled\": true}, {\"id\": \"ittefaq\", \"enabled\": true}],"
                + " \"video_streams\": [{\"id\": \"test_tv\", \"title_english\": \"Test TV\", \"title_bengali\": \"Test TV\","
                + " \"enabled\": true, \"is_live_news\": false, \"icon\": \"http://img/tv\", \"videoId\": \"v1\"}]}");
        // Starting the main screen asks for the configuration.
        MainActivity main = MainScreenTest.main();

        assertTrue(AppPreferences.isNewsListFooterAdEnabled(app));
        assertEquals(7, AppPreferences.getNrOfDifferentAdsToLoad(app));
        // Both feeds get tabs, and Ittefaq comes before Jugantor although the statuses list
        // jugantor first, so tab order does not follow the configuration's order.
        assertEquals("[Live TV, News sites, Ittefaq, Jugantor, Favourites, Settings]", MainScreenTest.tabTitles(main).toString());
        // The rebuilt pager's Jugantor tab shows Jugantor's feed, not one of the pager before.
        ((TabLayout) main.findViewById(R.id.viewpager_tabs)).getTabAt(3).select();
        Sites.settle();
        // feedPage throws when no shown page carries jugantor's feed id, which is how this checks
        // what the rebuilt pager shows at tab 3.
        MainScreenTest.feedPage(main, "jugantor");
        ArrayList<VideoStream> streams = AppPreferences.getCachedVideoStreams(app).getVideoStreams();
        assertEquals(1, streams.size());
        assertEquals("Test TV", streams.get(0).getTitleEnglish());

        // The news sites file could not be had: the sites stay, and the next update fetches them.
        assertEquals(1, AppPreferences.getNewsSites(app).getNewsSites().size());
        // Serving the news sites file now lets the explicit update below fetch it.
        sites.write("storage.googleapis.com/hawker-mobile/news_sites_v1.json", "{\"news_sites_categories\": [], \"news_sites\": ["
                + "{\"id\": \"ittefaq\", \"index\": 0, \"categories\": [\"national\"], \"titlePrimaryLanguage\": \"Ittefaq\","
                + " \"titleSecondaryLanguage\": \"I\", \"linkPrimaryLanguage\": \"http://i/\", \"linkSecondaryLanguage\": \"http://i/\","
                + " \"image\": \"http://img/i\", \"colorCode\": \"#112233\", \"enabled\": true},"
                + "{\"id\": \"jugantor\", \"index\": 1, \"categories\": [\"online\"], \"titlePrimaryLanguage\": \"Jugantor\","
                + " \"titleSecondaryLanguage\": \"J\", \"linkPrimaryLanguage\": \"http://j/\", \"linkSecondaryLanguage\": \"http://j/\","
                + " \"image\": \"http://img/j\", \"colorCode\": \"#112233\", \"enabled\": true}]}");

        // The update is called directly rather than through a new launch, and the stored sites are
        // read only after settle.
        NewsRepository.getInstance(app).updateConfiguration();
        Sites.settle();
        NewsSites newsSites = AppPreferences.getNewsSites(app);
        assertEquals(2, newsSites.getNewsSites().size());
        // The new list has two sites and ittefaq stays favourite, although the served file carries
        // no favourite flag.
        assertEquals(1, newsSites.getFavouriteNewsSites().size());
        assertEquals("ittefaq", newsSites.getFavouriteNewsSites().get(0).getId());
    }


    @Test
    public void settingsAreStoredAndTheirButtonsStartTheirIntents() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setConfiguration(app, MainScreenTest.config("ittefaq", "bbc_bengali"));
        // With two enabled feeds the tabs are Live TV, News sites, Ittefaq, BBC Bangla,
        // Favourites, Settings, so page 5 opens Settings.
        AppPreferences.setSelectedNewsFeedPage(app, 5);
        MainActivity main = MainScreenTest.main();
        View settings = Sites.page(main, SettingsTabFragment.class);

        // The current value is read first so the check holds whatever the default is: one click
        // must flip it.
        boolean joined = AppPreferences.isJoinNotificationsEnabled(app);
        settings.findViewById(R.id.checkbox_join_notifications).performClick();
        assertEquals(!joined, AppPreferences.isJoinNotificationsEnabled(app));

        // The first feed row is Ittefaq's.
        CheckBox ittefaq = settings.findViewById(R.id.notifications_settings_container).findViewById(R.id.checkbox);
        // The same flip check applies to the first row's checkbox found inside the notifications
        // container.
        boolean notified = ittefaq.isChecked();
        ittefaq.performClick();
        assertEquals(!notified, AppPreferences.isNewsFeedNotificationEnabled(app, new com.valdator.bangladeshnews.feeds.IttefaqNewsFeed()));

        ((Spinner) settings.findViewById(R.id.selector_news_polling_frequency)).setSelection(4);
        // Spinner position 4 stores a polling interval of 24 hours and leaves job 4321 pending
        // with that interval as its minimum latency.
        Sites.settle();
        assertEquals(TimeUnit.HOURS.toMillis(24), AppPreferences.getPollingFrequency(app));
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(JobScheduler.class)).getPendingJob(4321);
        assertEquals(TimeUnit.HOURS.toMillis(24), job.getMinLatencyMillis());

        // Pending starts are cleared before each click, so a started intent can only come from
        // that button; the button's resource entry name labels a failure.
        for (int button : new int[]{R.id.btn_rate_us, R.id.btn_send_us_an_email, R.id.btn_share, R.id.btn_be_our_fan,
                R.id.btn_show_bookkeeper, R.id.btn_show_bangla_television, R.id.btn_show_bangla_radio}) {
            shadowOf(main).clearNextStartedActivities();
            settings.findViewById(button).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull(main.getResources().getResourceEntryName(button), started);
        }

        // The secondary language button stores "bangladesh" and restarts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set, checked with a bit test on the flags.
        settings.findViewById(R.id.btn_select_language_secondary).performClick();
        Sites.settle();
        assertEquals("bangladesh", AppPreferences.getLanguage(app));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Returns the first RateUsDialogFragment held by the support fragment manager, or null when
     * the prompt is not showing.
     */
    private static RateUsDialogFragment rateUs(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RateUsDialogFragment) {
                return (RateUsDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void rateUsPromptShowsFromTheSixthLaunch() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // With the counter at 4, the next launch shows no prompt and the one after it does.
        AppPreferences.setRatingCounter(app, 4);
        assertNull(rateUs(MainScreenTest.main()));

        MainActivity sixth = MainScreenTest.main();
        Dialog dialog = rateUs(sixth).getDialog();
        // The left button resets the counter to 0 and leaves the shown flag false.
        dialog.findViewById(R.id.menu_btn_left).performClick();
        assertFalse(AppPreferences.isRatingDialogShown(app));
        assertEquals(0, AppPreferences.getRatingCounter(app));

        // Starting again from 5, a single launch is enough to show the prompt.
        AppPreferences.setRatingCounter(app, 5);
        MainActivity again = MainScreenTest.main();
        // Earlier starts are cleared, so the next started activity is the one the right button
        // opens, a link with the market scheme, after which the dialog counts as shown.
        shadowOf(again).clearNextStartedActivities();
        rateUs(again).getDialog().findViewById(R.id.menu_btn_right).performClick();
        assertTrue(AppPreferences.isRatingDialogShown(app));
        assertEquals("market", shadowOf(again).getNextStartedActivity().getData().getScheme());
    }
}
