// Stand-in for Fabric Answers (not served here): the event is sent nowhere, so it keeps nothing.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        return this;
    }
}
