/*
 * Process-wide singleton that runs news database work and configuration syncing off the main
 * thread and reports the results as events. Each work method wraps its job in an RxJava Observable
 * that runs on the io scheduler and posts its event to EventBus.getDefault() from that thread. The
 * Observer callbacks then run on the main thread and mostly only log. Configuration sync compares
 * section versions in a cached JSON configuration kept in AppPreferences with the remote copy and
 * applies only the newer sections. It hands news sites to updateNewsSites, which records the new
 * version only after the sites are stored.
 */
package com.valdator.bangladeshnews.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.VideoStreams;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromDatabase;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateConfiguration;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateNewsSites;
import com.valdator.bangladeshnews.database.DatabaseManager;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.ConfigParser;
import com.valdator.bangladeshnews.network.ApiGoogleCloudStorage;
import com.valdator.bangladeshnews.network.ApiGoogleV3;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Purpose:
 * Repository for accessing news/config database and API
 */
public class NewsRepository
{
    /**
     * Always the application context or null, so the static instance holds no Activity; it backs
     * preferences, the database and analytics.
     */
    private final Context context;
    private final EventBusConfig eventBusConfig;
    private final DatabaseManager database;
    /**
     * The search service and analytics are fetched once in the constructor and only handed out
     * through the getters; this class makes no calls on them itself.
     */
    private ApiGoogleV3.GoogleApiServiceV3 apiService;
    private FirebaseAnalytics analytics;

    @SuppressLint("StaticFieldLeak") // we are using application context
    private static volatile NewsRepository instance;

    /**
     * Runs once, under the lock in getInstance; a null context stays null and is passed on as is
     * to the database manager and the analytics lookup.
     */
    private NewsRepository(Context context)
    {
        this.context = (context != null) ? context.getApplicationContext() : null;
        this.eventBusConfig = EventBusConfig.getInstance();
        this.database = new DatabaseManager(this.context);
        this.apiService = ApiGoogleV3.getInstance().getSearchService();
        this.analytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Passes the fragment's current activity, which is null when the fragment is not attached; if
     * this is the first call, the repository is then built with a null context.
     */
    public static NewsRepository getInstance(Fragment fragment)
    {
        return NewsRepository.getInstance(fragment.getActivity());
    }

    /**
     * Only the context from the very first call is used; later calls return the existing instance
     * and ignore their argument. The second null check under the lock stops two racing threads
     * from each building a repository.
     */
    public static NewsRepository getInstance(Context context)
    {
        if (instance == null) {
            synchronized (NewsRepository.class) {
                if (instance == null) {
                    instance = new NewsRepository(context);
                }
            }
        }
        return instance;
    }

    public ApiGoogleV3.GoogleApiServiceV3 getApiService()
    {
        return apiService;
    }

    public DatabaseManager getDatabase()
    {
        return database;
    }

    public FirebaseAnalytics getAnalytics()
    {
        return analytics;
    }

    /**
     * Stores freshly downloaded items, then optionally reads a page back and posts it. Example:
     * with getFromDatabase false and 10 API items, the 10 are inserted and a success event with an
     * empty list is posted. With true, the page is read only after the insert has finished, for
     * the given site, page token and category.
     */
    public void insertNewsItemsToDatabase(final String newsSiteId, final NewsItems apiNewsItems, final int nextPageToken,
                                          final String db_category, final boolean getFromDatabase)
    {
        // subscribeOn moves this block to an io thread, so the database work and the EventBus post
        // happen there, not on the caller's thread. Any exception thrown inside reaches onError
        // below, on the main thread.
        Observable.<Void>create(subscriber -> {
                // insert api results into db
                if (apiNewsItems != null && apiNewsItems.getNewsItems() != null && apiNewsItems.getNewsItems().size() > 0)
                {
                    // Null or empty API results skip the insert, but the page read and the success
                    // event still follow.
                    getDatabase().bulkInsertNewsItems(apiNewsItems.getNewsItems());
                }

                // get db items for the category
                List<NewsItem> newsItems = new ArrayList<>();
                // When false, newsItems stays the empty list created above, so subscribers still
                // get a success event, only without items.
                if (getFromDatabase)
                {
                    newsItems = getDatabase().getNews(newsSiteId, nextPageToken, db_category);
                }
                // post to eventbus
                EventBus.getDefault().post(
                        new EventGetNewsFromDatabase(
                                true,
                                newsSiteId,
                                new NewsItems(newsSiteId, new ArrayList<NewsItem>(newsItems)),
                                nextPageToken,
                                db_category
                        )
                );

                // The Observable carries no data; onNext(null) and onCompleted only drive the
                // logging callbacks.
                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("insertNewsItemsToDatabase -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Failure carries the same site, page token and category as the success
                        // event, with an empty list, so it matches the request that failed.
                        EventBus.getDefault().post(
                                new EventGetNewsFromDatabase(
                                        false,
                                        newsSiteId,
                                        new NewsItems(newsSiteId, new ArrayList<NewsItem>()),
                                        nextPageToken,
                                        db_category
                                )
                        );
                        Timber.d("insertNewsItemsToDatabase -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("insertNewsItemsToDatabase -> onNext()");
                    }
                });
    }

    /**
     * Same flow as insertNewsItemsToDatabase with getFromDatabase true and nothing to insert: one
     * page read, then a success or failure event.
     */
    public void getNewsFromDatabase(final String newsSiteId, final int nextPageToken, final String db_category)
    {
        Observable.<Void>create(subscriber -> {
                // get db items for the category
                final List<NewsItem> newsItems = getDatabase().getNews(newsSiteId, nextPageToken, db_category);
                // post to eventbus
                EventBus.getDefault().post(
                        new EventGetNewsFromDatabase(
                                true,
                                newsSiteId,
                                new NewsItems(newsSiteId, new ArrayList<NewsItem>(newsItems)),
                                nextPageToken,
                                db_category
                        )
                );

                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("getNewsFromDatabase -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        EventBus.getDefault().post(
                                new EventGetNewsFromDatabase(
                                        false,
                                        newsSiteId,
                                        new NewsItems(newsSiteId, new ArrayList<NewsItem>()),
                                        nextPageToken,
                                        db_category
                                )
                        );
                        Timber.d("getNewsFromDatabase -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("getNewsFromDatabase -> onNext()");
                    }
                });
    }

    /**
     * Reads every favourite item regardless of newsSiteId, which only labels the event. Both the
     * success and the failure events carry Integer.MAX_VALUE as the page token and null as the
     * category, in place of paging values.
     */
    public void getFavouriteNewsFromDatabase(final String newsSiteId)
    {
        Observable.<Void>create(subscriber -> {
                // get favourite db items
                final List<NewsItem> newsItems = getDatabase().getFavouriteNewsItems();
                // post to eventbus
                EventBus.getDefault().post(
                        new EventGetNewsFromDatabase(
                                true,
                                newsSiteId,
                                new NewsItems(newsSiteId, new ArrayList<NewsItem>(newsItems)),
                                Integer.MAX_VALUE,
                                null
                        )
                );

                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("getFavouriteNewsFromDatabase -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        EventBus.getDefault().post(
                                new EventGetNewsFromDatabase(
                                        false,
                                        newsSiteId,
                                        new NewsItems(newsSiteId, new ArrayList<NewsItem>()),
                                        Integer.MAX_VALUE,
                                        null
                                )
                        );
                        Timber.d("getFavouriteNewsFromDatabase -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("getFavouriteNewsFromDatabase -> onNext()");
                    }
                });
    }

    /**
     * Writes one item back to the database on an io thread. No event is posted either way; a
     * failure is only logged in onError.
     */
    public void updateNewsItem(final NewsItem newsItem)
    {
        Observable.<Void>create(subscriber -> {
                getDatabase().updateNewsItem(newsItem);

                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("updateNewsItem -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Timber.d("updateNewsItem -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("updateNewsItem -> onNext()");
                    }
                });
    }

    /**
     * Steps run in order on an io thread: parse the cached JSON, fetch the remote JSON
     * synchronously, compare each section's version, apply the newer sections, store the remote
     * JSON as the new cache, then post EventUpdateConfiguration.
     */
    public void updateConfiguration()
    {
        Observable.<Void>create(subscriber -> {
                // get remote configuration
                Call<JsonObject> call = ApiGoogleCloudStorage.getInstance()
                        .getStorageService()
                        .getConfiguration();

                // Only IOException from the network call is caught. A failure to parse the cached
                // configuration, or any other runtime error, bypasses this catch and reaches
                // onError, which only logs, so no EventUpdateConfiguration is posted then.
                try {
                    // parse cached configuration
                    String cachedConfigurationToParse = AppPreferences.getConfiguration(context);
                    // The cache is parsed before the request runs, so the local versions come from
                    // the configuration as it stood before this sync.
                    JsonObject cachedConfigurationJson = new JsonParser().parse(cachedConfigurationToParse).getAsJsonObject();

                    // parse remote configuration
                    Response<JsonObject> response = call.execute();
                    // An unsuccessful HTTP status or a missing body leaves every preference and
                    // the cache untouched and posts a failure event with all flags false.
                    if (response.isSuccessful() && response.body() != null)
                    {
                        // These flags tell subscribers which sections changed. News sites have no
                        // flag here; their outcome comes through EventUpdateNewsSites instead.
                        boolean needsUpdateSettings = false;
                        boolean needsUpdateRssFeeds = false;
                        boolean needsUpdateVideoStreams = false;

                        // settings
                        int localSettingsVersion = ConfigParser.parseSettingsVersion(cachedConfigurationJson);
                        int remoteSettingsVersions = ConfigParser.parseSettingsVersion(response.body());
                        // Read on every successful fetch but stored only when the video streams
                        // branch below runs.
                        final String googleApiBrowserKey = ConfigParser.parseGoogleApiBrowserKey(response.body());
                        // Only a strictly newer remote version counts. Example: local 3, remote 4
                        // copies every ad setting below into preferences and sets
                        // needsUpdateSettings; local 4 with remote 4 or 3 changes nothing here.
                        if (localSettingsVersion < remoteSettingsVersions)
                        {
                            // The third logged value is the remote number of different ads to
                            // load.
                            Timber.d("updateConfiguration -> settings from version %s to %s: %s",
                                    localSettingsVersion,
                                    remoteSettingsVersions,
                                    ConfigParser.parseNrOfDifferentAdsToLoad(response.body())
                            );

                            AppPreferences.setNrOfDifferentAdsToLoad(
                                    context,
                                    ConfigParser.parseNrOfDifferentAdsToLoad(response.body())
                            );
                            AppPreferences.setAdsFrequencyNewsDetailViewFullscreen(
                                    context,
                                    ConfigParser.parseFullscreenAdsFrequencyInNewsDetailsView(response.body())
                            );
                            AppPreferences.setNewsListAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsListAdEnabled(response.body())
                            );
                            AppPreferences.setNewsListFooterAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsListFooterAdEnabled(response.body())
                            );
                            AppPreferences.setNewsDetailsFooterAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsDetailsViewFooterAdEnabled(response.body())
                            );
                            AppPreferences.setNewsSiteDetailsFooterAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsSiteDetailsViewFooterAdEnabled(response.body())
                            );
                            AppPreferences.setNewsDetailsFullscreenAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsDetailsViewFullscreenAdEnabled(response.body())
                            );
                            AppPreferences.setVideoTopAdEnabled(
                                    context,
                                    ConfigParser.parseIsVideoTopAdEnabled(response.body())
                            );
                            AppPreferences.setVideoFullscreenAdEnabled(
                                    context,
                                    ConfigParser.parseIsVideoFullscreenAdEnabled(response.body())
                            );
                            AppPreferences.setAdsFrequencyFullscreenVideo(
                                    context,
                                    ConfigParser.parseFullScreenVideoAdsFrequency(response.body())
                            );
                            AppPreferences.setAdsFrequencyInRssNewsList(
                                    context,
                                    ConfigParser.parseAdsFrequencyInRssNewsList(response.body())
                            );
                            AppPreferences.setAdsRefreshIntervalInRssNewsList(
                                    context,
                                    ConfigParser.parseAdsRefreshIntervalInRssNewsList(response.body())
                            );
                            AppPreferences.setNewsSiteDetailsFullscreenAdEnabled(
                                    context,
                                    ConfigParser.parseIsNewsSiteDetailsViewFullscreenAdEnabled(response.body())
                            );
                            AppPreferences.setAdsFrequencyNewsSiteDetailViewFullscreen(
                                    context,
                                    ConfigParser.parseFullscreenAdsFrequencyInNewsSiteDetailsView(response.body())
                            );

                            needsUpdateSettings = true;
                        }

                        // rss feeds
                        int localRssFeedVersion = ConfigParser.parseRssNewsFeedsVersion(cachedConfigurationJson);
                        int remoteRssFeedVersion = ConfigParser.parseRssNewsFeedsVersion(response.body());
                        // Nothing is stored for rss feeds in this branch. A newer version only
                        // sets needsUpdateRssFeeds, and the feed data itself lands in the cached
                        // configuration written below.
                        if (localRssFeedVersion < remoteRssFeedVersion)
                        {
                            Timber.d("updateConfiguration -> rss feeds from version %s to %s",
                                    localRssFeedVersion,
                                    remoteRssFeedVersion
                            );
                            needsUpdateRssFeeds = true;
                        }

                        // video streams
                        int localVideoStreamsVersion = ConfigParser.parseVideoStreamsVersion(cachedConfigurationJson);
                        int remoteVideoStreamsVersion = ConfigParser.parseVideoStreamsVersion(response.body());
                        final VideoStreams cachedVideoStreams = AppPreferences.getCachedVideoStreams(context);
                        // Runs when the remote version is newer or when the cached streams have no
                        // browser key, so an empty key is refilled even with equal versions.
                        // Example: local 2, remote 2 and an empty cached key still rewrite the
                        // cached streams with the remote key and enabled streams and set
                        // needsUpdateVideoStreams.
                        if (localVideoStreamsVersion < remoteVideoStreamsVersion || TextUtils.isEmpty(cachedVideoStreams.getGoogleApiBrowserKey()))
                        {
                            // The number of different ads to load is rewritten here too, so it
                            // follows the remote value even when the settings version did not
                            // change.
                            AppPreferences.setNrOfDifferentAdsToLoad(
                                    context,
                                    ConfigParser.parseNrOfDifferentAdsToLoad(response.body())
                            );
                            AppPreferences.setCachedVideoStreams(
                                    context,
                                    new VideoStreams(
                                            googleApiBrowserKey,
                                            ConfigParser.parseEnabledVideoStreams(response.body())
                                    )
                            );
                            Timber.d("updateConfiguration -> video streams from version %s to %s",
                                    localVideoStreamsVersion,
                                    remoteVideoStreamsVersion
                            );
                            needsUpdateVideoStreams = true;
                        }

                        // news sites
                        int localNewsSitesVersion = ConfigParser.parseNewsSitesVersion(cachedConfigurationJson);
                        int remoteNewsSitesVersion = ConfigParser.parseNewsSitesVersion(response.body());
                        // A newer news sites version starts a separate download on its own
                        // subscription. This method does not wait for it, and the event posted
                        // below does not report its outcome.
                        if (localNewsSitesVersion < remoteNewsSitesVersion)
                        {
                            Timber.d("updateConfiguration -> news sites from version %s to %s",
                                    localNewsSitesVersion,
                                    remoteNewsSitesVersion
                            );
                            // The cached config keeps the old version until updateNewsSites has
                            // stored the sites, so a failed fetch is tried again next time.
                            response.body().addProperty("news_sites_version", localNewsSitesVersion);
                            // Passes the remote version so updateNewsSites can record it once the
                            // sites are stored.
                            updateNewsSites(remoteNewsSitesVersion);
                        }

                        // update cached config
                        AppPreferences.setConfiguration(context, response.body().toString());

                        // post to eventbus
                        EventBus.getDefault().post(
                                new EventUpdateConfiguration(
                                        true,
                                        needsUpdateSettings,
                                        needsUpdateRssFeeds,
                                        needsUpdateVideoStreams
                                )
                        );
                    }
                    else
                    {
                        EventBus.getDefault().post(
                                new EventUpdateConfiguration(
                                        false,
                                        false,
                                        false,
                                        false
                                )
                        );
                    }
                }
                catch (IOException e)
                {
                    // A network failure from call.execute() is reported the same way as an
                    // unsuccessful response.
                    EventBus.getDefault().post(
                            new EventUpdateConfiguration(
                                    false,
                                    false,
                                    false,
                                    false
                            )
                    );
                }

                // Reached after both the success and failure paths; only uncaught runtime
                // exceptions skip these calls and go to onError.
                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("updateConfiguration -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Timber.d("updateConfiguration -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("updateConfiguration -> onNext()");
                    }
                });
    }

    /**
     * Downloads the news site list and stores categories and sites together as one NewsSites
     * value, then writes the given version into the cached configuration. Example: cache at 5,
     * remote 6. updateConfiguration keeps 5 in the cache. A successful fetch here writes 6, while
     * a failed one leaves 5, so the next sync sees 5 < 6 and tries again.
     */
    public void updateNewsSites(int newsSitesVersion)
    {
        Observable.<Void>create(subscriber -> {
                // get remote news sites
                Call<JsonObject> call = ApiGoogleCloudStorage.getInstance()
                        .getStorageService()
                        .getNewsSites();

                try {
                    // parse remote news sites
                    Response<JsonObject> response = call.execute();
                    if (response.isSuccessful() && response.body() != null)
                    {
                        // replace all previous newssite categories and news sites
                        final ArrayList<NewsSiteCategory> newsSiteCategories = ConfigParser.parseNewsSiteCategories(response.body());
                        final ArrayList<NewsSite> newsSites = ConfigParser.parseNewsSites(context, response.body());

                        AppPreferences.setNewsSites(context, new NewsSites(newsSiteCategories, newsSites));
                        // Only stored sites record their version in the cached config.
                        JsonObject configuration = new JsonParser().parse(AppPreferences.getConfiguration(context)).getAsJsonObject();
                        // The configuration is re-read from preferences rather than taken from a
                        // copy, so only the version field changes and everything else the sync
                        // last stored is kept.
                        configuration.addProperty("news_sites_version", newsSitesVersion);
                        AppPreferences.setConfiguration(context, configuration.toString());

                        // post to eventbus
                        EventBus.getDefault().post(
                                new EventUpdateNewsSites(
                                        true
                                )
                        );
                    }
                    else
                    {
                        // A non-success status or a missing body leaves the stored sites and the
                        // cached version as they were.
                        EventBus.getDefault().post(
                                new EventUpdateNewsSites(
                                        false
                                )
                        );
                    }
                }
                catch (IOException e)
                {
                    EventBus.getDefault().post(
                            new EventUpdateNewsSites(
                                    false
                            )
                    );
                }

                // As in the other methods, only uncaught runtime exceptions skip the events and
                // end in onError, which just logs.
                subscriber.onNext(null);
                subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted()
                    {
                        Timber.d("updateNewsSites -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Timber.d("updateNewsSites -> onError()");
                    }

                    @Override
                    public void onNext(Void nothing)
                    {
                        Timber.d("updateNewsSites -> onNext()");
                    }
                });
    }
}
