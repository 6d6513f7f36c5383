/*
 * Fades this layout's content at both horizontal edges over a 32 dp band, always at full strength.
 */
package com.valdator.bangladeshnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content fades out towards its left and right edges (the tab strip of the
 * main screen scrolls under both fades).
 */
public class FrameLayoutFadingLeftRightSide extends FrameLayout {

    public FrameLayoutFadingLeftRightSide(Context context) {
        this(context, null);
    }

    public FrameLayoutFadingLeftRightSide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLayoutFadingLeftRightSide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips its own draw pass by default, and the fading edges are painted in that
        // pass, so without this no fade would appear.
        setWillNotDraw(false);
        setHorizontalFadingEdgeEnabled(true);
        // Converts 32 dp to pixels; at density 2 the fade spans 64 px.
        setFadingEdgeLength((int) (32 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Returning 1 here and below keeps each fade at full length even when nothing extends past
        // that edge.
        return 1f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1f;
    }
}
