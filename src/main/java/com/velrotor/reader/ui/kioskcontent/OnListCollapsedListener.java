package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when a list card of the kiosk collapses.
 */
public interface OnListCollapsedListener {
}
