package com.velrotor.reader.base.utils.storage;

import android.os.Environment;

import java.io.File;

/**
 * Storage in one of the app's external files folders: slot 0 the primary one, slot 1 the SD card.
 */
public class ExternalStorage extends Storage {

    private final int slot;

    public ExternalStorage(int slot) {
        this.slot = slot;
    }

    private File root() {
        File[] dirs = getExternalDirs();
        return slot < dirs.length ? dirs[slot] : null;
    }

    @Override
    public File getFile(String filePath) {
        File root = root();
        return filePath == null || root == null ? null : new File(root, filePath);
    }

    @Override
    public boolean isAvailable() {
        return root() != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected boolean isMounted() {
        return isAvailable();
    }
}
