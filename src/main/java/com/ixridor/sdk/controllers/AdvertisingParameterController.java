package com.ixridor.sdk.controllers;

import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixridor.sdk.network.controllers.CoreParameterController;
import com.ixridor.sdk.network.entities.Dimen;

import java.util.HashMap;

/**
 * The parameters of an ad view, with the helpers the views use for their layout.
 */
public class AdvertisingParameterController extends CoreParameterController {

    /**
     * Every attribute of a layout element, by name without its namespace; empty without attributes.
     */
    public static HashMap<String, String> parseXmlLayoutParameters(AttributeSet attributes) {
        HashMap<String, String> params = new HashMap<>();
        if (attributes != null) {
            for (int i = 0; i < attributes.getAttributeCount(); i++) {
                params.put(attributes.getAttributeName(i), attributes.getAttributeValue(i));
            }
        }
        return params;
    }

    /**
     * In a layout editor: shows in the view what it is and what it misses.
     */
    public void addIBDisplayWithErrors(ViewGroup view) {
        TextView text = new TextView(view.getContext());
        text.setBackgroundColor(Color.DKGRAY);
        text.setTextColor(Color.WHITE);
        text.setText(view.getClass().getSimpleName() + (getMasterTagId() <= 0 ? ": no master tag set" : ": master tag " + getMasterTagId()));
        view.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Layout params that fill the given size, for the relative layout of a pager interstitial. */
    public RelativeLayout.LayoutParams maxOutLayoutParams(Dimen size) {
        return new RelativeLayout.LayoutParams(size.width, size.height);
    }
}
