/*
 * Immutable pair of a news feed id and an int giving how far its first item has scrolled.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventNewsFeedFirstItemScrolled
{
    private String newsFeedId;
    private int scrolledAmount;

    public EventNewsFeedFirstItemScrolled(String newsFeedId, int scrolledAmount) {
        this.newsFeedId = newsFeedId;
        this.scrolledAmount = scrolledAmount;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public int getScrolledAmount() {
        return scrolledAmount;
    }

    /**
     * The feed id is printed under the label "index" in this string.
     */
    @Override
    public String toString() {
        return "EventNewsFeedFirstItemScrolled{" +
                "index=" + newsFeedId +
                ", scrolledAmount=" + scrolledAmount +
                '}';
    }
}
