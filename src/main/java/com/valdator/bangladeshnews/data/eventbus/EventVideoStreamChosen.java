/*
 * Immutable event naming a chosen video stream by its id string, with a flag for whether it is
 * playing; both come from the constructor.
 */
package com.valdator.bangladeshnews.data.eventbus;

public class EventVideoStreamChosen {

    private String videoStreamId;
    private boolean isPlaying;

    public EventVideoStreamChosen(String videoStreamId, boolean isPlaying) {
        this.videoStreamId = videoStreamId;
        this.isPlaying = isPlaying;
    }

    public String getVideoStreamId() {
        return videoStreamId;
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
