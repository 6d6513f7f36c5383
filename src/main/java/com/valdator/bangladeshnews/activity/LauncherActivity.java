/*
 * Decides the app's first screen. A stored language sends the user straight to MainActivity.
 * Otherwise a choice screen is shown and the repository configuration is refreshed while the user
 * picks, and picking a language reports it, stores it and moves on.
 */
package com.valdator.bangladeshnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.google.android.gms.analytics.HitBuilders;

public class LauncherActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(AppPreferences.getLanguage(this))) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this activity from the back stack, so pressing back in
            // MainActivity does not return here.
            finish();
        } else {
            setContentView(R.layout.activity_select_language);
            findViewById(R.id.btn_select_language_secondary).setOnClickListener(v -> {
                // The two literals never match, so this button always selects "bangladesh".
                if ("bangladesh".equals("nepal")) {
                    selectLanguage("nepal");
                } else {
                    selectLanguage("bangladesh");
                }
            });

            findViewById(R.id.btn_select_language_primary).setOnClickListener(v -> {
                selectLanguage("english");
            });
            NewsRepository.getInstance(this).updateConfiguration();
        }
    }

    private void selectLanguage(String language) {
        // The choice is reported to three analytics services before it is stored. Storing it means
        // later launches skip this screen through the check in onCreate.
        getTracker().send(
                new HitBuilders.EventBuilder()
                        .setCategory("Language")
                        .setAction("Language selection")
                        .setLabel("User selected language: " + language)
                        .setValue(1)
                        .build());


        Bundle bundle = new Bundle();
        bundle.putString("language", language);
        NewsRepository.getInstance(this).getAnalytics().logEvent("language_selected", bundle);

        Answers.getInstance().logCustom(new CustomEvent("Settings")
                .putCustomAttribute("Language", language));

        AppPreferences.setLanguage(this, language);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
