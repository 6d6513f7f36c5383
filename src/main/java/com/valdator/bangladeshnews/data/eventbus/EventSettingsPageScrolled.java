/*
 * Event object carrying a news feed's scroll state: feed index, amount scrolled, the latest
 * vertical change and a direction code from the SCROLL_ constants. Every field is set in the
 * constructor, and only the direction can be changed afterwards.
 */
package com.valdator.bangladeshnews.data.eventbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EventSettingsPageScrolled {
    /**
     * The three direction codes are the consecutive values 6000 to 6002 and are compared as plain
     * ints.
     */
    public static final int SCROLL_UNKNOWN = 6000;
    public static final int SCROLL_UP = 6001;
    public static final int SCROLL_DOWN = 6002;

    /**
     * Source retention means this marker is dropped at compile time; it only documents that an int
     * should hold a SCROLL_ code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollDirection {}

    private int newsFeedIndex;
    private int newsFeedScrolledAmount;
    private int verticalScrollChange;
    private @ScrollDirection int scrollDirection;

    /**
     * Argument order differs from field order: direction comes third and the vertical change comes
     * last.
     */
    public EventSettingsPageScrolled(int newsFeedIndex, int newsFeedScrolledAmount,
                                     @ScrollDirection int scrollDirection, int verticalScrollChange) {
        this.newsFeedIndex = newsFeedIndex;
        this.newsFeedScrolledAmount = newsFeedScrolledAmount;
        this.scrollDirection = scrollDirection;
        this.verticalScrollChange = verticalScrollChange;
    }

    public int getNewsFeedIndex() {
        return newsFeedIndex;
    }

    public int getScrolledAmount() {
        return newsFeedScrolledAmount;
    }

    public void setScrollDirection(@ScrollDirection int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public int getVerticalScrollChange() {
        return verticalScrollChange;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    @Override
    public String toString() {
        return "EventNewsFeedScrolled{" +
                "newsFeedIndex=" + newsFeedIndex +
                ", newsFeedScrolledAmount=" + newsFeedScrolledAmount +
                ", scrollDirection=" + scrollDirection +
                ", verticalScrollChange=" + verticalScrollChange +
                '}';
    }
}
