package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Shows an ad by sliding it up over the height of the given size (SLIDE) or fading it in (FADE),
 * and hides it the opposite way.
 */
public abstract class SimpleAdAnimator extends BaseAnimator {

    protected Dimen orientationSize;

    public SimpleAdAnimator(Context context, AdformEnum.AnimationType animationType, Dimen orientationSize, Listener listener) {
        super(context, animationType);
        this.listener = listener;
        setExpandHeight(orientationSize);
    }

    /**
     * Sets the size whose height the slides travel, e.g. after a rotation.
     */
    public void setExpandHeight(Dimen orientationSize) {
        this.orientationSize = orientationSize;
        initAnimations();
    }

    @Override
    protected void initAnimations() {
        // Runs from the base constructor too, before the size is known.
        int height = orientationSize == null ? 0 : orientationSize.height;
        if (animationType == AdformEnum.AnimationType.FADE) {
            showInAnimation = new AlphaAnimation(0, 1);
            showOutAnimation = new AlphaAnimation(1, 0);
            hideInAnimation = new AlphaAnimation(1, 0);
            hideOutAnimation = new AlphaAnimation(1, 0);
        } else {
            showInAnimation = new TranslateAnimation(0, 0, height, 0);
            showOutAnimation = new TranslateAnimation(0, 0, 0, -height);
            hideInAnimation = new TranslateAnimation(0, 0, 0, height);
            hideOutAnimation = new TranslateAnimation(0, 0, 0, height);
        }
        for (Animation animation : new Animation[]{showInAnimation, showOutAnimation, hideInAnimation, hideOutAnimation}) {
            animation.setDuration(ANIM_DURATION);
        }
        showInAnimation.setAnimationListener(showAnimationListener);
        hideInAnimation.setAnimationListener(hideAnimationListener);
    }
}
