/*
 * Robolectric test for the news details screen. It builds the intent by hand with a feed, an item
 * from ArticlesTest.item and a row type, then checks the shown texts, the image and the share
 * chooser.
 */
package com.valdator.bangladeshnews.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.Sites;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.IttefaqNewsFeed;
import com.valdator.bangladeshnews.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailsActivityTest {

    @Rule
    public Sites sites = new Sites();

    @Test
    public void showsTheItemAndSharesIt() throws Exception {
        AppPreferences.setLanguage(RuntimeEnvironment.getApplication(), "english");
        NewsItem item = ArticlesTest.item("ittefaq", "http://www.ittefaq.com.bd/national/5", "Budget passed", 1);
        // A thumbnail is set so the image view has something to show; the assertion below expects
        // it shown.
        item.setThumbnail("http://media.example/images/1.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra(NewsDetailsActivity.extraNewsFeed, new IttefaqNewsFeed())
                .putExtra(NewsDetailsActivity.extraNewsItem, (Parcelable) item)
                .putExtra(NewsDetailsActivity.extraNewsRowType, 10);

        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        Sites.settle();

        assertEquals("Budget passed", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // The author line shows the feed name Ittefaq.
        assertEquals("Ittefaq", ((TextView) details.findViewById(R.id.author)).getText().toString());
        assertEquals("About Budget passed", ((TextView) details.findViewById(R.id.description)).getText().toString());
        // The subtitle must start with the title and " - "; whatever follows is not checked.
        assertTrue(((TextView) details.findViewById(R.id.sub_title)).getText().toString().startsWith("Budget passed - "));
        assertTrue(details.findViewById(R.id.news_image).isShown());

        details.findViewById(R.id.btn_share_news).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the presence of the URL is checked here, while ArticlesTest checks the whole start
        // of the shared text.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://www.ittefaq.com.bd/national/5"));
    }
}
