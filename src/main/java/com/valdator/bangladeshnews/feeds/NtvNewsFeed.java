/*
 * Fetches one broadcaster's RSS feed in English or Bengali, converts the entries to NewsItem
 * objects and announces the result on the default EventBus. getLanguage maps the caller's request
 * to one of two tags. requestNewsItems uses that tag to pick both the host and the service method,
 * then runs the call synchronously and maps each entry. fetchNews runs requestNewsItems on an IO
 * thread and posts an EventGetNewsFromInternet with the items on success or null on failure. No
 * state is kept between calls.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.NtvNewsItems;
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

public class NtvNewsFeed extends NewsFeed {

    public NtvNewsFeed() {

    }

    @Override
    public String getNewsFeedId() {
        return "ntv";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_ntv);
    }

    /**
     * Only the exact string "english" maps to "english"; null, empty, "English" or any other value
     * gives "bangladesh". Each result maps to itself, so applying getLanguage twice, as fetchNews
     * and requestNewsItems do, changes nothing.
     */
    @Override
    public String getLanguage(String requestedLanguage) {
        if(!TextUtils.isEmpty(requestedLanguage) && requestedLanguage.equals("english")) {
            return "english";
        } else {
            return "bangladesh";
        }
    }

    @Override
    public int getSortOrder() {
        return 1006;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void fetchNews(String requestedLanguage) {
        // Runs once per subscription, posts the outcome itself, and emits a single null so the
        // Observer has nothing to do but log.
        Observable<Void> getNewsObservable = Observable.create(subscriber -> {
            ArrayList<NewsItem> newsItems = requestNewsItems(getLanguage(requestedLanguage));
            // Both a null result and an empty list lead to a failure event with a null payload.
            if (newsItems != null && newsItems.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), newsItems), getLanguage(requestedLanguage)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(requestedLanguage)));
            }

            subscriber.onNext(null);
            subscriber.onCompleted();
        });

        // The blocking request runs on an IO thread; observeOn only moves the logging callbacks to
        // the main thread.
        getNewsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    // Reached if the subscribe body throws, so that path still yields a failure
                    // event for this feed and language.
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
     * Blocking call. It returns null on an IOException, a non-2xx status, a missing body, or a
     * channel without items.
     */
    @Override
    public ArrayList<NewsItem> requestNewsItems(String requestedLanguage) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Timber.d(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // The cleaning interceptor, added first, is outermost, so the converter parses its output.
        // The connect and read timeouts are 25 s and the write timeout is 60 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25000L, TimeUnit.MILLISECONDS)
                .readTimeout(25000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor).build();

        Retrofit.Builder builder = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create());

        // Computed once and reused for the host, the service method and every item's tag, so all
        // three always agree.
        String language = getLanguage(requestedLanguage);

        // Any tag other than "bangladesh" selects the English host; given getLanguage, the only
        // other value is "english".
        if (language.equals("bangladesh")) {
            builder.baseUrl("http://www.ntvbd.com");
        } else {
            builder.baseUrl("http://en.ntvbd.com");
        }

        NtvApiService ntvApiService = builder.build().create(NtvApiService.class);

        Call<NtvNewsItems> newsItemsCall;

        // Both service methods request the same path. The host chosen above decides which
        // language's feed arrives, so this branch changes only which interface method is called.
        if (language.equals("bangladesh")) {
            newsItemsCall = ntvApiService.getNewsFeedInBengali();
        } else {
            newsItemsCall = ntvApiService.getNewsFeedInEnglish();
        }

        try {
            Response<NtvNewsItems> response = newsItemsCall.execute();
            // A failed status or a missing body returns null at once.
            if (!response.isSuccessful() || response.body() == null || !(response.body() instanceof NtvNewsItems)) {
                return null;
            }

            NtvNewsItems newsItems = response.body();

            // A missing channel or an empty item list falls through to the final null return.
            if (newsItems.getChannel() != null && newsItems.getChannel().getItemList() != null && newsItems.getChannel().getItemList().size() > 0) {
                ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                // The trailing zone offset is applied, whatever the device's zone. Locale.US
                // keeps English month and day names parseable.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

                for (int i = 0; i < newsItems.getChannel().getItemList().size(); i++) {
                    NtvNewsItems.NtvNewsItem item = newsItems.getChannel().getItemList().get(i);

                    String thumbnail = null;
                    if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                        thumbnail = item.getImage().getUrl();
                    }

                    // The fetch time is the default, used when pubDate is empty or the parse
                    // throws, so such items are kept.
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
                    newsItem.setLanguage(language);

                    newsItemArrayList.add(newsItem);
                }

                return newsItemArrayList;
            }
        } catch (IOException e) {
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        return null;
    }

    /**
     * Both methods share one path and differ only in name; the language comes from the base URL in
     * requestNewsItems.
     */
    public interface NtvApiService {
        @GET("/rssfeeds/rss.xml")
        Call<NtvNewsItems> getNewsFeedInEnglish();

        @GET("/rssfeeds/rss.xml")
        Call<NtvNewsItems> getNewsFeedInBengali();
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
     * Reads nothing, matching writeToParcel; any field added later must be read here in the order
     * it is written.
     */
    private NtvNewsFeed(Parcel in) {
        super(in);
    }

    /**
     * Recreates NtvNewsFeed instances from a Parcel through the private constructor above.
     */
    public static final Parcelable.Creator<NtvNewsFeed> CREATOR = new Parcelable.Creator<NtvNewsFeed>() {
        public NtvNewsFeed createFromParcel(Parcel source) {
            return new NtvNewsFeed(source);
        }

        @Override
        public NtvNewsFeed[] newArray(int size) {
            return new NtvNewsFeed[size];
        }
    };
}
