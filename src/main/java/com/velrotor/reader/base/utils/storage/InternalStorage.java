/*
 * Storage in the app's private files folder; it needs no mount, so both availability checks return
 * true.
 */
package com.velrotor.reader.base.utils.storage;

import com.velrotor.reader.Application;

import java.io.File;

/**
 * Storage in the app's private files folder, always available.
 */
public class InternalStorage extends Storage {

    @Override
    public File getFile(String filePath) {
        // A null path gives null instead of the folder itself.
        return filePath == null ? null : new File(Application.getAppContext().getFilesDir(), filePath);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean isMounted() {
        return true;
    }
}
