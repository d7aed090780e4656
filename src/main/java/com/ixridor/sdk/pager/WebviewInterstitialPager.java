/*
 * A ViewPager whose touch interception is handed to a TouchHandler once that handler reports an ad
 * as ready; until then it pages normally. The handler is supplied through initAdContainer.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class WebviewInterstitialPager extends ViewPager implements PageableAdHandler {
    TouchHandler touchHandler;

    public WebviewInterstitialPager(Context context) {
        super(context);
    }
    @Override
    public void initAdContainer(TouchHandler adContainer) {
        this.touchHandler = adContainer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no handler, or before an ad is ready, the default ViewPager interception applies;
        // afterwards the return value of handleTouch alone decides whether the pager takes the
        // gesture from its children.
        if(touchHandler == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if(!touchHandler.isAdReady()) {
            return super.onInterceptTouchEvent(ev);
        }
        return touchHandler.handleTouch(ev);
    }

    public WebviewInterstitialPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
