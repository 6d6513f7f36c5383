package com.valdator.bangladeshnews.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import java.util.Locale;

import timber.log.Timber;

/**
 * Class that supports working with languages and locales.
 */
public class LanguageHelper {
    /**
     * languageCodes and languageKeys are parallel arrays. A language's code and key share the same
     * index, and adding a language means updating both arrays and languageCount.
     */
    private final static String[] languageCodes;
    private final static String[] languageKeys;
    private static int languageCount = 3;

    static {
        languageCodes = new String[languageCount];
        languageKeys = new String[languageCount];

        languageCodes[0] = "en";
        languageKeys[0] = "english";

        languageCodes[1] = "bn";
        languageKeys[1] = "bangladesh";

        languageCodes[2] = "ne";
        languageKeys[2] = "nepal";
    }

    /**
     * Returns an array of supported languages.
     * @return languages
     */
    public static String[] getLanguageCodes() {
        return languageCodes;
    }

    /**
     * Checks whether current language code is supported by the app.
     * @return true/false
     */
    public static boolean isDeviceLanguageSupported() {
        // Only the language part of the locale is compared, so bn_BD matches "bn".
        String devLanguage = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(devLanguage)) {
            String[] supportedLanguages = getLanguageCodes();
            for (String aSupportedLanguages : supportedLanguages) {
                if (TextUtils.equals(aSupportedLanguages, devLanguage)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns selected application's locale.
     * @param context Android context
     * @return locale
     */
    public static Locale getCurrentLocale(Context context) {
        // Read language from preferences.
        String languageKey = AppPreferences.getLanguage(context);

        // Determine language code by the language string that was used to store language selected by user.
        String languageCode = "en"; // default is English
        // A null or unknown preference never matches, so the result falls back to "en", not to the
        // device language.
        for (int i=0; i < languageKeys.length; i++) {
            if (languageKeys[i].equals(languageKey)) {
                languageCode = languageCodes[i];
                break;
            }
        }

        // Try to use language from preferences. If not set, fall back to device default.
        Locale locale;
        if (TextUtils.isEmpty(languageCode)) {
            locale = Locale.getDefault();
        } else {
            try {
                locale = new Locale(languageCode);
            } catch (Exception e) {
                Timber.d(e, "getCurrentLanguage");
                Timber.d("getCurrentLanguage: Fallback to device default lang!");
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    public static void setUserSelectedLanguage(ContextThemeWrapper context) {
        if (context != null) {
            // On 17 and up, applyOverrideConfiguration must run before the context's resources are
            // first used.
            if (Build.VERSION.SDK_INT >= 17) {
                Timber.d("setUserSelectedLanguage called, using the API for 17 and up");
                overrideLanguageOn17AndUp(context);
            } else {
                Timber.d("setUserSelectedLanguage called, using the hack for 16 and lower");
                // Both the base and application context needs to be overriden to cover all the screens of the app.
                overrideLanguageBelow17(context.getApplicationContext());
                // The application context is updated first so screens created from it also pick up
                // the language.
                overrideLanguageBelow17(context);
            }
        }
    }

    @TargetApi(17)
    public static void overrideLanguageOn17AndUp(ContextThemeWrapper context) {
        if(context != null && Build.VERSION.SDK_INT >= 17) {
            try {
                Configuration conf = new Configuration();
                conf.locale = getCurrentLocale(context);
                // Throws IllegalStateException if resources were already accessed. That is caught
                // and logged, leaving the language unchanged.
                context.applyOverrideConfiguration(conf);
            } catch(IllegalStateException e) {
                Timber.e(e, "overrideLanguageOn17AndUp");
            }
        }
    }

    public static void overrideLanguageBelow17(Context context) {
        if(context != null && Build.VERSION.SDK_INT < 17) { /* 17 is Android 4.2 */
            Locale locale = getCurrentLocale(context);
            Configuration conf = context.getResources().getConfiguration();
            // This also changes the process-wide default Locale. It is skipped when both already
            // match, to avoid a needless configuration update.
            if (!Locale.getDefault().equals(locale) || !conf.locale.equals(locale)) {
                Locale.setDefault(locale);
                conf.locale = locale;
                context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
            }
        }
    }
}
