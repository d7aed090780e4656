/*
 * Dims the screen with one full-size black view, fading its alpha between 0 and 0.44 over
 * ANIM_DURATION. Callers use show(boolean) and hide(boolean), and the three-argument show only
 * logs. Visibility comes from an isShown flag set at call time rather than from the child count.
 * onRotate restores the dim alpha and resizes to the current screen.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.utils.Utils;

public class FadeAnimator extends BaseAnimator {

    /**
     * The dim runs from fully transparent to 44% opaque black.
     */
    public static final float FROM_ALPHA = 0.0f;
    public static final float TO_ALPHA = 0.44f;

    /**
     * The only view this animator shows. After a hide removes all children, the next show adds
     * this same instance again.
     */
    protected View dimmingView;

    private final FrameLayout.LayoutParams dimmLayoutParams;
    private boolean isShown = false;

    public FadeAnimator(Context context) {
        super(context, AdformEnum.AnimationType.FADE);

        // Overrides the false set by the BaseAnimator constructor, so the first displayed view is
        // animated too.
        setAnimateFirstView(true);

        dimmingView = new View(context);
        dimmingView.setBackgroundColor(Color.BLACK);
        dimmingView.setVisibility(View.VISIBLE);

        // MATCH_PARENT in both directions makes the dim cover the whole animator.
        dimmLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void cleanUpAfterHide(View newCurrentView, View oldView) {
        removeAllViews();
    }

    @Override
    protected void cleanUpAfterShow(View newCurrentView, View oldView) {
        destroyAllExcept(newCurrentView);
    }

    @Override
    public void hide(boolean animation) {
        super.hide(animation);
        // Cleared even when super.hide returns early with no children.
        isShown = false;
    }

    @Override
    protected void hideAnimated() {
        // View alpha multiplies with animation alpha. Resetting it to 1 lets the hide run over the
        // full 0.44-to-0 range instead of, after an unanimated show, 0.44 × 0.44 ≈ 0.19 down to 0.
        dimmingView.setAlpha(1.0f);
        super.hideAnimated();
    }

    @Override
    protected void initAnimations() {

        //show in animation
        showInAnimation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        showInAnimation.setDuration(ANIM_DURATION);
        // The fade waits SHOW_DELAY (500 ms). fillBefore holds alpha 0 during the wait, and
        // fillAfter keeps 0.44 after the 500 ms run.
        showInAnimation.setStartOffset(SHOW_DELAY);
        showInAnimation.setFillBefore(true);
        showInAnimation.setFillAfter(true);
        // Only the in animation carries the listener, so onShowEnd and cleanUpAfterShow fire once
        // per show.
        showInAnimation.setAnimationListener(showAnimationListener);

        //show out animation
        showOutAnimation = new AlphaAnimation(FROM_ALPHA, TO_ALPHA);
        showOutAnimation.setStartOffset(SHOW_DELAY);
        showOutAnimation.setFillBefore(true);
        showOutAnimation.setFillAfter(true);
        showOutAnimation.setDuration(ANIM_DURATION);

        //hide in animation
        hideInAnimation = new AlphaAnimation(TO_ALPHA, FROM_ALPHA);
        hideInAnimation.setDuration(ANIM_DURATION);
        // The listener is on the in animation alone, so the hide callbacks and cleanUpAfterHide
        // run once per animated hide.
        hideInAnimation.setAnimationListener(hideAnimationListener);

        //hide out animation
        hideOutAnimation = new AlphaAnimation(TO_ALPHA, FROM_ALPHA);
        hideOutAnimation.setDuration(ANIM_DURATION);
    }

    @Override
    public boolean isShown() {
        // Reads false from the moment hide is called, even while the fade-out still holds the
        // view.
        return isShown;
    }

    public void onRotate() {
        // A kept fill-after show animation already holds the alpha; the view's own alpha would
        // multiply with it.
        if (isShown() && dimmingView.getAnimation() == null) {
            dimmingView.setAlpha(TO_ALPHA);
        }

        Dimen size = Utils.pullScreenSize(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.width, size.height);
        setLayoutParams(params);
        requestLayout();
    }

    public void show(boolean animation) {
        if (animation) {
            showAnimated(dimmingView, dimmLayoutParams);
        } else {
            showUnanimated(dimmingView, dimmLayoutParams);
        }

        // Set as soon as the show call returns, before any delayed fade has begun.
        isShown = true;
    }

    @Override
    protected void showUnanimated(View view, ViewGroup.LayoutParams layoutParams) {
        // With no animation, alpha jumps straight to the 0.44 target.
        dimmingView.setAlpha(TO_ALPHA);
        super.showUnanimated(view, layoutParams);
    }

    @Override
    public void show(View view, ViewGroup.LayoutParams layoutParams, boolean animation) {
        // Views other than dimmingView cannot be shown through this overload.
        Log.e("Method not avaibale. Use show(boolean) instead!");
    }
}
