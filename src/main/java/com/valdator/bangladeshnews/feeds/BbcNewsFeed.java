/*
 * Downloads one of two RSS feeds, chosen by language, turns the items into NewsItem rows and
 * reports the result through the default EventBus. getLanguage reduces any input to either
 * "english" or "bangladesh". requestNewsItems uses that value to pick the Bengali or the English
 * endpoint and stamps it on each item. fetchNews runs the blocking request on an RxJava io thread.
 * It posts a success event for a non-empty list and a failure event for null, for an empty list,
 * or when the stream errors. isEnabled reports false for this feed.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.BbcNewsItems;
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

public class BbcNewsFeed extends NewsFeed {

    @Override
    public String getNewsFeedId() {
        // Stamped on every item and event from this class, so they can be told apart by this key.
        return "bbc_bengali";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_bbc_bengali);
    }

    @Override
    public String getLanguage(String language) {
        // Only the exact lowercase "english" selects English. Null, empty, "English" or any other
        // value maps to "bangladesh".
        if (!TextUtils.isEmpty(language) && language.equals("english")) {
            return "english";
        } else {
            return "bangladesh";
        }
    }

    @Override
    public int getSortOrder() {
        // Fixed sort key of 1004, compared against the keys other NewsFeed subclasses return.
        return 1004;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void fetchNews(String language) {
        Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            // getLanguage runs here and again inside requestNewsItems. It maps each of its two
            // outputs to itself, so applying it twice gives the same value.
            ArrayList<NewsItem> newsItems = requestNewsItems(getLanguage(language));

            // Null and empty both count as failure, so an empty channel is reported the same way
            // as a failed request.
            if (newsItems != null && newsItems.size() > 0) {
                EventBus.getDefault().post(new EventGetNewsFromInternet(true, getNewsFeedId(), new NewsItems(getNewsFeedId(), newsItems), getLanguage(language)));
            } else {
                EventBus.getDefault().post(new EventGetNewsFromInternet(false, getNewsFeedId(), null, getLanguage(language)));
            }

            // The null emission only triggers the observer's logging on the main thread. The
            // result has already gone out through EventBus on the io thread.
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
                        // Covers unchecked exceptions thrown in the OnSubscribe body. IOExceptions
                        // never arrive here, because requestNewsItems catches them and returns
                        // null.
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
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.d(message));
        // Level NONE leaves the logging interceptor in place but silent.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Built anew on every request, with 25 s connect and read timeouts and a 60 s write
        // timeout. Nothing is shared between fetches.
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

        // Always one of the two values getLanguage returns, so the equals checks below never see
        // null.
        String _language = getLanguage(language);
        String urlPath = null;
        if (_language.equals("bangladesh")) {
            urlPath = "http://feeds.bbci.co.uk";
            builder.baseUrl(urlPath);
        } else {
            urlPath = "http://feeds.bbci.co.uk";
            builder.baseUrl(urlPath);
        }

        BbcApiService bbcApiService = builder.build().create(BbcApiService.class);

        Call<BbcNewsItems> call = null;
        // "bangladesh" picks the Bengali endpoint and anything else picks the English one. The
        // same _language is then stamped on each item, so every item records which of the two
        // feeds it came from.
        if (_language.equals("bangladesh")) {
            call = bbcApiService.getNewsFeedInBengali();
        } else {
            call = bbcApiService.getNewsFeedInEnglish();
        }

        try {
            // execute() blocks the io thread until the response is converted or fails. A non-2xx
            // status skips to the final return null.
            Response<BbcNewsItems> response = call.execute();
            if (response.isSuccessful()) {
                // A missing body returns null, which fetchNews turns into a failure event.
                if (response.body() != null) {
                    if (!(response.body() instanceof BbcNewsItems)) {
                        return null;
                    }
                } else {
                    return null;
                }

                BbcNewsItems bbcItems = response.body();
                // A missing channel, a null item list or an empty item list all return null, never
                // an empty list.
                if (bbcItems.getChannel() != null && bbcItems.getChannel().getItemList() != null && bbcItems.getChannel().getItemList().size() > 0) {

                    ArrayList<NewsItem> bbcNewsItemList = new ArrayList<>();
                    // The zone field reads the trailing zone, so "Tue, 05 Mar 2019 14:30:00 GMT"
                    // parses as 14:30 GMT whatever the device's zone. Locale.US keeps the English
                    // day and month names parseable.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                    for (int i = 0; i < bbcItems.getChannel().getItemList().size(); i++) {
                        BbcNewsItems.BbcNewsItem bbcItem = bbcItems.getChannel().getItemList().get(i);
                        String imageThumbnailUrl = null;
                        // The thumbnail stays null unless the element exists and has a non-empty
                        // URL.
                        if (bbcItem.getThumbnail() != null && !TextUtils.isEmpty(bbcItem.getThumbnail().getUrl())) {
                            imageThumbnailUrl = bbcItem.getThumbnail().getUrl();
                        }

                        // The fetch time is the fallback date for items whose pubDate is empty or
                        // does not match the pattern.
                        Date newsItemDate = Calendar.getInstance().getTime();
                        if (!TextUtils.isEmpty(bbcItem.getPubDate())) {
                            try {
                                // The formatter is created per call, so parallel fetches never
                                // share one. On a ParseException the error is logged and the item
                                // is still added, with the fallback date.
                                newsItemDate = simpleDateFormat.parse(bbcItem.getPubDate());
                            } catch (ParseException e) {
                                Timber.e(e, "getNewsAsynchronously[%s] response news items date parsing failed", getNewsFeedId());
                            }
                        }

                        NewsItem item = new NewsItem();
                        // Link, title and description pass through unchecked and may be null.
                        item.setUrl(bbcItem.getLink());
                        item.setNewsFeedId(getNewsFeedId());
                        item.setThumbnail(imageThumbnailUrl);
                        item.setTitle(bbcItem.getTitle());
                        item.setDescription(bbcItem.getDescription());
                        item.setDate(newsItemDate);
                        item.setLanguage(_language);

                        // Feed order is kept. There is no sorting or removal of duplicates here.
                        bbcNewsItemList.add(item);
                    }

                    return bbcNewsItemList;
                } else {
                    return null;
                }
            }
        } catch (IOException e) {
            // Network and timeout failures are logged and fall through to the same null an empty
            // feed returns.
            Timber.e(e, "getNewsAsynchronously[%s] request failed", getNewsFeedId());
        }

        return null;
    }

    /**
     * Recreates the feed from a Parcel through the private constructor, which reads only
     * NewsFeed's state.
     */
    public static final Parcelable.Creator<BbcNewsFeed> CREATOR = new Parcelable.Creator<BbcNewsFeed>() {
        @Override
        public BbcNewsFeed createFromParcel(Parcel parcel) {
            return new BbcNewsFeed(parcel);
        }

        @Override
        public BbcNewsFeed[] newArray(int i) {
            return new BbcNewsFeed[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only NewsFeed's state is written. Any field added here needs a matching read, in the
        // same order, in the Parcel constructor.
        super.writeToParcel(parcel, i);
    }

    private BbcNewsFeed(Parcel in) {
        super(in);
    }

    public BbcNewsFeed() {
    }

    public interface BbcApiService {
        /**
         * Both paths resolve against the base URL set in requestNewsItems. Each method returns a
         * new Call, which requestNewsItems executes once.
         */
        @GET("/bengali/rss.xml")
        Call<BbcNewsItems> getNewsFeedInBengali();

        // http://feeds.bbci.co.uk/news/world/asia/rss.xml
        @GET("/news/world/asia/rss.xml")
        Call<BbcNewsItems> getNewsFeedInEnglish();
    }
}
