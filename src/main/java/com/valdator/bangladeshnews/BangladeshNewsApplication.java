/*
 * Sets up crash reporting, image loading, logging and the Facebook SDK at startup, and keeps
 * app-wide objects: an ApiHolder and the current ad source. setupFbNativeAdsIfEnabled checks a
 * preference, then builds a Facebook NativeAdsManager unless the current pool is still usable;
 * this class is its listener. A successful load posts EventAdsLoaded on the default EventBus and
 * records the time in AppPreferences, and the next setup call reads that time to decide whether to
 * refresh. A Facebook failure is sent to Google Analytics and falls back to an AdMob banner whose
 * load posts the same event, so subscribers read getFbNativeAds or getAdMobBanner after it.
 */
package com.valdator.bangladeshnews;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.valdator.bangladeshnews.data.eventbus.EventAdsLoaded;
import com.valdator.bangladeshnews.service.ApiHolder;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

public class BangladeshNewsApplication extends MultiDexApplication implements NativeAdsManager.Listener {
    private ApiHolder service;

    /**
     * Null until the first setup. Each refresh replaces it with a new manager, so references taken
     * earlier keep the old pool.
     */
    private NativeAdsManager fbNativeAds;
    /**
     * Stays null unless a Facebook load failed while the network was up; every such failure
     * creates a new AdView.
     */
    private AdView adMobBanner;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate, so classes outside the main dex can be
        // loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.d("BangladeshNewsApplication -> onCreate()");

        // Fresco must be initialized before any Drawee view is inflated.
        Fresco.initialize(this);

        // initializing crashlytics
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        // Crashlytics is enabled explicitly and set up before the log tree planted below starts
        // forwarding errors to it.
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        // initializing APIs
        service = new ApiHolder();

        // initializing logging
        Timber.plant(new CrashlyticsLogTree());

        // sdkInitialize runs before activateApp, which needs the initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(this);
    }

    public ApiHolder getService() {
        return service;
    }

    /**
     * Builds a new Tracker on every call instead of caching one, synchronized on the application
     * instance; each tracker reports uncaught exceptions.
     */
    synchronized public Tracker getTracker() {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytics_property_id));
        tracker.enableExceptionReporting(true);
        return tracker;
    }

    public void setupFbNativeAdsIfEnabled() {
        // When the list ad is off, fbNativeAds keeps its previous value, possibly null, so callers
        // of getFbNativeAds must handle null.
        if (AppPreferences.isNewsListAdEnabled(this)) {
            setupFbNativeAds();
        }
    }

    private void setupFbNativeAds() {
        // fetching raw value in milliseconds
        final long adsRefreshInterval = AppPreferences.getAdsRefreshIntervalInRssNewsList(this);
        Timber.d("setupFbNativeAds -> adsRefreshInterval: %s", String.valueOf(adsRefreshInterval));
        // A new instance is built when fbNativeAds is null, isLoaded() is false, getUniqueNativeAdCount() is zero or less, or
        // at least adsRefreshInterval ms have passed since the stored timestamp. With the 48-hour
        // default, a pool loaded at 10:00 is kept until 10:00 two days later.
        if (fbNativeAds == null
                || !fbNativeAds.isLoaded()
                || fbNativeAds.getUniqueNativeAdCount() <= 0
                || System.currentTimeMillis() - AppPreferences.getAdsLastRequestTimestamp(this) >= adsRefreshInterval) {

            Timber.d("setupFbNativeAds -> nr of different ads to load: %s",
                    AppPreferences.getNrOfDifferentAdsToLoad(this));
            fbNativeAds = new NativeAdsManager(
                    this, FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_fb_banner_native)),
                    AppPreferences.getNrOfDifferentAdsToLoad(this));
            // The listener is attached before loadAds so the result reaches onAdsLoaded or
            // onAdError.
            fbNativeAds.setListener(this);
            fbNativeAds.loadAds(NativeAd.MediaCacheFlag.ALL);

        } else {
            Timber.d("setupFbNativeAds -> skipping ads loading as we already have %s ads in the pool", fbNativeAds.getUniqueNativeAdCount());
        }
    }

    @Override
    public void onAdsLoaded() {
        Timber.d("setupFbNativeAds -> onAdsLoaded");

        EventBus.getDefault().post(new EventAdsLoaded());

        // The timestamp is written only on success, so a failed load leaves the old time in place.
        AppPreferences.setAdsLastRequestTimestamp(this, System.currentTimeMillis());
    }

    @Override
    public void onAdError(AdError error) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setAction("Facebook ads not loaded")
                .setLabel("Facebook ads failed to load: " + error.getErrorMessage())
                .setValue(1L)
                .build());

        // Falls back to a single AdMob banner; whether EventAdsLoaded is posted now depends on
        // that banner loading.
        setupAdMobBanner();

        Timber.d("onAdError -> failed to load ads: %s", error.toString());
    }

    private void setupAdMobBanner() {
        // checking network
        if (AppUtils.isNetworkAvailable(this)) {

            // creating ad
            adMobBanner = new AdView(this);
            adMobBanner.setAdUnitId(
                    FirebaseRemoteConfig.getInstance().getString(getString(R.string.id_admob_banner)));
            adMobBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);

            final AdRequest adRequest = new AdRequest.Builder().build();

            // notifying analytics
            getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Ads")
                    .setAction("Showing AdMob ad")
                    .setLabel("Loading AdMob ad in app context")
                    .setValue(1L)
                    .build());

            // listening to the result
            adMobBanner.setAdListener(new AdListener() {
                // Only success is handled. It posts the same event and timestamp as the Facebook
                // path, so subscribers cannot tell which network loaded.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Timber.d("setupAdmobBanner -> onAdLoaded");

                    EventBus.getDefault().post(new EventAdsLoaded());
                    AppPreferences.setAdsLastRequestTimestamp(BangladeshNewsApplication.this, System.currentTimeMillis());
                }
            });

            // The load starts only after the listener is set, so the loaded callback is not
            // missed.
            adMobBanner.loadAd(adRequest);
        }
    }

    public NativeAdsManager getFbNativeAds() {
        return fbNativeAds;
    }

    public AdView getAdMobBanner() {
        return adMobBanner;
    }

    /**
     * Forwards every priority except VERBOSE, DEBUG, INFO and WARN, which among the Log constants
     * leaves ERROR and ASSERT. The Timber.d calls in this class are therefore dropped by this
     * tree.
     */
    private static class CrashlyticsLogTree extends Timber.Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN) {
                return;
            }

            // These custom keys are overwritten on each call, so they always describe the most
            // recent forwarded error.
            Crashlytics.setInt("priority", priority);
            Crashlytics.setString("tag", tag);
            Crashlytics.setString("message", message);

            // if a detailed exception is not provided, creating one on the fly
            if (throwable == null) {
                // The stack trace of this synthetic exception points into this log method, not to
                // the original caller.
                Crashlytics.logException(new Exception(message));
            } else {
                Crashlytics.logException(throwable);
            }
        }
    }
}
