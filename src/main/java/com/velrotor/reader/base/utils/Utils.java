package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    /**
     * Closes a stream or response, ignoring null and errors.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
