/*
 * Runs expanded-ad transitions. After a show it keeps only the new view, and after a hide it
 * removes all children. Both cases also post a request through Utils.setLayerType for a hardware
 * layer on the current view.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

public class ExpandAnimator extends SimpleAdAnimator {
    public ExpandAnimator(Context context, AdformEnum.AnimationType animationType, Dimen orientationSize, BaseAnimator.Listener listener) {
        super(context, animationType, orientationSize, listener);
    }

    @Override
    protected void cleanUpAfterHide(final View newCurrentView, View oldView) {
        // Posted rather than run now, so it executes after this cleanup has finished, including
        // the removeAllViews below. newCurrentView is final so the Runnable can capture it.
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(newCurrentView, View.LAYER_TYPE_HARDWARE);
            }
        });
        removeAllViews();
    }

    @Override
    protected void cleanUpAfterShow(final View newCurrentView, View oldView) {
        post(new Runnable() {
            @Override
            public void run() {
                Utils.setLayerType(newCurrentView, View.LAYER_TYPE_HARDWARE);
            }
        });
        // Drops the previous view and any other child, leaving the one just shown.
        destroyAllExcept(newCurrentView);
    }

    @Override
    protected void showAnimated(View view, ViewGroup.LayoutParams layoutParams) {
        super.showAnimated(view, layoutParams);
    }
}
