/*
 * Downloads one RSS feed in Bengali, turns its items into NewsItem rows and reports the outcome on
 * the default EventBus. fetchNews runs requestNewsItems on an RxJava io thread. requestNewsItems
 * builds a new OkHttp client and Retrofit service on each call, runs the request synchronously and
 * returns either a filled list or null. A non-empty list is posted as a success event carrying the
 * items. Null, an empty list, or an error that reaches the observer is posted as a failure event.
 * The class holds no fields of its own, and parceling is left to NewsFeed.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.AmardeshNewsItems;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.eventbus.EventGetNewsFromInternet;
import com.valdator.bangladeshnews.database.dao.NewsItem;
import com.valdator.bangladeshnews.network.ResponseCleaner;

import timber.log.Timber;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.schedulers.Schedulers;

public class AmardeshNewsFeed extends NewsFeed {

    @Override
    public String getNewsFeedId() {
        // Stamped into every NewsItem and every EventGetNewsFromInternet this class builds, so
        // items and events from this feed can be told apart by this key.
        return "amardesh24";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_amardesh24);
    }

    @Override
    public String getLanguage(String language) {
        // The argument is never read: every call returns "bangladesh", so the events and items
        // from this feed always carry that tag.
        return "bangladesh";
    }

    @Override
    public int getSortOrder() {
        // Fixed sort key of 1007, compared against the keys other NewsFeed subclasses return.
        return 1007;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void fetchNews(String language) {
        // The OnSubscribe body runs on the io scheduler set below, so the blocking request stays
        // off the main thread. EventBus posts from the calling thread, so the events below are
        // posted from that io thread, not the main thread.
        Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            ArrayList<NewsItem> newsItems = requestNewsItems(getLanguage(language));

            // Null and empty are treated the same, so a feed whose channel has no items is
            // reported exactly like a failed request.
            if (newsItems != null && newsItems.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), newsItems), getLanguage(language)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(language)));
            }

            // The emission carries no data. It only drives the observer's log lines on the main
            // thread after the event has been posted.
            subscriber.onNext(null);
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("getNewsAsynchronously -> onError()");
                        // Reached when the OnSubscribe body throws an unchecked exception.
                        // IOExceptions are caught inside requestNewsItems and come back as null,
                        // so they go through the failure post above instead.
                        EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(language)));
                    }

                    @Override
                    public void onNext(Void Void) {
                        Timber.d("getNewsAsynchronously -> onNext()");
                    }
                });
    }

    @Override
    public ArrayList<NewsItem> requestNewsItems(String language) {
        // Level NONE keeps the interceptor in the chain but has it log nothing. Raising the level
        // would send request and response details to Timber.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.d(message));
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Built anew on each request, so no client, connection pool or setting is shared between
        // fetches. Connect and read time out after 25 s and write after 60 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25000L, TimeUnit.MILLISECONDS)
                .readTimeout(25000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(logging)
                .build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create());

        // Computed once before the loop so that every item gets the same language tag.
        String _language = getLanguage(language);
        builder.baseUrl("http://amar-desh24.com");

        AmardeshApiService amardeshApiService = builder.build().create(AmardeshApiService.class);

        // Only one endpoint is declared, so the language has no part in choosing the request.
        Call<AmardeshNewsItems> call = amardeshApiService.getNewsFeedInBengali();

        try {
            // execute() blocks until the response arrives and is converted, or until it fails. A
            // non-2xx status skips the whole block and falls through to the final return null.
            Response<AmardeshNewsItems> response = call.execute();
            if (response.isSuccessful()) {
                // A missing body returns null, which fetchNews reports as a failure.
                if (response.body() != null) {
                    if (!(response.body() instanceof AmardeshNewsItems)) {
                        return null;
                    }
                } else {
                    return null;
                }

                AmardeshNewsItems amardeshNewsItems = response.body();
                // A missing channel or an empty item list gives null rather than an empty list.
                if (amardeshNewsItems.getChannel() != null && amardeshNewsItems.getChannel().getItemList() != null && amardeshNewsItems.getChannel().getItemList().size() > 0) {

                    ArrayList<NewsItem> amardeshNewsItemList = new ArrayList<>();
                    // Locale.US lets English day and month names parse on any device locale. The
                    // pattern requires a 12-hour time with a trailing AM/PM marker. It has no zone
                    // field, so times are read in the device's default zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss a", Locale.US);
                    for (int i = 0; i < amardeshNewsItems.getChannel().getItemList().size(); i++) {
                        AmardeshNewsItems.AmardeshNewsItem newsItem = amardeshNewsItems.getChannel().getItemList().get(i);
                        String imageThumbnailUrl = null;
                        if (newsItem.getImage() != null && !TextUtils.isEmpty(newsItem.getImage().getUrl())) {
                            imageThumbnailUrl = newsItem.getImage().getUrl();
                        }

                        // Defaults to the moment of parsing. It is kept when pubDate is empty or
                        // fails to parse, so such an item carries the fetch time instead of a
                        // publish time.
                        Date newsItemDate = Calendar.getInstance().getTime();
                        if (!TextUtils.isEmpty(newsItem.getPubDate())) {
                            try {
                                // The formatter is local to this call, so concurrent fetches each
                                // use their own instance. A ParseException only logs, and the item
                                // is still added.
                                newsItemDate = simpleDateFormat.parse(newsItem.getPubDate());
                            } catch (ParseException e) {
                                Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed", getNewsFeedId());
                            }
                        }

                        NewsItem item = new NewsItem();
                        // Link, title and description are copied as given, including null. Only
                        // the thumbnail URL is checked for emptiness first.
                        item.setUrl(newsItem.getLink());
                        item.setNewsFeedId(getNewsFeedId());
                        item.setThumbnail(imageThumbnailUrl);
                        item.setTitle(newsItem.getTitle());
                        item.setDescription(newsItem.getDescription());
                        item.setDate(newsItemDate);
                        item.setLanguage(_language);

                        // Items keep the order of the feed. Nothing here sorts them or removes
                        // duplicates.
                        amardeshNewsItemList.add(item);
                    }

                    return amardeshNewsItemList;
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            // Network and timeout failures end here and return the same null as an empty feed.
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        return null;
    }

    /**
     * Rebuilds the feed through the private Parcel constructor, which reads back only what
     * NewsFeed wrote.
     */
    public static final Parcelable.Creator<AmardeshNewsFeed> CREATOR = new Parcelable.Creator<AmardeshNewsFeed>() {
        @Override
        public AmardeshNewsFeed createFromParcel(Parcel parcel) {
            return new AmardeshNewsFeed(parcel);
        }

        @Override
        public AmardeshNewsFeed[] newArray(int i) {
            return new AmardeshNewsFeed[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only NewsFeed's state. A field added in this class would need a matching read, in
        // the same order, in the Parcel constructor.
        super.writeToParcel(parcel, i);
    }

    private AmardeshNewsFeed(Parcel in) {
        super(in);
    }

    /**
     * Needs no setup, because all of this feed's behaviour comes from the overridden methods.
     */
    public AmardeshNewsFeed() {
    }

    public interface AmardeshApiService {
        /**
         * Resolved against the base URL set in requestNewsItems, with the query string sent on
         * every request.
         */
        @GET("/bangla/rss.xml?feed=true")
        Call<AmardeshNewsItems> getNewsFeedInBengali();
    }
}
