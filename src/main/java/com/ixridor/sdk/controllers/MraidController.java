/*
 * Receives MRAID callbacks from the web view. It either starts an outside activity itself or
 * passes the call to one of the listeners its holder sets. Sizes and offsets from the creative are
 * converted from dp to pixels with the display density before they reach the expand and resize
 * listeners. Each forwarding method does nothing while its listener is unset, so listeners may be
 * set late or in any order.
 */
package com.ixridor.sdk.controllers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ixridor.sdk.AdformSDK;
import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.ExpandProperties;
import com.ixridor.sdk.entities.ResizeProperties;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.network.ErrorListener;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.PictureNetworkTask;

/**
 * Carries out the MRAID commands of a creative: the ones the SDK can do alone (open, tel/sms,
 * calendar, store picture) here, the ones its holder does (expand, resize, close, custom close,
 * orientation) through the holder's listeners. Values from the creative are dp.
 */
public class MraidController implements AdWebView.MraidListener {

    /**
     * setOrientation takes ActivityInfo screen orientation constants; getLastOrientation gives the
     * orientation to lock when the creative forbids changes without forcing one.
     */
    public interface OrientationListener {
        void setOrientation(int orientation);

        AdformEnum.OrientationType getLastOrientation();
    }

    public interface CloseListener {
        void onClose();
    }

    public interface UseCustomCloseListener {
        void onUseCustomClose(boolean useCustomClose);
    }

    public interface ScreenshotListener {
        View getView();
    }

    /**
     * onClickEvent fires on each open request; onAdLeftApplicationEvent fires only after an
     * outside activity has actually started.
     */
    public interface EventListener {
        void onClickEvent();

        void onAdLeftApplicationEvent();
    }

    public interface ExpandListener {
        /** @param url page to show expanded; null expands the banner's own creative */
        void onExpand(ExpandProperties expandProperties, String url);
    }

    public interface ResizeListener {
        void onResize(ResizeProperties resizeProperties);
    }

    private final Context context;
    private OrientationListener orientationListener;
    private CloseListener closeListener;
    private UseCustomCloseListener useCustomCloseListener;
    private ScreenshotListener screenshotListener;
    private EventListener eventListener;
    private ExpandListener expandListener;
    private ResizeListener resizeListener;

    public MraidController(Context context) {
        this.context = context;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 50 dp gives 137.5, which rounds to 138.
     */
    private int px(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Starts an activity outside the app and tells the event listener. */
    private void leaveApplication(Intent intent) {
        // The context may not be an activity, and starting an activity from a non-activity context
        // without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("No application can handle " + intent);
            return;
        }
        if (eventListener != null) {
            eventListener.onAdLeftApplicationEvent();
        }
    }

    @Override
    public void onMraidOpen(String url) {
        if (eventListener != null) {
            eventListener.onClickEvent();
        }
        // With the in-app browser setting on, the URL opens in a Custom Tab. That path counts a
        // click but never reports leaving the application, even when no browser is found.
        if (AdformSDK.isOpenAdInInAppBrowser()) {
            CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
            tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                tab.launchUrl(context, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                Log.e("No browser for " + url);
            }
            return;
        }
        // Otherwise any app that handles ACTION_VIEW for the URL is started.
        leaveApplication(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onMraidPhonelUrl(String url) {
        // A tel: URL opens the dialer with the number filled in rather than placing a call; any
        // other scheme goes to ACTION_SENDTO.
        leaveApplication(new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    @Override
    public void onMraidCalendarEvent(Intent calendarIntent) {
        // A null calendar intent is ignored without an event.
        if (calendarIntent != null) {
            leaveApplication(calendarIntent);
        }
    }

    /** Downloads the picture into the public Pictures folder. */
    @Override
    public void onMraidSavePicture(String uri) {
        // Saves into the public Pictures folder's path. A failure is only logged, and success is
        // not reported to any listener.
        PictureNetworkTask task = new PictureNetworkTask(NetworkRequest.Method.GET, uri,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        task.setErrorListener(new ErrorListener() {
            @Override
            public void onError(NetworkTask request, NetworkError error) {
                Log.e(error.getMessage());
            }
        });
        task.execute();
    }

    @Override
    public void onMraidExpand(String url, int width, int height, boolean useCustomClose, boolean isModal) {
        // A negative width or height is passed on unchanged rather than scaled: at density 2,
        // width 320 becomes 640, but -1 stays -1.
        if (expandListener != null) {
            expandListener.onExpand(ExpandProperties.createExpandProperties(width < 0 ? width : px(width),
                    height < 0 ? height : px(height), useCustomClose, isModal), url);
        }
    }

    @Override
    public void onResize(int width, int height, int offsetX, int offsetY, ClosePositionRules closePosition, boolean allowOffscreen) {
        if (resizeListener != null) {
            // Unlike expand, every value is scaled, negative offsets included: offsetX -10 at
            // density 2 becomes -20.
            resizeListener.onResize(new ResizeProperties(px(width), px(height), px(offsetX), px(offsetY), closePosition, allowOffscreen));
        }
    }

    @Override
    public void onMraidClose() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public void onMraidUseCustomClose(boolean useCustomClose) {
        if (useCustomCloseListener != null) {
            useCustomCloseListener.onUseCustomClose(useCustomClose);
        }
    }

    /**
     * A forced orientation locks the screen to it; "none" locks the current one when the creative
     * does not allow changes, and unlocks it otherwise.
     */
    @Override
    public void onMraidSetOrientationProperties(boolean allowOrientationChange, AdformEnum.OrientationType forceOrientation) {
        if (orientationListener == null) {
            return;
        }
        // A forced PORTRAIT gives PORTRAIT whatever allowOrientationChange says. NONE with changes
        // allowed stays NONE, which unlocks below. NONE with changes forbidden takes
        // getLastOrientation, so a last LANDSCAPE locks landscape.
        AdformEnum.OrientationType locked = forceOrientation != AdformEnum.OrientationType.NONE ? forceOrientation
                : allowOrientationChange ? AdformEnum.OrientationType.NONE : orientationListener.getLastOrientation();
        switch (locked) {
            case PORTRAIT:
                orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // NONE and any other value unlock the screen orientation.
            default:
                orientationListener.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /**
     * Listeners may be replaced, or cleared with null, at any time; the next callback uses
     * whichever one is set then.
     */
    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setUseCustomCloseListener(UseCustomCloseListener useCustomCloseListener) {
        this.useCustomCloseListener = useCustomCloseListener;
    }

    public void setScreenshotListener(ScreenshotListener screenshotListener) {
        this.screenshotListener = screenshotListener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }
}
