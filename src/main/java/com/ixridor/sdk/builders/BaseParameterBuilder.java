/*
 * Collects typed key/value pairs into an Android Bundle through chained add calls, each returning
 * the builder itself, and hands that Bundle out from build(). Every add method checks extraParams
 * for null and throws AdParameterException before writing. A later add with a key already present
 * replaces the earlier value.
 */
package com.ixridor.sdk.builders;

import android.graphics.Rect;
import android.os.Bundle;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;

/**
 * Base parameter builder.
 */
public class BaseParameterBuilder {
    /**
     * Created together with the builder and visible to subclasses, which read their inputs back
     * from it; this same instance is what build() returns.
     */
    protected Bundle extraParams = new Bundle();

    /**
     * Begins new extraParams building.
     *
     * @return Created builder.
     */
    public static BaseParameterBuilder start() {
        // The constructor is protected, so outside the package and its subclasses this factory is
        // the way to obtain a builder.
        return new BaseParameterBuilder();
    }

    protected BaseParameterBuilder() {}

    public BaseParameterBuilder addBoolean(final String key, final boolean value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putBoolean(key, value);
        return this;
    }

    public BaseParameterBuilder addDimen(final String key, Dimen dimen) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        // Stored as a Parcelable, as Point and Rect are too; ViewCoords is stored as a
        // Serializable instead.
        extraParams.putParcelable(key, dimen);
        return this;
    }

    public BaseParameterBuilder addInt(final String key, final int value) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putInt(key, value);
        return this;
    }

    public BaseParameterBuilder addPoint(final String key, Point point) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(key, point);
        return this;
    }

    public BaseParameterBuilder addRect(final String key, Rect rect) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putParcelable(key, rect);
        return this;
    }

    public BaseParameterBuilder addViewCoords(final String key, ViewCoords viewCoords) throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        extraParams.putSerializable(key, viewCoords);
        return this;
    }

    /**
     * Returns built bundle.
     * @return created {@link Bundle}
     */
    public Bundle build() {
        // Returns the builder's own Bundle rather than a copy, so add calls made after build()
        // still change what the caller holds.
        return extraParams;
    }
}
