// Stand-in for Google Mobile Ads (not served here): the banner sizes the app asks for.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdSize, it holds no width or height.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
