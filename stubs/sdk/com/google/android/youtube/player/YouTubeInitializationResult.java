// Stand-in for the YouTube Android Player API (a renderer, not rebuilt here).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
