package com.velrotor.reader.ui.kioskcontent;

/**
 * A kiosk tab that is told when it is selected and when what it shows has changed.
 */
public interface NotifyKioskContent {
    void onKioskContentSelected();

    void onKioskContentUpdated();
}
