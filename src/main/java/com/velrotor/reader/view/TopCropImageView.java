/*
 * When the scale type is MATRIX and the drawable has a positive intrinsic width, each setFrame
 * sets a matrix that scales the image evenly to the view's width. With no translation, the image's
 * top left corner sits at the view's, so a taller image is cut off at the bottom.
 */
package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.velrotor.reader.base.view.AspectImageView;

/**
 * In scale type MATRIX, fills its width with the image and shows the image's top.
 */
public class TopCropImageView extends AspectImageView {

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        Drawable drawable = getDrawable();
        if (getScaleType() == ScaleType.MATRIX && drawable != null && drawable.getIntrinsicWidth() > 0) {
            // The float cast keeps the fraction: a 1080-pixel view and a 720-pixel drawable give
            // 1.5 rather than 1. The same factor on both axes keeps the aspect ratio.
            float scale = (float) (right - left) / drawable.getIntrinsicWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        // Reached in every case, so the frame is laid out whether or not a matrix was set.
        return super.setFrame(left, top, right, bottom);
    }
}
