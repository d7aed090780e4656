/*
 * Holds a width and a height that can be copied, sent through a Parcel or serialized. The Parcel
 * form is two ints, width then height.
 */
package com.ixridor.sdk.network.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A width and a height.
 */
public class Dimen implements Parcelable, Serializable {

    public int width;
    public int height;

    public Dimen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimen(Dimen dimen) {
        this(dimen.width, dimen.height);
    }

    protected Dimen(Parcel in) {
        // Reads width first and then height, the same order writeToParcel writes them; swapping
        // either side would swap the dimensions.
        this(in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dimen> CREATOR = new Creator<Dimen>() {
        @Override
        public Dimen createFromParcel(Parcel in) {
            return new Dimen(in);
        }

        @Override
        public Dimen[] newArray(int size) {
            return new Dimen[size];
        }
    };

    /**
     * True only when both sides are 0; a 0x50 size is not zero.
     */
    public boolean isZero() {
        return width == 0 && height == 0;
    }

    @Override
    public String toString() {
        // For example, 320x50.
        return width + "x" + height;
    }
}
