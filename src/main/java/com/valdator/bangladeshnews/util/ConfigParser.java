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

import util.logging.Logger;

/**
 * On a null appSettings or any exception, each parser logs the exception and returns its default.
 * It never throws.
 */
public class ConfigParser {

    /**
     * Returns only enabled streams, in JSON order. An exception on any entry ends the loop, and
     * entries added before it are kept. Disabled entries are still read, so a malformed disabled
     * entry also ends the loop.
     */
    public static ArrayList<VideoStream> parseEnabledVideoStreams(JsonObject appSettings) {
        ArrayList<VideoStream> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.a("video_streams")) {
                    JsonArray channelData = appSettings.c("video_streams");
                    for (JsonElement channel : channelData) {
                        JsonObject channelObj = channel.k();
                        String id = channelObj.b("id").b();
                        String titleEnglish = channelObj.b("title_english").b();
                        String titleBengali = channelObj.b("title_bengali").b();
                        boolean isEnabled = channelObj.b("enabled").f();
                        boolean isLiveNews = channelObj.b("is_live_news").f();
                        String icon = channelObj.b("icon").b();
                        // These three fields are optional and become null when absent.
                        String videoId = channelObj.a("videoId") ? channelObj.b("videoId").b() : null;
                        String channelId = channelObj.a("channelId") ? channelObj.b("channelId").b() : null;
                        String queryString = channelObj.a("queryString") ? channelObj.b("queryString").b() : null;
                        if (isEnabled) {
                            resultSet.add(new VideoStream(id, titleEnglish, titleBengali, isEnabled, isLiveNews, icon, videoId, channelId, queryString));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e, "parseEnabledVideoStreams");
            }
        }
        return resultSet;
    }

    /**
     * Result order follows feedManager.getFeeds(), not the JSON. A feed is included only if an
     * enabled entry with its id exists; unlisted feeds are left out.
     */
    public static ArrayList<String> parseEnabledNewsFeeds(JsonObject appSettings, NewsFeedManager feedManager) {
        ArrayList<String> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.a("rss_feeds_statuses")) {
                    JsonArray channelData = appSettings.c("rss_feeds_statuses");
                    // Every feed is checked against every entry. A feed matched by two enabled
                    // entries is added twice.
                    for (NewsFeed newsFeed : feedManager.getFeeds()) {
                        for (JsonElement channel : channelData) {
                            JsonObject channelObj = channel.k();
                            if (channelObj.a("id") && channelObj.a("enabled")
                                    && channelObj.b("id").b().equals(newsFeed.getNewsFeedId())
                                    && channelObj.b("enabled").f()) {
                                resultSet.add(newsFeed.getNewsFeedId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e, "parseEnabledNewsFeeds");
            }
        }
        return resultSet;
    }

    /**
     * Any language value other than "english", including null, gets the Bengali title.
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
     * Returns null when no key is configured or reading it fails, so callers must handle null.
     */
    public static String parseGoogleApiBrowserKey(JsonObject appSettings) {
        String browserKey = null;
        try {
            if (appSettings != null && appSettings.a("google_api_browser_key")) {
                browserKey = appSettings.b("google_api_browser_key").b();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseGoogleApiBrowserKey");
        }
        return browserKey;
    }

    /**
     * None of the numeric values below is range-checked, so zero or negative values from the
     * settings are passed through unchanged.
     */
    public static int parseNrOfDifferentAdsToLoad(JsonObject appSettings) {
        int nrOfDifferentAdsToLoad = 3;
        try {
            if (appSettings != null && appSettings.a("nr_of_different_ads_per_session")) {
                nrOfDifferentAdsToLoad = appSettings.b("nr_of_different_ads_per_session").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseNrOfDifferentAdsToLoad");
        }
        return nrOfDifferentAdsToLoad;
    }

    /**
     * Defaults to 10 when the setting is absent or unreadable.
     */
    public static int parseAdsFrequencyInRssNewsList(JsonObject appSettings) {
        int frequency = 10;
        try {
            if (appSettings != null && appSettings.a("ads_frequency_in_rss_news_list")) {
                frequency = appSettings.b("ads_frequency_in_rss_news_list").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseAdsFrequencyInRssNewsList");
        }
        return frequency;
    }

    /**
     * Read as a long. The default comes from AppConstants rather than a literal.
     */
    public static long parseAdsRefreshIntervalInRssNewsList(JsonObject appSettings) {
        long interval = AppConstants.ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST;
        try {
            if (appSettings != null && appSettings.a("ads_refresh_interval_in_rss_news_list")) {
                interval = appSettings.b("ads_refresh_interval_in_rss_news_list").d();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseAdsRefreshIntervalInRssNewsList");
        }
        return interval;
    }

    /**
     * Both detail-view fullscreen frequencies default to 5.
     */
    public static int parseFullscreenAdsFrequencyInNewsDetailsView(JsonObject appSettings) {
        int frequency = 5;
        try {
            if (appSettings != null && appSettings.a("ads_frequency_news_detail_view_fullscreen")) {
                frequency = appSettings.b("ads_frequency_news_detail_view_fullscreen").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseFullscreenAdsFrequencyInNewsDetailsView");
        }
        return frequency;
    }

    public static int parseFullscreenAdsFrequencyInNewsSiteDetailsView(JsonObject appSettings) {
        int frequency = 5;
        try {
            if (appSettings != null && appSettings.a("ads_frequency_news_site_detail_view_fullscreen")) {
                frequency = appSettings.b("ads_frequency_news_site_detail_view_fullscreen").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseFullscreenAdsFrequencyInNewsSiteDetailsView");
        }
        return frequency;
    }

    /**
     * All four version parsers default to 1. Callers comparing versions therefore treat missing
     * settings as version 1.
     */
    public static int parseSettingsVersion(JsonObject appSettings) {
        int version = 1;
        try {
            if (appSettings != null && appSettings.a("settings_version")) {
                version = appSettings.b("settings_version").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseSettingsVersion");
        }
        return version;
    }

    public static int parseRssNewsFeedsVersion(JsonObject appSettings) {
        int version = 1;
        try {
            if (appSettings != null && appSettings.a("rss_news_feeds_version")) {
                version = appSettings.b("rss_news_feeds_version").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseRssNewsFeedsVersion");
        }
        return version;
    }

    public static int parseVideoStreamsVersion(JsonObject appSettings) {
        int videoStreamsVersion = 1;
        try {
            if (appSettings != null && appSettings.a("video_streams_version")) {
                videoStreamsVersion = appSettings.b("video_streams_version").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseVideoStreamsVersion");
        }
        return videoStreamsVersion;
    }

    public static int parseNewsSitesVersion(JsonObject appSettings) {
        int newsSitesVersion = 1;
        try {
            if (appSettings != null && appSettings.a("news_sites_version")) {
                newsSitesVersion = appSettings.b("news_sites_version").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseNewsSitesVersion");
        }
        return newsSitesVersion;
    }

    /**
     * Defaults differ by placement: list and fullscreen ads default to enabled, footer ads to
     * disabled.
     */
    public static boolean parseIsNewsListAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.a("is_news_list_ad_enabled")) {
                value = appSettings.b("is_news_list_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsListAdEnabled");
        }
        return value;
    }

    /**
     * Footer ads stay off unless the settings explicitly turn them on.
     */
    public static boolean parseIsNewsListFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.a("is_news_list_footer_ad_enabled")) {
                value = appSettings.b("is_news_list_footer_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsListFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsDetailsViewFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.a("is_news_details_footer_ad_enabled")) {
                value = appSettings.b("is_news_details_footer_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsDetailsViewFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsSiteDetailsViewFooterAdEnabled(JsonObject appSettings) {
        boolean value = false;
        try {
            if (appSettings != null && appSettings.a("is_news_site_details_footer_ad_enabled")) {
                value = appSettings.b("is_news_site_details_footer_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsSiteDetailsViewFooterAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsDetailsViewFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.a("is_news_details_fullscreen_ad_enabled")) {
                value = appSettings.b("is_news_details_fullscreen_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsDetailsViewFullscreenAdEnabled");
        }
        return value;
    }

    public static boolean parseIsNewsSiteDetailsViewFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.a("is_news_site_details_fullscreen_ad_enabled")) {
                value = appSettings.b("is_news_site_details_fullscreen_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsNewsSiteDetailsViewFullscreenAdEnabled");
        }
        return value;
    }

    public static boolean parseIsVideoTopAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.a("is_video_top_ad_enabled")) {
                value = appSettings.b("is_video_top_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsVideoTopAdEnabled");
        }
        return value;
    }

    public static boolean parseIsVideoFullscreenAdEnabled(JsonObject appSettings) {
        boolean value = true;
        try {
            if (appSettings != null && appSettings.a("is_video_fullscreen_ad_enabled")) {
                value = appSettings.b("is_video_fullscreen_ad_enabled").f();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseIsVideoFullscreenAdEnabled");
        }
        return value;
    }

    public static int parseFullScreenVideoAdsFrequency(JsonObject appSettings) {
        int frequency = 3;
        try {
            if (appSettings != null && appSettings.a("ads_frequency_video_fullscreen")) {
                frequency = appSettings.b("ads_frequency_video_fullscreen").e();
            }
        } catch (Exception e) {
            Logger.logException(e, "parseFullScreenVideoAdsFrequency");
        }
        return frequency;
    }

    /**
     * Unlike video streams, disabled categories are kept. The enabled flag is stored, and
     * filtering is left to callers.
     */
    public static ArrayList<NewsSiteCategory> parseNewsSiteCategories(JsonObject appSettings) {
        ArrayList<NewsSiteCategory> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.a("news_sites_categories")) {
                    JsonArray newsSitesCategories = appSettings.c("news_sites_categories");
                    for (JsonElement category : newsSitesCategories) {
                        JsonObject categoryObj = category.k();
                        String id = categoryObj.b("id").b();
                        int index = categoryObj.b("index").e();
                        String titlePrimaryLanguage = categoryObj.b("titlePrimaryLanguage").b();
                        String titleSecondaryLanguage = categoryObj.b("titleSecondaryLanguage").b();
                        String image = categoryObj.b("image").b();
                        boolean enabled = categoryObj.b("enabled").f();
                        resultSet.add(new NewsSiteCategory(id, index, titlePrimaryLanguage, titleSecondaryLanguage, image, enabled));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e, "parseNewsSiteCategories");
            }
        }
        return resultSet;
    }

    /**
     * Disabled sites are kept as well. The favourite flag is not read from JSON; it is derived
     * from the stored favourites.
     */
    public static ArrayList<NewsSite> parseNewsSites(Context context, JsonObject appSettings) {
        ArrayList<NewsSite> resultSet = new ArrayList<>();
        if (appSettings != null) {
            try {
                if (appSettings.a("news_sites")) {
                    JsonArray newsSites = appSettings.c("news_sites");
                    // Read once before the loop, so every site is matched against the same
                    // favourites snapshot.
                    ArrayList<NewsSite> favouriteNewsSites = AppPreferences.getNewsSites(context).getFavouriteNewsSites();
                    for (JsonElement newsSite : newsSites) {
                        JsonObject newsSiteObj = newsSite.k();
                        String id = newsSiteObj.b("id").b();
                        int index = newsSiteObj.b("index").e();
                        ArrayList<String> categories = new ArrayList<>();
                        JsonArray categoriesArray = newsSiteObj.c("categories");
                        for (JsonElement category : categoriesArray) {
                            categories.add(category.b());
                        }
                        String titlePrimaryLanguage = newsSiteObj.b("titlePrimaryLanguage").b();
                        String titleSecondaryLanguage = newsSiteObj.b("titleSecondaryLanguage").b();
                        String linkPrimaryLanguage = newsSiteObj.b("linkPrimaryLanguage").b();
                        String linkSecondaryLanguage = newsSiteObj.b("linkSecondaryLanguage").b();
                        String image = newsSiteObj.b("image").b();
                        String colorCode = newsSiteObj.b("colorCode").b();
                        boolean enabled = newsSiteObj.b("enabled").f();
                        boolean favourite = false;
                        // Matching is by id only; other fields of the stored favourite are
                        // ignored.
                        for (NewsSite favNewsSite : favouriteNewsSites) {
                            if (favNewsSite.getId().equals(id)) {
                                favourite = true;
                            }
                        }
                        resultSet.add(new NewsSite(id, index, categories, titlePrimaryLanguage, titleSecondaryLanguage, linkPrimaryLanguage, linkSecondaryLanguage, image, colorCode, enabled, favourite));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e, "parseNewsSites");
            }
        }
        return resultSet;
    }
}
