package com.valdator.bangladeshnews;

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
import com.facebook.ads.l;
import com.facebook.ads.o;
import com.facebook.appevents.g;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.i;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

public class BangladeshNewsApplication extends MultiDexApplication implements o.a_2 {
    private ApiHolder service;

    private o fbNativeAds;
    private e_2 adMobBanner;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.b("BangladeshNewsApplication -> onCreate()");

        Fresco.initialize(this);

        // initializing crashlytics
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        // This must stay before CrashlyticsLogTree is planted below, because that tree calls
        // Crashlytics for every error-level log.
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        // initializing APIs
        service = new ApiHolder();

        // initializing logging
        Timber.a(new CrashlyticsLogTree());

        i.a(getApplicationContext());

        g.a(this);
    }

    public ApiHolder getService() {
        return service;
    }

    synchronized public Tracker getTracker() {
        Tracker tracker = GoogleAnalytics.a(this).a(getString(R.string.google_analytics_property_id));
        tracker.a(true);
        return tracker;
    }

    /**
     * When the preference is off, fbNativeAds keeps its previous value, so getFbNativeAds() can
     * still return null.
     */
    public void setupFbNativeAdsIfEnabled() {
        if (AppPreferences.isNewsListAdEnabled(this)) {
            setupFbNativeAds();
        }
    }

    private void setupFbNativeAds() {
        // fetching raw value in milliseconds
        final long adsRefreshInterval = AppPreferences.getAdsRefreshIntervalInRssNewsList(this);
        Timber.b("setupFbNativeAds -> adsRefreshInterval: %s", String.valueOf(adsRefreshInterval));
        // A new instance is built when fbNativeAds is null, c() is false, a() is zero or less, or
        // at least adsRefreshInterval ms have passed since the stored timestamp. With the 48-hour
        // default, a pool loaded at 10:00 is kept until 10:00 two days later.
        if (fbNativeAds == null
                || !fbNativeAds.c()
                || fbNativeAds.a() <= 0
                || System.currentTimeMillis() - AppPreferences.getAdsLastRequestTimestamp(this) >= adsRefreshInterval) {

            Timber.b("setupFbNativeAds -> nr of different ads to load: %s",
                    AppPreferences.getNrOfDifferentAdsToLoad(this));
            fbNativeAds = new o(
                    this, com.google.firebase.b.a_2.a().a(getString(R.string.id_fb_banner_native)),
                    AppPreferences.getNrOfDifferentAdsToLoad(this));
            fbNativeAds.a(this);
            fbNativeAds.a(l.b_2.e);

        } else {
            Timber.b("setupFbNativeAds -> skipping ads loading as we already have %s ads in the pool", fbNativeAds.a());
        }
    }

    /**
     * The timestamp is written only on success, here and in the AdMob listener. A failed load
     * therefore leaves the refresh interval counted from the last success.
     */
    @Override
    public void d() {
        Timber.b("setupFbNativeAds -> onAdsLoaded");

        org.greenrobot.eventbus.c_2.a().c(new EventAdsLoaded());

        AppPreferences.setAdsLastRequestTimestamp(this, System.currentTimeMillis());
    }

    /**
     * The analytics event is sent first, then an AdMob banner is tried instead. With no network
     * nothing loads, and adMobBanner keeps its earlier value.
     */
    @Override
    public void a(com.facebook.ads.c_2 error) {
        getTracker().a(new HitBuilders.EventBuilder()
                .a("Ads")
                .b("Facebook ads not loaded")
                .c("Facebook ads failed to load: " + error.b())
                .a(1L)
                .a());

        setupAdMobBanner();

        Timber.b("onAdError -> failed to load ads: %s", error.toString());
    }

    private void setupAdMobBanner() {
        // checking network
        if (AppUtils.isNetworkAvailable(this)) {

            // creating ad
            adMobBanner = new e_2(this);
            adMobBanner.setAdUnitId(
                    com.google.firebase.b.a_2.a().a(getString(R.string.id_admob_banner)));
            adMobBanner.setAdSize(d_2.e);

            final com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

            // notifying analytics
            getTracker().a(new HitBuilders.EventBuilder()
                    .a("Ads")
                    .b("Showing AdMob ad")
                    .c("Loading AdMob ad in app context")
                    .a(1L)
                    .a());

            // listening to the result
            adMobBanner.setAdListener(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    super.a();
                    Timber.b("setupAdmobBanner -> onAdLoaded");

                    org.greenrobot.eventbus.c_2.a().c(new EventAdsLoaded());
                    AppPreferences.setAdsLastRequestTimestamp(BangladeshNewsApplication.this, System.currentTimeMillis());
                }
            });

            adMobBanner.a(adRequest);
        }
    }

    /**
     * This is null until setupFbNativeAds has run with the list ad enabled.
     */
    public o getFbNativeAds() {
        return fbNativeAds;
    }

    /**
     * This is null until a failed load has triggered setupAdMobBanner while the network was up.
     */
    public e_2 getAdMobBanner() {
        return adMobBanner;
    }

    /**
     * Only ERROR and ASSERT reach Crashlytics; VERBOSE through WARN return early. The three keys
     * are overwritten on every call, so a report carries the tag and message of the most recent
     * error only.
     */
    private static class CrashlyticsLogTree extends Timber.Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN) {
                return;
            }

            Crashlytics.setInt("priority", priority);
            Crashlytics.setString("tag", tag);
            Crashlytics.setString("message", message);

            // if a detailed exception is not provided, creating one on the fly
            if (throwable == null) {
                Crashlytics.logException(new Exception(message));
            } else {
                Crashlytics.logException(throwable);
            }
        }
    }
}
