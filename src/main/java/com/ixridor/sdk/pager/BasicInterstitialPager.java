/*
 * A ViewPager that, once initAdContainer links it to a TouchHandler, passes each touch to that
 * handler while an ad is ready, then runs ViewPager's own touch handling.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class BasicInterstitialPager extends ViewPager implements PageableAdHandler{

    TouchHandler touchHandler;

    public BasicInterstitialPager(Context context) {
        super(context);
    }

    public BasicInterstitialPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAdContainer(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleTouch's result is ignored; super.onTouchEvent alone decides whether the event is
        // consumed.
        if(touchHandler != null && touchHandler.isAdReady()) {
            touchHandler.handleTouch(event);
        }
        return super.onTouchEvent(event);
    }


}
