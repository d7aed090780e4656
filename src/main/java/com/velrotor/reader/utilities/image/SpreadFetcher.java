/*
 * Builds the bitmap for a spread. Image names and vector names arrive joined by plus signs. Each
 * page image is decoded at a reduced size through the inherited decodeScaled. Vector glyphs are
 * then painted over the page, and filled boxes with header text are drawn over enrichment zones
 * whose URL matches a configured resource string. processBitmap calls loadBitmaps, which calls
 * decodeImage once per page; the pages are then returned as they are or drawn side by side by
 * combineBitmaps. Out-of-memory errors are retried at half scale, once while decoding and once
 * while combining, and the spread cache is shared for reusing bitmap memory.
 */
package com.velrotor.reader.utilities.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.storage.Storage;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpreadFetcher extends SpreadResizer {
    private static final String TAG2 = SpreadFetcher.class.getSimpleName();
    private Storage storage;
    private Context context;
    private boolean debugMode;
    private Paint paint;
    public List<Zone> zones = new ArrayList<Zone>();

    /**
     * Both constructors hand the target size to the superclass and then run initialize, so
     * storage, debugMode and paint are set before any processBitmap call.
     */
    public SpreadFetcher(Context context, int shortestSide) {
        super(context, shortestSide);
        initialize(context);
    }

    public SpreadFetcher(Context context, int reqWidth, int reqHeight) {
        super(context, reqWidth, reqHeight);
        initialize(context);
    }

    /**
     * Returns one decoded page with its glyphs and blind ads drawn, or null when the file cannot
     * be opened or decoding yields nothing. number is the page's index in the spread and
     * numberTotal the page count; both are used only to pick the zones that belong to this page.
     */
    private Bitmap decodeImage(String imageName, String vectorName, float scale, List<Zone> zones, int number, int numberTotal) {
        long before = System.currentTimeMillis();

        FileInputStream imageStream = null;
        Bitmap resultBitmap = null;
        float ratio = 1;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // A null stream ends this method with null, which processBitmap treats as a failure of
            // the whole spread.
            imageStream = storage.openFile(imageName, debugMode);
            if (imageStream != null) {
                resultBitmap = decodeScaled(imageStream.getFD(), options, reqWidth, reqHeight, scale, getSpreadCache());
                // Read after decoding, because decodeSafely may double inSampleSize on an
                // out-of-memory retry through the same options; a final sample size of 4 gives
                // 0.25.
                ratio = 1f / options.inSampleSize;
                L.debug(TAG2, "Decoding options.outWidth: "+options.outWidth);
            } else {
                L.error(TAG2, "File not found for image "+imageName);
                return null;
            }
        } catch (IOException e) {
            // The IOException is only logged; the null check below then reports a missing bitmap.
            L.error(TAG2, "processBitmap - " + e.getMessage(), e);
        } finally {
           // Runs on every path, including the early return for a missing file.
           Utils.closeStream(imageStream);
        }
        if (resultBitmap == null) {
            L.error(TAG2, "Bitmap from decodeSampledBitmapFromDescriptor was null");
        } else {
            L.debug(TAG2, "Scaled bitmap size: " + resultBitmap.getHeight() + ", " + resultBitmap.getWidth());
            Canvas spreadCanvas = new Canvas(resultBitmap);

            float vectorRatio;
            // Without vector data vectorRatio stays 1, so blind-ad zones are scaled by the sample
            // ratio alone.
            if (vectorName != null) {
                final GlyphCache gc = getGlyphCache();
                List<Glyph> glyphs;
                if (gc != null) {
                    // With a cache the glyphs are loaded into it and read back; without one they
                    // are parsed on every call.
                    gc.load(vectorName);
                    glyphs = gc.get(vectorName);
                } else {
                    glyphs = GlyphCache.parse(vectorName);
                }

                // The vector data have a design dimension of 1024 in each direction
                float dimension = 1024;

                // Ratio between the full-scale backdrop width and the vector design dimension
                vectorRatio = (resultBitmap.getWidth()/ratio) / dimension;

                L.debug(TAG2, "Vector to backdrop ratio: " + vectorRatio);
                L.debug(TAG2, "Decoding scale factor: " + ratio);

                // Draw vector on spread canvas
                if (glyphs != null && glyphs.size() > 0) {
                    long vectorBefore = System.currentTimeMillis();
                    // ratio * vectorRatio reduces to the decoded width / 1024, because vectorRatio
                    // divides by ratio again. A page decoded 1536 wide gives 1.5 whatever the
                    // sample size, and the blind-ad zones below use the same factor.
                    drawGlyphs(resultBitmap, glyphs, ratio * vectorRatio);
                    L.debug(TAG2, "Time for drawing glyphs: " + (System.currentTimeMillis() - vectorBefore) + " ms");
                } else {
                    L.info(TAG2, "No vector data in " + vectorName);
                    L.info(TAG2, "No vector data, bitmap: " + resultBitmap + ", glyphs: " + glyphs + ", glyphs.size(): " + (glyphs != null ? glyphs.size() : "null"));
                }
            } else {
                L.info(TAG2, "No vector data");
                vectorRatio = 1;
            }

            // Draw enrichments on spread canvas
           L.info(TAG2, "Loaded " + imageName + " with size " + (resultBitmap.getRowBytes() * resultBitmap.getHeight()) / 1024 + " KB in " + (System.currentTimeMillis() - before) + " ms");

            // The list holds zones for every page of the spread, so each page filters out its own.
            for (final Zone z : zones) {
                if (z instanceof Enrichment){
                    Enrichment e = (Enrichment)z;
                    String blindAdsUrl = Application.getAppContext().getResources().getString(R.string.blinding_ads_url);
                    // With several pages a zone goes to the page whose index equals its page
                    // number modulo 2: even pages land on index 0 and odd pages on index 1. With a
                    // single page number is 0 and the test compares 0 with 0, so every matching
                    // zone is drawn.
                    if (e.getUrl().equals(blindAdsUrl) && (numberTotal > 1 ? z.getPage() % 2 : 0) == number) {
                        drawBlindAd(spreadCanvas, z, ratio * vectorRatio);
                    }
                }
            }
        }
        return resultBitmap;
    }

    /**
     * Draws the pages left to right into one bitmap totalWidth * scale wide and as high as the
     * first page times scale, so any taller later page is cut off at the bottom. Returns null if
     * memory also runs out at half scale.
     */
    private Bitmap combineBitmaps(Bitmap bitmaps[], int totalWidth, float scale) {
        Bitmap combinedBitmap = null;
        try {
            // Create output with correct dimensions
            int height = (int) (bitmaps[0].getHeight() * scale);
            int width = (int) (totalWidth * scale);

            // Try to obtain a bitmap suitable for reuse
            final SpreadCache sc = getSpreadCache();
            if (sc != null) {
                final BitmapFactory.Options reuseOptions = new BitmapFactory.Options();
                reuseOptions.outWidth = width;
                reuseOptions.outHeight = height;
                reuseOptions.inSampleSize = 1;
                combinedBitmap = sc.getReusableBitmap(reuseOptions);
            }

            // A cached bitmap is used only when its size matches exactly; otherwise a new 16-bit
            // RGB_565 bitmap is made, the same config decodeScaled requests.
            if (combinedBitmap == null || combinedBitmap.getWidth() != width || combinedBitmap.getHeight() != height) {
                combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(combinedBitmap);

            int leftPosition = 0;
            // Each source page is passed to the cache's addReusableBitmap as soon as it has been
            // drawn.
            for (int i = 0; i < bitmaps.length; i++) {
                // Create transformation matrix
                Matrix matrix = new Matrix();
                // At scale 1 the matrix stays identity. preTranslate applies the offset before the
                // scale, so leftPosition counts unscaled source pixels: at scale 0.5, after a
                // 1000-wide page the next page starts at x 500.
                if (scale < 1)
                    matrix.setScale(scale, scale);

                // Pan the position
                matrix.preTranslate(leftPosition, 0);

                // Paint
                canvas.drawBitmap(bitmaps[i], matrix, paint);

                // Increment left position
                leftPosition += bitmaps[i].getWidth();

                // Hand the source bitmap to the cache for reuse
                if (sc != null)
                    sc.addReusableBitmap(bitmaps[i]);
            }
        } catch (OutOfMemoryError ex) {
            L.debug(TAG2, "OutOfMemoryError in combining bitmaps: " + ex.getMessage(), ex);
            L.logException(ex);
            // Only one retry is made: a failure at full scale redraws the same sources at half
            // size, and a failure at half size gives null.
            if (scale >= 1f) {
                // If we were previously loading this at intended size, try with half size
                combinedBitmap = combineBitmaps(bitmaps, totalWidth, .5f);
            } else {
                // If we had already reduced to half size, give up
                combinedBitmap = null;
            }
        }
        return combinedBitmap;
    }

    /**
     * The anti-aliased, filtered and dithered paint is used only for drawing pages into the
     * combined bitmap; glyphs use their own paint and blind ads a local one.
     */
    private void initialize(Context context) {
        this.context = context;
        storage = Storage.getCurrent();
        debugMode = Application.getAppResources().getBoolean(R.bool.debug);

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }


    /**
     * Each glyph path is copied into one reused Path, offset first and then scaled by scale / 16,
     * so the glyph's own path is never changed. At scale 1.5 a path coordinate of 160 lands at
     * pixel 15.
     */
    private void drawGlyphs(Bitmap spread, List<Glyph> glyphs, float scale) {
        int countDiscarded = 0;
        try {
            final Path path = new Path();
            Canvas spreadCanvas = new Canvas(spread);

            Matrix matrix = new Matrix();
            matrix.setScale(0.0625f * scale, 0.0625f * scale);

            if (spreadCanvas != null) {
                for (Glyph g : glyphs) {
                    if (g != null) {

                        // Apply the glyph offset, if any, and scale
                        if (g.offset != null) {
                            g.path.offset(g.offset.x, g.offset.y, path);
                            path.transform(matrix);
                        } else {
                            g.path.transform(matrix, path);
                        }

                        try {
                            // Draw only if the path is not outside the canvas
                            if (!spreadCanvas.quickReject(path, Canvas.EdgeType.AA)) {
                                spreadCanvas.drawPath(path, g.paint);
                            } else {
                                countDiscarded++;
                            }
                        } catch (UnsupportedOperationException ex) {
                            // If the bounds check itself throws, the path is drawn without it.
                            L.error(TAG2, "UnsupportedOperationException " + ex.getMessage(), ex);
                            L.logException(ex);
                            spreadCanvas.drawPath(path, g.paint);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any other exception ends the loop, so the remaining glyphs are not drawn and only
            // the message is logged.
            L.error(TAG2, ex.getMessage());
        }
    }

    /**
     * Null arrays, null entries and already recycled bitmaps are skipped, so the same array can be
     * passed more than once.
     */
    private void recycleBitmaps(Bitmap[] bitmaps) {
        if (bitmaps != null)
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()){
                    bitmaps[i].recycle();
                }
            }
    }

    /**
     * When vectorNames is present it is paired with imageNames by index. On OutOfMemoryError the
     * pages decoded so far are recycled and the error is rethrown for the caller to retry.
     */
    private Bitmap[] loadBitmaps(final String imageNames[], final String vectorNames[], final float scale, final List<Zone> zones) {

        // Iterate and decode each bitmap
        Bitmap[] bitmaps = new Bitmap[imageNames.length];

        try {
            for (int i = 0; i < imageNames.length; i++) {
                bitmaps[i] = decodeImage(imageNames[i], vectorNames != null ? vectorNames[i] : null, scale, zones, i, bitmaps.length);
            }
        } catch (OutOfMemoryError outOfMemory) {
            // The pages decoded so far are freed before the error reaches the caller.
            recycleBitmaps(bitmaps);
            throw outOfMemory;
        }
        return bitmaps;
    }

    @Override
    public Bitmap processBitmap(Object data, Object vectorName, List<Zone> zones) {
        // String.valueOf turns a null vectorName into "null", which the vector check below tests
        // for. A null data likewise becomes "null" and is treated as one image name, so the empty
        // check only catches an empty string.
        String dataString = String.valueOf(data);
        String vectorString = String.valueOf(vectorName);
        // dataString can hold several images separated by plus
        L.debug(TAG2, "processBitmap - " + dataString + " + " + vectorString);

        Bitmap combinedBitmap = null;
        if (dataString == null || dataString.length() == 0) {
            // Nothing to load, return
        } else {
            Bitmap singleBitmaps[] = null;
            // "a+b" yields two pages, drawn left to right in that order.
            final String imageNames[] = dataString.split("\\+");
            String vectorNames[] = null;
            if (vectorString != null && !"null".equals(vectorString)) {
                vectorNames = vectorString.split("\\+");
            }

            // Try first with full-size images
            try {
                // loadBitmaps has already freed its pages when the error arrives. A second
                // OutOfMemoryError at half scale propagates to the caller.
                singleBitmaps = loadBitmaps(imageNames, vectorNames, 1, zones);
            } catch (OutOfMemoryError outOfMemory) {

                recycleBitmaps(singleBitmaps);
                singleBitmaps = null;

                // Half the scale and try again
                final float newScale = 1f / 2;
                // decodeScaled divides the sample size by this scale, so a sample size of 2
                // becomes 4.
                L.warn(TAG2, "Loading bitmaps with reduced scale of " + newScale);
                singleBitmaps = loadBitmaps(imageNames, vectorNames, newScale, zones);
            }

            // Now calculate the combined widths
            int totalWidth = 0;
            // A single page that failed to decode makes the whole spread return null.
            for (int i = 0; i < singleBitmaps.length; i++) {
                if (singleBitmaps[i] == null) {
                    return combinedBitmap;
                }
                totalWidth += singleBitmaps[i].getWidth();
            }

            // A single page is returned as it is; two or more are combined at full scale, which
            // itself falls back to half scale.
            switch (singleBitmaps.length) {
                case 1:
                    combinedBitmap = singleBitmaps[0];
                    break;
                default:
                    // Create a combined bitmap
                    combinedBitmap = combineBitmaps(singleBitmaps, totalWidth, 1f);
                    break;
            }
        }
        return combinedBitmap;
    }

    /**
     * Fills the zone's polygon, with points scaled by scaleFactor, in near-opaque grey (alpha 245
     * of 255). When both header and body are non-empty, it also lays out the header inside the box
     * from point 0 to point 2. The zone must be an Enrichment, and the text step needs at least
     * three points.
     */
    public void drawBlindAd(Canvas canvas, Zone zone, float scaleFactor) {

        if (zone != null) {
            Paint paint = new Paint();
            paint.setColor(Application.getAppResources().getColor(R.color.lighter_grey));
            paint.setAlpha(245);

            final List<PointF> zonePointList = zone.getPoints();
            if (zonePointList.size() == 0)
                return;

            PointF leftTop = zonePointList.get(0);
            leftTop = new PointF(leftTop.x * scaleFactor, leftTop.y * scaleFactor);
            Path path = new Path();
            path.moveTo(leftTop.x, leftTop.y);
            for (int i = 1; i < zonePointList.size(); i++) {
                PointF newPoint = zonePointList.get(i);
                newPoint = new PointF(newPoint.x * scaleFactor, newPoint.y * scaleFactor);
                path.lineTo(newPoint.x, newPoint.y);
            }
            canvas.drawPath(path, paint);

            String header = ((Enrichment)zone).getHeader();
            String body = ((Enrichment)zone).getBody();
            // The body only decides whether text is drawn; only the header is laid out.
            if (header != null && !header.equals("") && body != null && !body.equals("")) {

                RectF rectF = new RectF(leftTop.x, leftTop.y, zonePointList.get(2).x * scaleFactor, zonePointList.get(2).y * scaleFactor);

                TextPaint textPaint = new TextPaint();

                textPaint.setColor(Application.getAppResources().getColor(R.color.black));
                float textSize = resources.getDimension(R.dimen.blind_ads_text_size);
                textPaint.setTextSize(textSize);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setAntiAlias(true);

                // Box width minus the padding on both sides, for example a 300-wide box with
                // padding 20 leaves 260.
                int widthAvailable = (int) (rectF.right - rectF.left) - (int) resources.getDimension(R.dimen.blind_ads_left_right_padding) * 2;

                // Create the text once
                StaticLayout staticLayout = new StaticLayout(header, textPaint, widthAvailable, Layout.Alignment.ALIGN_CENTER, 1, 1, false);

                // save and restore keep the translation from affecting later drawing on the spread
                // canvas.
                canvas.save();

                //Center the text vertically
                float textWidth = (int) textPaint.measureText(header);
                // Rough line count taken from the single-line width: a header 450 pixels wide with
                // 200 available gives 450 / 200 + 1 = 3.
                int lineCount = (int) textWidth / widthAvailable + 1;
                // Box top plus half the box height minus the text height, truncated. For a box
                // from 100 to 400 with text size 20 and 3 lines this is 100 + 150 - 60 = 190. At
                // or above the top, top plus padding is used instead.
                float startY = (int) rectF.top + (int) (rectF.bottom - rectF.top) / 2 - (lineCount * (int) textSize);
                if (startY <= rectF.top)
                    startY = (int) rectF.top + (int) resources.getDimension(R.dimen.blind_ads_top_bottom_padding);

                canvas.translate(rectF.left + (int) resources.getDimension(R.dimen.blind_ads_left_right_padding), startY);
                staticLayout.draw(canvas);
                canvas.restore();

            }
        }
    }

}
