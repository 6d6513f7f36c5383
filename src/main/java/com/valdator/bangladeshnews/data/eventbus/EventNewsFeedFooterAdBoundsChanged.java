/*
 * Carries one int, the footer ad height, set once and read through its getter.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventNewsFeedFooterAdBoundsChanged
{
    private int footerAdHeight;

    public EventNewsFeedFooterAdBoundsChanged(int footerAdHeight) {
        this.footerAdHeight = footerAdHeight;
    }

    public int getFooterAdHeight() {
        return footerAdHeight;
    }
}
