/*
 * Carries two independent flags, one for refreshing locally and one for refreshing from the
 * network. The constructor accepts any combination, including both false.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventRefreshNews {

    private boolean refreshLocally;
    private boolean refreshFromNetwork;

    public EventRefreshNews(boolean refreshLocally, boolean refreshFromNetwork) {
        this.refreshLocally = refreshLocally;
        this.refreshFromNetwork = refreshFromNetwork;
    }

    public boolean isRefreshLocally() {
        return refreshLocally;
    }

    public boolean isRefreshFromNetwork() {
        return refreshFromNetwork;
    }

    /**
     * Prints both flags for logging.
     */
    @Override
    public String toString() {
        return "EventRefreshBdNews24{" +
                "refreshLocally=" + refreshLocally +
                ", refreshFromNetwork=" + refreshFromNetwork +
                '}';
    }
}
