// Stand-in for the YouTube Android Player API (a renderer, not rebuilt here): a support Fragment
// that shows a black area and hands the app a player that draws nothing but keeps the cued video,
// the playing state and the fullscreen flag, and tells the app's listeners when they change.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The key is ignored and success is always reported here, while the API can report failure,
     * for example when the YouTube service is missing.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Like the real player, the listener is called back once the caller's code has returned.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    private static class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
            if (stateListener != null) {
                // Both callbacks fire at once inside cueVideo, while the real player sends them
                // later; onVideoStarted, onVideoEnded, onAdStarted and onError are never sent
                // here.
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        @Override
        public void loadVideo(String videoId) {
            cueVideo(videoId);
            play();
        }

        @Override
        public void play() {
            if (videoId != null && !playing) {
                playing = true;
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            }
        }

        @Override
        public void pause() {
            if (playing) {
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
