/*
 * Lazily creates one shared Retrofit client for two JSON files hosted on Google Cloud Storage and
 * hands out its service interface. getInstance uses double-checked locking on a volatile field,
 * and the private constructor builds the OkHttp client, Gson converter and service once.
 */
package com.valdator.bangladeshnews.network;

import timber.log.Timber;
import com.google.gson.JsonObject;
import retrofit2.http.GET;

public class ApiGoogleCloudStorage extends ResponseCleaner {

    /**
     * volatile makes the fully built instance visible to other threads once the unsynchronized
     * null check in getInstance sees it.
     */
    private static volatile ApiGoogleCloudStorage instance = null;

    public interface GoogleCloudStorageService {

        /**
         * Both calls return raw Gson JsonObject values, so callers pick out fields themselves.
         */
        @GET("/hawker-mobile/news_sites_v1.json")
        retrofit2.Call<JsonObject> getNewsSites();

        @GET("/hawker-mobile/conf_v1.json")
        retrofit2.Call<JsonObject> getConfiguration();
    }

    private GoogleCloudStorageService storageService;

    public static ApiGoogleCloudStorage getInstance() {
        if (instance == null) {
            synchronized (ApiGoogleCloudStorage.class) {
                if (instance == null) {
                    instance = new ApiGoogleCloudStorage();
                }
            }
        }

        return instance;
    }

    private ApiGoogleCloudStorage() {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor =
                new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Timber.e(message);
                    }
                });
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);

        // Only the logging interceptor is added, so responses here skip
        // ResponseCleaningInterceptor; its level is NONE, so it logs nothing.
        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl("https://storage.googleapis.com")
                .build();

        storageService = retrofit.create(GoogleCloudStorageService.class);
    }

    public GoogleCloudStorageService getStorageService() {
        return storageService;
    }

}
