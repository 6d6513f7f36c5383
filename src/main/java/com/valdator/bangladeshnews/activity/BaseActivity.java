/*
 * Base screen for the app: before the screen's content exists it applies the user's chosen
 * language, and on create it caches the application and its news service, sets up remote config
 * and starts the mobile ads SDK with an app id read from remote config. Subclasses change
 * behaviour through the two boolean hooks and call activityHelper.onContentViewSet after setting
 * their layout, so the application can prepare its native ads. The config fetch is asynchronous,
 * so the ads SDK starts with whatever values are active at that moment: the XML defaults or values
 * activated on an earlier launch.
 */
package com.valdator.bangladeshnews.activity;

import timber.log.Timber;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.service.ApiHolder;
import com.valdator.bangladeshnews.util.LanguageHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class BaseActivity extends AppCompatActivity {

	public BangladeshNewsApplication application;
	public ApiHolder newsService;
	private FirebaseRemoteConfig remoteConfig;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);

		// Runs after super.attachBaseContext so the activity already has a base context; a
		// subclass that returns false from the hook keeps the system language.
		if (isCalligraphyEnabled()) {
			LanguageHelper.setUserSelectedLanguage(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (BangladeshNewsApplication) getApplication();
		newsService = ((BangladeshNewsApplication) getApplication()).getService();

		initRemoteConfig();

		// Must follow initRemoteConfig, which assigns remoteConfig; the string resource serves as
		// the remote config key, not as the id itself.
		MobileAds.initialize(this, remoteConfig.getString(getString(R.string.admob_app_id)));
	}

	protected boolean isCalligraphyEnabled() {
		return true;
	}

	protected boolean isAdsEnabled() {
		return true;
	}

	/**
	 * Told by a subclass once its content view is set; it then sets up the list ads when ads are
	 * enabled for that screen.
	 */
	protected final ActivityHelper activityHelper = new ActivityHelper();

	protected class ActivityHelper {
		public void onContentViewSet() {
			if (isAdsEnabled()) {
				application.setupFbNativeAdsIfEnabled();
			}
		}
	}

	public Tracker getTracker() {
		return ((BangladeshNewsApplication) getApplication()).getTracker();
	}

	private void initRemoteConfig() {

		remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		remoteConfig.setConfigSettings(configSettings);
		remoteConfig.setDefaults(R.xml.remote_config_defaults);

		// Fetched values are cached for 3600 seconds and only take effect once activateFetched
		// runs in the success branch below.
		Task<Void> remoteConfigFetch = remoteConfig.fetch(3600L);
		// Passing the activity scopes the listener to this screen, so it is dropped when the
		// activity stops.
		remoteConfigFetch.addOnCompleteListener(this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						remoteConfig.activateFetched();

						Timber.d("Firebase remote config onComplete successful");
						Timber.d("Firebase remote config Admob app id: " + remoteConfig.getString(getString(R.string.admob_app_id)));
					}
					else {
						Timber.d("Firebase remote config onComplete failed");

					}
				}
			});
	}
}
