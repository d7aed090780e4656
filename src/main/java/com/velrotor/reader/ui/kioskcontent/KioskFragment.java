package com.velrotor.reader.ui.kioskcontent;

/**
 * A page of the kiosk.
 */
public interface KioskFragment {
    String getTitle();
}
