/*
 * Immutable message holding one full-screen flag, fixed at construction, with no setter.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventChangeVideoStreamState
{
    private boolean isFullScreen;

    public EventChangeVideoStreamState(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }
}
