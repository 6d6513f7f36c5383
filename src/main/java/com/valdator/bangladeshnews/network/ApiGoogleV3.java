package com.valdator.bangladeshnews.network;

import timber.log.Timber;
import com.valdator.bangladeshnews.data.GoogleApiSearchResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiGoogleV3 extends ResponseCleaner {

    private static volatile ApiGoogleV3 instance = null;

    public interface GoogleApiServiceV3 {

        @GET("/youtube/v3/search?")
        retrofit2.Call<GoogleApiSearchResult> searchForVideo(@Query("part")         String part,
                                                             @Query("channelId")    String channelId,
                                                             @Query("eventType")    String eventType,
                                                             @Query("maxResults")   String maxResult,
                                                             @Query("order")        String order,
                                                             @Query("type")         String type,
                                                             @Query("q")            String query,
                                                             @Query("key")          String key);
    }

    private GoogleApiServiceV3 searchService;

    public static ApiGoogleV3 getInstance() {
        if (instance == null) {
            synchronized (ApiGoogleV3.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from building two instances.
                    instance = new ApiGoogleV3();
                }
            }
        }

        return instance;
    }

    private ApiGoogleV3() {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor =
                new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Timber.e(message);
                    }
                });
        // Level NONE means the Timber logger above never receives anything.
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl("https://www.googleapis.com")
                .build();

        searchService = retrofit.create(GoogleApiServiceV3.class);
    }

    public GoogleApiServiceV3 getSearchService() {
        return searchService;
    }
}
