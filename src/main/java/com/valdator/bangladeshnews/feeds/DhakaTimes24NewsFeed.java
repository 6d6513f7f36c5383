/*
 * Fetches the DhakaTimes24 Bengali RSS feed and turns its items into NewsItem objects. fetchNews
 * runs requestNewsItems on an RxJava IO thread and reports by posting an EventGetNewsFromInternet
 * on the default EventBus, with the items on success or null on failure. requestNewsItems builds a
 * new OkHttp client and Retrofit instance per call, executes the one declared endpoint
 * synchronously and maps each SimpleXML-parsed item. The feed is Bengali only: the language
 * argument is accepted but ignored, so every event and item carries "bangladesh".
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.DhakaTimes24NewsItems;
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
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DhakaTimes24NewsFeed extends NewsFeed {
    @Override
    public String getNewsFeedId() {
        return "dhaka_times24";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_dhaka_times24);
    }

    /**
     * Ignores its argument, null included, and always returns "bangladesh", which becomes both the
     * event language and each item's language.
     */
    @Override
    public String getLanguage( String language) {
        return "bangladesh";
    }

    /**
     * Fixed rank among feeds; 1008 is above the 1000 and 1003 used by the Ittefaq and BdNews24
     * feeds.
     */
    @Override
    public int getSortOrder() {
        return 1008;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns immediately; the request runs on an IO-scheduler thread and the outcome arrives only
     * as an EventBus event.
     */
    @Override
    public void fetchNews(final String language) {
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        // Get News
                        ArrayList<NewsItem> list_news_items = requestNewsItems(getLanguage(language));
                        // A null result and an empty list are both reported as failure with null
                        // items.
                        if(list_news_items != null && list_news_items.size() > 0) {
                            // Posted from the IO thread, since observeOn only moves the Subscriber
                            // callbacks below to the main thread.
                            EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), list_news_items), getLanguage(language)));
                        } else {
                            EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(language)));
                        }
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    // Catches an exception thrown inside call and still posts a failure event, so
                    // listeners are not left without an answer.
                    @Override
                    public void onError(Throwable e) {
                        Timber.d("getNewsAsynchronously -> onError()");
                        EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(language)));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Timber.d("getNewsAsynchronously -> onNext()");
                    }
                });
    }

    /**
     * Synchronous network call, so run it off the main thread. Yields null on an IOException, a
     * non-2xx status, a null body or a channel without items, and lets other exceptions propagate.
     */
    @Override
    public ArrayList<NewsItem> requestNewsItems(final String language) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Timber.d(message);
                    }
                });
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // OkhttpClient for Retrofit
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(25 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(logging)
                .build();

        // Retrofit
        Retrofit.Builder builder =
                new Retrofit.Builder()
                        .client(okHttpClient)
                        .addConverterFactory(SimpleXmlConverterFactory.create());
        // The single host, with no language branch, so the argument cannot change what is
        // requested.
        builder.baseUrl("http://www.dhakatimes24.com");

        DhakaTimes24NewsFeed.DhakaTimes24ApiService service = builder.build().create(DhakaTimes24NewsFeed.DhakaTimes24ApiService.class);

        Call<DhakaTimes24NewsItems> call;
        call = service.getNewsFeedInBengali();

        try {
            // Blocks until the response arrives or the 25-second connect or read timeout fires;
            // those failures surface as IOException, caught below.
            Response<DhakaTimes24NewsItems> response = call.execute();
            if(response.isSuccessful()) {
                if(response.body() != null && response.body() instanceof DhakaTimes24NewsItems) {
                    DhakaTimes24NewsItems news_items = (DhakaTimes24NewsItems)response.body();
                    // Any missing level short-circuits to the final return null rather than an
                    // empty list.
                    if(news_items.getChannel() != null && news_items.getChannel().getItemList() != null && news_items.getChannel().getItemList().size() > 0) {
                        ArrayList<NewsItem> list_news_items = new ArrayList<>();
                        // Expects a comma after the weekday and after the year, with no zone
                        // field, so times are read in the device's default zone; Locale.US keeps
                        // weekday and month names English. A value lacking the second comma fails
                        // to parse.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss", Locale.US);
                        for(int i = 0; i < news_items.getChannel().getItemList().size(); i++) {
                            DhakaTimes24NewsItems.DhakaTimes24NewsItem item = news_items.getChannel().getItemList().get(i);
                            NewsItem newsItem = new NewsItem();
                            String imageUrl;
                            // The image is a nested element: checking it before its URL avoids a
                            // NullPointerException on items without one, and an empty URL also
                            // becomes null.
                            if(item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                                imageUrl = item.getImage().getUrl();
                            } else
                                imageUrl = null;

                            // The fetch time stays when pubDate is empty or fails to parse; the
                            // item is kept either way.
                            Date date = Calendar.getInstance().getTime();
                            if(!TextUtils.isEmpty(item.getPubDate())) {
                                try {
                                    date = format.parse(item.getPubDate());
                                } catch(ParseException e) {
                                    Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed", getNewsFeedId());
                                }
                            }
                            newsItem.setUrl(item.getLink());
                            newsItem.setNewsFeedId(getNewsFeedId());
                            newsItem.setThumbnail(imageUrl);
                            newsItem.setTitle(item.getTitle());
                            newsItem.setDescription(item.getDescription());
                            newsItem.setDate(date);
                            newsItem.setLanguage(getLanguage(language));
                            list_news_items.add(newsItem);
                        }
                        return list_news_items;
                    }
                }
            }
        } catch(IOException e) {
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Adds no state beyond NewsFeed; this method and the private Parcel constructor must stay in
     * the same order if fields are added.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }


    /**
     * Android's Parcelable factory, rebuilding the feed through the private constructor.
     */
    public static final Parcelable.Creator<DhakaTimes24NewsFeed> CREATOR = new Parcelable.Creator<DhakaTimes24NewsFeed>() {
        @Override
        public DhakaTimes24NewsFeed createFromParcel(Parcel in) {
            return new DhakaTimes24NewsFeed(in);
        }

        @Override
        public DhakaTimes24NewsFeed[] newArray(int size) {
            return new DhakaTimes24NewsFeed[size];
        }
    };
    private DhakaTimes24NewsFeed(Parcel in) {
        super(in);
    }

    public DhakaTimes24NewsFeed() {
    }

    /**
     * The path is resolved against the host root set in requestNewsItems.
     */
    public interface DhakaTimes24ApiService {
        @GET("/feed/latest-rss.xml") Call<DhakaTimes24NewsItems> getNewsFeedInBengali();
    }
}
