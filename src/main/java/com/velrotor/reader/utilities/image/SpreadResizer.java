package com.velrotor.reader.utilities.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.android.SystemUtil;

import java.io.FileDescriptor;
import java.util.List;

/**
 * Decodes images toward reqWidth × reqHeight, reusing bitmap memory from the spread cache where it
 * can.
 */
public class SpreadResizer extends SpreadWorker {
	
	private static final String TAG = SpreadResizer.class.getSimpleName();

    protected int reqWidth, reqHeight; // width and height of resulting spread

    public SpreadResizer(Context context, int imageSize) {
        super(context);
        setSize(imageSize);
    }

    public SpreadResizer(Context context, int reqWidth, int reqHeight) {
        super(context);
        setSize(reqWidth, reqHeight);
    }
    /**
     * Always returns a power of two. For 4000 × 3000 against 1000 × 1000 the loop stops at 2,
     * since 2000 / 2 is not above 1000.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;

        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;

        if (actualHeight > reqHeight || actualWidth > reqWidth) {
            final int halfHeight = actualHeight / 2;
            final int halfWidth = actualWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }

            // The total pixel count may still be too large, for instance with
            // an unusual aspect ratio, so it is capped as well.
            if (SystemUtil.isLowMemoryDevice()) {
                // Continuing the example, 12,000,000 / 2 = 6,000,000 is halved against a cap of
                // 2,000,000 down to 1,500,000, ending at a sample size of 8.
                long totalPixels = actualHeight * actualWidth / sampleSize;

                // Anything more than 2x the requested pixels we'll sample down further
                final long totalReqPixelsCap = reqWidth * reqHeight * 2;

                while (totalPixels > totalReqPixelsCap) {
                	L.warn(TAG, "Reducing image size due to total pixel count "+totalPixels+", cap is " + totalReqPixelsCap);
                    totalPixels /= 2;
                    sampleSize *= 2;
                }
            }
        } else {
            // Even an image that already fits is halved on low-memory devices.
            if (SystemUtil.isLowMemoryDevice())
                sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Two passes: bounds only, then the real decode. inJustDecodeBounds must be false again, or
     * the second pass returns no bitmap. The reusable bitmap is chosen after inSampleSize is set,
     * so the cache sees the final size.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight, SpreadCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Re-use old bitmap memory for new bitmap
        applyReusableBitmap(options, cache);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Mutates options. On IllegalArgumentException it drops inBitmap and retries. On
     * OutOfMemoryError it doubles inSampleSize and switches to RGB_565, recursing through 1, 2, 4,
     * 8, 16 and 32, and returns null after a failure at 32. Callers read the final inSampleSize
     * from options.
     */
    public static Bitmap decodeSafely(FileDescriptor fileDescriptor, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            } catch (IllegalArgumentException ex) {

            	L.warn(TAG, ex.getMessage());
                // Try again without reusing the bitmap
                options.inBitmap = null;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            }
        } catch (OutOfMemoryError outOfMemory) {
            if (options.inSampleSize > 16) {
            	L.error(TAG, "Bailing from getting bitmap due to OutOfMemoryError");
            } else {
                // Try again with half the memory of that last attempt
            	L.warn(TAG, "Reducing bitmap to half the size and half the color depth due to OutOfMemoryError.");
                options.inSampleSize *= 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = decodeSafely(fileDescriptor, options);
            }
        }
        return bitmap;
    }

    /**
     * scale divides the sample size: a computed 2 at scale 0.5 becomes 4.
     */
    public static Bitmap decodeScaled(FileDescriptor fileDescriptor, BitmapFactory.Options options, int reqWidth, int reqHeight, float scale, SpreadCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // Calculate inSampleSize
        options.inSampleSize = (int) (calculateSampleSize(options, reqWidth, reqHeight) / scale);
        // Determine scale factor from image to required
        float widthRatio = (float) reqWidth / options.outWidth;
        float heightRatio = (float) reqHeight / options.outHeight;

        // Scaling
        options.inScaled = true;
        // The density pair scales the subsampled image so the limiting side lands on the request.
        // With outWidth 4000, reqWidth 1000 and inSampleSize 2, the 2000 subsampled pixels are
        // multiplied by 2000 / 4000, giving 1000. If decodeSafely later raises inSampleSize, these
        // values stay, so the result comes out smaller.
        if (widthRatio < heightRatio) {
            options.inDensity = options.outWidth;
            options.inTargetDensity = reqWidth * options.inSampleSize;
        } else {
            options.inDensity = options.outHeight;
            options.inTargetDensity = reqHeight * options.inSampleSize;
        }

        // Change 32bit ARGB to 16bit RGB 565
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Done with it
        options.inJustDecodeBounds = false;

        // Re-use old bitmap memory for new bitmap
        applyReusableBitmap(options, cache);

        // Decode bitmap with inSampleSize set
        return decodeSafely(fileDescriptor, options);

    }
    
    private void setSize(int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    /**
     * Using {@link android.graphics.BitmapFactory.Options#inBitmap BitmapFactory.Options.inBitmap}
     * .
     */
    private static void applyReusableBitmap(BitmapFactory.Options options, SpreadCache cache) {
        // Required for inBitmap reuse. decodeImage also draws on the result through a Canvas,
        // which needs a mutable bitmap.
        options.inMutable = true;

        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getReusableBitmap(options);

            if (inBitmap != null) {
            	L.info(TAG, "Loading by reusing memory from bitmap " 
            			+ inBitmap.getWidth() + ", " + inBitmap.getHeight());
                options.inBitmap = inBitmap;
            }
        }
    }    

    private Bitmap loadResource(int resId) {
        return decodeSampledResource(resources, resId, reqWidth, reqHeight, getSpreadCache());
    }

    @Override
    protected Bitmap processBitmap(Object data, Object extra, List<Zone> zones) {
        // data must be the decimal text of a resource id; anything else throws
        // NumberFormatException.
        return loadResource(Integer.parseInt(String.valueOf(data)));
    }
    
    /**
     * Uses the same value for both width and height.
     */
    public void setSize(int shortestSize) {
        setSize(shortestSize, shortestSize);
    }
}
