/*
 * Reads the app's remote settings, held as a Gson JsonObject, into typed values and model lists.
 * Each scalar reader starts from a hard-coded fallback. It replaces that fallback only when the
 * key is present and its value converts, and it logs any exception through Timber, so the caller
 * gets the fallback instead of an error. The list readers walk JSON arrays and build VideoStream,
 * NewsSiteCategory and NewsSite objects; an exception stops the walk but keeps what was already
 * added. parseEnabledNewsFeeds checks statuses against the feeds a NewsFeedManager already holds,
 * and parseNewsSites marks favourites saved in AppPreferences.
 */
package com.valdator.bangladeshnews.util;

import android.content.Context;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.NewsFeedManager;
import com.valdator.bangladeshnews.data.NewsSite;
import com.valdator.bangladeshnews.data.NewsSiteCategory;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.feeds.NewsFeed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import timber.log.Timber;

public class ConfigParser {

    /**
     * Returns only the streams whose enabled flag is true, in array order; a null settings object
     * or a missing video_streams key gives an empty list.
     */
    public static ArrayList<VideoStream> parseEnabledVideoStreams(JsonObject appSettings) {
        ArrayList<VideoStream> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.has("video_streams")) {
                    JsonArray channelData = appSettings.getAsJsonArray("video_streams");
                    for (JsonElement channel : channelData) {
                        JsonObject channelObj = channel.getAsJsonObject();
                        // id, title_english, title_bengali, enabled, is_live_news and icon are
                        // required. A missing one makes get return null and the following call
                        // throw, which ends the loop. So if the third of five entries lacks icon,
                        // the result holds at most the first two.
                        String id = channelObj.get("id").getAsString();
                        String titleEnglish = channelObj.get("title_english").getAsString();
                        String titleBengali = channelObj.get("title_bengali").getAsString();
                        boolean isEnabled = channelObj.get("enabled").getAsBoolean();
                        boolean isLiveNews = channelObj.get("is_live_news").getAsBoolean();
                        String icon = channelObj.get("icon").getAsString();
                        // videoId, channelId and queryString are optional and become null when
                        // absent, so a stream may carry any mix of them.
                        String videoId = channelObj.has("videoId") ? channelObj.get("videoId").getAsString() : null;
                        String channelId = channelObj.has("channelId") ? channelObj.get("channelId").getAsString() : null;
                        String queryString = channelObj.has("queryString") ? channelObj.get("queryString").getAsString() : null;
                        // Disabled entries are still fully read, so a malformed disabled entry
                        // also stops the loop; the enabled flag handed to VideoStream is therefore
                        // always true.
                        if (isEnabled) {
                            resultSet.add(new VideoStream(id, titleEnglish, titleBengali, isEnabled, isLiveNews, icon, videoId, channelId, queryString));
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "parseEnabledVideoStreams");
            }
        }
        return resultSet;
    }

    /**
     * Returns the ids of known feeds that have an enabled status entry, ordered as
     * feedManager.getFeeds() lists them rather than as the JSON does. Feeds with no entry are left
     * out. Example: feeds a, b, c and statuses [{id b, enabled true}, {id a, enabled false}, {id
     * z, enabled true}] give [b]; z is ignored because no known feed has that id.
     */
    public static ArrayList<String> parseEnabledNewsFeeds(JsonObject appSettings, NewsFeedManager feedManager) {
        ArrayList<String> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.has("rss_feeds_statuses")) {
                    JsonArray channelData = appSettings.getAsJsonArray("rss_feeds_statuses");
                    // The outer loop runs over the known feeds and the inner one over every status
                    // entry, so two enabled entries for the same id add that id twice.
                    for (NewsFeed newsFeed : feedManager.getFeeds()) {
                        for (JsonElement channel : channelData) {
                            JsonObject channelObj = channel.getAsJsonObject();
                            // Entries lacking id or enabled are skipped here rather than throwing;
                            // a non-object element still throws in getAsJsonObject and ends
                            // parsing with the ids found so far.
                            if (channelObj.has("id") && channelObj.has("enabled")
                                    && channelObj.get("id").getAsString().equals(newsFeed.getNewsFeedId())
                                    && channelObj.get("enabled").getAsBoolean()) {
                                resultSet.add(newsFeed.getNewsFeedId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "parseEnabledNewsFeeds");
            }
        }
        return resultSet;
    }

    /**
     * Picks the English title only when the stored language key equals "english"; any other key,
     * including null, gives the Bengali title, and a null context or stream gives an empty string
     * rather than null.
     */
    public static String getLocalizedVideoTitle(Context context, VideoStream videoStream) {
        if (context == null || videoStream == null) {
            return "";
        } else if (AppPreferences.getLanguage(context) != null && AppPreferences.getLanguage(context).equals("english")) {
            return videoStream.getTitleEnglish();
        } else {
            return videoStream.getTitleBengali();
        }
    }

    /**
     * Returns null, not a default, when settings are null, the key is absent or the value can't be
     * read as a string, so callers must handle null.
     */
    public static String parseGoogleApiBrowserKey(JsonObject appSettings) {
        String browserKey = null;
        try {
            if (appSettings != null && appSettings.has("google_api_browser_key")) {
                browserKey = appSettings.get("google_api_browser_key").getAsString();
            }
        } catch (Exception e) {
            Timber.e(e, "parseGoogleApiBrowserKey");
        }
        return browserKey;
    }

    /**
     * Falls back to 3; there is no range check, so 0 or a negative number from the settings is
     * returned as is, as in the other numeric readers.
     */
    public static int parseNrOfDifferentAdsToLoad(JsonObject appSettings) {
        int nrOfDifferentAdsToLoad = 3;
        try {
            if (appSettings != null && appSettings.has("nr_of_different_ads_per_session")) {
                // Gson's getAsInt also accepts a numeric string such as "4"; an explicit JSON null
                // passes the has check but then throws, leaving the fallback.
                nrOfDifferentAdsToLoad = appSettings.get("nr_of_different_ads_per_session").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseNrOfDifferentAdsToLoad");
        }
        return nrOfDifferentAdsToLoad;
    }

    public static int parseAdsFrequencyInRssNewsList(JsonObject appSettings) {
        int frequency = 10;
        try {
            if (appSettings != null && appSettings.has("ads_frequency_in_rss_news_list")) {
                frequency = appSettings.get("ads_frequency_in_rss_news_list").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseAdsFrequencyInRssNewsList");
        }
        return frequency;
    }

    public static long parseAdsRefreshIntervalInRssNewsList(JsonObject appSettings) {
        // The fallback comes from AppConstants rather than a literal, and the value is read with
        // getAsLong.
        long interval = AppConstants.ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST;
        try {
            if (appSettings != null && appSettings.has("ads_refresh_interval_in_rss_news_list")) {
                interval = appSettings.get("ads_refresh_interval_in_rss_news_list").getAsLong();
            }
        } catch (Exception e) {
            Timber.e(e, "parseAdsRefreshIntervalInRssNewsList");
        }
        return interval;
    }

    /**
     * The detail and site detail fullscreen frequencies each fall back to 5 and are read
     * independently from their own keys.
     */
    public static int parseFullscreenAdsFrequencyInNewsDetailsView(JsonObject appSettings) {
        int frequency = 5;
        try {
            if (appSettings != null && appSettings.has("ads_frequency_news_detail_view_fullscreen")) {
                frequency = appSettings.get("ads_frequency_news_detail_view_fullscreen").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseFullscreenAdsFrequencyInNewsDetailsView");
        }
        return frequency;
    }

    public static int parseFullscreenAdsFrequencyInNewsSiteDetailsView(JsonObject appSettings) {
        int frequency = 5;
        try {
            if (appSettings != null && appSettings.has("ads_frequency_news_site_detail_view_fullscreen")) {
                frequency = appSettings.get("ads_frequency_news_site_detail_view_fullscreen").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseFullscreenAdsFrequencyInNewsSiteDetailsView");
        }
        return frequency;
    }

    /**
     * The four version readers each fall back to 1 when the key is missing or unreadable, so a
     * missing key and an explicit 1 look the same to callers.
     */
    public static int parseSettingsVersion(JsonObject appSettings) {
        int version = 1;
        try {
            if (appSettings != null && appSettings.has("settings_version")) {
                version = appSettings.get("settings_version").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseSettingsVersion");
        }
        return version;
    }

    public static int parseRssNewsFeedsVersion(JsonObject appSettings) {
        int version = 1;
        try {
            if (appSettings != null && appSettings.has("rss_news_feeds_version")) {
                version = appSettings.get("rss_news_feeds_version").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseRssNewsFeedsVersion");
        }
        return version;
    }

    public static int parseVideoStreamsVersion(JsonObject appSettings) {
        int videoStreamsVersion = 1;
        try {
            if (appSettings != null && appSettings.has("video_streams_version")) {
                videoStreamsVersion = appSettings.get("video_streams_version").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseVideoStreamsVersion");
        }
        return videoStreamsVersion;
    }

    public static int parseNewsSitesVersion(JsonObject appSettings) {
        int newsSitesVersion = 1;
        try {
            if (appSettings != null && appSettings.has("news_sites_version")) {
                newsSitesVersion = appSettings.get("news_sites_version").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseNewsSitesVersion");
        }
        return newsSitesVersion;
    }

    /**
     * Fallbacks differ among the boolean readers: the news list ad, both fullscreen detail ads and
     * both video ads default to true, while the three footer ads default to false.
     */
    public static boolean parseIsNewsListAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.has("is_news_list_ad_enabled")) {
                // Gson's getAsBoolean reads a JSON string with Boolean.parseBoolean, so "true"
                // gives true but "yes" or the number 1 give false without any exception,
                // overriding a true fallback.
                value = appSettings.get("is_news_list_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsListAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsListFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.has("is_news_list_footer_ad_enabled")) {
                value = appSettings.get("is_news_list_footer_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsListFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsDetailsViewFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.has("is_news_details_footer_ad_enabled")) {
                value = appSettings.get("is_news_details_footer_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsDetailsViewFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsSiteDetailsViewFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.has("is_news_site_details_footer_ad_enabled")) {
                value = appSettings.get("is_news_site_details_footer_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsSiteDetailsViewFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsDetailsViewFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.has("is_news_details_fullscreen_ad_enabled")) {
                value = appSettings.get("is_news_details_fullscreen_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsDetailsViewFullscreenAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsSiteDetailsViewFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.has("is_news_site_details_fullscreen_ad_enabled")) {
                value = appSettings.get("is_news_site_details_fullscreen_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsNewsSiteDetailsViewFullscreenAdEnabled");
        }
        return value;
    }

    public static boolean parseIsVideoTopAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.has("is_video_top_ad_enabled")) {
                value = appSettings.get("is_video_top_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsVideoTopAdEnabled");
        }
        return value;
    }

    public static boolean parseIsVideoFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.has("is_video_fullscreen_ad_enabled")) {
                value = appSettings.get("is_video_fullscreen_ad_enabled").getAsBoolean();
            }
        } catch (Exception e) {
            Timber.e(e, "parseIsVideoFullscreenAdEnabled");
        }
        return value;
    }

    /**
     * The fullscreen video frequency falls back to 3, not the 5 used by the detail views.
     */
    public static int parseFullScreenVideoAdsFrequency(JsonObject appSettings) {
        int frequency = 3;
        try {
            if (appSettings != null && appSettings.has("ads_frequency_video_fullscreen")) {
                frequency = appSettings.get("ads_frequency_video_fullscreen").getAsInt();
            }
        } catch (Exception e) {
            Timber.e(e, "parseFullScreenVideoAdsFrequency");
        }
        return frequency;
    }

    /**
     * Every category is kept, enabled or not, in array order; index is only copied, not used for
     * sorting. All six fields are required, and one missing field ends parsing with the categories
     * read so far.
     */
    public static ArrayList<NewsSiteCategory> parseNewsSiteCategories(JsonObject appSettings) {
        ArrayList<NewsSiteCategory> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.has("news_sites_categories")) {
                    JsonArray newsSitesCategories = appSettings.getAsJsonArray("news_sites_categories");
                    for (JsonElement category : newsSitesCategories) {
                        JsonObject categoryObj = category.getAsJsonObject();
                        String id = categoryObj.get("id").getAsString();
                        int index = categoryObj.get("index").getAsInt();
                        String titlePrimaryLanguage = categoryObj.get("titlePrimaryLanguage").getAsString();
                        String titleSecondaryLanguage = categoryObj.get("titleSecondaryLanguage").getAsString();
                        String image = categoryObj.get("image").getAsString();
                        boolean enabled = categoryObj.get("enabled").getAsBoolean();
                        resultSet.add(new NewsSiteCategory(id, index, titlePrimaryLanguage, titleSecondaryLanguage, image, enabled));
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "parseNewsSiteCategories");
            }
        }
        return resultSet;
    }

    /**
     * Builds every site, enabled or not, and marks it favourite when its id matches a site among
     * the favourites stored in AppPreferences. A missing field ends parsing with the sites read so
     * far; a null settings object or a missing news_sites key gives an empty list.
     */
    public static ArrayList<NewsSite> parseNewsSites(Context context, JsonObject appSettings) {
        ArrayList<NewsSite> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.has("news_sites")) {
                    JsonArray newsSites = appSettings.getAsJsonArray("news_sites");
                    // The favourites are read once, before the loop, and only when news_sites is
                    // present.
                    ArrayList<NewsSite> favouriteNewsSites = AppPreferences.getNewsSites(context).getFavouriteNewsSites();
                    for (JsonElement newsSite : newsSites) {
                        JsonObject newsSiteObj = newsSite.getAsJsonObject();
                        String id = newsSiteObj.get("id").getAsString();
                        int index = newsSiteObj.get("index").getAsInt();
                        ArrayList<String> categories = new ArrayList<>();
                        // getAsJsonArray gives null for a missing key, and iterating null throws,
                        // so categories is required, though it may be an empty array.
                        JsonArray categoriesArray = newsSiteObj.getAsJsonArray("categories");
                        for (JsonElement category : categoriesArray) {
                            categories.add(category.getAsString());
                        }
                        String titlePrimaryLanguage = newsSiteObj.get("titlePrimaryLanguage").getAsString();
                        String titleSecondaryLanguage = newsSiteObj.get("titleSecondaryLanguage").getAsString();
                        String linkPrimaryLanguage = newsSiteObj.get("linkPrimaryLanguage").getAsString();
                        String linkSecondaryLanguage = newsSiteObj.get("linkSecondaryLanguage").getAsString();
                        String image = newsSiteObj.get("image").getAsString();
                        String colorCode = newsSiteObj.get("colorCode").getAsString();
                        boolean enabled = newsSiteObj.get("enabled").getAsBoolean();
                        boolean favourite = false;
                        // The loop doesn't stop at the first match, and further matches just set
                        // the flag again. Example: favourites with ids x and y and a site with id
                        // y give favourite true.
                        for (NewsSite favNewsSite : favouriteNewsSites) {
                            if (favNewsSite.getId().equals(id)) {
                                favourite = true;
                            }
                        }
                        resultSet.add(new NewsSite(id, index, categories, titlePrimaryLanguage, titleSecondaryLanguage, linkPrimaryLanguage, linkSecondaryLanguage, image, colorCode, enabled, favourite));
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "parseNewsSites");
            }
        }
        return resultSet;
    }
}
