/*
 * Runs as an IntentService on a worker thread and makes favourite news items available offline.
 * Favourites held in AppPreferences are first moved into the database as NewsItem rows. Then each
 * favourite row without cached HTML has its page downloaded through Retrofit and stored back with
 * a raised try count. The work is held under a partial wake lock. When a pass still had pages to
 * fetch, a JobScheduler job reruns the service ten seconds later on Android M and up; the synced
 * flag is set only after a pass that fetched nothing.
 */
package com.valdator.bangladeshnews.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.data.FavouriteNewsItems;
import com.valdator.bangladeshnews.data.eventbus.EventRefreshFavouriteNewsItems;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import timber.log.Timber;

public class CacheFavouriteNewsItemsService extends IntentService {

    /**
     * Static, so the wake lock object is created lazily once per process in onHandleIntent and
     * reused by later intents.
     */
    protected static PowerManager.WakeLock wakeLock;
    protected final Object lock = new Object();

    public CacheFavouriteNewsItemsService() {
        super("CacheFavouriteNewsItemsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Returns before any work once an earlier pass has finished, so repeated starts from the
        // receivers and jobs do nothing.
        if (AppPreferences.areFavouriteNewsItemsSynced(this)) {
            return;
        }

        AppUtils.setBackgroundThreadPriority();
        Timber.d("onHandleIntent");

        // The start time only feeds the duration log at the end.
        long time = System.currentTimeMillis();

        try {
            // Acquire and release a WakeLock while we're performing caching.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.valdator.bangladeshnews.service.CacheFavouriteNewsItemsService");
            }

            // The 300000 ms timeout (five minutes) caps how long the CPU is held if syncing
            // stalls; the finally block releases the lock sooner when the work ends.
            acquireWakeLock(wakeLock, 300000);
            syncFavouriteNewsItems();

        } catch (Exception e) {
            // Any exception, from the network or the database, is logged and swallowed so that the
            // wake lock is still released.
            Timber.e(e, "onHandleIntent()");
        } finally {
            releaseWakeLock(wakeLock);
        }

        Timber.d("onHandleIntent done, time taken: %s sec", (System.currentTimeMillis() - time) / 1000.0);
    }

    private void syncFavouriteNewsItems() {
        FavouriteNewsItems favouriteNewsItems = AppPreferences.getFavouriteNewsItems(this);
        // First phase moves the favourites saved in preferences into the database; it is skipped
        // when that list is null or empty.
        if (favouriteNewsItems != null && favouriteNewsItems.getFavouriteNews().size() > 0) {
            // let's copy the favourite news items into our nice cache

            List<NewsItem> newsItems = new ArrayList<>();
            for (FavouriteNewsItems.FavouriteNewsItem item : favouriteNewsItems.getFavouriteNews()) {
                NewsItem newsItem = new NewsItem();
                newsItem.setNewsFeedId(item.getNewsFeedId());
                newsItem.setUrl(item.getLink());
                newsItem.setTitle(item.getTitle());
                newsItem.setDescription(item.getDescription());
                newsItem.setThumbnail(item.getThumbnail());
                // The item's language is taken from its feed, using the app's current language
                // setting.
                NewsFeed tmpNewsFeed = NewsFeedManager.getInstance(this).getFeedById(item.getNewsFeedId());
                newsItem.setLanguage(tmpNewsFeed.getLanguage(AppPreferences.getLanguage(this)));
                newsItem.setSyncTryCount(item.getSyncTryCount());
                newsItem.setDate(item.getDate());
                newsItem.setIsFavourite(true);
                // An empty cached HTML marks the row for download in the second phase of this same
                // call.
                newsItem.setCachedHtml(""); // this one will get synced too

                newsItems.add(newsItem);

                // lets remove the browser cached URL
                AppPreferences.removeCachedFavouriteNewsItemHtml(this, item.getLink());
            }

            // insert a.k.a sync those items
            NewsRepository.getInstance(this).getDatabase().bulkInsertNewsItems(newsItems);

            // clear them
            AppPreferences.setFavouriteNewsItems(this, new FavouriteNewsItems(new ArrayList<>()));

            // wipe the entire cache (this is bit hard core, but still lets get the freshest data in)
            for (NewsFeed tmpNewsFeed : NewsFeedManager.getInstance(this).getFeeds()) {
                AppPreferences.clearNewsFeedCache(this, tmpNewsFeed.getNewsFeedId());
            }

            // Posted after the rows are inserted and the preference list is cleared, so
            // subscribers that reload favourites find them in the database.
            EventBus.getDefault().post(new EventRefreshFavouriteNewsItems());
        }

        // do cache pls
        boolean success = true;
        // The second phase runs even when the first did nothing, and reads every favourite row
        // from the database.
        List<NewsItem> newsItems = NewsRepository.getInstance(this).getDatabase().getFavouriteNewsItems();
        if (newsItems != null && newsItems.size() > 0) {
            for (NewsItem newsItem : newsItems) {
                if (newsItem.getIsFavourite() != null && newsItem.getIsFavourite()) {

                    // Items that reached 42 tries keep no HTML but no longer set success to false,
                    // so they cannot hold back the synced flag.
                    if (newsItem.getSyncTryCount() != null && newsItem.getSyncTryCount() >= 42) {
                        // do not try to continue re-sync
                        continue;
                    }

                    if (TextUtils.isEmpty(newsItem.getCachedHtml())) {
                        // success turns false as soon as any download is attempted, even one that
                        // succeeds. Example: two favourites without HTML give two downloads and a
                        // rescheduled job; the next run finds both filled or at 42 tries and sets
                        // the synced flag.
                        success = false;
                        downloadWebPageHtml(newsItem);
                    }
                }
            }
        }

        if (success) {
            AppPreferences.setFavouriteNewsItemsSynced(this, true);

            // TODO: notify UI about the successful cache!

        } else {
            // Below M nothing is scheduled here; the connectivity and boot receivers start the
            // service again while the flag is still unset.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                JobDownloadFavouriteNewsItemsCache.scheduleDownloadFavouriteNewsItemsJob(this, AppConstants.TEN_SECONDS_MILLIS);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.d("onTaskRemoved -> all done, shutting down");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy -> all done, shutting down");
    }

    /**
     * Acquires the wake lock with a specified timeout.
     */
    protected static void acquireWakeLock(PowerManager.WakeLock wakeLock, long timeout) {
        // A null lock is ignored.
        if (wakeLock != null) {
            wakeLock.acquire(timeout);
        }
    }

    /**
     * Releases the wake lock.
     */
    protected static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        try {
            // isHeld is checked because the timed acquire may already have expired, and releasing
            // a lock that is not held throws; any other failure is only logged.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Timber.e(e, "releaseWakeLock");
        }
    }

    /**
     * <p>Remote API interface
     */
    public interface WebSiteDownloadAPI {
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    public void downloadWebPageHtml(NewsItem newsItem) {
        try {
            // get base Url and path of the Web html page
            URL urlInstance = new URL(newsItem.getUrl());
            // Keeps the URL's file part up to and including its last slash. A file part of
            // /news/a/story.html gives /news/a/, while a link with no path has an empty file part,
            // which gives an empty path.
            String path = urlInstance.getFile().substring(0, urlInstance.getFile().lastIndexOf('/') + 1);
            // The base URL is rebuilt from protocol and host only, ending in a slash.
            String baseUrl = urlInstance.getProtocol() + "://" + urlInstance.getHost() + "/";

            Timber.d("downloadWebPageHtml -> baseUrl: %s | url: %s", baseUrl, path);

            // An empty path (a link without any path) ends the attempt here.
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(path)) {
                Timber.d("downloadWebPageHtml -> failed to parse url (empty host or path): %s", newsItem.getUrl());
                return;
            }

            // Create a retrofit object by using the base URL of the web page
            WebSiteDownloadAPI service = new WebSiteDownloadAPI() {

                // A Retrofit instance is built for each item and bound to that item's base URL;
                // ResponseBody is returned raw, so the Gson converter takes no part.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                @Override
                public Call<ResponseBody> download(@Url String url) {

                    // get new retrofit instance
                    final WebSiteDownloadAPI downloadService = retrofit.create(WebSiteDownloadAPI.class);

                    try {
                        // The request runs synchronously with the item's full URL, which works
                        // here because onHandleIntent is already off the main thread.
                        Response<ResponseBody> response = downloadService.download(newsItem.getUrl()).execute();
                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                // this is where we save the HTML page content

                                BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                                StringBuilder out = new StringBuilder();
                                // Each line is followed by the platform line separator, so line
                                // endings are made uniform and the text always ends with one.
                                String newLine = System.getProperty("line.separator");
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    out.append(line);
                                    out.append(newLine);
                                }
                                reader.close();

                                newsItem.setCachedHtml(out.toString());
                                // The try count grows on success too; a null count starts at 1.
                                newsItem.setSyncTryCount(newsItem.getSyncTryCount() == null ? 1 : newsItem.getSyncTryCount() + 1);
                                // The row is updated in place, so the HTML and the count persist
                                // for the next pass.
                                NewsRepository.getInstance(CacheFavouriteNewsItemsService.this).getDatabase().updateNewsItem(newsItem);

                                Timber.d("downloadWebPageHtml -> Successfully got HTML for url: %s", newsItem.getUrl());

                            } else {
                                Timber.d("downloadWebPageHtml -> [3] failed to get HTML for url: %s \n %s", newsItem.getUrl(), response);
                                newsItem.setSyncTryCount(newsItem.getSyncTryCount() == null ? 1 : newsItem.getSyncTryCount() + 1);
                                // An empty body counts as a failed try and is stored, so the
                                // 42-try limit is reached in the end.
                                NewsRepository.getInstance(CacheFavouriteNewsItemsService.this).getDatabase().updateNewsItem(newsItem);
                            }

                        } else {
                            Timber.d("downloadWebPageHtml -> [2] failed to get HTML for url: %s \n %s", newsItem.getUrl(), response);
                            newsItem.setSyncTryCount(newsItem.getSyncTryCount() == null ? 1 : newsItem.getSyncTryCount() + 1);
                            NewsRepository.getInstance(CacheFavouriteNewsItemsService.this).getDatabase().updateNewsItem(newsItem);
                        }

                    } catch (IOException e) {
                        // Network errors also add a try, which bounds how often the item is
                        // retried.
                        Timber.e(e, "downloadWebPageHtml -> [1] failed to get HTML for url: %s", newsItem.getUrl());
                        newsItem.setSyncTryCount(newsItem.getSyncTryCount() == null ? 1 : newsItem.getSyncTryCount() + 1);
                        NewsRepository.getInstance(CacheFavouriteNewsItemsService.this).getDatabase().updateNewsItem(newsItem);
                    }

                    return null;
                }
            };

            // The result is not used, since download stores the HTML or the try count itself.
            service.download(path);

        } catch (MalformedURLException e) {
            // An unparseable link is only logged; the row's HTML and try count stay as they were.
            Timber.e(e, "downloadWebPageHtml -> failed to parse url: %s", newsItem.getUrl());
        }
    }
}
