/*
 * Immutable event holding only whether a news-sites update succeeded, set in the constructor and
 * read through isSuccessful.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventUpdateNewsSites {
    private boolean isSuccessful;

    public EventUpdateNewsSites(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    @Override
    public String toString() {
        return "EventGetConfiguration{" +
                "isSuccessful=" + isSuccessful +
                '}';
    }
}
