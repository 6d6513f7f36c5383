/*
 * Pulls one site's Bengali RSS feed, maps each entry to a NewsItem and reports the result on the
 * default EventBus rather than returning it. fetchNews subscribes an Observable on an IO thread;
 * its body calls requestNewsItems and posts an EventGetNewsFromInternet carrying the items on
 * success or null on failure. requestNewsItems creates a new OkHttp client and Retrofit service on
 * every call, executes the request synchronously and converts the XML body. Nothing is stored
 * between calls, and parceling adds nothing to NewsFeed's empty state.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.KalerKanthoNewsItems;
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
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Class containing kaler kantho news in Bengali.
 */

public class KalerKanthoNewsFeed extends NewsFeed {

    public KalerKanthoNewsFeed() {
        super();
    }

    @Override
    public String getNewsFeedId() {
        // Written into each mapped item and each posted event, tying stored items and events to
        // this feed.
        return "kaler_kantho";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_kaler_kantho);
    }

    /**
     * The argument is ignored because only one endpoint is configured, so every request and item
     * is tagged "bangladesh".
     */
    @Override
    public String getLanguage(String requestedLanguage) {
        return "bangladesh";
    }

    @Override
    public int getSortOrder() {
        return 1002;
    }

    /**
     * Returns true; no code in this class consults it, so fetchNews behaves the same whatever this
     * returns.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void fetchNews(String requestedLanguage) {
        // Runs once per subscription. It posts the result itself, then emits a single null so the
        // Observer only logs onNext and onCompleted.
        Observable<Void> getNewsObservable = Observable.create(subscriber -> {
            ArrayList<NewsItem> newsItems = requestNewsItems(getLanguage(requestedLanguage));
            // A null result and an empty list both lead to a failure event with a null payload;
            // the language tag in the event is recomputed through getLanguage.
            if (newsItems != null && newsItems.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), newsItems), getLanguage(requestedLanguage)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(requestedLanguage)));
            }

            subscriber.onNext(null);
            subscriber.onCompleted();
        });

        // The network work runs on an IO thread, and only the logging callbacks are moved to the
        // main thread. EventBus posts from the body happen on the IO thread.
        getNewsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    // Covers exceptions thrown inside the subscribe body, so that path still
                    // produces a failure event for this feed.
                    @Override
                    public void onError(Throwable throwable) {
                        Timber.d("getNewsAsynchronously -> onError()");
                        EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(requestedLanguage)));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Timber.d("getNewsAsynchronously -> onNext()");
                    }
                });
    }

    /**
     * Must not run on the main thread because execute() blocks. It returns null on I/O errors, on
     * a non-2xx status, on a missing body, or on a missing or empty item list.
     */
    @Override
    public ArrayList<NewsItem> requestNewsItems(String requestedLanguage) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Timber.d(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // The cleaning interceptor is added before the logging one, which makes it outermost; its
        // result reaches the converter. With level NONE the logging interceptor writes nothing to
        // Timber.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25000L, TimeUnit.MILLISECONDS)
                .readTimeout(25000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor).build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create());

        // A base URL must be set before build(), which rejects a builder without one; the @GET
        // path below is resolved against it.
        builder.baseUrl("http://www.kalerkantho.com");

        KalerKanthoBengaliApiService kalerkanthoApiService = builder.build().create(KalerKanthoBengaliApiService.class);
        Call<KalerKanthoNewsItems> newsItemsCall = kalerkanthoApiService.getNewsFeedInBengali();

        try {
            Response<KalerKanthoNewsItems> response = newsItemsCall.execute();
            // Requires both a 2xx status and a non-null body before the parsed object is used.
            if (response.isSuccessful() && response.body() != null && response.body() instanceof KalerKanthoNewsItems) {
                KalerKanthoNewsItems newsItems = response.body();

                if (newsItems.getChannel() != null && newsItems.getChannel().getItemList() != null && newsItems.getChannel().getItemList().size() > 0) {
                    ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                    // This pattern has no comma after the year, and the trailing zone (+0600 or
                    // GMT) is applied, whatever the device's zone. Locale.US is needed for
                    // English day and month names.
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

                    for (int i = 0; i < newsItems.getChannel().getItemList().size(); i++) {
                        KalerKanthoNewsItems.KalerKanthoNewsItem item = newsItems.getChannel().getItemList().get(i);

                        String thumbnail = null;
                        // Taken from the item's thumbnail element. It stays null when that element
                        // or its URL is missing or empty.
                        if (item.getThumbnail() != null && !TextUtils.isEmpty(item.getThumbnail().getUrl())) {
                            thumbnail = item.getThumbnail().getUrl();
                        }

                        // The fetch time is the default, so entries with a missing or unparseable
                        // pubDate keep a date and are not dropped.
                        Date date = Calendar.getInstance().getTime();
                        if (!TextUtils.isEmpty(item.getPubDate())) {
                            try {
                                date = simpleDateFormat.parse(item.getPubDate());
                            } catch (ParseException e) {
                                Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed", getNewsFeedId());
                            }
                        }

                        NewsItem newsItem = new NewsItem();
                        newsItem.setUrl(item.getLink());
                        newsItem.setNewsFeedId(getNewsFeedId());
                        newsItem.setThumbnail(thumbnail);
                        newsItem.setTitle(item.getTitle());
                        newsItem.setDescription(item.getDescription());
                        newsItem.setDate(date);
                        // Re-applies getLanguage to an already mapped value; for this feed the
                        // result is "bangladesh" either way.
                        newsItem.setLanguage(getLanguage(requestedLanguage));

                        newsItemArrayList.add(newsItem);
                    }

                    return newsItemArrayList;
                }
            }
        } catch (IOException e) {
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        // Also returned for a parsed body with no channel or no items, which callers see the same
        // as a failed request.
        return null;
    }

    /**
     * Declares only the feed path. Retrofit generates the implementation, and the SimpleXML
     * converter maps the body to KalerKanthoNewsItems.
     */
    public interface KalerKanthoBengaliApiService {
        @GET("/rss.xml")
        Call<KalerKanthoNewsItems> getNewsFeedInBengali();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Recreates instances through the private constructor, which reads nothing and so mirrors
     * writeToParcel, which writes nothing of its own.
     */
    public static final Parcelable.Creator<KalerKanthoNewsFeed> CREATOR = new Parcelable.Creator<KalerKanthoNewsFeed>() {
        public KalerKanthoNewsFeed createFromParcel(Parcel source) {
            return new KalerKanthoNewsFeed(source);
        }


        public KalerKanthoNewsFeed[] newArray(int size) {
            return new KalerKanthoNewsFeed[size];
        }
    };

    private KalerKanthoNewsFeed(Parcel in) {
        super(in);
    }
}
