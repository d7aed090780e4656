/*
 * Hosts in-app banner views on a SimpleAdAnimator, narrowing getShown to BaseInnerContainer and
 * choosing what to drop once a show or hide finishes.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

/**
 * Animator for in-app Banners
 *
 */
public class BannerAnimator extends SimpleAdAnimator {

    public BannerAnimator(Context context, AdformEnum.AnimationType animationType, Dimen orientationSize, Listener listener) {
        super(context, animationType, orientationSize, listener);
    }

    /**
     * @return currently displaying Banner
     */
    @Override
    public BaseInnerContainer getShown() {
        // The cast throws ClassCastException if child 0 is not a BaseInnerContainer, while null
        // from an empty animator passes through.
        return (BaseInnerContainer) super.getShown();
    }

    @Override
    protected void cleanUpAfterHide(View newCurrentView, View oldView) {
        // Runs after every hide, animated or not, and hands the whole animator to
        // Utils.destroyAllInner instead of using either view.
        Utils.destroyAllInner(this);
    }

    @Override
    protected void cleanUpAfterShow(View newCurrentView, View oldView) {
        // Only the view just shown survives, and scrapView and any other child are removed.
        destroyAllExcept(newCurrentView);
    }
}
