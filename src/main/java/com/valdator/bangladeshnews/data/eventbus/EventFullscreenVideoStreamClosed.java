/*
 * Immutable pair of a video id and a playing flag, set once in the constructor and only read
 * afterwards.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventFullscreenVideoStreamClosed
{
    private String videoId;
    private boolean isPlaying;

    public EventFullscreenVideoStreamClosed(String videoId, boolean isPlaying) {
        this.videoId = videoId;
        this.isPlaying = isPlaying;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
