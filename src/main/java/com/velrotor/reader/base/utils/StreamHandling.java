package com.velrotor.reader.base.utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHandling {

    /**
     * Copies the input into the output and closes the output.
     *
     * @return the number of bytes copied
     */
    public static long copy(OutputStream out, InputStream in) throws IOException {
        try (OutputStream o = out) {
            return IOUtils.copyLarge(in, o);
        }
    }
}
