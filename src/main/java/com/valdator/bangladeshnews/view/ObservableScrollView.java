/*
 * Relays every scroll change of a ScrollView to one optional listener and also posts it on the
 * default EventBus, tagged with the feed index set beforehand, so subscribers learn the position,
 * direction and distance of each scroll.
 */
package com.valdator.bangladeshnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valdator.bangladeshnews.data.eventbus.EventSettingsPageScrolled;

import org.greenrobot.eventbus.EventBus;

/**
 * A ScrollView that reports every scroll to its listener and posts it, with the page index it was
 * given, as EventSettingsPageScrolled.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener;
    /**
     * Stays 0 until setNewsFeedIndex is called, so events from an unset view carry index 0.
     */
    private int newsFeedIndex;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setNewsFeedIndex(int newsFeedIndex) {
        this.newsFeedIndex = newsFeedIndex;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // The listener is optional; the bus event below is posted whether or not one is set.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }

        // Compares new and old y: 120 after 100 gives SCROLL_DOWN with a delta of 20, 80 after 100
        // gives SCROLL_UP and -20, and an unchanged y, as in a purely horizontal change, gives
        // SCROLL_UNKNOWN and 0.
        int direction = y > oldY ? EventSettingsPageScrolled.SCROLL_DOWN
                : y < oldY ? EventSettingsPageScrolled.SCROLL_UP : EventSettingsPageScrolled.SCROLL_UNKNOWN;
        EventBus.getDefault().post(new EventSettingsPageScrolled(newsFeedIndex, y, direction, y - oldY));
    }
}
