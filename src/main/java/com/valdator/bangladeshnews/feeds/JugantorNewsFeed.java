/*
 * Fetches one RSS feed over HTTP, turns its entries into NewsItem objects and reports the outcome
 * on the default EventBus instead of returning it. fetchNews runs requestNewsItems on an IO thread
 * and posts an EventGetNewsFromInternet event: a success event with the items, or a failure event
 * with null. requestNewsItems builds a new OkHttp client and Retrofit service on every call and
 * blocks until the response is parsed. The class keeps no state of its own, and parceling writes
 * and reads nothing beyond what NewsFeed does.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.JugantorNewsItems;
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

public class JugantorNewsFeed extends NewsFeed {

    public JugantorNewsFeed() {

    }

    @Override
    public String getNewsFeedId() {
        return "jugantor";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_jugantor);
    }

    /**
     * Ignores the argument and returns "bangladesh", so every request and every item from this
     * feed carries that tag whatever the caller asks for.
     */
    @Override
    public String getLanguage(String requestedLanguage) {
        return "bangladesh";
    }

    @Override
    public int getSortOrder() {
        return 1005;
    }

    /**
     * Returns false, but nothing in this class reads the flag, so fetchNews still performs a full
     * fetch if it is called directly.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void fetchNews(String requestedLanguage) {
        Observable<Void> getNewsObservable = Observable.create(subscriber -> {
            ArrayList<NewsItem> newsItems = requestNewsItems(getLanguage(requestedLanguage));
            // A null list (request or parse failure) and an empty list are treated alike; both
            // produce a failure event with a null payload.
            if (newsItems != null && newsItems.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), newsItems), getLanguage(requestedLanguage)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(requestedLanguage)));
            }

            subscriber.onNext(null);
            subscriber.onCompleted();
        });

        // subscribeOn moves the blocking network call onto an IO thread. observeOn affects only
        // the three logging callbacks below, because the EventBus posts above are made from the IO
        // thread.
        getNewsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    // Reached when the subscribe body throws, for example a runtime exception
                    // during mapping. Posting here means a fetch that fails this way still
                    // produces a failure event.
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
     * Blocks the calling thread; fetchNews calls it from an IO thread. It returns null, never an
     * empty list, on an IOException, on a non-2xx status, on a missing body, and on a channel with
     * no items.
     */
    @Override
    public ArrayList<NewsItem> requestNewsItems(String requestedLanguage) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Timber.d(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // The cleaning interceptor is added first, so it is the outermost application interceptor
        // and its output is what the XML converter parses. The connect and read timeouts are 25 s
        // and the write timeout is 60 s, which bounds how long each phase of the blocking call can
        // hang.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25000L, TimeUnit.MILLISECONDS)
                .readTimeout(25000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor).build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create());

        builder.baseUrl("http://www.jugantor.com");

        JugantorApiService jugantorApiService = builder.build().create(JugantorApiService.class);
        Call<JugantorNewsItems> newsItemsCall = jugantorApiService.getNewsFeedInBengali();

        try {
            Response<JugantorNewsItems> response = newsItemsCall.execute();
            if (response.isSuccessful() && response.body() != null && response.body() instanceof JugantorNewsItems) {
                JugantorNewsItems newsItems = response.body();

                if (newsItems.getChannel() != null && newsItems.getChannel().getItemList() != null && newsItems.getChannel().getItemList().size() > 0) {
                    ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                    // Unlike the other feeds' patterns, this one expects a comma between the year
                    // and the time. The Z field makes the feed's own offset decide the instant.
                    // The formatter is created per call because SimpleDateFormat must not be
                    // shared between threads.
                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm:ss Z", Locale.US);

                    for (int i = 0; i < newsItems.getChannel().getItemList().size(); i++) {
                        JugantorNewsItems.JugantorNewsItem item = newsItems.getChannel().getItemList().get(i);

                        String thumbnail = null;
                        if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                            thumbnail = item.getImage().getUrl();
                        }

                        // Falls back to the fetch time, so an item whose pubDate is missing or
                        // fails to parse is dated now instead of being dropped.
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
                        newsItem.setLanguage(getLanguage(requestedLanguage));

                        newsItemArrayList.add(newsItem);
                    }

                    return newsItemArrayList;
                }
            }
        } catch (IOException e) {
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        // Also reached when the body parses but has no channel or items, so callers cannot tell an
        // empty feed from a failed request.
        return null;
    }

    /**
     * Rebuilds instances through the private constructor, which reads nothing; this matches
     * writeToParcel, which writes nothing of its own.
     */
    public static final Parcelable.Creator<JugantorNewsFeed> CREATOR = new Parcelable.Creator<JugantorNewsFeed>() {
        public JugantorNewsFeed createFromParcel(Parcel source) {
            return new JugantorNewsFeed(source);
        }


        public JugantorNewsFeed[] newArray(int size) {
            return new JugantorNewsFeed[size];
        }
    };

    /**
     * Only the path is declared here. The host comes from the base URL set in requestNewsItems,
     * and the body is parsed as JugantorNewsItems by the SimpleXML converter.
     */
    public interface JugantorApiService {
        @GET("/rss_online.xml")
        Call<JugantorNewsItems> getNewsFeedInBengali();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private JugantorNewsFeed(Parcel in) {
        super(in);
    }
}
