/*
 * Provides one lazily created Retrofit service for YouTube's live_stats endpoint, which takes a
 * video id and returns the response as a String. The client uses OkHttp defaults with no
 * interceptors, and the singleton is created with double-checked locking.
 */
package com.valdator.bangladeshnews.network;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiYouTube extends ResponseCleaner {

    private static volatile ApiYouTube instance = null;

    public interface YouTubeService {

        /**
         * The v query parameter carries the video id; a null id drops it from the URL.
         */
        @GET("/live_stats?")
        retrofit2.Call<String> getVideoStreamPeopleWatchingCount(@Query("v") String videoId);

    }

    private YouTubeService youTubeService;

    public static ApiYouTube getInstance() {
        if (instance == null) {
            synchronized (ApiYouTube.class) {
                if (instance == null) {
                    instance = new ApiYouTube();
                }
            }
        }

        return instance;
    }

    private ApiYouTube() {

        // No interceptors are added here, so neither cleaning nor logging applies.
        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .build();

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl("https://www.youtube.com")
                .build();

        youTubeService = retrofit.create(YouTubeService.class);
    }

    public YouTubeService getYouTubeService() {
        return youTubeService;
    }

}
