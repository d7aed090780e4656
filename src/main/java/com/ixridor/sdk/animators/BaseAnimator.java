package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.utils.Log;

/**
 * This implementation abstracts animation mechanism from the rest of the SDK
 * Extends ViewAnimator and adds Hide functionality and animation listeners
 *
 */
public abstract class BaseAnimator extends ViewAnimator {

    /**
     * Both values are milliseconds. A delayed show ends 1000 ms after it starts (500 delay plus
     * 500 duration).
     */
    public static final int ANIM_DURATION = 500;
    public static final int SHOW_DELAY = 500;

    protected Listener listener;

    protected Animation showInAnimation;
    protected Animation showOutAnimation;
    protected Animation hideInAnimation;
    protected Animation hideOutAnimation;

    /**
     * Previously shown view, replaced by the newly shown one
     */
    protected View scrapView;

    /**
     * Flag indicating whether the show or hide animation is running
     */
    private boolean animating = false;

    protected AdformEnum.AnimationType animationType = AdformEnum.AnimationType.SLIDE;

    public BaseAnimator(Context context, AdformEnum.AnimationType animationType) {
        super(context);

        if (animationType != null) {
            this.animationType = animationType;
        }

        // The first child added appears without a transition. Subclasses may turn this back on.
        this.setAnimateFirstView(false);
        initAnimations();
    }

    protected abstract void initAnimations();

    /**
     * Called after the hide has finished
     * @param newCurrentView Current view
     * @param oldView View being hidden
     */
    protected abstract void cleanUpAfterHide(View newCurrentView, View oldView);

    /**
     * Called after the show has finished
     * @param newCurrentView View that was shown
     * @param oldView View being hidden
     */
    protected abstract void cleanUpAfterShow(View newCurrentView, View oldView);

    /**
     * Destroys all inner views except the one specified
     * @param exceptThis View to not destroy
     */
    protected void destroyAllExcept(View exceptThis) {
        // Walks from the last child down, so removing one does not shift the ones still to check.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            if (this.getChildAt(i) != null && this.getChildAt(i) != exceptThis) {
                this.removeViewAt(i);
            }
        }
    }

    /**
     * Removes view from parent and shows it without any transition animation
     * @param view View to show
     * @param layoutParams Layout parameters for the view
     */
    public void forceShow(View view, ViewGroup.LayoutParams layoutParams) {
        // Nulls are ignored silently here, unlike show(), which logs them.
        if (view == null) return;
        if (layoutParams == null) return;

        // Unlike show(), a view that is still attached is detached first rather than rejected.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        showUnanimated(view, layoutParams);
    }


    public AdformEnum.AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * @return front-most View
     */
    public View getShown() {
        // New views are inserted at index 0, so this is the newest view, not necessarily the one
        // on screen mid-transition.
        if (this.getChildCount() == 0) return null;
        return this.getChildAt(0);
    }

    /**
     * Hides currently shown view if any
     * @param animation Animation for hide or no animation
     */
    public void hide(boolean animation) {
        // NO_ANIMATION overrides whatever the caller requested.
        if (animationType == AdformEnum.AnimationType.NO_ANIMATION) animation = false;

        // With nothing shown, no listener callback and no cleanup happen.
        if (this.getChildCount() == 0) return;

        if (animation) {
            hideAnimated();
        } else {
            hideUnanimated();
        }
    }

    protected void hideAnimated() {
        setInAnimation(hideInAnimation);
        setOutAnimation(hideOutAnimation);

        // The transition finishes in hideAnimationListener, which runs the hide callbacks and
        // cleanup once the animation ends.
        showNext();
    }

    protected void hideUnanimated() {
        // An instant hide sends onHideEnd only, never onHideStart.
        if (listener != null) listener.onHideEnd(this.getCurrentView(), scrapView);

        cleanUpAfterHide(this.getCurrentView(), scrapView);
        scrapView = null;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * @return TRUE if any view is shown
     */
    @Override
    public boolean isShown() {
        // Means "has at least one child", not the usual View visibility check.
        return this.getChildCount() > 0;
    }

    public void setAnimationType(AdformEnum.AnimationType animationType) {
        this.animationType = animationType;
        // Animations are rebuilt so that a changed type applies to the next show or hide.
        initAnimations();
    }

    public void show(View view, ViewGroup.LayoutParams layoutParams, boolean animation) {
        if (animationType == AdformEnum.AnimationType.NO_ANIMATION) animation = false;

        //check if view was set properly
        if (view == null || layoutParams == null) {
            Log.debugError("Tried to show an empty view or with empty layout parameters.");
            return;
        }

        //check if view still has a parent
        if (view.getParent() != null) {
            Log.debugError("View that was scheduled for animation already has a parent.");
            if (listener != null) listener.alreadyHasParent(view);
            return;
        }

        if (animation) {
            showAnimated(view, layoutParams);
        } else {
            showUnanimated(view, layoutParams);
        }
    }

    protected Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The animating flag stays true from start to end of the show transition.
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null) {
                // The listener is notified before cleanup, so it still sees the replaced view
                // before it may be removed.
                listener.onShowEnd(BaseAnimator.this.getCurrentView(), scrapView);
            }

            cleanUpAfterShow(BaseAnimator.this.getCurrentView(), scrapView);
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    protected Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

            if (listener != null) {
                listener.onHideStart(BaseAnimator.this.getCurrentView(), scrapView);
            }

            animating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null) {
                listener.onHideEnd(BaseAnimator.this.getCurrentView(), scrapView);
            }

            cleanUpAfterHide(BaseAnimator.this.getCurrentView(), scrapView);
            // scrapView is cleared only after a hide. After a show it stays until the next show
            // overwrites it.
            scrapView = null;
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public static interface Listener {
        void onHideStart(View newView, View scrapView);
        void onHideEnd(View newView, View scrapView);

        void onShowStart(View newView, View scrapView);
        void onShowEnd(View newView, View scrapView);
        void alreadyHasParent(View view);
    }

    protected void showAnimated(View view, ViewGroup.LayoutParams layoutParams) {
        // The outgoing view is captured before the new one is inserted.
        scrapView = this.getCurrentView();

        if (listener != null) listener.onShowStart(view, scrapView);

        addView(view, 0, layoutParams);
        setInAnimation(showInAnimation);
        setOutAnimation(showOutAnimation);

        showNext();
    }

    protected void showUnanimated(View view, ViewGroup.LayoutParams layoutParams) {
        scrapView = this.getCurrentView();

        if (listener != null) listener.onShowStart(view, scrapView);

        // Clearing the animations first stops the previous transitions from running on this
        // instant change.
        setInAnimation(null);
        setOutAnimation(null);
        addView(view, 0, layoutParams);

        // Cleanup runs synchronously, so by onShowEnd the outgoing view may already be gone.
        cleanUpAfterShow(view, scrapView);

        if (listener != null) listener.onShowEnd(view, scrapView);
    }
}
