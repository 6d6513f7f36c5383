/*
 * Keeps one process-wide NewsFeedManager holding nine NewsFeed objects in fixed order, created
 * lazily by getInstance with double-checked locking on a volatile field. getFeedById scans that
 * list for a matching id and falls back to the first feed, so it never returns null while the list
 * is non-empty.
 */
package com.valdator.bangladeshnews;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valdator.bangladeshnews.feeds.AmardeshNewsFeed;
import com.valdator.bangladeshnews.feeds.BbcNewsFeed;
import com.valdator.bangladeshnews.feeds.BdNews24NewsFeed;
import com.valdator.bangladeshnews.feeds.DhakaTimes24NewsFeed;
import com.valdator.bangladeshnews.feeds.IttefaqNewsFeed;
import com.valdator.bangladeshnews.feeds.JugantorNewsFeed;
import com.valdator.bangladeshnews.feeds.KalerKanthoNewsFeed;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.feeds.NtvNewsFeed;
import com.valdator.bangladeshnews.feeds.ProthomAloNewsFeed;

import java.util.ArrayList;

public class NewsFeedManager {

    /**
     * volatile lets a thread that skips the lock still see a fully constructed instance. Only the
     * application context is kept, never the caller's own context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NewsFeedManager instance;
    private final Context appContext;
    /**
     * Position 0, the IttefaqNewsFeed, is the fallback returned by getFeedById.
     */
    private ArrayList<NewsFeed> feeds;

    private NewsFeedManager(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
        feeds = new ArrayList<>();
        feeds.add(new IttefaqNewsFeed());
        feeds.add(new ProthomAloNewsFeed());
        feeds.add(new KalerKanthoNewsFeed());
        feeds.add(new BdNews24NewsFeed());
        feeds.add(new DhakaTimes24NewsFeed());
        feeds.add(new AmardeshNewsFeed());
        feeds.add(new BbcNewsFeed());
        feeds.add(new JugantorNewsFeed());
        feeds.add(new NtvNewsFeed());
    }

    /**
     * Returns the live list, so a caller's changes are seen by every user of the singleton.
     */
    public ArrayList<NewsFeed> getFeeds() {
        return feeds;
    }

    public static NewsFeedManager getInstance(Context context) {
        // The outer test also takes the lock when feeds is null or empty, but the inner test
        // checks only instance, so an existing instance is returned as it is. The context argument
        // matters only on first creation.
        if (instance == null
                || instance != null && instance.feeds == null
                || instance != null && instance.feeds != null && instance.feeds.size() == 0) {

            synchronized (NewsFeedManager.class) {
                if (instance == null) {
                    instance = new NewsFeedManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Matches with equals, so the first match wins; an unknown id yields the first feed, e.g.
     * getFeedById("xyz") returns the IttefaqNewsFeed.
     */
    public NewsFeed getFeedById(String newsFeedId) {

        for (NewsFeed feed : feeds) {
            if (feed.getNewsFeedId().equals(newsFeedId)) {
                return feed;
            }
        }

        // default to the first feed in case of no match
        return feeds.get(0);
    }
}
