/*
 * Event for the EventBus holding one orientation value; VideoStreamsFragment pauses its inline
 * player when the value is landscape.
 */
package com.valdator.bangladeshnews.data.eventbus;

/**
 * Carries the new screen orientation (a Configuration.ORIENTATION_ value).
 */
public class EventOrientationChange
{
    private int orientation;

    public EventOrientationChange(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "EventOrientationChange{" +
                "orientation=" + orientation +
                '}';
    }
}
