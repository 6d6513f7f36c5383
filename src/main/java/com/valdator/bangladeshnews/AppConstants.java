/*
 * Shared constants held as interface fields (implicitly public static final): argument key
 * strings, durations in milliseconds and two date formatters.
 */
package com.valdator.bangladeshnews;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public interface AppConstants {

    /*
    Argument keys
     */
    String NEWS_FEED_INDEX_ARG = NewsFeedManager.class.getSimpleName()
            + ".ARGUMENT_NEWS_FEED_INDEX";

    /**
     * Every key carries the NewsFeedManager prefix, so renaming that class changes all five key
     * strings.
     */
    String NEWS_FEED_ARG = NewsFeedManager.class.getSimpleName()
            + ".ARGUMENT_NEWS_FEED";

    String ADS_FREQUENCY_ARG = NewsFeedManager.class.getSimpleName()
            + ".ARGUMENT_ADS_FREQUENCY_IN_LIST";

    String LIST_FOOTER_PADDING_ARG = NewsFeedManager.class.getSimpleName()
            + ".ARGUMENT_LIST_FOOTER_PADDING";

    String ARG_SELECTED_NEWS_FEED_INDEX = NewsFeedManager.class.getSimpleName()
            + ".ARGUMENT_SELECTED_NEWS_FEED_INDEX";

    /*
    Time constants
     */
    long TWO_HOURS_MILLIS = TimeUnit.MINUTES.toMillis(2 * 60);
    long FIFTEEN_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(15);
    long TEN_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(10);
    long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * 48 hours is 172,800,000 ms, the same figure as ads_refresh_interval_in_rss_news_list in
     * DefaultConfigJson.settingsJson.
     */
    long ADS_REFRESH_INTERVAL_IN_RSS_NEWS_LIST = TimeUnit.HOURS.toMillis(48);

    SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            "HH:mm", Locale.getDefault());

    /**
     * Both formatters use the device locale read when the interface is loaded. DATE_TIME_FORMAT
     * gives e.g. "05 March 14:30" in an English locale, and TIME_FORMAT gives "14:30" (24-hour).
     */
    SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "dd MMMM HH:mm", Locale.getDefault());

}
