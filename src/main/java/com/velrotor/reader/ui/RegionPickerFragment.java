package com.velrotor.reader.ui;

/**
 * The region picker of a kiosk.
 */
public class RegionPickerFragment {

    /**
     * The kiosk screen, told which region the user chose.
     */
    public interface RegionPickerCallBack {
        /**
         * A region other than the current one was chosen.
         */
        void selectRegion(String id, String title, Boolean overriding);

        /**
         * The current region was chosen again.
         */
        void onRegionReselected();
    }
}
