/*
 * Stores app settings, counters, ad switches and cached JSON payloads in the default
 * SharedPreferences, each under a fully qualified string key. The class keeps no state of its own:
 * every accessor fetches the preferences from the given Context on each call. Writes go through an
 * Editor with apply(), which updates the in-memory copy at once and writes to disk asynchronously.
 * Structured values are kept as JSON strings. Favourites and news sites use their own
 * toJson/fromJson, and video streams use Gson through the private getObject/putObject pair. Reads
 * of news sites and video streams fall back to bundled JSON from DefaultConfigJson when nothing
 * usable is stored.
 */
package com.valdator.bangladeshnews.util;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.DefaultConfigJson;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.FavouriteNewsItems;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.NewsSites;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.data.VideoStreams;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * All members are static, so callers pass a Context on every call. A Context is needed even for
 * reads, because the backing store is looked up from it each time.
 */
public class AppPreferences {
    protected static final String PREF_CURRENT_APP_VERSION_CODE = "com.valdator.bangladeshnews.util.PREF_CURRENT_APP_VERSION_CODE";

    protected static final String PREF_LANGUAGE = "com.valdator.bangladeshnews.util.PREF_LANGUAGE";
    protected static final String PREF_IS_RATING_DIALOG_SHOWN = "com.valdator.bangladeshnews.util.PREF_IS_RATING_DIALOG_SHOWN";
    protected static final String PREF_RATING_COUNTER_NUMBER = "com.valdator.bangladeshnews.util.PREF_RATING_COUNTER_NUMBER";
    protected static final String PREF_DETAIL_VIEW_LAUNCH_COUNTER = "com.valdator.bangladeshnews.util.PREF_DETAIL_VIEW_LAUNCH_COUNTER";
    protected static final String PREF_NEWS_SITE_DETAIL_VIEW_LAUNCH_COUNTER = "com.valdator.bangladeshnews.util.PREF_NEWS_SITE_DETAIL_VIEW_LAUNCH_COUNTER";
    protected static final String PREF_NEWS_POLLING_MAX_TIME_LIMIT = "com.valdator.bangladeshnews.util.PREF_NEWS_POLLING_MAX_TIME_LIMIT";
    protected static final String PREF_JOIN_NOTIFICATIONS = "com.valdator.bangladeshnews.util.PREF_JOIN_NOTIFICATIONS";
    /**
     * Only a prefix: the real key is this string followed by a news feed id, so each feed gets its
     * own notification flag.
     */
    protected static final String PREF_SHOW_NEWS_FEED_NOTIFICATIONS_PREFIX = "com.valdator.bangladeshnews.util.PREF_SHOW_NEWS_FEED_NOTIFICATIONS_PREFIX_";
    protected static final String PREF_NEWS_POLLING_FREQUENCY = "com.valdator.bangladeshnews.util.PREF_NEWS_POLLING_FREQUENCY";
    /**
     * Only a prefix: the key is completed with a news feed id, as clearNewsFeedCache does when
     * removing one feed's entry.
     */
    protected static final String PREF_CACHED_NEWS_FEED_PREFIX = "com.valdator.bangladeshnews.util.PREF_CACHED_NEWS_FEED_PREFIX_";
    protected static final String PREF_SELECTED_NEWS_FEED_PAGE = "com.valdator.bangladeshnews.util.PREF_SELECTED_NEWS_FEED_PAGE";
    protected static final String PREF_CACHED_FAVOURITE_NEWS_ITEMS = "com.valdator.bangladeshnews.util.PREF_CACHED_FAVOURITE_NEWS_ITEMS";
    protected static final String PREF_CACHED_NEWS_SITES = "com.valdator.bangladeshnews.util.PREF_CACHED_NEWS_SITES";
    protected static final String PREF_ACTIVE_VIDEO_STREAM_ID = "com.valdator.bangladeshnews.util.PREF_ACTIVE_VIDEO_STREAM_ID";
    protected static final String PREF_CONFIGURATION = "com.valdator.bangladeshnews.util.PREF_CONFIGURATION";
    protected static final String PREF_CACHED_VIDEO_STREAMS = "com.valdator.bangladeshnews.util.PREF_CACHED_VIDEO_STREAMS";
    protected static final String PREF_NR_OF_DIFFERENT_ADS_TO_LOAD = "com.valdator.bangladeshnews.util.PREF_NR_OF_DIFFERENT_ADS_TO_LOAD";

    protected static final String PREF_SELECTED_NEWS_SITES_CATEGORY_ID = "com.valdator.bangladeshnews.util.PREF_SELECTED_NEWS_SITES_CATEGORY_ID";

    protected static final String PREF_ADS_FREQUENCY_IN_RSS_NEWS_LIST = "com.valdator.bangladeshnews.util.PREF_ADS_FREQUENCY_IN_RSS_NEWS_LIST";
    protected static final String PREF_ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST = "com.valdator.bangladeshnews.util.PREF_ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST";

    protected static final String PREF_ADS_FREQUENCY_NEWS_DETAIL_VIEW_FULLSCREEN = "com.valdator.bangladeshnews.util.PREF_ADS_FREQUENCY_NEWS_DETAIL_VIEW_FULLSCREEN";
    protected static final String PREF_ADS_FREQUENCY_NEWS_SITE_DETAIL_VIEW_FULLSCREEN = "com.valdator.bangladeshnews.util.PREF_ADS_FREQUENCY_NEWS_SITE_DETAIL_VIEW_FULLSCREEN";

    protected static final String PREF_IS_NEWS_LIST_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_LIST_AD_ENABLED";
    protected static final String PREF_IS_NEWS_LIST_FOOTER_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_LIST_FOOTER_AD_ENABLED";
    protected static final String PREF_IS_NEWS_DETAILS_FOOTER_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_DETAILS_FOOTER_AD_ENABLED";
    protected static final String PREF_IS_NEWS_SITE_DETAILS_FOOTER_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_SITE_DETAILS_FOOTER_AD_ENABLED";
    protected static final String PREF_IS_NEWS_DETAILS_FULLSCREEN_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_DETAILS_FULLSCREEN_AD_ENABLED";
    protected static final String PREF_IS_NEWS_SITE_DETAILS_FULLSCREEN_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_NEWS_SITE_DETAILS_FULLSCREEN_AD_ENABLED";
    protected static final String PREF_IS_VIDEO_TOP_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_VIDEO_TOP_AD_ENABLED";
    protected static final String PREF_IS_VIDEO_FULLSCREEN_AD_ENABLED = "com.valdator.bangladeshnews.util.PREF_IS_VIDEO_FULLSCREEN_AD_ENABLED";
    protected static final String PREF_ADS_FREQUENCY_FULLSCREEN_VIDEO = "com.valdator.bangladeshnews.util.PREF_ADS_FREQUENCY_FULLSCREEN_VIDEO";
    protected static final String PREF_COUNTER_VIDEO_FULLSCREEN = "com.valdator.bangladeshnews.util.PREF_COUNTER_VIDEO_FULLSCREEN";

    protected static final String PREF_ARE_FAVOURITE_NEWS_ITEMS_SYNCED = "com.valdator.bangladeshnews.util.PREF_ARE_FAVOURITE_NEWS_ITEMS_SYNCED";

    protected static final String PREF_ADS_LAST_REQUEST_TIMESTAMP = "com.valdator.bangladeshnews.util.PREF_ADS_LAST_REQUEST_TIMESTAMP";

    /**
     * Returns the app-wide default preferences file, which every key in this class shares.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null in three cases: the key is absent, it holds an empty string, or Gson fails to
     * parse it. A parse failure is logged rather than thrown, so callers must treat null as
     * "nothing usable cached" and supply their own fallback.
     */
    private static <T> T getObject(final Context context, final String key, final Class<T> clazz) {
        final String rawJson = getRawString(context, key);

        if (!TextUtils.isEmpty(rawJson)) {
            try {
                Gson gson = new GsonBuilder().create();
                return gson.fromJson(rawJson, clazz);
            } catch (Exception exception) {
                Timber.e(exception, "getObject");
            }
        }

        return null;
    }

    /**
     * A null object becomes a null JSON string, which putOrRemoveString turns into a removal of
     * the key. This is the only way through this pair to clear a cached object.
     */
    private static <T> void putObject(final Context context, final String key, final T object) {
        final String rawJson;

        if (object != null) {
            Gson gson = new GsonBuilder().create();
            rawJson = gson.toJson(object);
        } else {
            rawJson = null;
        }

        putOrRemoveString(context, key, rawJson);
    }

    private static String getRawString(final Context context, final String key) {
        return getString(context, key, null);
    }

    private static String getString(final Context context, final String key, final String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Null or empty values delete the key instead of storing "". A later getRawString therefore
     * returns null rather than an empty string.
     */
    private static void putOrRemoveString(final Context context, final String key, final String value) {
        if (TextUtils.isEmpty(value)) {
            getPreferences(context).edit().remove(key).apply();
        } else {
            getPreferences(context).edit().putString(key, value).apply();
        }
    }

    /**
     * Returns 0 when no version code has been stored yet, so any real version code compares as
     * different from it.
     */
    public static int getAppVersionCode(final Context context) {
        return getPreferences(context).getInt(PREF_CURRENT_APP_VERSION_CODE, 0);
    }

    public static void setAppVersionCode(final Context context, final int appVersionCode) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_CURRENT_APP_VERSION_CODE, appVersionCode);
        ed.apply();
    }

    public static String getLanguage(final Context context) {
        return getPreferences(context).getString(PREF_LANGUAGE, null);
    }

    /**
     * A null or empty language leaves any earlier value in place rather than clearing it. In that
     * case the editor is applied with no changes.
     */
    public static void setLanguage(final Context context, final String language) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();

        if (!TextUtils.isEmpty(language))
            ed.putString(PREF_LANGUAGE, language);

        ed.apply();
    }

    /**
     * True only once a language has been stored. Because setLanguage never writes an empty value,
     * a stored language is never empty.
     */
    public static boolean hasLanguage(final Context context) {
        return getPreferences(context).getString(PREF_LANGUAGE, null) != null;
    }

    /**
     * Does nothing for a null context. With an empty id, nothing is removed but the editor is
     * still applied.
     */
    public static void clearNewsFeedCache(final Context context, final String newsFeedId) {
        if (context == null)
            return;

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        if (!TextUtils.isEmpty(newsFeedId))
            ed.remove(PREF_CACHED_NEWS_FEED_PREFIX + newsFeedId);
        ed.apply();
    }

    /**
     * Never returns null. An absent or empty entry, or one that FavouriteNewsItems.fromJson turns
     * into null, yields an empty list instead.
     */
    public static FavouriteNewsItems getFavouriteNewsItems(final Context context) {
        final String json = getPreferences(context).getString(PREF_CACHED_FAVOURITE_NEWS_ITEMS, null);
        FavouriteNewsItems favouriteNewsItems = null;

        if (!TextUtils.isEmpty(json))
            favouriteNewsItems = FavouriteNewsItems.fromJson(json);

        if (favouriteNewsItems == null)
            favouriteNewsItems = new FavouriteNewsItems(new ArrayList<>());

        return favouriteNewsItems;
    }

    /**
     * A null list leaves the stored favourites untouched. This method cannot clear them; a null
     * context makes it return at once.
     */
    public static void setFavouriteNewsItems(final Context context, final FavouriteNewsItems favouriteNewsItems) {
        if (context == null)
            return;

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        if (favouriteNewsItems != null)
            ed.putString(PREF_CACHED_FAVOURITE_NEWS_ITEMS, favouriteNewsItems.toJson());
        ed.apply();
    }

    /**
     * Resolves news sites in three steps and never returns null. First, the stored JSON is read,
     * with the bundled default JSON as the getString default so that a fresh install parses that.
     * Second, if the result has no categories, the bundled JSON is parsed again through
     * ConfigParser. Third, if that also gives none, a list holding only a favourites category is
     * built.
     */
    public static NewsSites getNewsSites(final Context context) {
        final String json = getPreferences(context).getString(PREF_CACHED_NEWS_SITES, DefaultConfigJson.newsSitesJson);
        NewsSites newsSites = null;

        if (!TextUtils.isEmpty(json))
            newsSites = NewsSites.fromJson(json);

        // A null result, a null category list and an empty category list are all treated alike.
        // For example, stored JSON that parses with zero categories takes this branch.
        if (newsSites == null || newsSites.getNewsSiteCategories() == null || newsSites.getNewsSiteCategories().size() == 0) {
            final JsonParser parser = new JsonParser();
            // The bundled JSON is read here as a Gson tree and handed to ConfigParser, a different
            // route from NewsSites.fromJson above.
            final JsonObject localConfiguration = parser.parse(DefaultConfigJson.newsSitesJson).getAsJsonObject();

            if (localConfiguration != null) {
                final ArrayList<NewsSiteCategory> newsSiteCategories = ConfigParser.parseNewsSiteCategories(localConfiguration);

                // The fallback is used only if the parser yields at least one category; otherwise
                // newsSites keeps its earlier value for the next check.
                if (newsSiteCategories != null && newsSiteCategories.size() > 0)
                    newsSites = new NewsSites(newsSiteCategories, new ArrayList<>());
            }
        }

        // Last resort: a single favourites category whose display label comes from string
        // resources. This is why context must be non-null on this path.
        if (newsSites == null || newsSites.getNewsSiteCategories() == null || newsSites.getNewsSiteCategories().size() == 0) {
            final ArrayList<NewsSiteCategory> newsSiteCategories = new ArrayList<NewsSiteCategory>();

            // ... Favourites
            newsSiteCategories.add(new NewsSiteCategory("favourites", 6, "Favourites", context.getString(R.string.favourites), "", true));

            newsSites = new NewsSites(newsSiteCategories, new ArrayList<>());
        }

        return newsSites;
    }

    /**
     * Same contract as setFavouriteNewsItems: a null context returns at once, and a null value
     * leaves the stored sites unchanged.
     */
    public static void setNewsSites(final Context context, final NewsSites newsSites) {
        if (context == null)
            return;

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        if (newsSites != null)
            ed.putString(PREF_CACHED_NEWS_SITES, newsSites.toJson());
        ed.apply();
    }

    public static boolean isRatingDialogShown(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_RATING_DIALOG_SHOWN, false);
    }

    public static void setRatingDialogShown(final Context context, final boolean value) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_RATING_DIALOG_SHOWN, value);
        ed.apply();
    }

    public static int getRatingCounter(final Context context) {
        return getPreferences(context).getInt(PREF_RATING_COUNTER_NUMBER, 0);
    }

    public static void setRatingCounter(final Context context, final int counter) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_RATING_COUNTER_NUMBER, counter);
        ed.apply();
    }

    /**
     * Unlike most counters here, this one starts at 1 when nothing is stored.
     */
    public static int getDetailViewLaunchCounter(final Context context) {
        return getPreferences(context).getInt(PREF_DETAIL_VIEW_LAUNCH_COUNTER, 1);
    }

    public static void setDetailViewLaunchCounter(final Context context, final int detailViewLaunchCounter) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_DETAIL_VIEW_LAUNCH_COUNTER, detailViewLaunchCounter);
        ed.apply();
    }

    /**
     * Also defaults to 1, and is kept under a separate key from the news detail counter.
     */
    public static int getNewsSiteDetailViewLaunchCounter(final Context context) {
        return getPreferences(context).getInt(PREF_NEWS_SITE_DETAIL_VIEW_LAUNCH_COUNTER, 1);
    }

    public static void setNewsSiteDetailViewLaunchCounter(final Context context, final int detailViewLaunchCounter) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_NEWS_SITE_DETAIL_VIEW_LAUNCH_COUNTER, detailViewLaunchCounter);
        ed.apply();
    }

    /**
     * Returns the stored absolute deadline in elapsedRealtime milliseconds. With nothing stored it
     * returns the clock at the moment of the call, so the limit counts as already reached.
     */
    public static long getPollingMaxTimeLimit(final Context context) {
        return getPreferences(context).getLong(PREF_NEWS_POLLING_MAX_TIME_LIMIT, SystemClock.elapsedRealtime());
    }

    /**
     * Stores a deadline, not a duration: the current elapsedRealtime plus the given span. For
     * example, a clock of 10,000 ms and a span of 3,600,000 ms store 3,610,000. elapsedRealtime
     * counts from boot, so a deadline stored before a reboot is later compared against a clock
     * that started again near zero.
     */
    public static void setPollingMaxTimeLimit(final Context context, final long pollingMaxTimeLimit) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putLong(PREF_NEWS_POLLING_MAX_TIME_LIMIT, SystemClock.elapsedRealtime() + pollingMaxTimeLimit);
        ed.apply();
    }

    /**
     * Compares the stored deadline with the clock now. With 3,610,000 stored, the result is false
     * at 3,600,000 and true from 3,610,001 on; the comparison is strict.
     */
    public static boolean isPollingTimeLimitExpired(final Context context) {
        return getPollingMaxTimeLimit(context) < SystemClock.elapsedRealtime();
    }

    public static boolean isJoinNotificationsEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_JOIN_NOTIFICATIONS, false);
    }

    public static void setJoinNotificationsEnabled(final Context context, final boolean enabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_JOIN_NOTIFICATIONS, enabled);
        ed.apply();
    }

    /**
     * newsFeed must be non-null. When the user has never set the flag for this feed, the feed's
     * own isEnabled() value is returned.
     */
    public static boolean isNewsFeedNotificationEnabled(final Context context, final NewsFeed newsFeed) {
        return getPreferences(context).getBoolean(PREF_SHOW_NEWS_FEED_NOTIFICATIONS_PREFIX + newsFeed.getNewsFeedId(), newsFeed.isEnabled());
    }

    /**
     * Takes a bare id, which must equal the NewsFeed.getNewsFeedId() used when reading. Otherwise
     * the flag is written under a key the getter never looks at.
     */
    public static void setNewsFeedNotificationEnabled(final Context context, final String newsFeedId, final boolean enabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_SHOW_NEWS_FEED_NOTIFICATIONS_PREFIX + newsFeedId, enabled);
        ed.apply();
    }

    /**
     * Defaults to AppConstants.TWO_HOURS_MILLIS when no frequency has been stored.
     */
    public static long getPollingFrequency(final Context context) {
        return getPreferences(context).getLong(PREF_NEWS_POLLING_FREQUENCY, AppConstants.TWO_HOURS_MILLIS);
    }

    public static void setPollingFrequency(final Context context, final long pollingFrequency) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putLong(PREF_NEWS_POLLING_FREQUENCY, pollingFrequency);
        ed.apply();
    }

    public static int getSelectedNewsFeedPage(final Context context) {
        return getPreferences(context).getInt(PREF_SELECTED_NEWS_FEED_PAGE, 0);
    }

    public static void setSelectedNewsFeedPage(final Context context, final int page) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_SELECTED_NEWS_FEED_PAGE, page);
        ed.apply();
    }

    /**
     * Returns an empty string, not null, when no stream id has been stored.
     */
    public static String getActiveVideoStreamId(final Context context) {
        return getPreferences(context).getString(PREF_ACTIVE_VIDEO_STREAM_ID, "");
    }

    public static void setActiveVideoStreamId(final Context context, final String id) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putString(PREF_ACTIVE_VIDEO_STREAM_ID, id);
        ed.apply();
    }

    /**
     * Falls back to the bundled settings JSON. Because SharedPreferences treats putString with
     * null as a removal, setConfiguration(null) makes this return the bundled JSON again.
     */
    public static String getConfiguration(final Context context) {
        return getPreferences(context).getString(PREF_CONFIGURATION, DefaultConfigJson.settingsJson);
    }

    public static void setConfiguration(final Context context, final String configuration) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putString(PREF_CONFIGURATION, configuration);
        ed.apply();
    }

    /**
     * videoStreams must be non-null, because the log line dereferences it first. The key-removal
     * path of putObject therefore cannot be reached from here.
     */
    public static void setCachedVideoStreams(final Context context, final VideoStreams videoStreams) {
        Timber.d("setCachedVideoStreams(videoStreams: %s)", videoStreams.getVideoStreams());
        putObject(context, PREF_CACHED_VIDEO_STREAMS, videoStreams);
    }
    
    /**
     * Returns the Gson-cached streams when present. Otherwise it builds them from the stored
     * configuration (or the bundled default) and caches the result, so parsing happens once until
     * the key is cleared. setConfiguration does not touch this key, so a new configuration does
     * not by itself replace streams that are already cached.
     */
    public static VideoStreams getCachedVideoStreams(final Context context) {
        final VideoStreams videoStreams = getObject(context, PREF_CACHED_VIDEO_STREAMS, VideoStreams.class);

        if (videoStreams == null) {
            Timber.d("getCachedVideoStreams() - no cached video streams found");

            final JsonParser parser = new JsonParser();
            final String configurationString = AppPreferences.getConfiguration(context);
            final JsonObject localConfiguration = parser.parse(configurationString).getAsJsonObject();

            if (localConfiguration == null) {
                Timber.d("getCachedVideoStreams() - localConfiguration == null");
                return new VideoStreams(null, new ArrayList<VideoStream>());
            } else {
                // Only streams that ConfigParser reports as enabled are kept, together with the
                // Google API key parsed from the same configuration.
                final ArrayList<VideoStream> activeVideoStreams = ConfigParser.parseEnabledVideoStreams(localConfiguration);
                final String googleApiBrowserKey = ConfigParser.parseGoogleApiBrowserKey(localConfiguration);
                final VideoStreams defaultVideoStreams = new VideoStreams(googleApiBrowserKey, activeVideoStreams);
                // Written back so the next call takes the fast path above instead of parsing the
                // configuration again.
                setCachedVideoStreams(context, defaultVideoStreams);

                return defaultVideoStreams;
            }
        }

        return videoStreams;
    }

    /**
     * Defaults to 3 when nothing is stored.
     */
    public static int getNrOfDifferentAdsToLoad(final Context context) {
        return getPreferences(context).getInt(PREF_NR_OF_DIFFERENT_ADS_TO_LOAD, 3);
    }

    public static void setNrOfDifferentAdsToLoad(final Context context, final int nrOfDifferentAdsToLoad) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_NR_OF_DIFFERENT_ADS_TO_LOAD, nrOfDifferentAdsToLoad);
        ed.apply();
    }

    public static String getSelectedNewsSitesCategoryId(final Context context) {
        return getPreferences(context).getString(PREF_SELECTED_NEWS_SITES_CATEGORY_ID, null);
    }

    public static void setSelectedNewsSitesCategoryId(final Context context, final String categoryId) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putString(PREF_SELECTED_NEWS_SITES_CATEGORY_ID, categoryId);
        ed.apply();
    }

    public static void setAdsFrequencyInRssNewsList(final Context context, final int adsFrequencyInRssNewsList) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_ADS_FREQUENCY_IN_RSS_NEWS_LIST, adsFrequencyInRssNewsList);
        ed.apply();
    }

    /**
     * Defaults to AppConstants.ONE_HOUR_MILLIS when no interval has been stored.
     */
    public static long getAdsRefreshIntervalInRssNewsList(final Context context) {
        return getPreferences(context).getLong(PREF_ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST, AppConstants.ONE_HOUR_MILLIS);
    }

    public static void setAdsRefreshIntervalInRssNewsList(final Context context, final long adsRefreshIntervalInRssNewsList) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putLong(PREF_ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST, adsRefreshIntervalInRssNewsList);
        ed.apply();
    }

    /**
     * Defaults to 5 when nothing is stored. The news site variant below keeps its own value under
     * a separate key.
     */
    public static int getAdsFrequencyNewsDetailViewFullscreen(final Context context) {
        return getPreferences(context).getInt(PREF_ADS_FREQUENCY_NEWS_DETAIL_VIEW_FULLSCREEN, 5);
    }

    public static void setAdsFrequencyNewsDetailViewFullscreen(final Context context, final int adsFrequencyNewsDetailViewFullscreen) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_ADS_FREQUENCY_NEWS_DETAIL_VIEW_FULLSCREEN, adsFrequencyNewsDetailViewFullscreen);
        ed.apply();
    }

    public static int getAdsFrequencyNewsSiteDetailViewFullscreen(final Context context) {
        return getPreferences(context).getInt(PREF_ADS_FREQUENCY_NEWS_SITE_DETAIL_VIEW_FULLSCREEN, 5);
    }

    public static void setAdsFrequencyNewsSiteDetailViewFullscreen(final Context context, final int adsFrequencyNewsSiteDetailViewFullscreen) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_ADS_FREQUENCY_NEWS_SITE_DETAIL_VIEW_FULLSCREEN, adsFrequencyNewsSiteDetailViewFullscreen);
        ed.apply();
    }

    /**
     * Defaults to true, like the fullscreen and video ad switches; the footer ad switches below
     * default to false.
     */
    public static boolean isNewsListAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_LIST_AD_ENABLED, true);
    }

    public static void setNewsListAdEnabled(final Context context, final boolean newsListAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_LIST_AD_ENABLED, newsListAdEnabled);
        ed.apply();
    }

    /**
     * Defaults to false until a value is stored.
     */
    public static boolean isNewsListFooterAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_LIST_FOOTER_AD_ENABLED, false);
    }

    public static void setNewsListFooterAdEnabled(final Context context, final boolean newsListOnBottomAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_LIST_FOOTER_AD_ENABLED, newsListOnBottomAdEnabled);
        ed.apply();
    }

    public static boolean isNewsDetailsFooterAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_DETAILS_FOOTER_AD_ENABLED, false);
    }

    public static void setNewsDetailsFooterAdEnabled(final Context context, final boolean newsDetailsFooterAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_DETAILS_FOOTER_AD_ENABLED, newsDetailsFooterAdEnabled);
        ed.apply();
    }

    public static boolean isNewsSiteDetailsFooterAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_SITE_DETAILS_FOOTER_AD_ENABLED, false);
    }

    public static void setNewsSiteDetailsFooterAdEnabled(final Context context, final boolean newsSiteDetailsFooterAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_SITE_DETAILS_FOOTER_AD_ENABLED, newsSiteDetailsFooterAdEnabled);
        ed.apply();
    }

    /**
     * Defaults to true until a value is stored.
     */
    public static boolean isNewsDetailsFullscreenAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_DETAILS_FULLSCREEN_AD_ENABLED, true);
    }

    public static void setNewsDetailsFullscreenAdEnabled(final Context context, final boolean newsDetailsAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_DETAILS_FULLSCREEN_AD_ENABLED, newsDetailsAdEnabled);
        ed.apply();
    }

    public static boolean isNewsSiteDetailsFullscreenAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_NEWS_SITE_DETAILS_FULLSCREEN_AD_ENABLED, true);
    }

    public static void setNewsSiteDetailsFullscreenAdEnabled(final Context context, final boolean newsSiteDetailsAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_NEWS_SITE_DETAILS_FULLSCREEN_AD_ENABLED, newsSiteDetailsAdEnabled);
        ed.apply();
    }

    public static boolean isVideoTopAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_VIDEO_TOP_AD_ENABLED, true);
    }

    public static void setVideoTopAdEnabled(final Context context, final boolean videoListAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_VIDEO_TOP_AD_ENABLED, videoListAdEnabled);
        ed.apply();
    }

    public static boolean isVideoFullscreenAdEnabled(final Context context) {
        return getPreferences(context).getBoolean(PREF_IS_VIDEO_FULLSCREEN_AD_ENABLED, true);
    }

    public static void setVideoFullscreenAdEnabled(final Context context, final boolean videoDetailsAdEnabled) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_IS_VIDEO_FULLSCREEN_AD_ENABLED, videoDetailsAdEnabled);
        ed.apply();
    }

    /**
     * Defaults to 3 when nothing is stored.
     */
    public static int getAdsFrequencyFullscreenVideo(final Context context) {
        return getPreferences(context).getInt(PREF_ADS_FREQUENCY_FULLSCREEN_VIDEO, 3);
    }

    public static void setAdsFrequencyFullscreenVideo(final Context context, final int adsFrequencyFullscreenVideo) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_ADS_FREQUENCY_FULLSCREEN_VIDEO, adsFrequencyFullscreenVideo);
        ed.apply();
    }

    /**
     * Starts at 0 when nothing is stored; callers write back whatever value they compute.
     */
    public static int getVideoFullscreenCounter(final Context context) {
        return getPreferences(context).getInt(PREF_COUNTER_VIDEO_FULLSCREEN, 0);
    }

    public static void setVideoFullscreenCounter(final Context context, final int videoFullscreenCounter) {
        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putInt(PREF_COUNTER_VIDEO_FULLSCREEN, videoFullscreenCounter);
        ed.apply();
    }

    /**
     * Removes the entry whose key is the given hash string itself, with no prefix. It acts on
     * whatever is stored in the shared file under that bare key.
     */
    public static void removeCachedFavouriteNewsItemHtml(final Context context, final String hash) {
        Timber.d("removeFavouriteNewsItemCachedHtml -> %s", hash);

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.remove(hash);
        ed.apply();
    }

    /**
     * False until setFavouriteNewsItemsSynced stores true.
     */
    public static boolean areFavouriteNewsItemsSynced(final Context context) {
        return getPreferences(context).getBoolean(PREF_ARE_FAVOURITE_NEWS_ITEMS_SYNCED, false);
    }

    public static void setFavouriteNewsItemsSynced(final Context context, final boolean synced) {
        Timber.d("setFavouriteNewsItemsCached -> %s", synced);

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putBoolean(PREF_ARE_FAVOURITE_NEWS_ITEMS_SYNCED, synced);
        ed.apply();
    }

    /**
     * Returns 0 when no request time has been stored. Any stored value is whatever number the
     * caller passed as synced.
     */
    public static long getAdsLastRequestTimestamp(final Context context) {
        return getPreferences(context).getLong(PREF_ADS_LAST_REQUEST_TIMESTAMP, 0);
    }

    public static void setAdsLastRequestTimestamp(final Context context, final long synced) {
        Timber.d("setAdsLastRequestTimestamp -> %s", synced);

        final SharedPreferences.Editor ed = getPreferences(context).edit();
        ed.putLong(PREF_ADS_LAST_REQUEST_TIMESTAMP, synced);
        ed.apply();
    }
}
