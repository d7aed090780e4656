package com.ixridor.sdk.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.Utils;

/**
 * Switches a video view between the whole screen and its inline size: the parent's width and
 * containerSize pixels high.
 */
public class FullscreenController {

    public interface Listener {
        /**
         * The view to resize; null when there is none (any more).
         */
        View getView();
    }

    private final Context context;
    private final Listener listener;
    private final float containerSize;
    private boolean fullscreen;

    public FullscreenController(Context context, Listener listener, float containerSize) {
        this.context = context;
        this.listener = listener;
        this.containerSize = containerSize;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void toggle() {
        View view = listener.getView();
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        fullscreen = !fullscreen;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (fullscreen) {
            Dimen screen = Utils.pullScreenSize(context);
            params.width = screen.width;
            params.height = screen.height;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) containerSize;
        }
        view.setLayoutParams(params);
    }
}
