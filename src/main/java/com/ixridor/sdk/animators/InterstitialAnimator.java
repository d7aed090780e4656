/*
 * Animates interstitial views on a SimpleAdAnimator. After a show only the new view remains, and
 * after a hide every child is removed. Each animated show also posts a hardware layer request for
 * the incoming view through Utils.setLayerType.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

/**
 * Animator for Interstitials
 *
 */
public class InterstitialAnimator extends SimpleAdAnimator {
    public InterstitialAnimator(Context context, AdformEnum.AnimationType animationType, Dimen orientationSize, Listener listener) {
        super(context, animationType, orientationSize, listener);
         // Stores the listener in the inherited field that BaseAnimator's callbacks read, which
         // the BaseAnimator constructor does not set.
         this.listener = listener;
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
    protected void showAnimated(final View view, ViewGroup.LayoutParams layoutParams) {
        // Posted, so it runs only after super.showAnimated below has added the view and called
        // showNext.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(view, View.LAYER_TYPE_HARDWARE);
            }
        });

        super.showAnimated(view, layoutParams);
    }
}
