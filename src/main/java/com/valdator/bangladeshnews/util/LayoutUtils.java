/*
 * Static helpers that convert dp to pixels, read display width, height and system bar heights, and
 * animate a view's layout size. Both animations work the same way: on each frame they rewrite the
 * view's LayoutParams and call requestLayout(). Their willChangeBounds() returns true because the
 * view's bounds change as the animation runs.
 */
package com.valdator.bangladeshnews.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.valdator.bangladeshnews.R;

public class LayoutUtils {
    /**
     * Multiplies by the display density and truncates toward zero. For example, 10 dp at density
     * 2.625 gives 26.25, returned as 26.
     */
    public static int dpToPx(final Context context, final int dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenWidth(final Activity activity) {
        int width = 0;

        if (activity == null || activity.getWindowManager() == null)
            return width;

        final Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 13) {
            final Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }

        return width;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight(final Activity activity) {
        int height;

        final Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= 13) {
            final Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }

        return height;
    }

    /**
     * The view's layout params must already exist. The height is set to 1 px before the view is
     * made visible, so it never appears at its old height; each frame then sets it to targetHeight
     * times the interpolated time. For example, a target of 300 px gives 150 px halfway through.
     */
    public static void expandViewHeight(final View view, final int targetHeight, final int duration) {
        // Start collapsed at a height of 1 pixel
        view.getLayoutParams().height = 1;

        view.setVisibility(View.VISIBLE);
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
                view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and then the app's own default dimension is used.
     */
    public static int getStatusBarHeight(final Resources resources) {
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            return resources.getDimensionPixelSize(resourceId);
        else
            return resources.getDimensionPixelSize(R.dimen.default_status_bar_height);
    }

    @SuppressLint("NewApi")
    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            final int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                navigationBarHeight = realHeight - usableHeight;
        }

        return navigationBarHeight;
    }

    /**
     * Moves width and height linearly from their start to their end values, using the deltas
     * computed once in the constructor. For example, a width going from 100 to 300 is 150 at
     * interpolated time 0.25, since 100 + 200 × 0.25 = 150.
     */
    public static class ResizeAnimation extends Animation {
        int startWidth;
        int startHeight;
        int widthDelta;
        int heightDelta;
        int endWidth;
        int endHeight;
        View view;

        public ResizeAnimation(View v, int startWidth, int endWidth, int startHeight, int endHeight) {
            view = v;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            widthDelta = endWidth - startWidth;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            heightDelta = endHeight - this.startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            view.getLayoutParams().width = startWidth + (int) (widthDelta * interpolatedTime);
            view.getLayoutParams().height = startHeight + (int) (heightDelta * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
