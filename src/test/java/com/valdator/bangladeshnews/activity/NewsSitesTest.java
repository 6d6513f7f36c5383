/*
 * Robolectric tests for the news sites grid on the main screen and for the single site screen.
 * Sites and categories are stored in AppPreferences before launch. Favourites are read back from
 * the "favourites" category of the stored NewsSites. Both the grid's heart and the site screen's
 * star are checked against that same store.
 */
package com.valdator.bangladeshnews.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.fragments.NewsSitesFragment;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsSitesTest {

    @Rule
    public Sites sites = new Sites();

    private final Application app = RuntimeEnvironment.getApplication();

    private static NewsSiteCategory category(String id, int index) {
        return new NewsSiteCategory(id, index, id, id, "http://img/" + id, true);
    }

    /**
     * Builds an enabled, non-favourite site in one category, with the title in both title slots
     * and one link built from the id for both link slots.
     */
    private static NewsSite site(String id, String title, String category) {
        return new NewsSite(id, 0, new ArrayList<>(Arrays.asList(category)), title, title, "http://" + id + ".example/",
                "http://" + id + ".example/", "http://img/" + id, "#336699", true, false);
    }


    /**
     * Finds the bdnews24 card by its text, climbs two parents to the card's root and takes its
     * like button; a change in the card layout's nesting breaks this lookup.
     */
    private static View heart(MainActivity main) {
        View card = Sites.findText(Sites.page(main, NewsSitesFragment.class), "bdnews24");
        return ((View) card.getParent().getParent()).findViewById(R.id.btn_like);
    }

    private ArrayList<NewsSite> favourites() {
        return AppPreferences.getNewsSites(app).getNewsSitesByCategoryId("favourites");
    }

    @Test
    public void gridFollowsTheChosenCategoryAndTheHeartKeepsFavourites() throws Exception {
        AppPreferences.setLanguage(app, "english");
        // Page 1 of the pager is the News sites tab.
        AppPreferences.setSelectedNewsFeedPage(app, 1);
        AppPreferences.setNewsSites(app, new NewsSites(
                new ArrayList<>(Arrays.asList(category("national", 0), category("online", 1), category("favourites", 2))),
                new ArrayList<>(Arrays.asList(site("ittefaq", "Ittefaq", "national"), site("bdnews24", "bdnews24", "online")))));
        // At launch the grid shows only the national site.
        MainActivity main = MainScreenTest.main();
        assertNotNull(Sites.findText(Sites.page(main, NewsSitesFragment.class), "Ittefaq"));
        assertNull(Sites.findText(Sites.page(main, NewsSitesFragment.class), "bdnews24"));

        ((Spinner) Sites.page(main, NewsSitesFragment.class).findViewById(R.id.spinner_select_news_site_category)).setSelection(1);
        Sites.settle();
        // Spinner position 1 stores the online category and swaps the grid to its sites.
        assertEquals("online", AppPreferences.getSelectedNewsSitesCategoryId(app));
        assertNull(Sites.findText(Sites.page(main, NewsSitesFragment.class), "Ittefaq"));
        heart(main).performClick();
        // The heart stores the favourite at once, before settle, while its selected state is read
        // only after settle; a second click empties the favourites again.
        assertEquals("bdnews24", favourites().get(0).getId());
        Sites.settle();
        assertTrue(heart(main).isSelected());
        heart(main).performClick();
        assertEquals(0, favourites().size());
    }

    @Test
    public void siteScreenLoadsTheSiteStarsItAndSharesTheShownUrl() throws Exception {
        AppPreferences.setLanguage(app, "english");
        AppPreferences.setNewsSites(app, new NewsSites(new ArrayList<>(Arrays.asList(category("national", 0))),
                new ArrayList<>(Arrays.asList(site("ittefaq", "Ittefaq", "national")))));
        Intent intent = new Intent(app, NewsSiteActivity.class)
                .putExtra(NewsSiteActivity.EXTRA_NEWS_SITE, site("ittefaq", "Ittefaq", "national"));

        NewsSiteActivity screen = Robolectric.buildActivity(NewsSiteActivity.class, intent).setup().get();
        Sites.settle();

        WebView webView = screen.findViewById(R.id.news_item_webview);
        // The screen loads the site's link; both links are the same here, so the test does not
        // tell which one is used.
        assertEquals("http://ittefaq.example/", shadowOf(webView).getLastLoadedUrl());

        View star = screen.findViewById(R.id.btn_favourite);
        star.performClick();
        // The star's state and the stored favourite are both checked without settle.
        assertTrue(star.isSelected());
        assertEquals("ittefaq", favourites().get(0).getId());

        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text must start with the shown URL followed by a blank line.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("http://ittefaq.example/\n\n"));
    }
}
