// Stand-in for Fabric Answers (not served here): the event is sent nowhere, so it keeps nothing.
package com.crashlytics.android.answers;

public class ShareEvent {
    public ShareEvent putMethod(String method) {
        return this;
    }

    public ShareEvent putContentName(String contentName) {
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        return this;
    }

    public ShareEvent putContentId(String contentId) {
        return this;
    }
}
