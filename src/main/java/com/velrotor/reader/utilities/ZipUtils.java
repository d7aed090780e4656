/*
 * Unpacks a zip archive read from a stream into a directory, making directories as needed. Each
 * entry is resolved against the destination and checked by canonical path to stay inside it. It
 * then becomes either a directory or a file copied from the stream.
 */
package com.velrotor.reader.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {

    /**
     * Creates the directory and missing parents when absent; an existing non-directory path is
     * rejected.
     */
    private static void ensureDirectory(final File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        } else if (!directory.isDirectory()) {
            throw new IllegalArgumentException("Path is not directory");
        }
    }

    /**
     * Any IOException is passed on to the caller, so a partial extraction does not pass as done.
     * Closing the ZipInputStream also closes the caller's stream.
     */
    public static void extractZip(final InputStream inputStream, final File destination) throws IOException {
        FileOutputStream fileOutputStream = null;
        ZipInputStream input = null;
        try {
            ensureDirectory(destination);

            input = new ZipInputStream(inputStream);

            ZipEntry inputEntry;
            while ((inputEntry = input.getNextEntry()) != null) {

                File outputFile = new File(destination, inputEntry.getName());
                // Refuse entries whose path points outside the destination
                String destinationPath = destination.getCanonicalPath();
                String outputPath = outputFile.getCanonicalPath();
                // Equality admits the destination itself, and the appended separator stops a
                // sibling such as /out2 passing as inside /out; an entry ../x under /out resolves
                // to /x and is refused.
                if (!outputPath.equals(destinationPath) && !outputPath.startsWith(destinationPath + File.separator)) {
                    throw new IOException("Zip entry outside of destination: " + inputEntry.getName());
                }
                if (inputEntry.isDirectory()) {
                    ensureDirectory(outputFile);
                } else {
                    // Parents are made first, since entries may arrive without their directory
                    // entries.
                    ensureDirectory(outputFile.getParentFile());
                    fileOutputStream = new FileOutputStream(outputFile);
                    // Copies only the current entry, as the zip stream ends its data at the entry
                    // boundary.
                    IOUtils.copy(input, fileOutputStream);
                    fileOutputStream.close();
                }
                input.closeEntry();
            }

        } catch (IOException e) {
            throw e;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }

            // Covers a copy failure that left the current file stream open.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
