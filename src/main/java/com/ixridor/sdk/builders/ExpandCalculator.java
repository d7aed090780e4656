package com.ixridor.sdk.builders;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewCoords;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.exceptions.AdParameterException;

/**
 * Helper class for expand calculation
 */
public  class ExpandCalculator extends BaseParameterBuilder{
    // Input params
    public static final String INPUT_SCREEN_SIZE = "INPUT_SCREEN_SIZE";
    public static final String INPUT_RESIZE_DIMEN = "INPUT_RESIZE_DIMEN";
    public static final String INPUT_STATUS_BAR_HEIGHT = "INPUT_STATUS_BAR_HEIGHT";

    // Output params
    public static final String OUTPUT_EXPANDED_SIZE = "OUTPUT_EXPANDED_SIZE";
    public static final String OUTPUT_CUR_POS = "OUTPUT_CUR_POS";
    public static final String OUTPUT_DEFAULT_POS = "OUTPUT_DEFAULT_POS";
    public static final String OUTPUT_STATUS_BAR_VISIBILITY = "OUTPUT_STATUS_BAR_VISIBILITY";
    public static final String OUTPUT_ANIMATION_TYPE = "OUTPUT_ANIMATION_TYPE";

    /**
     * Begins new extraParams building.
     *
     * @return Created builder.
     */
    public static ExpandCalculator start() {
        // Hides BaseParameterBuilder.start() so that the chain begins with an ExpandCalculator.
        return new ExpandCalculator();
    }


    /**
     * Calculates current position
     * - The resized dimen is clamped to screen size and centered on screen
     * - if it is 0,0 the position is 0,0.
     */
    public ExpandCalculator calculateAndAddCurrentPos() throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }

        // Get input screen values
        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate current position. Screen size is missing");
        }

        Dimen expandSize = (Dimen) extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        if (expandSize == null) {
            throw new AdParameterException("Can't calculate current position. Resized dimension is missing");
        }

        // "Validate" size - Set it screen size if it is larger, 0 if it is not positive
        if (expandSize.width > screenSize.width) {
            // Changes the retrieved Dimen's fields directly, whereas calculateAndAddSize works on
            // a copy.
            expandSize.width = screenSize.width;
        }
        if (expandSize.height > screenSize.height) {
            expandSize.height = screenSize.height;
        }
        // Non-positive sides become 0 here. calculateAndAddSize widens them to the screen size
        // instead.
        if(expandSize.width <= 0){
            expandSize.width = 0;
        }
        if(expandSize.height <= 0){
            expandSize.height = 0;
        }

        // Position calculation
        // - If it scaled to 0,0, keep defaults
        if (expandSize.isZero()) {
            return addPoint(OUTPUT_CUR_POS, new Point(0, 0));
        }

        // - Otherwise it is centered.
        return addPoint(OUTPUT_CUR_POS, new Point((screenSize.width / 2) - (expandSize.width / 2), (screenSize.height / 2) - (expandSize.height / 2)));
    }

    /**
     * Calculates currently expanded size
     */
    public ExpandCalculator calculateAndAddSize() throws AdParameterException {
        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate size. Screen size is missing");
        }

        Dimen expandSize = (Dimen) extraParams.getSerializable(INPUT_RESIZE_DIMEN);
        if (expandSize == null) {
            throw new AdParameterException("Can't calculate size. Resize dimension is missing");
        }

        // Works on a copy, so the input Dimen keeps its values.
        Dimen sizeToShow = new Dimen(expandSize);

        // If width or height is not positive or larger than screen size, screen size is used
        if (expandSize.width <= 0 || expandSize.width > screenSize.width) {
            sizeToShow.width = screenSize.width;
        }

        if (expandSize.height <= 0 || expandSize.height > screenSize.height) {
            sizeToShow.height = screenSize.height;
        }


        return addDimen(OUTPUT_EXPANDED_SIZE, sizeToShow);
    }

    /**
     * Calculates if status bar should be visible or not.
     * Has to be executed after #calculateAndAddSize().
     * @throws AdParameterException if required parameters are missing
     */
    public ExpandCalculator calculateStatusBarVisibility() throws AdParameterException{

        if (extraParams == null) {
            throw new AdParameterException("Use start() to start building extra parameters");
        }
        Dimen screenSize = (Dimen) extraParams.getSerializable(INPUT_SCREEN_SIZE);
        if (screenSize == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Screen size is missing");
        }

        // Needs OUTPUT_EXPANDED_SIZE, so calculateAndAddSize must run first or this throws.
        Dimen calculatedSize = (Dimen) extraParams.getSerializable(OUTPUT_EXPANDED_SIZE);
        if (calculatedSize == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Calculated expand size is missing. Run calculateAndAddSize() first!");
        }

        // The status bar height is read from the height field of a Dimen.
        Dimen statusBarSize = (Dimen) extraParams.getSerializable(INPUT_STATUS_BAR_HEIGHT);
        if (statusBarSize == null) {
            throw new AdParameterException("Can't calculate status bar visibility. Status bar height is missing");
        }

        // Visible only if the remaining screen height fits the status bar
        if((screenSize.height - calculatedSize.height) < statusBarSize.height){
            return addBoolean(OUTPUT_STATUS_BAR_VISIBILITY, false);
        } else {
            return addBoolean(OUTPUT_STATUS_BAR_VISIBILITY, true);
        }
    }

    // ---- BaseParameter overriden methods for return convenience  ----
    @Override
    public ExpandCalculator addBoolean(String key, boolean value) throws AdParameterException {
        // These overrides narrow the return type so chained calls stay on ExpandCalculator. The
        // cast holds because the base methods return this.
        return (ExpandCalculator) super.addBoolean(key, value);
    }

    @Override
    public ExpandCalculator addDimen(String key, Dimen dimen) throws AdParameterException {
        return (ExpandCalculator) super.addDimen(key, dimen);
    }

    @Override
    public ExpandCalculator addInt(String key, int value) throws AdParameterException {
        return (ExpandCalculator) super.addInt(key, value);
    }

    @Override
    public ExpandCalculator addPoint(String key, Point point) throws AdParameterException {
        return (ExpandCalculator) super.addPoint(key, point);
    }

    @Override
    public ExpandCalculator addViewCoords(String key, ViewCoords viewCoords) throws AdParameterException {
        return (ExpandCalculator) super.addViewCoords(key, viewCoords);
    }
}
