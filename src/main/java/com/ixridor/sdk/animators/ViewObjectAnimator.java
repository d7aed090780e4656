/*
 * Builds a property animation of a view's top and bottom margins. Each margin call adds a
 * PropertyValuesHolder whose start is the margin at that moment. get() puts every holder and
 * listener onto a new ObjectAnimator whose target is a Margins wrapper. ObjectAnimator finds
 * setTopMargin and setBottomMargin from the property names, and each frame writes the margin and
 * sets the layout params again.
 */
package com.ixridor.sdk.animators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Builds an ObjectAnimator that moves a view's top and bottom margins, e.g.
 * ViewObjectAnimator.animate(view).topMargin(0).addListener(l).get().setDuration(400).start().
 */
public class ViewObjectAnimator {

    private final Margins margins;
    private final ArrayList<PropertyValuesHolder> values = new ArrayList<>();
    private final ArrayList<Animator.AnimatorListener> listeners = new ArrayList<>();

    private ViewObjectAnimator(View view) {
        margins = new Margins(view);
    }

    public static ViewObjectAnimator animate(View view) {
        return new ViewObjectAnimator(view);
    }

    public ViewObjectAnimator topMargin(int to) {
        // The start value is read when this is called, not when the animator starts, so a margin
        // changed in between jumps back on the first frame.
        values.add(PropertyValuesHolder.ofInt("topMargin", margins.params().topMargin, to));
        return this;
    }

    public ViewObjectAnimator bottomMargin(int to) {
        values.add(PropertyValuesHolder.ofInt("bottomMargin", margins.params().bottomMargin, to));
        return this;
    }

    public ViewObjectAnimator addListener(Animator.AnimatorListener listener) {
        listeners.add(listener);
        return this;
    }

    public ObjectAnimator get() {
        // Each call builds a fresh animator from the holders and listeners gathered so far.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(margins, values.toArray(new PropertyValuesHolder[0]));
        for (Animator.AnimatorListener listener : listeners) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * The animated target: its setters write the view's margin layout params.
     */
    public static class Margins {
        private final View view;

        Margins(View view) {
            this.view = view;
        }

        /**
         * Read anew on every call; the view's params must be MarginLayoutParams or the cast
         * throws.
         */
        ViewGroup.MarginLayoutParams params() {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }

        public void setTopMargin(int margin) {
            params().topMargin = margin;
            view.setLayoutParams(params());
        }

        public void setBottomMargin(int margin) {
            params().bottomMargin = margin;
            view.setLayoutParams(params());
        }
    }
}
