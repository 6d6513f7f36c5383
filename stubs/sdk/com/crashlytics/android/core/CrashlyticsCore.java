// Stand-in for Crashlytics (not served here).
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        /**
         * The flag is dropped; nothing is reported either way.
         */
        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
