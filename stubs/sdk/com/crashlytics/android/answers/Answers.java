// Stand-in for Fabric Answers (not served here): logging does nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logShare(ShareEvent event) {
    }
}
