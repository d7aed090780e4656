/*
 * Builds one TextView as the close control and sends its taps to the listener's onCloseClick. The
 * holder adds getCloseView to its layout, for example with getStandardLayoutParams. setEnabled
 * hides and disables the view, and setUseCustomClose switches between the drawn look and a
 * transparent one that still takes taps. The constructor leaves the standard look applied.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.adform_advertising_sdk.R;

/**
 * The close button of a full screen or pager ad. With custom close the creative draws its own
 * button: the tap area stays, without the drawn button.
 */
public class CloseController {

    public interface Listener {
        void onCloseClick();
    }

    private final TextView closeView;
    private boolean enabled = true;

    /**
     * @param listener the view the button goes in
     */
    public CloseController(Listener listener) {
        // This form requires the listener to be a View; any other listener throws
        // ClassCastException here.
        this(((View) listener).getContext(), listener);
    }

    public CloseController(Context context, final Listener listener) {
        closeView = new TextView(context);
        closeView.setText(R.string.ad_close);
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        closeView.setGravity(Gravity.CENTER);
        // The content description reuses the label, so accessibility services still announce the
        // button when custom close makes its text transparent.
        closeView.setContentDescription(closeView.getText());
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
            }
        });
        // Applies the drawn background and white text, so a new button is visible before any
        // custom close request.
        setUseCustomClose(false);
    }

    public View getCloseView() {
        return closeView;
    }

    /** A square of the close size in the top right corner. */
    public RelativeLayout.LayoutParams getStandardLayoutParams() {
        // The dimension resource is resolved to whole pixels; if it resolves to 50 px, the params
        // are 50 by 50 in the parent's top right corner.
        int size = closeView.getResources().getDimensionPixelSize(R.dimen.ad_close_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return params;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // GONE rather than INVISIBLE, so a disabled button takes no space and gets no taps;
        // isEnabled reports the separate flag.
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        closeView.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        if (useCustomClose) {
            // Only the look is cleared; the view's size and click listener stay, so taps on that
            // area still close the ad.
            closeView.setBackground(null);
            closeView.setTextColor(Color.TRANSPARENT);
        } else {
            closeView.setBackgroundResource(R.drawable.ad_close_background);
            closeView.setTextColor(Color.WHITE);
        }
    }
}
