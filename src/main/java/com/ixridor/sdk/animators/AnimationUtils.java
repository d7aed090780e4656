/*
 * Changes a view's width, height, left margin and top margin by writing its
 * ViewGroup.MarginLayoutParams. animateMargins and resizeView keep the two values they do not
 * change and convert the others with px. They then pass all four to resizeViewWithMargins with
 * inDp false, so no value is converted twice. That method either applies the targets at once or
 * moves all four together over DURATION ms on one ValueAnimator, calling setLayoutParams on each
 * frame. The view's layout params must be MarginLayoutParams or the cast throws
 * ClassCastException.
 */
package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves and resizes a view through its margin layout params, at once or animated. With inDp the
 * values are dp and are turned into pixels first.
 */
public class AnimationUtils {

    /**
     * Length in milliseconds of every animated change.
     */
    public static final long DURATION = 300;

    public static void animateMargins(int left, int top, View view, boolean inDp, boolean animated,
                                      Animator.AnimatorListener listener) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        resizeViewWithMargins(params.width, params.height, px(left, view, inDp), px(top, view, inDp), view, false, animated, listener);
    }

    public static void resizeView(int width, int height, View view, boolean inDp, boolean animated) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        resizeViewWithMargins(px(width, view, inDp), px(height, view, inDp), params.leftMargin, params.topMargin, view,
                false, animated, null);
    }

    public static void resizeViewWithMargins(int width, int height, int left, int top, final View view, boolean inDp,
                                             boolean animated, Animator.AnimatorListener listener) {
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        final int[] from = {params.width, params.height, params.leftMargin, params.topMargin};
        // Targets are computed once, before the branch, and the start values in from are read now,
        // so any layout change made while the animation runs is overwritten on the next frame.
        final int[] to = {px(width, view, inDp), px(height, view, inDp), px(left, view, inDp), px(top, view, inDp)};
        if (!animated) {
            apply(view, params, to);
            if (listener != null) {
                // Without animation the listener still gets start and then end, each with a null
                // Animator, so callers that wait for onAnimationEnd carry on.
                listener.onAnimationStart(null);
                listener.onAnimationEnd(null);
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                int[] now = new int[4];
                for (int i = 0; i < 4; i++) {
                    // Each value is interpolated linearly and rounded: width 100 to 300 at
                    // fraction 0.25 gives 100 + 200 * 0.25 = 150.
                    now[i] = Math.round(from[i] + (to[i] - from[i]) * f);
                }
                apply(view, params, now);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static void apply(View view, ViewGroup.MarginLayoutParams params, int[] values) {
        params.width = values[0];
        params.height = values[1];
        params.leftMargin = values[2];
        params.topMargin = values[3];
        // The same params object is set again so the view takes the new values in its next layout.
        view.setLayoutParams(params);
    }

    /**
     * With density 2.0, 50 dp becomes 100 px, and 0 stays 0.
     */
    private static int px(int value, View view, boolean inDp) {
        // Match and wrap parent (negative) are kept as they are.
        return inDp && value > 0 ? Math.round(value * view.getResources().getDisplayMetrics().density) : value;
    }
}
