// Stand-in for Google Analytics (not served here): sending does nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setScreenName(String screenName) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void send(Map<String, String> params) {
    }
}
