/*
 * Animates a sideways swap of two views over a given width. slideView moves the old view out and
 * the new one in together for DURATION milliseconds. It tells the listener when the swap starts
 * and ends, and leaves the old view hidden and back at its origin. The listener must not be null,
 * since both callbacks call it unguarded.
 */
package com.ixridor.sdk.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides one view out and the other in, sideways, over a width.
 */
public class SwipeAnimationController {

    /**
     * Milliseconds for the whole slide.
     */
    public static final long DURATION = 300;

    /** Which way the views move: LEFT brings the new one in from the right. */
    public enum Direction {
        LEFT(0), RIGHT(1);

        private final int value;

        Direction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give RIGHT. */
        public static Direction parseType(int value) {
            // Only 0 gives LEFT; every other value, including negative ones, gives RIGHT.
            return value == 0 ? LEFT : RIGHT;
        }
    }

    public interface Listener {
        void onSwipeAnimStart(View hide, View show);

        void onSwipeAnimEnd(View hide, View show);
    }

    private final Listener listener;

    public SwipeAnimationController(Listener listener) {
        this.listener = listener;
    }

    public void slideView(final View hide, final View show, int width, Direction direction) {
        // For width 1080 and LEFT, hide goes from 0 to -1080 while show comes from 1080 to 0;
        // RIGHT mirrors both.
        int distance = direction == Direction.LEFT ? -width : width;
        // Made visible before the animation starts, so the incoming view is drawn for the whole
        // slide.
        show.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(hide, View.TRANSLATION_X, 0, distance),
                ObjectAnimator.ofFloat(show, View.TRANSLATION_X, -distance, 0));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onSwipeAnimStart(hide, show);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the hidden view's layout space. Resetting its translation puts
                // it back at the origin for the next slide.
                hide.setVisibility(View.INVISIBLE);
                hide.setTranslationX(0);
                listener.onSwipeAnimEnd(hide, show);
            }
        });
        set.start();
    }
}
