/*
 * Fetches the Prothom Alo RSS feed over HTTP, turns each entry into a NewsItem and reports the
 * outcome through EventBus. fetchNews runs requestNewsItems on an RxJava io thread and posts an
 * EventGetNewsFromInternet. It posts success with the item list when at least one item came back,
 * failure otherwise, and failure from onError if the work threw. requestNewsItems builds a fresh
 * OkHttp client and Retrofit instance on every call, and ResponseCleaner cleans each response
 * before SimpleXML parses it. The class declares no fields, so parceling is left entirely to the
 * parent class.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.NewsItems;
import com.valdator.bangladeshnews.data.ProthomAloNewsItems;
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

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;

import rx.Observer;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProthomAloNewsFeed extends NewsFeed {

    /**
     * Retrofit interface for the feed; the leading slash in "/feed/" resolves against the host
     * root of the base URL set in requestNewsItems.
     */
    public interface ProthomAloApiService {

        @GET("/feed/")
        Call<ProthomAloNewsItems> getNewsFeedInBengali();
    }

    public ProthomAloNewsFeed() {
    }

    @Override
    public String getNewsFeedId() {
        // Used as the feed id in every posted event and stored on each NewsItem built in
        // requestNewsItems.
        return "prothom_alo";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_prothom_alo);
    }

    @Override
    public String getLanguage(String countryCode) {
        // Ignores countryCode: every call yields the same value, which is also what gets stored as
        // each item's language.
        return "bangladesh";
    }

    @Override
    public int getSortOrder() {
        return 1001;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void fetchNews(final String countryCode) {

        // The work sits inside Observable.create so that subscribeOn moves the blocking network
        // call to the io scheduler; the EventBus posts in this block therefore happen on that
        // background thread, not the main thread.
        Observable.<Void>create(subscriber -> {

            ArrayList<NewsItem> newsItemList = requestNewsItems(getLanguage(countryCode));
            // An empty list counts as failure just like null, so subscribers only see success when
            // there is at least one item.
            if (newsItemList != null && newsItemList.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(),
                        new NewsItems(getNewsFeedId(), newsItemList), getLanguage(countryCode)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(countryCode)));
            }

            // onNext and onCompleted carry no data; they only end the stream after the event was
            // posted.
            subscriber.onNext(null);
            subscriber.onCompleted();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {

                    @Override
                    public void onCompleted() {
                        Timber.d("getNewsAsynchronously -> onCompleted()");
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Reached when the create block throws, for example an unchecked exception
                        // while parsing or mapping; because of observeOn, this failure event is
                        // posted on the main thread.
                        Timber.d("getNewsAsynchronously -> onError()");

                        EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(countryCode)));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        Timber.d("getNewsAsynchronously -> onNext()");
                    }

                });
    }

    @Override
    public ArrayList<NewsItem> requestNewsItems(String countryCode) {
        // The logger is wired to Timber, but the level is set to NONE below, so nothing is logged
        // unless that level is raised.
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor =
                new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Timber.d(message);
                    }
                });
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        // Interceptors run in the order added, so the cleaning interceptor wraps the logging one:
        // logging would see the raw body, while the cleaned body is what reaches the XML
        // converter.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ResponseCleaner.ResponseCleaningInterceptor())
                .connectTimeout(25000, TimeUnit.MILLISECONDS)
                .readTimeout(25000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(loggingInterceptor)
                .build();

        // createNonStrict lets the SimpleXML converter skip feed elements that ProthomAloNewsItems
        // does not map instead of failing on them.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .baseUrl("http://www.prothom-alo.com/")
                .build();

        // A new client, Retrofit and service are built per request; nothing is kept between calls.
        ProthomAloApiService retrofitGetter = retrofit.create(ProthomAloApiService.class);
        retrofit2.Call<ProthomAloNewsItems> newsFeedCall = retrofitGetter.getNewsFeedInBengali();

        try {
            // execute() blocks the calling thread, so this method must not run on the main thread;
            // fetchNews calls it on the io scheduler.
            retrofit2.Response<ProthomAloNewsItems> newsItemsResponse = newsFeedCall.execute();
            // A non-success status, a missing body, or a missing or empty item list all produce
            // null, which fetchNews treats as failure.
            if (newsItemsResponse.isSuccessful() && newsItemsResponse.body() != null
                    && newsItemsResponse.body() instanceof ProthomAloNewsItems) {
                ProthomAloNewsItems newsItems = newsItemsResponse.body();

                if (newsItems.getChannel() != null && newsItems.getChannel().getItemList() != null &&
                        newsItems.getChannel().getItemList().size() > 0) {
                    ProthomAloNewsItems.ProthomAloNewsItem newsItem;
                    String imageUrl;
                    Date date;
                    // Pattern for RSS pubDate values made of a weekday, day, month name, year,
                    // time and numeric zone offset; Locale.US lets the English day and month names
                    // parse on devices set to other locales.
                    String timeFormat = "EEE, dd MMM yyyy HH:mm:ss Z";
                    // One formatter serves all items of this call; it is local, so it is never
                    // shared across threads.
                    SimpleDateFormat simpleFormat = new SimpleDateFormat(timeFormat, Locale.US);

                    ArrayList<NewsItem> newsItemList = new ArrayList<>();
                    for (int i = 0; i < newsItems.getChannel().getItemList().size(); i++) {
                        newsItem = newsItems.getChannel().getItemList().get(i);

                        // A missing image element or an empty URL gives a null thumbnail.
                        if (newsItem.getImage() != null && !TextUtils.isEmpty(newsItem.getImage().getUrl())) {
                            imageUrl = newsItem.getImage().getUrl();
                        } else
                            imageUrl = null;

                        // Defaults to the current time, which is kept when pubDate is empty or
                        // fails to parse.
                        date = Calendar.getInstance().getTime();
                        if (!TextUtils.isEmpty(newsItem.getPubDate())) {
                            try {
                                date = simpleFormat.parse(newsItem.getPubDate());
                            } catch (ParseException e) {
                                Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed",
                                        getNewsFeedId());
                            }
                        }

                        NewsItem activityNewsItem = new NewsItem();
                        activityNewsItem.setUrl(newsItem.getLink());
                        activityNewsItem.setNewsFeedId(getNewsFeedId());
                        activityNewsItem.setThumbnail(imageUrl);
                        activityNewsItem.setTitle(newsItem.getTitle());
                        activityNewsItem.setDescription(newsItem.getEncoded());
                        activityNewsItem.setDate(date);
                        activityNewsItem.setLanguage(getLanguage(countryCode));

                        newsItemList.add(activityNewsItem);
                    }
                    return newsItemList;
                } else
                    return null;
            } else
                return null;
        } catch (IOException e) {
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
            return null;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the parent's state is written; this class adds none, matching the private Parcel
        // constructor that reads only through super(in).
        super.writeToParcel(dest, flags);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild the feed from a Parcel.
     */
    public static final Parcelable.Creator<ProthomAloNewsFeed> CREATOR = new Parcelable.Creator<ProthomAloNewsFeed>() {
        @Override
        public ProthomAloNewsFeed createFromParcel(Parcel in) {
            return new ProthomAloNewsFeed(in);
        }

        @Override
        public ProthomAloNewsFeed[] newArray(int size) {
            return new ProthomAloNewsFeed[size];
        }
    };

    private ProthomAloNewsFeed(Parcel in) {
        // Must read in the same order the parent's writeToParcel wrote; reading is delegated
        // entirely to the parent.
        super(in);
    }
}
