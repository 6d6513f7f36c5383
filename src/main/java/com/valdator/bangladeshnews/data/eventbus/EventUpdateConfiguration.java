/*
 * Immutable event reporting a configuration update: one success flag plus three flags saying
 * whether settings, RSS news feeds or video streams need updating. All four values come from the
 * constructor and are only read through getters.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventUpdateConfiguration {
    private boolean isSuccessful;
    private boolean isSettingsUpdateNeeded;
    private boolean isRssNewsFeedsUpdateNeeded;
    private boolean isVideoStreamsUpdateNeeded;

    /**
     * Arguments follow field order (success, settings, RSS feeds, video streams), and because all
     * four are booleans, swapping two of them still compiles.
     */
    public EventUpdateConfiguration(boolean isSuccessful,
                                    boolean isSettingsUpdateNeeded,
                                    boolean isRssNewsFeedsUpdateNeeded,
                                    boolean isVideoStreamsUpdateNeeded) {
        this.isSuccessful = isSuccessful;
        this.isSettingsUpdateNeeded = isSettingsUpdateNeeded;
        this.isRssNewsFeedsUpdateNeeded = isRssNewsFeedsUpdateNeeded;
        this.isVideoStreamsUpdateNeeded = isVideoStreamsUpdateNeeded;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public boolean isSettingsUpdateNeeded() {
        return isSettingsUpdateNeeded;
    }

    public boolean isRssNewsFeedsUpdateNeeded() {
        return isRssNewsFeedsUpdateNeeded;
    }

    public boolean isVideoStreamsUpdateNeeded() {
        return isVideoStreamsUpdateNeeded;
    }

    @Override
    public String toString() {
        return "EventGetConfiguration{" +
                "isSuccessful=" + isSuccessful +
                ", isSettingsUpdateNeeded=" + isSettingsUpdateNeeded +
                ", isRssNewsFeedsUpdateNeeded=" + isRssNewsFeedsUpdateNeeded +
                ", isVideoStreamsUpdateNeeded=" + isVideoStreamsUpdateNeeded +
                '}';
    }
}
