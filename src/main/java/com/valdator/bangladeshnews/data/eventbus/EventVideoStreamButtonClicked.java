/*
 * Immutable event giving two flags from a video-stream button click, full-screen state and playing
 * state, both set at construction.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventVideoStreamButtonClicked {

    private boolean isFullScreen;
    private boolean isPlaying;

    public EventVideoStreamButtonClicked(boolean isFullScreen, boolean isPlaying) {
        this.isFullScreen = isFullScreen;
        this.isPlaying = isPlaying;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
