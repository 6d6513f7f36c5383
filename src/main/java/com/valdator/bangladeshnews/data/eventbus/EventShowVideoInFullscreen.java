/*
 * Event object pairing a VideoStream with whether it is playing; both are fixed at construction
 * and read through getters.
 */
package com.valdator.bangladeshnews.data.eventbus;

import com.valdator.bangladeshnews.data.VideoStream;

public class EventShowVideoInFullscreen {
    private VideoStream videoStream;
    private boolean isPlaying;

    public EventShowVideoInFullscreen(VideoStream videoStream, boolean isPlaying) {
        this.videoStream = videoStream;
        this.isPlaying = isPlaying;
    }

    public VideoStream getVideoStream() {
        return videoStream;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
