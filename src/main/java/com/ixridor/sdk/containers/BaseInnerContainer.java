package com.ixridor.sdk.containers;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Base class for banner views.
 */
public abstract class BaseInnerContainer extends RelativeLayout {

    public static final String URL_MRAID_CACHE_DIR = "android_cache_lib";

    /**
     * Both start at zero until setCurrentPosition and setSize are called.
     */
    protected Point currentPosition = new Point(0, 0);
    protected Dimen size = new Dimen(0, 0);

    protected boolean visibleState = false;

    /**
     * ActivityContainer writes 0 or 100 here, or a rounded percentage from its visibility
     * controller.
     */
    protected int viewablePercentage;

    private boolean destroyed = false;

    /**
     * initView is called from the superclass constructor, so subclass field initialisers have not
     * run yet when it executes.
     */
    public BaseInnerContainer(Context context) {
        super(context);
        initView();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(21)
    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    protected abstract void initView();

    /**
     * Marks this view as destroyed
     */
    public void destroy() {
        this.destroyed = true;
    }


    public void onPause() {
    }

    public void onRetain() {

    }

    /**
     * Callback that will be called prior start of show animation
     */
    public void onShowAnimationStart() {
    }

    /**
     * Callback that will be called at the end of show animation
     */
    public void onShowAnimationEnd() {
    }

    /**
     * Called when hide animation started
     */
    public void onHideAnimationStart() {
    }

    /**
     * Called when hide animation ended
     */
    public void onHideAnimationEnd() {
    }

    /**
     * Marks this view as not destroyed again
     */
    public void onResume() {
        // Clears the destroyed flag, so calling destroy and then onResume makes isDestroyed false
        // again.
        this.destroyed = false;
    }

    public void setCurrentPosition(Point currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setCurrentPositionWithUpdate(Point currentPosition) {
        this.currentPosition = currentPosition;
        // Sends only the current position.
        updateParams(MraidBridge2.CURRENT_POSITION);
    }

    public void setSize(Dimen size) {
        this.size = size;
    }

    public void setViewablePercentage(int percentage) {
        this.viewablePercentage = percentage;
    }

    public void setVisibleState(boolean state) {
        this.visibleState = state;
    }


    /**
     * Checks if current view is destroyed. It means that it can't be used like before
     */
    protected boolean isDestroyed() {
        return destroyed;
    }


    /**
     * Updates params
     *
     * @param mask
     */
    public abstract void updateParams(int... mask);
}
