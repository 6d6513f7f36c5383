/*
 * Copies a Facebook Audience Network NativeAd's icon, title, body, call-to-action text and media
 * into an inflated ad layout, sizing the media view to the cover image. It then registers the
 * layout's root view with the ad.
 */
package com.valdator.bangladeshnews.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdator.bangladeshnews.R;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class NativeAdBinder {
    public static void bindNativeAd(NativeAd nativeAd, View rootView, Context context) {
 //Populating ad's data views
        ImageView iconView = (ImageView) rootView.findViewById(R.id.native_ad_icon);
        // The layout must contain all five ids; if one is missing, the later call on that view
        // throws.
        TextView titleView = (TextView) rootView.findViewById(R.id.native_ad_title);
        TextView bodyView = (TextView) rootView.findViewById(R.id.native_ad_body);
        MediaView mediaView = (MediaView) rootView.
                findViewById(R.id.native_ad_media);
        // Autoplay follows the global AdSettings flags, not anything set per ad.
        mediaView.setAutoplay(AdSettings.isVideoAutoplay());
        mediaView.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());
        TextView callToActionButton = (TextView) rootView.
                findViewById(R.id.native_ad_call_to_action);
        nativeAd.getAdSocialContext();
        callToActionButton.setText(nativeAd.getAdCallToAction());
        callToActionButton.setVisibility(View.VISIBLE);
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        // Without a cover image, the media view is neither resized nor given the ad.
        if (coverImage != null) {
            int width = coverImage.getWidth();
            int height = coverImage.getHeight();
            // Setting the MediaView's size to the media's aspect ratio, capped at a third of the
            // screen height
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Before layout the root's width is 0, so the screen width stands in.
            int mediaViewWidth = rootView.getWidth() > 0 ? rootView.getWidth() : displayMetrics.widthPixels;
            // Example: a 1200x628 cover in a 1080 px wide view gives 1080 / 1200 * 628 = 565.2,
            // truncated to 565. On a 1920 px tall screen the cap is 640, so 565 is used, while on
            // a 1500 px screen the cap of 500 wins.
            int resultingMediaViewHeight = Math.min((int) ((double) mediaViewWidth / width * height), displayMetrics.heightPixels / 3);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mediaViewWidth, resultingMediaViewHeight);
            mediaView.setLayoutParams(layoutParams);
            mediaView.setNativeAd(nativeAd);
        }
        // Registration comes after every view is filled and sized.
        nativeAd.registerViewForInteraction(rootView);
    }
}
