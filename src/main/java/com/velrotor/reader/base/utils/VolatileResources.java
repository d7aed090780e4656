package com.velrotor.reader.base.utils;

import android.content.res.Resources;

/**
 * The app's resources as handed to code without a Context of its own: answers like the
 * Resources it is made from and gives them back with {@link #getResources()}.
 */
public class VolatileResources extends Resources {

    private final Resources resources;

    public VolatileResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
