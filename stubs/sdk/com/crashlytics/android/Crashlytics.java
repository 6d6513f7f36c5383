// Stand-in for Crashlytics (not served here): reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    public static void setInt(String key, int value) {
    }

    public static void setString(String key, String value) {
    }

    public static void logException(Throwable throwable) {
    }

    public static class Builder {
        /**
         * The core is dropped here, unlike Crashlytics, whose built kit uses it.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
