/*
 * Fetches the bdnews24 RSS feed in Bengali or English and turns its items into NewsItem objects.
 * fetchNews hands the work to an RxJava IO thread, where requestNewsItems builds a fresh OkHttp
 * and Retrofit stack, runs the call synchronously and maps the SimpleXML-parsed channel items. The
 * outcome reaches callers only as an EventGetNewsFromInternet posted on the default EventBus,
 * carrying the feed id, the resolved language and either the items or null. getLanguage reduces
 * any input to "english" or "bangladesh", and that value picks both the host and the endpoint.
 */
package com.valdator.bangladeshnews.feeds;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.data.BdNews24NewsItems;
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

public class BdNews24NewsFeed extends NewsFeed {
    @Override
    public String getNewsFeedId() {
        return "bdnews24";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_tab_bdnews24);
    }

    /**
     * Only the exact string "english" yields "english"; null, empty, other casing or any other
     * text yields "bangladesh". Both results map to themselves, so the repeated calls in fetchNews
     * and requestNewsItems agree.
     */
    @Override
    public String getLanguage( String language) {
        if(!TextUtils.isEmpty(language) && language.equals("english"))
            return "english";
        else
            return "bangladesh";
    }

    /**
     * Fixed rank among feeds; the Ittefaq and DhakaTimes24 feeds use 1000 and 1008.
     */
    @Override
    public int getSortOrder() {
        return 1003;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns at once with nothing, so callers learn the outcome only by subscribing to
     * EventGetNewsFromInternet.
     */
    @Override
    public void fetchNews(final String language) {
        Observable
                .create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(Subscriber<? super Void> subscriber) {
                        // Get News
                        ArrayList<NewsItem> list_news_items = requestNewsItems(getLanguage(language));
                        // Null and an empty list both count as failure, so subscribers get null
                        // items whenever the success flag is false.
                        if(list_news_items != null && list_news_items.size() > 0) {
                            // Posted from the IO thread, before the observeOn hop, so EventBus
                            // subscribers using the default posting mode run on that background
                            // thread.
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

                    // An exception thrown inside call lands here on the main thread; posting the
                    // failure event keeps listeners from waiting for a result that never comes.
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
     * Blocks the calling thread, so it must not run on the Android main thread. Returns the mapped
     * items, or null on an IOException, a non-2xx status, a null body, or a channel with no items;
     * other exceptions reach the caller. The client and Retrofit are rebuilt on each call, so no
     * state is shared between requests.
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
        // Host and endpoint are chosen by the same test, so "bangladesh" pairs the Bengali host
        // with the Bengali endpoint and anything else gets the English pair.
        String lang = getLanguage(language);
        if(lang.equals("bangladesh"))
            builder.baseUrl("http://bangla.bdnews24.com");
        else
            builder.baseUrl("http://bdnews24.com");

        BdNews24NewsFeed.BdNews24ApiService service = builder.build().create(BdNews24NewsFeed.BdNews24ApiService.class);

        Call<BdNews24NewsItems> call;
        if(lang.equals("bangladesh"))
            call = service.getNewsFeedInBengali();
        else
            call = service.getNewsFeedInEnglish();

        try {
            Response<BdNews24NewsItems> response = call.execute();
            if(response.isSuccessful()) {
                if(response.body() != null && response.body() instanceof BdNews24NewsItems) {
                    BdNews24NewsItems news_items = (BdNews24NewsItems)response.body();
                    // Short-circuits, so a missing channel or an empty item list falls through to
                    // return null, never an empty list.
                    if(news_items.getChannel() != null && news_items.getChannel().getItemList() != null && news_items.getChannel().getItemList().size() > 0) {
                        ArrayList<NewsItem> list_news_items = new ArrayList<>();
                        // The pattern has no zone field, so times are read in the device's default
                        // zone; parse reads from the start and ignores any trailing text.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        for(int i = 0; i < news_items.getChannel().getItemList().size(); i++) {
                            BdNews24NewsItems.BdNews24NewsItem item = news_items.getChannel().getItemList().get(i);
                            NewsItem newsItem = new NewsItem();
                            String imageUrl;
                            // An empty image string is normalised to null, so the thumbnail is
                            // either non-empty or null.
                            if(!TextUtils.isEmpty(item.getImage())) {
                                imageUrl = item.getImage();
                            } else
                                imageUrl = null;

                            // Fallback when pubDate is missing or unparsable: the item keeps the
                            // fetch time instead of being dropped.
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
                            // Stores the resolved value, the same one carried in the event.
                            newsItem.setLanguage(lang);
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
     * Writes only NewsFeed's state; the private constructor reads it back through super(in), so
     * any field added here must be written and read in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }


    public static final Parcelable.Creator<BdNews24NewsFeed> CREATOR = new Parcelable.Creator<BdNews24NewsFeed>() {
        @Override
        public BdNews24NewsFeed createFromParcel(Parcel in) {
            return new BdNews24NewsFeed(in);
        }

        @Override
        public BdNews24NewsFeed[] newArray(int size) {
            return new BdNews24NewsFeed[size];
        }
    };
    private BdNews24NewsFeed(Parcel in) {
        super(in);
    }

    public BdNews24NewsFeed() {
    }

    /**
     * Paths start at the host root and differ only in the widgetId value; the Bengali method is
     * only used with the Bengali host, the English one with the English host.
     */
    public interface BdNews24ApiService {
        @GET("/?widgetName=rssfeed&widgetId=1151&getXmlFeed=true") Call<BdNews24NewsItems> getNewsFeedInBengali();
        @GET("/?widgetName=rssfeed&widgetId=1150&getXmlFeed=true") Call<BdNews24NewsItems> getNewsFeedInEnglish();
    }
}
