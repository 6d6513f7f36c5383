// Stand-in for the Facebook Audience Network SDK (not served here): video never autoplays.
package com.facebook.ads;

public class AdSettings {
    public static boolean isVideoAutoplay() {
        return false;
    }

    public static boolean isVideoAutoplayOnMobile() {
        return false;
    }
}
