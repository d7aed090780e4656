/*
 * Turns raw touch events, fed into the detector from getDetector, into swipe and tap callbacks on
 * a Listener. The distance and velocity thresholds are converted from dp to pixels once, using the
 * screen density. onFling drops gestures longer than the maximum distance, then tests horizontal
 * before vertical, so each fling reports at most one direction.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ixridor.sdk.network.utils.CoreUtils;
import com.ixridor.sdk.network.utils.Log;

public class SwipeGestureController extends GestureDetector.SimpleOnGestureListener {

    private GestureDetector detector;
    private Listener listener;
    /**
     * Pixel thresholds of 100 dp minimum distance, 350 dp maximum distance and 30 dp minimum
     * velocity; at density 2 they become 200, 700 and 60.
     */
    private final int swipeMinDistance;
    private final int swipeMaxDistance;
    private final int swipeMinVelocity;

    public SwipeGestureController(Context context, Listener listener){
        this.detector = new GestureDetector(context, this);
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;
        this.swipeMinDistance = CoreUtils.dpToPx(100, density);
        this.swipeMaxDistance = CoreUtils.dpToPx(350, density);
        this.swipeMinVelocity = CoreUtils.dpToPx(30, density);
    }

    public GestureDetector getDetector() {
        return detector;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if(event1 == null) {
            Log.e("Error getting motion event!");
            return true;
        }
        if(event2 == null) {
            Log.e("Error getting motion event!");
            return true;
        }

        float deltaX = Math.abs(event1.getX() - event2.getX());
        float deltaY = Math.abs(event1.getY() - event2.getY());

        // Movement beyond the maximum on either axis rejects the fling, even when the other axis
        // qualifies.
        if(deltaX > swipeMaxDistance || deltaY > swipeMaxDistance) {
            //out of range drop event out of the analyzed range
            return false;
        }

        float velocityXAbs = Math.abs(velocityX);
        float velocityYAbs = Math.abs(velocityY);

        // Because horizontal is tested first, a diagonal fling that passes both checks reports
        // only left or right. At density 1, a fling with dx 150, dy 120 and vx 500 gives a
        // horizontal swipe.
        if (velocityXAbs > swipeMinVelocity && deltaX > swipeMinDistance) {
            // A start x greater than the end x means the finger moved toward the left.
            if (event1.getX() > event2.getX()) {
                listener.onSwipeLeft();
                return true;
            }
            listener.onSwipeRight();
            return true;
        } else if (velocityYAbs > swipeMinVelocity && deltaY > swipeMinDistance) {
            if (event1.getY() > event2.getY()) {
                listener.onSwipeUp();
                return true;
            }
            listener.onSwipeDown();
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if(event == null) {
            Log.e("Error getting motion event!");
            return true;
        }
        listener.onTap(event);
        return super.onSingleTapConfirmed(event);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSwipeDown();

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onTap(MotionEvent motionEvent);
    }
}
