/*
 * Carries a tabs height and a status bar height as plain ints, set once; their units are whatever
 * the sender passes.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventMainActivityViewsDrawn
{
    private int tabsHeight;
    private int statusBarHeight;

    public EventMainActivityViewsDrawn(int tabsHeight, int statusBarHeight) {
        this.tabsHeight = tabsHeight;
        this.statusBarHeight = statusBarHeight;
    }

    public int getTabsHeight() {
        return tabsHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
