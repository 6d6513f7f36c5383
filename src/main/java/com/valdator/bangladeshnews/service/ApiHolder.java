/*
 * Fetches the YouTube and Cloud Storage service objects from their singletons once, at
 * construction, and keeps them for reuse. Only the YouTube service has a getter.
 */
package com.valdator.bangladeshnews.service;

import com.valdator.bangladeshnews.network.ApiGoogleCloudStorage;
import com.valdator.bangladeshnews.network.ApiYouTube;

public class ApiHolder {

        private ApiYouTube.YouTubeService youTubeService;

        private ApiGoogleCloudStorage.GoogleCloudStorageService cloudStorageService;

        public ApiHolder() {
            youTubeService = ApiYouTube.getInstance().getYouTubeService();
            cloudStorageService = ApiGoogleCloudStorage.getInstance().getStorageService();

        }

        public ApiYouTube.YouTubeService getYouTubeService() {
            return youTubeService;
        }
    }
