/*
 * Wraps an AdWebView and drives its MRAID life cycle. initView builds a JsParamManager and a
 * JsLoadBridge that both report back to this object, so page-finish, validation and
 * properties-applied events return as listener calls. A caller loads markup with showContent,
 * calls reportIsContentValid, then sends properties with updateParams. The first
 * properties-applied report after a load fires the ready event and loads the impression, and later
 * reports count as updates. Values come from the inherited position and size fields and from the
 * InnerParamListener, converted from pixels to dp.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixridor.adform_advertising_sdk.R;
import com.ixridor.sdk.entities.ClosePositionRules;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.helpers.JsLoadBridge;
import com.ixridor.sdk.helpers.JsParamManager;
import com.ixridor.sdk.helpers.MraidBridge2;
import com.ixridor.sdk.interfaces.InnerLoaderListener;
import com.ixridor.sdk.mraid.properties.MraidSupportsProperty;
import com.ixridor.sdk.network.entities.AdformEnum;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.mraid.properties.MraidBaseProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds one creative in an {@link AdWebView}: loads it, checks that it runs MRAID, sends it its
 * properties (positions and sizes in dp) and tells its loader listener when they are applied; the
 * first time the creative is told it is ready and its impression is counted.
 */
public class SingleInnerContainer extends BaseInnerContainer implements JsLoadBridge.ContentListener, JsParamManager.Listener {

    /**
     * Told when the close view added by addClose is clicked.
     */
    public interface CloseListener {
        void onCloseClick(SingleInnerContainer singleInnerContainer);
    }

    // Made in initView, which runs before field initialisers, so these have none.
    private AdWebView webView;
    private JsParamManager paramManager;

    /**
     * Gets load, validation, ready and update events; each of these callbacks is skipped while it
     * is null.
     */
    private InnerLoaderListener loaderListener;
    private InnerParamListener paramListener;
    /**
     * Held weakly; when it is unset or cleared, readiness is still reported but no impression is
     * loaded.
     */
    private WeakReference<BaseCoreContainer> baseContainer;
    private String impressionUrl;
    /**
     * Null means getState follows the holder's state.
     */
    private AdformEnum.State forcedState;
    /**
     * Null makes the defaultPosition property use the current position and size.
     */
    private ViewCoords defaultPosition;
    /**
     * False after showContent until the first properties-applied report; it decides between
     * onReady and onParamUpdate.
     */
    private boolean ready;
    private View closeView;
    private CloseListener closeListener;

    public SingleInnerContainer(Context context, InnerLoaderListener loaderListener, InnerParamListener paramListener) {
        super(context);
        this.loaderListener = loaderListener;
        this.paramListener = paramListener;
    }

    @Override
    protected void initView() {
        // The param manager is made first because the bridge given to the web view needs it.
        paramManager = new JsParamManager(this);
        webView = new AdWebView(getContext(), new JsLoadBridge(paramManager, this));
        webView.setPageListener(new AdWebView.PageListener() {
            @Override
            public void onPageFinished(AdWebView view) {
                // A page that finishes after destroy reports nothing.
                if (loaderListener != null && !isDestroyed()) {
                    loaderListener.onLoadComplete(SingleInnerContainer.this);
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param content    markup, or a url with isUrl
     * @param withMraid  markup gets the MRAID script when it does not load it itself
     * @param isUrl      content is a page to load
     * @param scrollable the page may scroll
     */
    public void showContent(String content, boolean withMraid, boolean isUrl, boolean scrollable) {
        // Reset so that the first property round of this load counts as ready again, with a new
        // ready event and impression.
        ready = false;
        webView.setVerticalScrollBarEnabled(scrollable);
        // Null removes an earlier touch blocker when the content may scroll.
        webView.setOnTouchListener(scrollable ? null : new OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Taps still reach the page; only moves (scrolling) are kept from it.
                return event.getActionMasked() == android.view.MotionEvent.ACTION_MOVE;
            }
        });
        webView.loadCreative(content, withMraid, isUrl);
    }

    /**
     * Asks the page whether it runs the MRAID script; the answer comes to onContentValidation.
     */
    public void reportIsContentValid() {
        // The expression is evaluated in the page and its boolean is passed to the bridge method
        // of the same name.
        webView.run(JsLoadBridge.NAME + ".onContentValidation(typeof mraid === 'object');");
    }

    @Override
    public void onContentValidation(AdWebView adWebView, boolean valid) {
        if (loaderListener == null || isDestroyed()) {
            return;
        }
        // An invalid page gets onBannerNotMraid first, and then both valid and invalid pages get
        // onJSContentValidation.
        if (!valid) {
            loaderListener.onBannerNotMraid(this);
        }
        loaderListener.onJSContentValidation(this, valid);
    }

    /**
     * Sends the properties with these ids (MraidBridge2), all of them when none is given.
     */
    @Override
    public void updateParams(int... mask) {
        if (isDestroyed()) {
            return;
        }
        // The manager gets the same mask before the script runs, an empty one included.
        paramManager.reset(mask);
        StringBuilder script = new StringBuilder();
        // An empty mask means the default list from MraidBridge2; all properties go into one
        // script and one evaluateJavascript call.
        for (int id : mask.length == 0 ? MraidBridge2.getDefaultSettingsWithAppend() : mask) {
            script.append(MraidBridge2.setProperty(name(id), value(id)));
        }
        webView.run(script.toString());
    }

    private static String name(int id) {
        // Looked up by position, so an id outside 0 to 8 throws ArrayIndexOutOfBoundsException,
        // and each id must sit at the index whose name matches its case in value.
        return new String[]{"currentPosition", "defaultPosition", "screenSize", "maxSize", "viewable", "placementType", "state",
                "size", "supports"}[id];
    }

    private String value(int id) {
        switch (id) {
            case MraidBridge2.CURRENT_POSITION:
                return rect(currentPosition.x, currentPosition.y, size.width, size.height);
            case MraidBridge2.DEFAULT_POSITION:
                // Without a saved default, the current position and size stand in for it.
                ViewCoords d = defaultPosition != null ? defaultPosition : ViewCoords.createViewCoord(currentPosition, size);
                return rect(d.getX(), d.getY(), d.getWidth(), d.getHeight());
            case MraidBridge2.SCREEN_SIZE:
                return size(paramListener.getFullScreenSize());
            case MraidBridge2.MAX_SIZE:
                return size(paramListener.getMaxSize());
            case MraidBridge2.VIEWABLE:
                // Sent as a bare true or false, while the string properties below are wrapped in
                // quotes.
                return String.valueOf(visibleState);
            case MraidBridge2.PLACEMENT_TYPE:
                return "\"" + paramListener.getPlacementType().getName() + "\"";
            case MraidBridge2.STATE:
                return "\"" + getState().getName() + "\"";
            case MraidBridge2.SIZE:
                return size(size);
            default:
                // Any id not matched above gets the support list for sms, telephone, calendar,
                // external storage and video.
                Context c = getContext();
                return MraidBaseProperty.getRequestPropertiesToString(new ArrayList<MraidBaseProperty>(Arrays.asList(
                        MraidSupportsProperty.createWithSmsAvailability(c), MraidSupportsProperty.createWithTelephoneAvailability(c),
                        MraidSupportsProperty.createWithCalendarAvailability(c), MraidSupportsProperty.createWithExternalStorageAvailability(c),
                        MraidSupportsProperty.createWithVideoAvailability(c))));
        }
    }

    private int dp(int px) {
        // Float division then rounding: at density 2.0, 301 px gives 150.5, which rounds to 151
        // dp.
        return Math.round(px / getResources().getDisplayMetrics().density);
    }

    private String size(Dimen dimen) {
        // At density 2.0 a 600 by 500 px size gives {"width":300,"height":250}.
        return "{\"width\":" + dp(dimen.width) + ",\"height\":" + dp(dimen.height) + "}";
    }

    private String rect(int x, int y, int width, int height) {
        // All four values go through dp, so the offsets are in the same unit as the sizes.
        return "{\"x\":" + dp(x) + ",\"y\":" + dp(y) + ",\"width\":" + dp(width) + ",\"height\":" + dp(height) + "}";
    }

    /** The forced state, else the holder's. */
    public AdformEnum.State getState() {
        return forcedState != null ? forcedState : paramListener.getState();
    }

    /**
     * The first time all properties are applied the creative is ready; later times are updates.
     */
    @Override
    public void onParamFinishedSetting(AdWebView adWebView) {
        if (loaderListener == null || isDestroyed()) {
            return;
        }
        // After the first round, each later round is only an update.
        if (ready) {
            loaderListener.onParamUpdate(this);
            return;
        }
        // Order: ready is set, the page gets its ready event, the impression is loaded, then the
        // loader hears onReady.
        ready = true;
        webView.run(MraidBridge2.fireEvent("ready"));
        BaseCoreContainer base = baseContainer == null ? null : baseContainer.get();
        if (base != null) {
            base.loadImpression(this);
        }
        loaderListener.onReady(this);
    }

    @Override
    public void setVisibleState(boolean state) {
        // Compared before the super call; the viewable property is sent only when the state
        // changed and the container is not destroyed.
        boolean changed = state != visibleState;
        super.setVisibleState(state);
        if (changed && !isDestroyed()) {
            webView.run(MraidBridge2.setProperty(name(MraidBridge2.VIEWABLE), value(MraidBridge2.VIEWABLE)));
        }
    }

    /** UNDEFINED takes the holder's state again. */
    public void setForcedState(AdformEnum.State state) {
        // Null clears the override, so UNDEFINED is never stored.
        forcedState = state == AdformEnum.State.UNDEFINED ? null : state;
    }

    public void setDefaultPosition(ViewCoords defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    public void renewDefaultByCurrentPosition() {
        // Copies the present position and size now; later moves do not change it until this is
        // called again.
        defaultPosition = ViewCoords.createViewCoord(currentPosition, size);
    }

    public Point getCurrentPosition() {
        return currentPosition;
    }

    public Dimen getSize() {
        return size;
    }

    public AdWebView getWebView() {
        return webView;
    }

    public void resizeWebView(int width, int height) {
        // Width and height in pixels, or the MATCH_PARENT and WRAP_CONTENT values.
        webView.setLayoutParams(new LayoutParams(width, height));
    }

    public void resetWebViewLayoutParams() {
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int closeSize() {
        // Pixel size of the square close view, used both for the view and for getCloseBounds.
        return getResources().getDimensionPixelSize(R.dimen.ad_close_size);
    }

    /**
     * Puts a close button at the position; an invisible one leaves the drawing to the creative.
     */
    public void addClose(ClosePositionRules position, boolean invisible) {
        // Any earlier close view is removed first, so at most one is attached.
        removeClose();
        closeView = new View(getContext());
        if (!invisible) {
            closeView.setBackgroundResource(R.drawable.ad_close_background);
        }
        closeView.setContentDescription(getResources().getString(R.string.ad_close));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick(SingleInnerContainer.this);
                }
            }
        });
        LayoutParams params = new LayoutParams(closeSize(), closeSize());
        int gravity = position.getGravity();
        // The gravity is split into its two axes, and each axis picks one RelativeLayout rule.
        // Anything other than top or bottom, or left or right, centres on that axis. START and END
        // mask to LEFT and RIGHT, and TOP|RIGHT gives ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        params.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : vertical == Gravity.BOTTOM ? ALIGN_PARENT_BOTTOM : CENTER_VERTICAL);
        params.addRule(horizontal == Gravity.LEFT ? ALIGN_PARENT_LEFT : horizontal == Gravity.RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        addView(closeView, params);
    }

    public void removeClose() {
        if (closeView != null) {
            removeView(closeView);
            closeView = null;
        }
    }

    /** Where the close button at this position lies inside the rectangle. */
    public Rect getCloseBounds(ClosePositionRules position, Rect within) {
        Rect bounds = new Rect();
        // Gravity.apply places a closeSize square inside within: for a 300 by 250 rectangle at
        // 0,0, TOP|RIGHT and a size of 50, the result is 250,0,300,50.
        Gravity.apply(position.getGravity(), closeSize(), closeSize(), within, bounds);
        return bounds;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setLoaderListener(InnerLoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public void setParamListener(InnerParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public void setMraidListener(AdWebView.MraidListener mraidListener) {
        webView.setMraidListener(mraidListener);
    }

    public void setWeakRefBaseContainer(BaseCoreContainer container) {
        // Replaces any earlier reference.
        baseContainer = new WeakReference<>(container);
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    @Override
    public void destroy() {
        // The base is destroyed first, then the web view, then every child view, including a close
        // view, is removed.
        super.destroy();
        webView.destroy();
        removeAllViews();
    }
}
