/*
 * Fetches the Ittefaq Bengali RSS feed and turns its items into NewsItem objects. fetchNews runs
 * requestNewsItems on an RxJava IO thread and reports the outcome by posting an
 * EventGetNewsFromInternet on the default EventBus, with the items or null. requestNewsItems
 * builds a new OkHttp client and Retrofit instance per call, executes the feed request
 * synchronously and maps each SimpleXML-parsed item, falling back to the fetch time for dates it
 * cannot parse. The language argument is ignored, so everything is tagged "bangladesh".
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.IttefaqNewsItems;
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

public class IttefaqNewsFeed extends NewsFeed {

    @Override
    public String getNewsFeedId() {
        return "ittefaq";
    }
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_ittefaq);
    }
    /**
     * Always "bangladesh", whatever is passed, null included; fetchNews and requestNewsItems both
     * rely on it for the event and item language.
     */
    @Override
    public String getLanguage(String language) {
        return "bangladesh";
    }
    /**
     * Fixed rank; BdNews24 uses 1003 and DhakaTimes24 1008.
     */
    @Override
    public int getSortOrder() {
        return 1000;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }
    /**
     * Non-blocking: subscribeOn moves the request to an IO thread and the caller hears back only
     * through EventBus.
     */
    @Override
    public void fetchNews(final String language) {
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        // Get News
                        ArrayList<NewsItem> list_news_items = requestNewsItems(getLanguage(language));
                        // Null and empty results both become a failure event carrying null items.
                        if(list_news_items != null && list_news_items.size() > 0) {
                            // Posted on the IO thread; observeOn affects only the Subscriber
                            // callbacks below.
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

                    // Reached if call throws; a failure event is posted from the main thread so
                    // listeners still get a reply.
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
     * Performs the request on the calling thread, so callers must keep it off the main thread.
     * Returns null on an IOException, a non-2xx status, a null body or a channel without items;
     * other runtime exceptions propagate. Timeouts are 25 seconds to connect and to read, and 60
     * to write.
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
        // The only host for this feed; there is no language branch.
        builder.baseUrl("http://www.ittefaq.com.bd");

        IttefaqNewsFeed.IttefaqApiService service = builder.build().create(IttefaqNewsFeed.IttefaqApiService.class);

        Call<IttefaqNewsItems> call;
        call = service.getNewsFeedInBengali();

        try {
            // Blocks until a response arrives or a timeout fires; network failures come back as
            // IOException.
            Response<IttefaqNewsItems> response = call.execute();
            if(response.isSuccessful()) {
                if(response.body() != null && response.body() instanceof IttefaqNewsItems) {
                    IttefaqNewsItems news_items = response.body();
                    // A missing channel or empty item list falls through to return null, not an
                    // empty list.
                    if(news_items.getChannel() != null && news_items.getChannel().getItemList() != null && news_items.getChannel().getItemList().size() > 0) {
                        ArrayList<NewsItem> list_news_items = new ArrayList<>();
                        // Unlike the comma-after-year layout, this one has no comma between year
                        // and time, so a value in the other form fails to parse. Locale.US makes
                        // EEE and MMM match English names on any device. The trailing zone offset
                        // is applied, whatever the device's zone. Each request gets its own
                        // formatter because SimpleDateFormat is not thread-safe.
                        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                        for(int i = 0; i < news_items.getChannel().getItemList().size(); i++) {
                            IttefaqNewsItems.IttefaqNewsItem item = news_items.getChannel().getItemList().get(i);
                            NewsItem newsItem = new NewsItem();
                            String imageUrl;
                            // Guards both the nested image element and its URL, so items without a
                            // picture get a null thumbnail.
                            if(item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                                imageUrl = item.getImage().getUrl();
                            } else
                                imageUrl = null;

                            // Default date is the time of this fetch, kept when pubDate is empty
                            // or unparsable, so such items are still added.
                            Date date = Calendar.getInstance().getTime();
                            if(!TextUtils.isEmpty(item.getPubDate())) {
                                try {
                                    // parse reads from the start of the string and ignores
                                    // trailing text, so only a mismatch up to the offset ends up
                                    // in the catch.
                                    date = format.parse(item.getPubDate());
                                } catch(ParseException e) {
                                    // Unlike the other feeds' logs, this includes the raw value,
                                    // so a layout mismatch can be seen in the log; the item keeps
                                    // the fetch time.
                                    Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed (date: %s)", getNewsFeedId(), item.getPubDate());
                                }
                            }
                            newsItem.setUrl(item.getLink());
                            newsItem.setNewsFeedId(getNewsFeedId());
                            newsItem.setThumbnail(imageUrl);
                            newsItem.setTitle(item.getTitle());
                            newsItem.setDescription(item.getDescription());
                            newsItem.setDate(date);
                            // Always "bangladesh", matching the event language.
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
     * Only NewsFeed's state is written; the private Parcel constructor reads it back through
     * super(in), so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Parcelable factory that Android uses to rebuild the feed through the private constructor.
     */
    public static final Parcelable.Creator<IttefaqNewsFeed> CREATOR = new Parcelable.Creator<IttefaqNewsFeed>() {
        @Override
        public IttefaqNewsFeed createFromParcel(Parcel in) {
            return new IttefaqNewsFeed(in);
        }

        @Override
        public IttefaqNewsFeed[] newArray(int size) {
            return new IttefaqNewsFeed[size];
        }
    };
    private IttefaqNewsFeed(Parcel in) {
        super(in);
    }

    public IttefaqNewsFeed() {
    }


    /**
     * Absolute path resolved against the host set in requestNewsItems; getNewsFeedInBengali is the
     * only endpoint.
     */
    public interface IttefaqApiService {
        @GET("/rss.xml") Call<IttefaqNewsItems> getNewsFeedInBengali();
    }


}
