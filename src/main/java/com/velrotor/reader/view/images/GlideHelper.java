/*
 * Each call to logFailures returns a new listener. When a load fails, the listener logs the
 * request's model with a warning. When a load succeeds, it does nothing.
 */
package com.velrotor.reader.view.images;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.base.utils.L;

/**
 * Glide helpers of the reader.
 */
public class GlideHelper {

    /**
     * A request listener that logs images that fail to load.
     */
    public static RequestListener<Drawable> logFailures() {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                L.warn("GlideHelper", "Image not loaded: " + model);
                // Returning false lets Glide go on as if no listener were set, so the target still
                // gets its error drawable here, or its image in onResourceReady.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
    }
}
