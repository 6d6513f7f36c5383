/*
 * Immutable pair of a tab index and a news feed id, both fixed at construction.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventNewsFeedsTabChanged
{
    private int index;
    private String newsFeedId;

    public EventNewsFeedsTabChanged(int index, String newsFeedId) {
        this.index = index;
        this.newsFeedId = newsFeedId;
    }

    public int getIndex() {
        return index;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    /**
     * Prints both values for logging, with the feed id in quotes.
     */
    @Override
    public String toString() {
        return "EventNewsFeedsTabChanged{" +
                "index=" + index +
                ", newsFeedId='" + newsFeedId + '\'' +
                '}';
    }
}
