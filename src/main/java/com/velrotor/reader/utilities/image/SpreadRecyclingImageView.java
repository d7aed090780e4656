/*
 * Shows one or more page images side by side as a zoomable spread, and above zoom 1.5 covers them
 * with sharper tiles decoded from each page's BitmapRegionDecoder. setImageSources starts one
 * BitmapInitTask per '+'-separated source; each waits on displayMetricsLatch, which the first
 * pre-draw releases, then gives its decoder to addDecoder, which sets that page's imageScale. Once
 * every page has a decoder, onDraw builds a 256-pixel tile grid with pages laid out left to right,
 * and the scale, matrix and pan handlers start BitmapTileTask jobs for visible tiles, recycle the
 * bitmaps of hidden ones and send zoom intents. Tiles, decoders, scale and imageScale are shared
 * between drawing and background tasks, which check tile.loading to drop stale work. Search words,
 * hit zones, enrichment blinks and article polygons are mapped into view coordinates through
 * toViewPoint with zoneScale.
 */
package com.velrotor.reader.utilities.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.b.j;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.Word;
import com.velrotor.reader.model.content.WordBox;
import com.velrotor.reader.model.content.Zone;
import com.velrotor.reader.parsers.Glyph;
import com.velrotor.reader.parsers.GlyphCache;
import com.velrotor.reader.utilities.AbstractTracker;
import com.velrotor.reader.utilities.DebugPrefsUtil;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.NetworksUtility;
import com.velrotor.reader.utilities.Screen;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.utilities.android.SpreadAsyncTask;
import com.velrotor.reader.utilities.android.SystemUtil;
import com.velrotor.reader.utilities.storage.Storage;

import d.a.a.a.a_2;
import d.a.a.a.d_2;
import d.a.a.a.e;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SpreadRecyclingImageView extends d_2 {
    private static final String TAG = SpreadRecyclingImageView.class.getSimpleName();
    /**
     * Edge length in source pixels of a tile; createTiles cuts every page into a grid of this
     * size, and the last row and column take whatever is left over.
     */
    private final static int TILE_SIZE = 256;
    /**
     * Page index to region decoder; the TreeMap keeps keys ascending, so getRectsFromDecoders lays
     * pages out in index order whatever order the init tasks finish in.
     */
    private Map<Integer, BitmapRegionDecoder> decoders;
    /**
     * Null until onDraw first runs with all decoders loaded; createTiles only builds the grid when
     * this is null.
     */
    private List<Tile> tiles;
    private Paint tilePaint;
    private int pageWidth;
    private int pageHeight;
    /**
     * Per-page factor from source pixels to view pixels at zoom 1, set by addDecoder and indexed
     * by page index; it has two entries.
     */
    private float[] imageScale = {1f, 1f};
    /**
     * Current zoom from the scale handlers; 1.5 is the threshold above which tiles are decoded and
     * drawn.
     */
    private float scale = 1.0f;
    /**
     * Width in source pixels of the first page, -1 until tiles are created; toSpreadPoint uses it
     * to place pages whose imageScale differs from page 0.
     */
    private float sourceWidth = -1;
    /**
     * Width in pixels of the left and right tap strips that request the previous or next spread,
     * 48dp converted in initialize.
     */
    private int edgeTapThreshold;
    private Paint debugPaint;
    private boolean debugMode = Application.getAppResources().getBoolean(R.bool.spread_debug);
    private GlyphCache glyphCache;
    /**
     * Search hits keyed by page number; while non-null, drawSearchOverlay dims everything outside
     * the word boxes.
     */
    private HashMap<Integer, List<Word>> wordsByPage;
    /**
     * Zoom at the end of the previous gesture, used to decide whether new tiles fade in or appear
     * at full alpha.
     */
    private float previousScale = 1.0f;
    /**
     * Enrichment zone to flash once; onDraw clears it after drawing it.
     */
    private Zone highlightedZone;
    private List<Zone> zones;
    /**
     * Per-page file names from setImageSources; the vector entry at the same index names that
     * page's glyph data.
     */
    private String[] imageSources;
    private String[] vectorSources;
    private j broadcastManager;
    /**
     * View bounds in view pixels, set on the first pre-draw or from the screen size in addDecoder;
     * tiles that overlap it count as visible.
     */
    private Rect viewRect;
    /**
     * Set on the first scale step above 1 of a gesture so the hide intent goes out once per
     * gesture; cleared when the gesture ends.
     */
    private boolean pageBarHidden;
    /**
     * Released by the first pre-draw; each BitmapInitTask waits up to 30 seconds on it before
     * returning its decoder, so addDecoder normally sees measured view bounds.
     */
    private CountDownLatch displayMetricsLatch = new CountDownLatch(1);
    /**
     * Factor from zone coordinates to display pixels at zoom 1, -1 until calculateZoneScale runs
     * in onDraw once the drawable has a size.
     */
    private float zoneScale = -1f;
    /**
     * While true, drawBlinkingEnrichments outlines enrichment zones and schedules blinkRunnable to
     * switch this off.
     */
    private boolean blinkActive = false;
    /**
     * Article ids already reported as zoomed, so each article is tracked once until
     * clearVisitedArticles empties the list.
     */
    List<String> visitedArticleIds = new ArrayList<String>();
    private OnArticleZoomListener zoomListener;
    /**
     * Ends a blink: drawBlinkingEnrichments posts this with a delay, and it switches blinking off
     * and redraws so the outlines vanish.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (blinkActive) {
                blinkActive = false;
                invalidate();
            }
        }
    };


    public SpreadRecyclingImageView(Context context) {
        super(context);
        decoders = new TreeMap<Integer, BitmapRegionDecoder>();
        initialize(context);
    }

    public SpreadRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        decoders = new TreeMap<Integer, BitmapRegionDecoder>();
        initialize(context);
    }

    private RectF toRectF(Rect rect) {

        return new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    private RectF toScaledRectF(Rect rect, float imgScale) {
        return scaleRectF(toRectF(rect), imgScale);
    }

    /**
     * Maps a rect in one page's source pixels to view pixels by converting its two corners with
     * toSpreadPoint; the result holds only for the current display rect and zoom.
     */
    private RectF scaleRectF(RectF rect, float imageScale) {
        PointF topLeft = toSpreadPoint(new PointF(rect.left, rect.top), imageScale);
        PointF bottomRight = toSpreadPoint(new PointF(rect.right, rect.bottom), imageScale);
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Any zoom above 1 sends the hide action and zoom at or below 1 sends the show action; the
     * intent carries no extras.
     */
    private void updatePageBar(float scale) {
        if (scale > 1f) {
            Intent i = new Intent();
            i.setAction("com.velrotor.reader.action.HIDE_PAGE_BAR");
            broadcastManager.a(i);
        } else {
            Intent i = new Intent();
            i.setAction("com.velrotor.reader.action.SHOW_PAGE_BAR");
            broadcastManager.a(i);
        }
    }

    /**
     * Runs on each matrix change, so tile bitmaps follow the visible area while panning at tile
     * zoom; visibility comes from viewRect through isTileVisible.
     */
    private void loadVisibleTiles(RectF backgroundRect) {
        if (tiles == null) return;

        // At 1.5 or below only the base drawable is shown, so nothing is decoded here;
        // onScaleEnded recycles the bitmaps in that case.
        if (scale <= 1.5f) return;

        if (g()) {
            return;
        }

        boolean visible;

        for (Tile tile : tiles) {
            visible = isTileVisible(tile);

            // Off-screen tiles give up their bitmaps at once to limit memory and are decoded again
            // when they come back into view.
            if (!visible) {
                if (tile.bitmap != null) {
                    tile.bitmap.recycle();
                    tile.bitmap = null;
                }
            } else {
                // A tile that is already loading keeps its running task. A new task starts at
                // alpha 0 so fadeInTile ramps it in; its scale combines zoom and the page's
                // imageScale, e.g. zoom 2 on a page with imageScale 0.5 decodes at 1.0 of source
                // resolution.
                if (!tile.loading && tile.bitmap == null) {
                    tile.alpha = 0;

                    BitmapRegionDecoder decoder = decoders.get(tile.pageIndex);
                    int scaleIndex = tile.pageIndex;
                    float tileScale = scale * imageScale[scaleIndex];
                    new BitmapTileTask(this, decoder, tile, tileScale).executeOnExecutor(SpreadAsyncTask.EXECUTOR);
                }
            }
        }
    }

    /**
     * Reports the visible part of the spread as percentages of the displayed spread, plus zoom and
     * method. Example: display rect left -500 and width 2000 with viewRect from 0 to 1000 gives
     * top-left x 100*500/2000 = 25 and bottom-right x 100*1500/2000 = 75.
     */
    private void sendZoomedSpreadBroadcast(RectF displayRect, AbstractTracker.ZoomMethod method) {
        if (displayRect != null) {
            float spreadWidth = displayRect.right - displayRect.left;
            float spreadHeight = displayRect.bottom - displayRect.top;

            int topLeftXPercentage = (int) (100 * (viewRect.left - displayRect.left) / spreadWidth);
            int topLeftYPercentage = (int) (100 * (viewRect.top - displayRect.top) / spreadHeight);
            int bottomRightXPercentage = (int) (100 * (viewRect.right - displayRect.left) / spreadWidth);
            int bottomRightYPercentage = (int) (100 * (viewRect.bottom - displayRect.top) / spreadHeight);

            // Each value is clamped to 0..100; when the spread is smaller than the view, the view
            // edges lie outside it and the raw values go below 0 or above 100.
            if (topLeftXPercentage < 0) {
                topLeftXPercentage = 0;
            }
            if (topLeftXPercentage > 100) {
                topLeftXPercentage = 100;
            }

            if (topLeftYPercentage < 0) {
                topLeftYPercentage = 0;
            }
            if (topLeftYPercentage > 100) {
                topLeftYPercentage = 100;
            }

            if (bottomRightXPercentage < 0) {
                bottomRightXPercentage = 0;
            }
            if (bottomRightXPercentage > 100) {
                bottomRightXPercentage = 100;
            }

            if (bottomRightYPercentage < 0) {
                bottomRightYPercentage = 0;
            }
            if (bottomRightYPercentage > 100) {
                bottomRightYPercentage = 100;
            }

            Intent i = new Intent();
            i.setAction("com.velrotor.reader.action.ZOOMED_SPREAD");
            i.putExtra("extra_top_left_x_percentage", topLeftXPercentage);
            i.putExtra("extra_top_left_y_percentage", topLeftYPercentage);
            i.putExtra("extra_bottom_right_x_percentage", bottomRightXPercentage);
            i.putExtra("extra_bottom_right_y_percentage", bottomRightYPercentage);
            // Zoom as a whole percentage, e.g. scale 2.5 becomes 250.
            i.putExtra("extra_zoom_scale", (int) (scale * 100));
            i.putExtra("extra_zoom_method", method);
            // True only when more than one image source was set.
            i.putExtra("extra_zoom_on_spread", imageSources != null && imageSources.length > 1);
            broadcastManager.a(i);
        }
    }

    /**
     * Builds the grid once for all pages. Example: a page 600 wide and 300 tall needs 3 columns
     * (768 is the first multiple of 256 not below 600) and 2 rows, so its last column spans
     * 512..600 and its last row 256..300 relative to the page.
     */
    private synchronized void createTiles(List<Rect> imageRects) {
        if (tiles == null) {
            for (int i = 0; i < imageRects.size(); i++) {
                Rect rect = imageRects.get(i);

                int tilesX = 1;
                int tilesY = 1;

                int tileSizeX = TILE_SIZE;
                int tileSizeY = TILE_SIZE;

                while (tileSizeX < rect.right - rect.left) {
                    tilesX += 1;
                    tileSizeX = TILE_SIZE * tilesX;
                }

                while (tileSizeY < rect.bottom - rect.top) {
                    tilesY += 1;
                    tileSizeY = TILE_SIZE * tilesY;
                }

                // The capacity comes from the first page's grid times the page count; the list
                // grows if later pages need more.
                if (tiles == null) {
                    tiles = new ArrayList<Tile>(tilesX * tilesY * imageRects.size());
                }

                for (int x = 0; x < tilesX; x++) {
                    for (int y = 0; y < tilesY; y++) {
                        Tile tile = new Tile();
                        tile.pageIndex = i;
                        // offsetX records where the page starts in the spread, so getDecodeRegion
                        // can turn spread bounds back into that page's own pixels.
                        tile.offsetX = rect.left;
                        // Bounds are in spread source pixels: page coordinates shifted right by
                        // the page's left edge, with the last column and row ending exactly at the
                        // page edge.
                        tile.bounds = new Rect(x * TILE_SIZE + rect.left,
                                y * TILE_SIZE + rect.top,
                                x < tilesX - 1 ? (x + 1) * TILE_SIZE + rect.left : rect.right,
                                y < tilesY - 1 ? (y + 1) * TILE_SIZE + rect.top : rect.bottom);

                        tiles.add(tile);
                    }
                }
            }
        }
    }

    /**
     * Casts truncate toward zero, so fractional edges can lose up to one pixel.
     */
    private Rect toRect(RectF rect) {

        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * Restarts tile decoding at a new zoom; called when a gesture ends, from onDraw when zoom was
     * applied before tiles existed, and from applyDebugZoom.
     */
    private void onScaleEnded(float newScale, float centerX, float centerY, boolean doubleTap) {
        L.debug(TAG, "Scale change ended: " + newScale + " x:" + centerX + ", y:" + centerY);
        this.scale = newScale;
        AbstractTracker.ZoomMethod zoomMethod = (doubleTap) ? AbstractTracker.ZoomMethod.Doubletap : AbstractTracker.ZoomMethod.Pinch;
        sendZoomedSpreadBroadcast(getDisplayRect(), zoomMethod);
        // Double-tap zooms are not passed to the article listener; other zooms past 1.5 are, so
        // zoomListener must be set before one ends.
        if (this.scale > 1.5f && zoomMethod != AbstractTracker.ZoomMethod.Doubletap) {
            zoomListener.onArticleZoomed(zoomMethod, centerX, centerY);
        }

        updatePageBar(scale);

        // Every pending task is cancelled first because it decodes at the old zoom; each visible
        // tile then gets a new task even if it has a bitmap, and that bitmap stays drawn until
        // replaced.
        if (tiles != null) {
            for (Tile tile : tiles) {
                if (tile.task != null) {
                    BitmapTileTask task = tile.task.get();
                    if (task != null) {
                        task.cancelTask();
                    }
                }

                if (newScale > 1.5f && isTileVisible(tile)) {
                    // Crossing 1.5 from below fades tiles in over the base image; when zooming
                    // between tile scales the new bitmaps appear at full alpha over the old ones.
                    if (previousScale < 1.5f) {
                        tile.alpha = 0;
                    } else {
                        tile.alpha = 255;
                    }

                    BitmapRegionDecoder decoder = decoders.get(tile.pageIndex);
                    new BitmapTileTask(this, decoder, tile, scale * imageScale[tile.pageIndex]).executeOnExecutor(SpreadAsyncTask.EXECUTOR);
                } else {
                    // At or below 1.5, or off screen, a tile drops its bitmap.
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                }
            }

            invalidate();
        }
    }

    /**
     * Maps tile bounds to view pixels with the current display rect and tests overlap with
     * viewRect; Rect.intersect also overwrites r, which is a throwaway. False before viewRect is
     * known.
     */
    private boolean isTileVisible(Tile tile) {
        Rect r = toRect(toScaledRectF(tile.bounds, imageScale[tile.pageIndex]));
        return viewRect != null && r.intersect(viewRect);
    }

    /**
     * Number of '+'-separated sources, or 1 before setImageSources; used to split the view width
     * and to decide whether zone page numbers select left or right.
     */
    private int getPageCount() {
        return imageSources != null ? imageSources.length : 1;
    }

    /**
     * Lays pages side by side in key order, each starting where the previous ended. Example:
     * widths 800 and 700 give x ranges 0..800 and 800..1500, each with its own page height.
     */
    private List<Rect> getRectsFromDecoders() {
        List<Rect> list = new ArrayList<Rect>(decoders.size());
        Iterator<Integer> it = decoders.keySet().iterator();
        int lastWidth = 0;
        while (it.hasNext()) {
            BitmapRegionDecoder decoder = decoders.get(it.next());
            list.add(new Rect(lastWidth, 0, decoder.getWidth() + lastWidth, decoder.getHeight()));
            lastWidth += decoder.getWidth();
        }
        return list;
    }

    /**
     * Dimming falls with the square of zoom: scale 1 gives alpha 100 and scale 2 gives 25, so the
     * overlay fades as the user zooms in.
     */
    private int getSearchOverlayAlpha() {
        float linearFactor = 1f / (scale * scale);
        return (int) (100f * linearFactor);
    }

    /**
     * Registers five handlers through setters inherited from the superclass; together they track
     * zoom, rebuild tiles, report panning and turn edge taps into spread navigation intents.
     */
    private void setupListeners() {
        setOnMatrixChangeListener(new e.c_2() {
            @Override
            public void a(RectF rect) {
                SpreadRecyclingImageView.this.loadVisibleTiles(rect);
            }
        });
        setOnScaleListener(new e.f() {
            @Override
            public void a(float newScale, float focusX, float focusY) {
                // While the gesture runs only the zoom is stored; pending tile tasks are cancelled
                // because their scale is already stale, and tiles are rebuilt when onScaleEnded
                // runs.
                SpreadRecyclingImageView.this.scale = newScale;

                if (newScale > 1f && !pageBarHidden) {
                    pageBarHidden = true;
                    updatePageBar(newScale);
                }

                if (tiles != null) {
                    for (Tile tile : tiles) {
                        if (tile.task != null) {
                            BitmapTileTask task = tile.task.get();
                            if (task != null) {
                                task.cancelTask();
                            }
                        }
                    }
                }
            }
        });
        setOnScaledListener(new e.g() {
            @Override
            public void a(final float newScale, final float centerX, final float centerY, final boolean doubleTap) {
                // Cleared before onScaleEnded so the next gesture can hide the page bar again;
                // previousScale is updated afterwards so onScaleEnded still sees the old value.
                pageBarHidden = false;
                onScaleEnded(newScale, centerX, centerY, doubleTap);
                previousScale = newScale;
            }
        });
        setOnPannedListener(new e.d_2() {
            @Override
            public void a() {
                onPanned();
            }
        });
        setOnViewTapListener(new e.h() {
            @Override
            public void a(View view, float x, float y) {
                // Taps within edgeTapThreshold of the left or right edge request the previous or
                // next spread; taps elsewhere do nothing here.
                if (x <= edgeTapThreshold) {
                    Intent i = new Intent();
                    i.setAction("com.velrotor.reader.action.PREVIOUS_SPREAD");
                    broadcastManager.a(i);
                } else if (x >= view.getWidth() - edgeTapThreshold) {
                    Intent i = new Intent();
                    i.setAction("com.velrotor.reader.action.NEXT_SPREAD");
                    broadcastManager.a(i);
                }
            }
        });
    }

    /**
     * Reports the new visible area; at tile zoom it also passes the view centre to the article
     * listener, which needs viewRect and zoomListener set.
     */
    private void onPanned() {
        sendZoomedSpreadBroadcast(getDisplayRect(), AbstractTracker.ZoomMethod.Pan);
        if (this.scale > 1.5f) {
            zoomListener.onArticleZoomed(AbstractTracker.ZoomMethod.Pan, viewRect.centerX(), viewRect.centerY());
        }
    }

    /**
     * Calls getDrawable twice, so a drawable must be set; one without an intrinsic size cannot
     * yield a zone scale.
     */
    private boolean isDrawableReady() {
        return getDrawable().getIntrinsicHeight() > 0 && getDrawable().getIntrinsicWidth() > 0;
    }

    /**
     * Compared with >= against the source count, so with no sources set it needs at least one
     * decoder.
     */
    private boolean allDecodersLoaded() {
        return decoders.size() >= getPageCount();
    }

    /**
     * Called from BitmapTileTask.onPostExecute on the UI thread after a tile bitmap arrives.
     */
    private void invalidateView() {
        invalidate();
    }

    /**
     * Divides the displayed size by the current zoom to get its size at zoom 1, then by the zone
     * page size. Example: a display rect of 1600x1200 at zoom 1 with pages of 800x1000 gives
     * min(2.0, 1.2) = 1.2.
     */
    private float calculateZoneScale() {
        RectF rect = getDisplayRect();
        float scaleWidth = rect.width() / scale / pageWidth;
        float scaleHeight = rect.height() / scale / pageHeight;
        float min = Math.min(scaleWidth, scaleHeight);

        L.info(TAG, "calculateZoneScale zoneScale = " + min);
        return min;
    }

    /**
     * Only in landscape with debug zoom on: the zoom that makes page 0 fill the view width, e.g.
     * view right 2000, source width 1000 and imageScale 1.0 give 2. Otherwise 1.
     */
    private float getDebugZoneScale() {
        if (Screen.isLandscape() && DebugPrefsUtil.isDebugZoomEnabled()) {
            return viewRect.right / sourceWidth / imageScale[0];
        }

        return 1f;
    }

    /**
     * Maps a page's source pixel to view pixels from the display rect's origin. The x term adds
     * (imageScale[0] - factor) * sourceWidth * scale so a page with another scale still starts
     * where page 0 ends. Example: imageScale[0] 1, factor 0.8, sourceWidth 1000, zoom 1 and x 1000
     * give 800 + 200 = 1000 from rect.left.
     */
    public final PointF toSpreadPoint(float x, float y, float imageScaleFactor) {
        RectF rect = getDisplayRect();

        float offset = sourceWidth * scale;
        return new PointF(rect.left + scale * x * imageScaleFactor + ((imageScale[0] - imageScaleFactor) * offset),
                rect.top + scale * y * imageScaleFactor);
    }

    public final PointF toSpreadPoint(PointF srcPoint, float imageScaleFactor) {
        return toSpreadPoint(srcPoint.x, srcPoint.y, imageScaleFactor);
    }

    /**
     * Removes a pending blinkRunnable and reloads blinkActive from resources, so blinking restarts
     * on the next draw if it is enabled; getHandler must be non-null, which needs the view
     * attached.
     */
    public void stopBlinking() {
        getHandler().removeCallbacks(blinkRunnable);
        refreshBlinkSetting();
    }

    protected void initialize(Context context) {

        // One-shot listener: it records the measured size as viewRect and releases
        // displayMetricsLatch so waiting BitmapInitTasks can go on.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SpreadRecyclingImageView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = SpreadRecyclingImageView.this.getMeasuredWidth();
                int height = SpreadRecyclingImageView.this.getMeasuredHeight();
                SpreadRecyclingImageView.this.viewRect = new Rect(0, 0, width, height);
                L.info(TAG, "Got display metrics");
                displayMetricsLatch.countDown();
                return true;
            }
        });

        // Calculate the tab threshold
        final float scale = getResources().getDisplayMetrics().density;
        // 48dp rounded to pixels, e.g. density 2.0 gives 96.
        edgeTapThreshold = (int) (48 * scale + 0.5f);

        // The glyph cache is only created for an Activity context; both background tasks use
        // glyphCache when a page has a vector source.
        if (context instanceof Activity) {
            GlyphCache.GlyphCacheParams cacheParams = new GlyphCache.GlyphCacheParams();
            cacheParams.cacheSize = 6;
            glyphCache = GlyphCache.getInstance(((Activity) context).getFragmentManager(), cacheParams);
        }

        broadcastManager = j.a(context);

        setupListeners();
    }

    /**
     * Runs on the UI thread from BitmapInitTask.onPostExecute. All pages share the view width
     * equally and must fit its height. Example: view 2000x1200 with two 1000x1500 pages gives
     * xDiff 2000/2/1000 = 1.0 and yDiff 1200/1500 = 0.8, so imageScale 0.8.
     */
    protected void addDecoder(BitmapRegionDecoder decoder, int width, int height, int index) {
        decoders.put(index, decoder);

        // Falls back to the screen size when the pre-draw has not run yet, e.g. after the latch
        // wait timed out.
        if (viewRect == null) {
            viewRect = new Rect(0, 0, Application.getAppResources().getDisplayMetrics().widthPixels, Application.getAppResources().getDisplayMetrics().heightPixels);
        }
        float xDiff = viewRect.right / (float) getPageCount() / width;
        float yDiff = viewRect.bottom / (float) height;
        imageScale[index] = Math.min(yDiff, xDiff);

        // Redraws only once every page has arrived, since onDraw skips tiles until then.
        if (allDecodersLoaded()) {
            invalidate();
        }
    }

    /**
     * Outlines every enrichment zone except one whose URL equals blinding_ads_url, and only while
     * online, then posts blinkRunnable after the configured delay, or 750 ms if that is not
     * positive. Each draw while active posts again; blinkRunnable acts only once because it clears
     * blinkActive.
     */
    protected void drawBlinkingEnrichments(Canvas canvas) {
        if (blinkActive) {
            for (Zone zone : zones) {
                if (zone instanceof Enrichment && NetworksUtility.isOnline() && !((Enrichment) zone).getUrl().equals(Application.getAppContext().getResources().getString(R.string.blinding_ads_url))) {
                    drawHitZone(canvas, zone);
                }
            }

            Handler handler = getHandler();

            if (handler != null) {
                int delay = getResources().getInteger(R.integer.show_enrichment_blink_ms);
                handler.postDelayed(blinkRunnable, delay > 0 ? delay : 750);
            }
        }
    }

    /**
     * Fills the zone polygon in the hit-zone colour and alpha; needs zones' page size from
     * setZones and zoneScale from the first draw.
     */
    public void drawHitZone(Canvas canvas, Zone zone) {
        if (zone != null) {
            Paint paint = new Paint();

            paint.setColor(Application.getAppResources().getColor(R.color.hit_zone_click));
            paint.setAlpha(Application.getAppResources().getInteger(R.integer.alpha_hit_zone_overlay));

            int page = 0;

            if (getPageCount() > 1) {
                // Pages are mapped by parity: odd pages sit on the right, so a zone on page 7 is
                // shifted by pageWidth and one on page 6 is not. With one page nothing is shifted.
                page = zone.getPage() % 2;
            }

            List<PointF> points = zone.getPoints();

            if (points.size() != 0) {

                PointF point = points.get(0);

                // Zone points go through toViewPoint with zoneScale, since zones use the page size
                // given to setZones rather than decoder pixels.
                PointF viewPoint = toViewPoint(point.x + (page > 0 ? pageWidth : 0), point.y, zoneScale);
                Path polyPath = new Path();
                polyPath.moveTo(viewPoint.x, viewPoint.y);

                for (int i = 1; i < points.size(); i++) {
                    point = points.get(i);

                    viewPoint = toViewPoint(point.x + (page > 0 ? pageWidth : 0), point.y, zoneScale);
                    polyPath.lineTo(viewPoint.x, viewPoint.y);
                }

                canvas.drawPath(polyPath, paint);
            }
        }
    }

    public void setHighlightedZone(Zone highlightedZone) {
        this.highlightedZone = highlightedZone;
        invalidate();
    }

    /**
     * Paints into the tile bitmap itself, so the overlay stays until the bitmap is recycled. The
     * ad rect is clipped to the tile, e.g. ad x 100..400 and tile x 256..512 give 256..400.
     */
    public void drawClippedRectOverlay(Zone rectangle, Rect adzone, Tile tile, Bitmap bitmap, float bitmapScale) {
        Canvas tileCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setColor(Application.getAppResources().getColor(R.color.lighter_grey));
        // Alpha 245 is nearly opaque, so the page content under the ad area is almost hidden.
        paint.setAlpha(245);

        int botX = adzone.left < tile.bounds.left ? tile.bounds.left : adzone.left;
        int botY = adzone.top < tile.bounds.top ? tile.bounds.top : adzone.top;
        int topX = adzone.right > tile.bounds.right ? tile.bounds.right : adzone.right;
        int topY = adzone.bottom > tile.bounds.bottom ? tile.bounds.bottom : adzone.bottom;

        List<PointF> points = new ArrayList<PointF>();
        PointF adhitpoint = new PointF(botX, botY);

        points.add(adhitpoint);
        points.add(new PointF(topX, botY));
        points.add(new PointF(topX, topY));
        points.add(new PointF(botX, topY));
        points.add(adhitpoint);

        // The bitmap holds the tile from its top-left corner, scaled by bitmapScale.
        PointF vp = points.get(0);
        // Example: tile left 256, point x 300 and bitmapScale 2 give bitmap x (300 - 256) * 2 =
        // 88.
        PointF v = new PointF((vp.x - tile.bounds.left) * bitmapScale, (vp.y - tile.bounds.top) * bitmapScale);
        Path polyPath = new Path();

        polyPath.moveTo(v.x, v.y);

        for (int i = 1; i < points.size(); i++) {
            vp = points.get(i);
            v = new PointF((vp.x - tile.bounds.left) * bitmapScale, (vp.y - tile.bounds.top) * bitmapScale);

            polyPath.lineTo(v.x, v.y);
        }

        tileCanvas.drawPath(polyPath, paint);

    }

    /**
     * Like toSpreadPoint without the page 0 offset term; zones and words carry their own
     * right-page shift of pageWidth.
     */
    public final PointF toViewPoint(float x, float y, float imageScaleFactor) {
        RectF rect = getDisplayRect();

        return new PointF(rect.left + scale * x * imageScaleFactor,
                rect.top + scale * y * imageScaleFactor);
    }

    /**
     * Reads the blink flag from resources; when on, the next draw starts a blink cycle.
     */
    protected void refreshBlinkSetting() {
        blinkActive = getResources().getBoolean(R.bool.show_enrichment_blinks);
        invalidate();
    }

    /**
     * Raises alpha by 12 per draw, capped at 255, and asks for another frame through a Runnable
     * given to a_2.a until opaque; from 0 that takes 22 draws (21 * 12 = 252, then 255).
     */
    protected void fadeInTile(Tile tile) {
        if (tile.alpha < 255) {
            tile.alpha += 12;
            if (tile.alpha > 255) {
                tile.alpha = 255;
            }
            a_2.a(this, new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * Draws each tile bitmap stretched into its view rect; tiles without a bitmap let the base
     * drawable show through. Needs tiles, which onDraw creates first.
     */
    protected void drawTiles(Canvas canvas) {

        Tile tile;
        Rect destRect;
        int activeTiles = 0;
        int activeTilesBytes = 0;

        for (Tile t : tiles) {
            tile = t;

            if (tile.bitmap != null) {
                activeTiles += 1;
                activeTilesBytes += tile.getByteCount();

                // fadeInTile steps alpha before tilePaint reads it, so each draw uses the new
                // value.
                fadeInTile(tile);

                tilePaint.setAlpha(tile.alpha);
                destRect = toRect(
                        toScaledRectF(tile.bounds, imageScale[tile.pageIndex]));

                canvas.drawBitmap(tile.bitmap, null, destRect, tilePaint);

                if (debugMode) {
                    // draw tile source bounds
                    canvas.drawRect(destRect, debugPaint);
                }
            } else if (tile.loading) {
                if (debugMode) {
                    destRect = toRect(toScaledRectF(tile.bounds, imageScale[tile.pageIndex]));
                    canvas.drawText("LOADING", destRect.left + 5, destRect.top + 35, debugPaint);
                }
            }

            if (debugMode) {
                // draw info text
                if (tile.offsetX > 0) {
                    debugPaint.setColor(Color.YELLOW);
                } else {
                    debugPaint.setColor(Color.RED);
                }
                destRect = toRect(toScaledRectF(tile.bounds, imageScale[tile.pageIndex]));

                String bounds = " RECT " + tile.bounds.left + "," + tile.bounds.top + "," + tile.bounds.right + "," + tile.bounds.bottom;
                canvas.drawText(bounds, destRect.left + 5, destRect.top + 15, debugPaint);
            }
        }
    }

    /**
     * Jumps to the debug zoom as if a non-double-tap gesture ended at (0, 0), so above 1.5 the
     * article listener gets that point.
     */
    public void applyDebugZoom() {
        onScaleEnded(getDebugZoneScale(), 0, 0, false);
    }

    /**
     * Builds one path of rounded word rectangles, then dims everything outside it. Runs before
     * tiles exist too; with an empty map or no display rect the path is empty and the whole view
     * is dimmed.
     */
    protected void drawSearchOverlay(Canvas canvas) {
        if (wordsByPage != null) {

            Path path = new Path();

            if (wordsByPage.size() > 0 && getDisplayRect() != null) {

                float pageXOffset;
                float widthRatio;
                float heightRatio;
                int leftAdjustment = 10;
                int topAdjustment = 5;

                for (Integer page : wordsByPage.keySet()) {
                    if (getPageCount() > 1) {
                        pageXOffset = page % 2;
                    } else {
                        pageXOffset = 0;
                    }

                    List<Word> words = wordsByPage.get(page);

                    RectF rect;

                    for (Word word : words) {
                        PointF topLeft;
                        PointF bottomRight;

                        // Word boxes use the word's own page size and are rescaled to pageWidth
                        // and pageHeight, padded 10 pixels sideways and 5 vertically first.
                        // Example: word page width 1000 and pageWidth 800 give ratio 0.8, so a box
                        // left of 510 maps to (510 - 10) * 0.8 = 400.
                        widthRatio = pageWidth / (float) word.getPageWidth();
                        heightRatio = pageHeight / (float) word.getPageHeight();

                        for (WordBox wordBox : word.getWordBoxes()) {

                            topLeft = toViewPoint(((wordBox.getLeft() - leftAdjustment) * widthRatio) + (pageXOffset > 0 ? pageWidth : 0), (wordBox.getTop() - topAdjustment) * heightRatio, zoneScale);
                            bottomRight = toViewPoint(((wordBox.getRight() + leftAdjustment) * widthRatio) + (pageXOffset > 0 ? pageWidth : 0), (wordBox.getBottom() + topAdjustment) * heightRatio, zoneScale);

                            rect = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);

                            path.addRoundRect(rect, 3 * scale, 3 * scale, Path.Direction.CW);
                        }
                    }
                }
            }

            // The clip stays on the canvas, so everything onDraw draws after this is also kept out
            // of the word boxes.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawARGB(getSearchOverlayAlpha(), 0, 0, 0);
        }
    }

    /**
     * Creates paints lazily; setNightMode calls this first so the filter has a tilePaint to go on.
     * debugPaint exists only in debug mode.
     */
    protected void initPaints() {
        if (tilePaint == null) {
            tilePaint = new Paint();
            tilePaint.setAntiAlias(true);
            tilePaint.setFilterBitmap(true);
            tilePaint.setDither(true);
        }

        if (debugPaint == null && debugMode) {
            debugPaint = new Paint();
            debugPaint.setTextSize(18);
            debugPaint.setColor(Color.MAGENTA);
            debugPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void clearVisitedArticles() {
        visitedArticleIds.clear();
    }

    /**
     * The returned listener finds the article zone whose polygon, mapped to view pixels, contains
     * the point and reports it to tracking once per article id. When polygons overlap, the last
     * match in zones wins. Needs zones set.
     */
    public OnArticleZoomListener getArticleZoomListener() {
        return new OnArticleZoomListener() {
            @Override
            public void onArticleZoomed(AbstractTracker.ZoomMethod method, float x, float y) {
                String articleHit = "";
                Article zoomedArticle = null;
                int page;

                for (Zone currentRectangle : zones) {
                    if (currentRectangle instanceof Article) {
                        page = 0;
                        if (getPageCount() > 1) {
                            page = currentRectangle.getPage() % 2;
                        }

                        final List<PointF> points = currentRectangle.getPoints();
                        List<PointF> hits = new ArrayList<PointF>(points.size());

                        for (PointF point : points) {
                            hits.add(toViewPoint(point.x + (page > 0 ? pageWidth : 0), point.y, zoneScale));
                        }

                        if (isPointInPolygon(x, y, hits)) {
                            zoomedArticle = (Article) currentRectangle;
                            articleHit = zoomedArticle.getId();
                        }
                    }
                }
                if (articleHit.length() > 0) {
                    boolean unvisited = true;
                    for (String id : visitedArticleIds) {
                        // Scans the whole list; any equal id marks the article as already
                        // reported.
                        unvisited = (id.equals(articleHit)) ? false : unvisited;
                    }
                    if (unvisited && zoomedArticle != null) {
                        visitedArticleIds.add(articleHit);
                        TrackingUtilities.getInstance().articleZoomed(method, zoomedArticle);
                    }
                }
            }
        };
    }

    /**
     * Counts crossings of a ray going left from (x, y); an odd count means inside. j starts at the
     * second-to-last point so the repeated closing point is skipped. Example: square
     * (0,0),(10,0),(10,10),(0,10),(0,0) and point (5,5): only the edge at x 0 lies left of 5, one
     * crossing, so true.
     */
    public boolean isPointInPolygon(float x, float y, List<PointF> points) {
        boolean c = false;

        // The polygon is closed, so its last point repeats the first one
        for (int i = 0, j = points.size() - 2; i < points.size() - 1; j = i++) {
            PointF temp1 = points.get(i);
            PointF temp2 = points.get(j);
            if ((temp1.y < y && temp2.y >= y
                    || temp2.y < y && temp1.y >= y)
                    && (temp2.x - temp1.x)
                    * ((y - temp1.y) / (temp2.y - temp1.y)) + temp1.x < x) {
                c = !c;
            }
        }
        return c;
    }

    // ---- getters ---- //

    public float[] getImageScale() {
        // Returns the field itself, so callers see later addDecoder updates.
        return imageScale;
    }

    public Pair<String[], String[]> getImageSource() {
        // The pair holds the field arrays themselves, either of which is null before
        // setImageSources.
        return new Pair<String[], String[]>(imageSources, vectorSources);
    }

    public int getTabThreshold() {
        return edgeTapThreshold;
    }

    public float getZoneScale() {
        // -1 until the first draw with a sized drawable.
        return zoneScale;
    }

    // ----  setters ---- //

    public void setImageSources(String source, String vectorSource) {
        // Both strings are split on '+', one entry per page; a shorter vector list leaves later
        // pages without vectors. Each page gets its own BitmapInitTask keyed by index.
        imageSources = source.split("\\+");
        vectorSources = vectorSource.split("\\+");

        for (int i = 0; i < imageSources.length; i++) {
            new BitmapInitTask(this, imageSources[i], (vectorSources.length > i ? vectorSources[i] : null), i).execute();
        }
    }

    /**
     * Stores search hits and, on the UI thread, switches to a software layer while hits exist on
     * devices without hardware clip path support, since onDraw draws nothing there otherwise; null
     * restores the default layer. Without a handler neither the layer nor a redraw is requested.
     */
    public void setWords(HashMap<Integer, java.util.List<Word>> wordMap) {
        wordsByPage = wordMap;

        Handler handler = getHandler();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!SystemUtil.supportsHardwareClipPath()) {
                        if (wordsByPage != null) {
                            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        } else {
                            setLayerType(View.LAYER_TYPE_NONE, null);
                        }
                    }
                    invalidate();
                }
            });
        }
    }

    /**
     * These page sizes are the coordinate space of zones and search words; zoneScale is computed
     * once from them, so set them before the first draw with a drawable.
     */
    public void setZones(List<Zone> zones, int pageWidth, int pageHeight) {
        this.zones = zones;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Setup night mode treatment of view
     * @param value Night mode on or off
     */
    public void setNightMode(boolean value) {
        if (value) {
            initPaints();

            ColorMatrix colorMatrix = new ColorMatrix();
            // First, go grey
            colorMatrix.setSaturation(0);

            // Then invert the colors with a slight red tint
            ColorMatrix tintMatrix = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 200,
                    0, -1, 0, 0, 10,
                    0, 0, -1, 0, 10,
                    0, 0, 0, 1, 0
            });
            colorMatrix.postConcat(tintMatrix);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // The same filter goes on the base drawable and on the tile paint so tiles match the
            // image beneath them.
            this.setColorFilter(filter);

            if (tilePaint != null) {
                tilePaint.setColorFilter(filter);
            }

        } else {
            this.setColorFilter(null);
            if (tilePaint != null) {
                tilePaint.setColorFilter(null);
            }

        }
    }

    /**
     * Must be set before any non-double-tap zoom or pan above 1.5 ends.
     */
    public void setOnArticleZoomListener(OnArticleZoomListener listener) {
        zoomListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without hardware clip path support the search overlay needs a software layer
        if (SystemUtil.supportsHardwareClipPath() || this.getLayerType() == View.LAYER_TYPE_SOFTWARE || wordsByPage == null) {
            initPaints();

            // Until every page has a decoder and the view has a size, only the search overlay is
            // drawn over the base image.
            if (!allDecodersLoaded() || getWidth() == 0 || getHeight() == 0) {
                drawSearchOverlay(canvas);

                return;
            }

            // Read view size from decoders
            if (tiles == null) {
                List<Rect> rects = getRectsFromDecoders();

                if (rects.size() > 0) {
                    // sourceWidth comes from page 0 and feeds the page offset in toSpreadPoint.
                    sourceWidth = rects.get(0).width();
                }

                createTiles(rects);

                if (scale > 1) {
                    // Scale was applied before tiles were created
                    // Refresh them now
                    onScaleEnded(scale, 0, 0, true);
                }
            }

            // zoneScale is fixed at the first draw with a sized drawable; later zoom enters
            // through scale in toViewPoint.
            if (zoneScale < 0 && isDrawableReady()) {
                if (DebugPrefsUtil.isDebugZoomEnabled()) {
                    applyDebugZoom();
                }

                zoneScale = calculateZoneScale();
            }

            drawTiles(canvas);

            // The highlighted zone shows for a single frame: it is cleared after drawing, and
            // setHighlightedZone redraws to show it.
            if (Application.getAppResources().getBoolean(R.bool.show_hit_zone_click) && highlightedZone instanceof Enrichment && !((Enrichment) highlightedZone).getUrl().equals(getResources().getString(R.string.blinding_ads_url))) {
                drawHitZone(canvas, highlightedZone);
                highlightedZone = null;
            }

            drawSearchOverlay(canvas);

            drawBlinkingEnrichments(canvas);

            // With this flag every zone is filled on every frame.
            if (Application.getAppResources().getBoolean(R.bool.show_hit_zones) && zones != null) {
                for (Zone zone : zones) {
                    drawHitZone(canvas, zone);
                }
            }
        }
    }

    public interface OnArticleZoomListener {
        void onArticleZoomed(AbstractTracker.ZoomMethod zoomMethod, float x, float y);
    }

    /**
     * One grid cell. bounds are in spread source pixels; bitmap is null when off screen or not yet
     * decoded; loading is set by BitmapTileTask's constructor and cleared when it finishes or by
     * cancelTask, and the task checks it to drop stale work.
     */
    private static class Tile {
        private Rect bounds;
        private Bitmap bitmap;
        private boolean loading;
        private int alpha;

        private int pageIndex;
        private int offsetX;

        private WeakReference<BitmapTileTask> task;

        public int getByteCount() {
            // Row bytes times height, or 0 without a bitmap.
            return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
        }

        public Rect getDecodeRegion() {
            // Example: a page starting at 800 in the spread with tile bounds 1056..1312 decodes
            // 256..512 of that page's own image.
            return new Rect(bounds.left - offsetX, bounds.top, bounds.right - offsetX, bounds.bottom);
        }
    }

    /**
     * Opens one page image from Storage, creates its region decoder, loads that page's glyphs,
     * then waits for display metrics before passing the decoder back on the UI thread. Holds the
     * view weakly so the task does not keep a discarded view alive.
     */
    private static class BitmapInitTask extends AsyncTask<Void, Void, int[]> {
        private final WeakReference<SpreadRecyclingImageView> viewRef;
        private final String source;
        private final String vectorSource;
        private final int index;

        private BitmapRegionDecoder decoder;

        public BitmapInitTask(SpreadRecyclingImageView view, String source, String vectorSource, int index) {
            this.viewRef = new WeakReference<SpreadRecyclingImageView>(view);
            this.source = source;
            this.vectorSource = vectorSource;
            this.index = index;
        }

        @Override
        protected int[] doInBackground(Void... args) {
            SpreadRecyclingImageView view = viewRef.get();
            if (view == null) return null;

            L.debug(TAG, "BitmapInitTask loading " + this.source);

            InputStream is = null;

            try {
                is = openStream();

                // A missing file yields null and onPostExecute does nothing, so that page gets no
                // decoder and allDecodersLoaded stays false.
                if (is != null) {
                    return decodeStream(is, view);
                }
            } catch (IOException e) {
                L.error(TAG, "Failed to initialise bitmap decoder", e);
            } catch (InterruptedException e) {
                L.error(TAG, "Interrupted while waiting for display metrics", e);
            } finally {
                Utils.closeQuietly(is);
            }

            return null;
        }

        private int[] decodeStream(InputStream is, SpreadRecyclingImageView view) throws IOException, InterruptedException {
            decoder = BitmapRegionDecoder.newInstance(is, true);

            if (vectorSource != null && vectorSource.length() > 0) {
                L.info(TAG, "Loading vectors for " + this.source);
                view.glyphCache.loadGlyphs(vectorSource);
            } else {
                L.debug(TAG, "No vector for " + this.source);
            }

            L.info(TAG, "Waiting for display metrics");

            // Waits at most 30 seconds; on timeout await returns false without throwing, and
            // addDecoder then falls back to the screen size.
            view.displayMetricsLatch.await(30, TimeUnit.SECONDS);

            L.info(TAG, "Done waiting for display metrics");

            return new int[]{decoder.getWidth(), decoder.getHeight(), index};
        }

        @Override
        protected void onPostExecute(int[] result) {
            if (decoder != null) {
                SpreadRecyclingImageView view = viewRef.get();
                if (view != null && decoder != null && result != null && result.length == 3) {
                    view.addDecoder(decoder, result[0], result[1], result[2]);
                }
            }
        }

        /**
         * Returns null when the current Storage has no content under the source name.
         */
        private InputStream openStream() {
            InputStream result;

            Storage storage = Storage.getCurrent();

            if (storage.hasContent(source)) {
                result = storage.openFile(source, false);
            } else {
                L.error(TAG, "No input stream for image source " + this.source);
                result = null;
            }

            return result;
        }
    }


    /**
     * Decodes one tile region on SpreadAsyncTask.EXECUTOR, scales it, draws glyphs and ad overlays
     * into it and hands it to the tile on the UI thread. The constructor marks the tile loading
     * and links it to the task weakly so scale changes can cancel it.
     */
    private static class BitmapTileTask extends SpreadAsyncTask<Void, Void, Bitmap> {
        private final WeakReference<SpreadRecyclingImageView> viewRef;
        private final WeakReference<BitmapRegionDecoder> decoderRef;
        private final WeakReference<Tile> tileRef;
        private final float scale;
        private final Matrix matrix;

        public BitmapTileTask(SpreadRecyclingImageView view, BitmapRegionDecoder decoder, Tile tile, float scale) {
            this.viewRef = new WeakReference<SpreadRecyclingImageView>(view);
            this.decoderRef = new WeakReference<BitmapRegionDecoder>(decoder);
            this.tileRef = new WeakReference<Tile>(tile);

            tile.task = new WeakReference<BitmapTileTask>(this);
            tile.loading = true;

            this.scale = scale;
            this.matrix = new Matrix();
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            Bitmap b = null;

            try {
                if (decoderRef != null && tileRef != null && viewRef != null) {
                    BitmapRegionDecoder decoder = decoderRef.get();
                    Tile tile = tileRef.get();
                    SpreadRecyclingImageView view = viewRef.get();

                    // loading false means cancelTask ran because the tile left view or the zoom
                    // changed, so decoding is skipped.
                    if (decoder == null || tile == null || !tile.loading || view == null || decoder.isRecycled()) {
                        if (tile != null) {
                            tile.loading = false;
                        }

                        // Tile is not visible anymore or view is null
                        return null;
                    }

                    // One decoder serves every tile of its page, so that page's decodes take turns
                    // on it.
                    synchronized (decoder) {
                        //decode the tile
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // RGB_565 uses two bytes per pixel instead of four, with no alpha channel.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        b = decoder.decodeRegion(tile.getDecodeRegion(), opts);
                    }

                    // loading is checked again after each slow step because cancelTask may run on
                    // the UI thread meanwhile.
                    if (b == null) {
                        L.logException(new RuntimeException("BitmapTileTask decodeRegion returned null"));
                        return null;
                    } else if (!tile.loading) {
                        // Tile is not visible anymore
                        return null;
                    }

                    //scale the tile
                    int scaledWidth = (int) (b.getWidth() * scale);
                    // Example: a 256x256 region at scale 1.6 becomes 409x409.
                    int scaledHeight = (int) (b.getHeight() * scale);

                    Bitmap result = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, true);

                    if (result == null) {
                        return null;
                    }

                    // Glyphs and overlays are drawn through a Canvas on this bitmap, which needs
                    // it to be mutable.
                    if (!result.isMutable()) {
                        L.debug(TAG, "Scaled bitmap wasn't mutable, copying to mutable.");
                        result = result.copy(Bitmap.Config.RGB_565, true);
                    }

                    if (!tile.loading) {
                        // Tile is not visible anymore
                        return null;
                    }

                    if (view.vectorSources != null && view.vectorSources.length > tile.pageIndex && view.vectorSources[tile.pageIndex] != null) {
                        List<Glyph> glyphs = view.glyphCache.getGlyphs(view.vectorSources[tile.pageIndex]);

                        // On a cache miss the glyphs are loaded on this background thread before
                        // drawing.
                        if (glyphs == null) {
                            view.glyphCache.loadGlyphs(view.vectorSources[tile.pageIndex]);
                            glyphs = view.glyphCache.getGlyphs(view.vectorSources[tile.pageIndex]);
                        }

                        float zoomLevel = decoder.getWidth() / 1024f; // glyph coordinates are relative to a width of 1024
                        // The decode region is in the page's own pixels, so glyphs are placed
                        // relative to the tile's corner on that page.
                        drawGlyphs(result, tile.getDecodeRegion(), glyphs, zoomLevel);
                    }

                    /*
                    * Note that the zones can contain normal slide zones too, but only the rectangular ad zones get an overlay.
                    */
                    final ArrayList<Zone> adzones = new ArrayList<Zone>();
                    final ArrayList<Rect> adrects = new ArrayList<Rect>();

                    Rect adrect;

                    // Needs zones set by setZones; the ad list is rebuilt for each tile decode.
                    for (Zone currentzone : view.zones) {
                        // Check that the zone is an enrichment with the ad url and that it looks enough like a rectangle.
                        if (currentzone instanceof Enrichment && ((Enrichment) currentzone).getUrl().equals(view.getResources().getString(R.string.blinding_ads_url)) && currentzone.getPoints().size() == 5 && currentzone.getPoints().get(0).equals(currentzone.getPoints().get(4))) {
                            // Point 0 and point 2 are taken as opposite corners, shifted right by
                            // pageWidth for odd pages when there is more than one page.
                            adzones.add(currentzone);
                            //creating the right sized rectangle according to the page number of the zone
                            if (view.getPageCount() > 1) {
                                final int page = currentzone.getPage() % 2;
                                adrect = new Rect((int) currentzone.getPoints().get(0).x + (page > 0 ? view.pageWidth : 0), (int) currentzone.getPoints().get(0).y, (int) currentzone.getPoints().get(2).x + (page > 0 ? view.pageWidth : 0), (int) currentzone.getPoints().get(2).y);
                            } else {
                                adrect = new Rect((int) currentzone.getPoints().get(0).x, (int) currentzone.getPoints().get(0).y, (int) currentzone.getPoints().get(2).x, (int) currentzone.getPoints().get(2).y);
                            }
                            adrects.add(adrect);
                        }
                    }

                    for (Rect clippedRect : adrects) {
                        if (clippedRect.intersects(tile.bounds.left, tile.bounds.top, tile.bounds.right, tile.bounds.bottom)) {
                            // indexOf returns the first equal Rect, so two identical ad rects both
                            // map to the first matching zone.
                            view.drawClippedRectOverlay(adzones.get(adrects.indexOf(clippedRect)), clippedRect, tile, result, scale);
                        }
                    }

                    return result;
                }
            } catch (Exception e) {
                L.error(TAG, "Failed to decode tile", e);
                L.logException(e);
            } catch (OutOfMemoryError o) {
                L.error(TAG, "Failed to decode tile, out of mem", o);
                L.logException(o);
            }

            return null;
        }

        /**
         * Moves each glyph path from glyph units on a 1024-wide page into tile bitmap pixels, then
         * draws it unless quickReject finds it outside the bitmap.
         */
        private void drawGlyphs(Bitmap bitmap, Rect bounds, List<Glyph> vectors, float minScale) {
            Canvas canvas = new Canvas(bitmap);

            if (canvas == null || vectors == null) return;

            Glyph glyph;

            Path path = new Path();

            int quickReject = 0;

            for (Glyph g : vectors) {
                glyph = g;
                if (glyph != null) {
                    // Correct scale for the whole path
                    final float glyphSize = 0.0625f;
                    // Glyph units times 0.0625 times minScale give page pixels, then times scale
                    // give bitmap pixels. Example: a 2048-wide page gives minScale 2, so glyph x
                    // 1600 is page x 200, and at scale 1.5 with tile left 0 it lands at 300.
                    matrix.setScale(scale * glyphSize * minScale, scale * glyphSize * minScale);

                    // preTranslate acts before the scale, so the tile's left and top are divided
                    // by the same factor to subtract them in page pixels.
                    matrix.preTranslate(
                            ((glyph.offset != null ? glyph.offset.x : 0) + (-bounds.left / glyphSize) / minScale),
                            ((glyph.offset != null ? glyph.offset.y : 0) + (-bounds.top / glyphSize) / minScale)
                    );

                    glyph.path.transform(matrix, path);

                    try {
                        // Skip paths that aren't visible on the tile
                        if (!canvas.quickReject(path, Canvas.EdgeType.AA)) {
                            canvas.drawPath(path, glyph.paint);
                        } else {
                            quickReject += 1;
                        }
                    } catch (UnsupportedOperationException e) {
                        // quickReject isn't supported on every canvas, so just draw the path.
                        canvas.drawPath(path, glyph.paint);
                    }
                }
            }
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            if (viewRef != null && tileRef != null) {
                SpreadRecyclingImageView view = viewRef.get();
                Tile tile = tileRef.get();

                if (view != null && tile != null) {
                    tile.loading = false;
                    tile.task = null;

                    if (result != null) {
                        tile.bitmap = result;
                        view.invalidateView();
                    }
                }
            }
        }

        /**
         * Marks the tile not loading so doInBackground returns at its next check, and clears the
         * tile reference so onPostExecute cannot attach a stale bitmap; a decode already under way
         * still runs to its end.
         */
        protected void cancelTask() {
            if (tileRef != null) {
                Tile tile = tileRef.get();

                if (tile != null) {
                    L.debug(TAG, "Canceling tile task " + tile.bounds);
                    tile.loading = false;
                }
                tileRef.clear();
            }
        }
    }
}
