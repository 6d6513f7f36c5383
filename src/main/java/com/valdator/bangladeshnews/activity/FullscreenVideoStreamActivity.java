/*
 * Plays one YouTube stream on its own screen and hands the stream id and a playing flag back to
 * the caller as its result. onCreate reads both values from the launch intent, or from saved state
 * after recreation, then attaches a player fragment. That fragment's initialization calls
 * onInitializationSuccess, which cues the video; onLoaded then starts it, and onPlaying records
 * that playback has begun. Leaving fullscreen, rotating back to portrait after playback started,
 * or pressing back all end in returnResult, which finishes the activity. It also shows an optional
 * banner ad and advances a fullscreen-ad counter kept in preferences.
 */
package com.valdator.bangladeshnews.activity;

import timber.log.Timber;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FullscreenVideoStreamActivity extends BaseActivity implements
        YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener,
        YouTubePlayer.PlayerStateChangeListener {

    /**
     * These intent extra keys carry the launch arguments and also the returned result, so a caller
     * reads back the same keys it sent.
     */
    public static final String EXTRA_VIDEO_STREAM_ID = FullscreenVideoStreamActivity.class.getSimpleName() + ".EXTRA_VIDEO_STREAM_ID";
    public static final String EXTRA_IS_PLAYING = FullscreenVideoStreamActivity.class.getSimpleName() + ".EXTRA_IS_PLAYING";
    private static final String SAVED_IS_PLAYING_KEY = FullscreenVideoStreamActivity.class.getSimpleName() + ".ARG_IS_PLAYING";
    private static final String SAVED_VIDEO_STREAM_ID_KEY = FullscreenVideoStreamActivity.class.getSimpleName() + ".ARG_VIDEO_STREAM_ID";

    /**
     * Set once playback has started. Only after that does a rotation to portrait close the screen.
     */
    private boolean fullscreenRequested;
    /**
     * Holds the player's last fullscreen callback and decides whether back leaves fullscreen or
     * closes the activity.
     */
    private boolean isFullscreen;
    private android.widget.LinearLayout adContainer;
    private YouTubePlayer youtubePlayer;
    private LinearLayout fullscreenContainer;

    private boolean isPlaying;
    private String videoStreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes priority over the intent, so a recreated activity keeps the playing
        // flag as updated by onPlaying and onPaused rather than the launch value.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().hasExtra(EXTRA_VIDEO_STREAM_ID)) {
                    videoStreamId = getIntent().getExtras().getString(EXTRA_VIDEO_STREAM_ID);
                }
                if (getIntent().hasExtra(EXTRA_IS_PLAYING)) {
                    isPlaying = getIntent().getExtras().getBoolean(EXTRA_IS_PLAYING);
                }
            }
        } else {
            videoStreamId = savedInstanceState.getString(SAVED_VIDEO_STREAM_ID_KEY);
            isPlaying = savedInstanceState.getBoolean(SAVED_IS_PLAYING_KEY);
        }

        Timber.d("FullscreenVideoStreamActivity -> onCreate -> isPlaying: " + isPlaying + " | videoStreamId: " + videoStreamId);

        setContentView(R.layout.activity_fullscreen_video_stream);

        fullscreenContainer = findViewById(R.id.fullscreen_video_container);
        adContainer = findViewById(R.id.ad_container);

        YouTubePlayerSupportFragment youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        // Initialization is asynchronous, and youtubePlayer stays null until
        // onInitializationSuccess, so the code that touches it checks for null first.
        youtubeFragment.initialize(getString(R.string.google_api_android_key), this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_youtube_player, youtubeFragment);
        transaction.commit();

        if (AppPreferences.isVideoTopAdEnabled(this)) {
            loadBannerAd();
        }

        // Ad in fullscreen video mode
        if (AppPreferences.isVideoFullscreenAdEnabled(this)) {
            int counterFullVideo = AppPreferences.getVideoFullscreenCounter(this);
            counterFullVideo += 1;
            // Counts openings and wraps to zero on every multiple of the frequency. With a
            // frequency of 3 and a stored 2, the count becomes 3, and because 3 % 3 == 0 the
            // stored value is 0. Nothing in this class reads the counter to show an ad.
            counterFullVideo = (counterFullVideo % AppPreferences.getAdsFrequencyFullscreenVideo(this) == 0) ? 0 : counterFullVideo;

            AppPreferences.setVideoFullscreenCounter(this, counterFullVideo);
        }

        // Answers
        Answers.getInstance().logCustom(new CustomEvent("Video streams").putCustomAttribute("Fullscreen video stream", AppPreferences.getActiveVideoStreamId(this)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.d("onConfigurationChanged: %s", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
        // The activity closes only on portrait with fullscreenRequested set, so a portrait change
        // before playback started is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullscreenRequested) {
            returnResult();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (!isFullscreen) {
            returnResult();
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only leaves fullscreen. If the player reports that change through
        // onFullscreen(false), that callback returns the result.
        if (youtubePlayer != null && isFullscreen) {
            youtubePlayer.setFullscreen(false);
        } else {
            returnResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_IS_PLAYING_KEY, isPlaying);
        outState.putString(SAVED_VIDEO_STREAM_ID_KEY, videoStreamId);
        super.onSaveInstanceState(outState);
    }

    private void loadBannerAd() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner_fullscreen_video)));
        adView.setAdSize(AdSize.SMART_BANNER);

        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void returnResult() {
        Bundle result = new Bundle();
        result.putString(EXTRA_VIDEO_STREAM_ID, videoStreamId);
        result.putBoolean(EXTRA_IS_PLAYING, isPlaying);

        // Reuses the launching intent, so its original extras travel back along with the updated
        // id and playing flag under the same keys.
        Intent intent = getIntent();
        intent.putExtras(result);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youtubePlayer = player;

        // Without a stream id, no listeners are set and nothing is cued. None of the playback
        // callbacks below then run, and only back can close the screen.
        if (youtubePlayer != null && !TextUtils.isEmpty(videoStreamId)) {
            youtubePlayer.setOnFullscreenListener(this);
            youtubePlayer.setPlaybackEventListener(this);
            youtubePlayer.setPlayerStateChangeListener(this);
            youtubePlayer.setShowFullscreenButton(true);

            youtubePlayer.cueVideo(videoStreamId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }

    @Override
    public void onPlaying() {
        fullscreenRequested = true;
        isPlaying = true;
        // Unlocks rotation once playback begins, which lets the later portrait check in
        // onConfigurationChanged take effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onPaused() {
        isPlaying = false;
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onBuffering(boolean b) {
    }

    @Override
    public void onSeekTo(int i) {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String s) {
        // Start playback once the video is loaded
        if (youtubePlayer != null && !youtubePlayer.isPlaying()) {
            // cueVideo only loads the video, so this call starts playback. The isPlaying check
            // avoids a second play call.
            youtubePlayer.play();
        }
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason error) {
        Timber.d("onError: %s", error);
    }

}
