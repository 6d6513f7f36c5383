package com.valdator.bangladeshnews;

/**
 * Each string must stay valid JSON after concatenation. Quotes inside the literals stay escaped as
 * \", and every object except the last in an array needs a trailing comma. The fields are public,
 * static and not final, so any code can assign a new string, and later reads see whichever string
 * was assigned last. rss_feeds_statuses has nine entries, the same count as the feeds
 * NewsFeedManager creates. Each category's index equals its position in news_sites_categories.
 */
public class DefaultConfigJson {
    /* BOOKMARK: [MAIN_CONFIG] */
    public static String settingsJson = "{\n" +
            "  \"settings_version\": 23,\n" +
            "  \"news_sites_version\": 10,\n" +
            "  \"rss_news_feeds_version\": 2,\n" +
            "  \"video_streams_version\": 131,\n" +
            "  \"google_api_browser_key\": \"YOUR_GOOGLE_API_BROWSER_KEY\",\n" +
            "  \"nr_of_different_ads_per_session\": 5,\n" +
            "  \"ads_frequency_news_detail_view_fullscreen\": 4,\n" +
            "  \"ads_frequency_news_site_detail_view_fullscreen\": 5,\n" +
            "  \"ads_frequency_in_rss_news_list\": 5,\n" +
            "  \"ads_refresh_interval_in_rss_news_list\": 172800000,\n" +
            "  \"ads_frequency_video_fullscreen\": 3,\n" +
            "  \"is_news_list_ad_enabled\": true,\n" +
            "  \"is_news_list_footer_ad_enabled\": false,\n" +
            "  \"is_news_details_footer_ad_enabled\": false,\n" +
            "  \"is_news_site_details_footer_ad_enabled\": false,\n" +
            "  \"is_news_details_fullscreen_ad_enabled\": false,\n" +
            "  \"is_news_site_details_fullscreen_ad_enabled\": true,\n" +
            "  \"is_video_top_ad_enabled\": true,\n" +
            "  \"is_video_fullscreen_ad_enabled\": false,\n" +
            "  \"rss_feeds_statuses\": [\n" +
            "    {\n" +
            "      \"id\": \"ittefaq\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"prothom_alo\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"kaler_kantho\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"bdnews24\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"bbc_bengali\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"jugantor\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"ntv\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"amardesh24\",\n" +
            "      \"enabled\": true\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"dhaka_times24\",\n" +
            "      \"enabled\": true\n" +
            "    }\n" +
            "  ],\n" +
            "  \"video_streams\": [\n" +
            "    {\n" +
            "      \"id\": \"ntv_live\",\n" +
            "      \"title_english\": \"NTV\",\n" +
            "      \"title_bengali\": \"\u098f\u09a8 \u099f\u09bf\u09ad\u09bf\",\n" +
            "      \"enabled\": true,\n" +
            "      \"is_live_news\": true,\n" +
            "      \"icon\": \"https://media.example/images/video_streams/ic_news_stream_ntv.png\",\n" +
            "      \"videoId\": \"T63ldH0iqy0\",\n" +
            "      \"queryString\": \"NTV Bangladesh Live Stream (HD)\",\n" +
            "      \"channelId\": \"UCYqujAD5831EywH1jldBu5w\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"channel_24_live\",\n" +
            "      \"title_english\": \"CHANNEL 24\",\n" +
            "      \"title_bengali\": \"\u099a\u09cd\u09af\u09be\u09a8\u09c7\u09b2 \u09e8\u09ea\",\n" +
            "      \"enabled\": true,\n" +
            "      \"is_live_news\": true,\n" +
            "      \"icon\": \"https://media.example/images/video_streams/ic_news_stream_channel24.png\",\n" +
            "      \"videoId\": \"w6PpC7-ghDY\",\n" +
            "      \"queryString\": \"CHANNEL 24 LIVE\",\n" +
            "      \"channelId\": \"UCcUvlwIyPmuP5p2CGocd2nQ\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"atn_news_live\",\n" +
            "      \"title_english\": \"ATN News\",\n" +
            "      \"title_bengali\": \"\u098f\u099f\u09bf\u098f\u09a8 \u09b8\u0982\u09ac\u09be\u09a6\",\n" +
            "      \"enabled\": true,\n" +
            "      \"is_live_news\": true,\n" +
            "      \"icon\": \"https://media.example/images/video_streams/ic_news_stream_atn.png\",\n" +
            "      \"videoId\": \"R7Ovih3JVKo\",\n" +
            "      \"queryString\": \"ATN News Live Stream\",\n" +
            "      \"channelId\": \"UCKlhfq1ILoAFav7iw5iCnfA\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"channel_al_jazeera\",\n" +
            "      \"title_english\": \"Al Jazeera\",\n" +
            "      \"title_bengali\": \"\u0986\u09b2 \u099c\u09be\u099c\u09bf\u09b0\u09be\",\n" +
            "      \"enabled\": true,\n" +
            "      \"is_live_news\": true,\n" +
            "      \"icon\": \"https://media.example/images/video_streams/ic_news_stream_al_jazeera.png\",\n" +
            "      \"videoId\": \"WAt9ZT2CQWg\",\n" +
            "      \"queryString\": \"Al Jazeera English - Live\",\n" +
            "      \"channelId\": \"UCNye-wNBqNL5ZzHSJj3l8Bg\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": \"news24\",\n" +
            "      \"title_english\": \"News24\",\n" +
            "      \"title_bengali\": \"News24\",\n" +
            "      \"enabled\": true,\n" +
            "      \"is_live_news\": true,\n" +
            "      \"icon\": \"https://media.example/images/video_streams/ic_news_stream_news24.png\",\n" +
            "      \"videoId\": \"KWhw907C7gg\",\n" +
            "      \"queryString\": \"NEWS24 Live Stream\",\n" +
            "      \"channelId\": \"UCPREnbhKQP-hsVfsfKP-mCw\"\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    /* BOOKMARK: [NEWS_SITES_CATEGORIES] */
    public static String newsSitesJson = "{\n" +
            "\t\"news_sites_categories\": [{\n" +
            "\t\t\"id\": \"national\",\n" +
            "\t\t\"index\": 0,\n" +
            "\t\t\"titlePrimaryLanguage\": \"National\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u099c\u09be\u09a4\u09c0\u09af\u09bc\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/national.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"online\",\n" +
            "\t\t\"index\": 1,\n" +
            "\t\t\"titlePrimaryLanguage\": \"Online\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u0985\u09a8\u09b2\u09be\u0987\u09a8\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/online.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"english\",\n" +
            "\t\t\"index\": 2,\n" +
            "\t\t\"titlePrimaryLanguage\": \"English\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u0987\u0982\u09b0\u09c7\u099c\u09c0\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/english.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"local\",\n" +
            "\t\t\"index\": 3,\n" +
            "\t\t\"titlePrimaryLanguage\": \"Local\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u09b8\u09cd\u09a5\u09be\u09a8\u09c0\u09af\u09bc\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/local.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"sports\",\n" +
            "\t\t\"index\": 4,\n" +
            "\t\t\"titlePrimaryLanguage\": \"Sports\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u0996\u09c7\u09b2\u09be\u09a7\u09c1\u09b2\u09be\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/sports.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"kolkata\",\n" +
            "\t\t\"index\": 5,\n" +
            "\t\t\"titlePrimaryLanguage\": \"Kolkata\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u0995\u09b2\u0995\u09be\u09a4\u09be\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/kolkata.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}, {\n" +
            "\t\t\"id\": \"favourites\",\n" +
            "\t\t\"index\": 6,\n" +
            "\t\t\"titlePrimaryLanguage\": \"Favourites\",\n" +
            "\t\t\"titleSecondaryLanguage\": \"\u09a8\u09bf\u09b0\u09cd\u09ac\u09be\u099a\u09bf\u09a4 \u09b8\u0982\u09ac\u09be\u09a6\",\n" +
            "\t\t\"image\": \"https://media.example/images/news_sites/categories/favourites.jpg\",\n" +
            "\t\t\"enabled\": true\n" +
            "\t}],\n" +
            "\t\"news_sites\": []\n" +
            "}";
}
