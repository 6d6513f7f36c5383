package com.valdator.bangladeshnews.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valdator.bangladeshnews.BangladeshNewsApplication;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.service.ApiHolder;
import com.valdator.bangladeshnews.util.LanguageHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.b.a_2;
import com.google.firebase.b.e_2;

/**
 * Shared base for the app's activities. It sets up language handling, the service holder, remote
 * config and mobile ads.
 */
public class BaseActivity extends AppCompatActivity {

	public BangladeshNewsApplication application;
	public ApiHolder newsService;
	private a_2 remoteConfig;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);

		// This runs in attachBaseContext, before onCreate. Subclasses can override
		// isCalligraphyEnabled to skip LanguageHelper.setup.
		if (isCalligraphyEnabled()) {
			LanguageHelper.setup(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (BangladeshNewsApplication) getApplication();
		newsService = ((BangladeshNewsApplication) getApplication()).getApiHolder();

		// This must run before the next line, which reads remoteConfig for the AdMob app id.
		initRemoteConfig();

		MobileAds.initialize(this, remoteConfig.a(getString(R.string.admob_app_id)));
	}

	protected boolean isCalligraphyEnabled() {
		return true;
	}

	public Tracker getTracker() {
		return ((BangladeshNewsApplication) getApplication()).getTracker();
	}

	private void initRemoteConfig() {

		remoteConfig = a_2.a();
		e_2 configSettings = new e_2.a_2()
				.a();
		remoteConfig.a(configSettings);
		remoteConfig.a(R.xml.remote_config_defaults);

		com.google.android.gms.b.e_2<Void> remoteConfigFetch = remoteConfig.a(3600L);
		remoteConfigFetch.a(this, new com.google.android.gms.b.a_2<Void>() {
				@Override
				public void a(com.google.android.gms.b.e_2<Void> task) {
					// On failure the branch only logs, so remoteConfig keeps whatever values it
					// already had.
					if (task.b()) {
						remoteConfig.b();

						e.a.a_2.b("Firebase remote config onComplete successful");
						e.a.a_2.b("Firebase remote config Admob app id: " + remoteConfig.a(getString(R.string.admob_app_id)));
					}
					else {
						e.a.a_2.b("Firebase remote config onComplete failed");

					}
				}
			});
	}
}
