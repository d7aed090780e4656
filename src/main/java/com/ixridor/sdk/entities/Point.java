/*
 * A mutable pixel position that can cross component bounds as a Parcel or through Java
 * serialization.
 */
package com.ixridor.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A position in pixels.
 */
public class Point implements Parcelable, Serializable {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt becomes x, matching the
            // order writeToParcel uses.
            return new Point(in.readInt(), in.readInt());
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
