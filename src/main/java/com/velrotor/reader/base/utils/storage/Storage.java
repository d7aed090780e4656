package com.velrotor.reader.base.utils.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.HttpException;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StreamHandling;
import com.velrotor.reader.base.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Base for a storage location. Subclasses decide how a path relative to the storage root maps to a
 * File, and when the medium counts as available or mounted.
 */
public abstract class Storage {

    private static final String logTag = Storage.class.getSimpleName();

    /**
     * Used together with cachedLocation by getInstance, so a changed preference yields a new
     * Storage on the next call.
     */
    private static Storage instance = null;
    private static String cachedLocation = null;

    protected Storage() {
    }

    /**
     * Returns the number of available bytes on API level 18 and above, -1 otherwise.
     *
     * @param statFs Instance of Statfs
     * @return Bytes available
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long availableBytes(StatFs statFs) {
        // StatFs.getAvailableBytes exists only from API 18, so callers must treat a negative
        // result as "unknown".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        }
        return -1L;
    }

    /**
     * Maps a stored location name to a Storage. Any other value, including null, falls back to the
     * same result as "EXTERNAL".
     */
    public static Storage fromLocation(String location) {
        if ("SD_CARD".equals(location)) {
            return new ExternalStorage(1);
        } else if ("EXTERNAL".equals(location)) {
            return new ExternalStorage(0);
        } else if ("INTERNAL".equals(location)) {
            return new InternalStorage();
        }
        return new ExternalStorage(0);
    }

    public static Storage getInstance() {
        // The preference is read on every call; it defaults to "EXTERNAL" when nothing is stored.
        String location = Application.getAppContext().getSharedPreferences("reader_preferences", Context.MODE_PRIVATE).getString("storage_location", "EXTERNAL");

        // A new instance is built only when the stored location differs from the cached one, so
        // repeated calls return the same object.
        if (!location.equals(cachedLocation) || instance == null) {
            instance = fromLocation(location);
            cachedLocation = location;
        }
        return instance;
    }

    /**
     * Helper method to write a single {@link InputStream} to a File object (the {@link InputStream} is closed afterwards)
     *
     * @param is       Data to write
     * @param filePath the path to the file, relative to the storage root
     * @return The number of bytes written or -1 in case of failure
     * @throws IOException If errors writing the file - like permission denied
     */
    public long writeStream(InputStream is, final String filePath) throws IOException {
        // The outer finally closes the input stream on every path, including the early -1 return
        // when storage is unavailable.
        try {
            if (!isAvailable()) {
                return -1;
            }

            File tempFile = null;
            try {
                // Data goes to "<filePath>.temp" first and is renamed into place only after a
                // non-empty copy. A failed or empty copy leaves any existing file at filePath
                // untouched.
                tempFile = getFile(filePath + ".temp");

                // Create directory
                File directory = getParentDirectory(filePath);
                // A false result from mkdirs with the directory still missing is turned into an
                // IOException for the caller.
                if (directory != null && !directory.exists() && !directory.mkdirs()) {
                    final String message = Application.getAppResources().getString(R.string.log_error_creating_directory, directory.getAbsolutePath());
                    L.error(logTag, message);
                    throw new IOException(message);
                }

                // Delete an existing temp file
                if (tempFile.exists()) {
                    // Clears a leftover temp file from an earlier interrupted write before
                    // copying.
                    tempFile.delete();
                }

                final long bytesWritten = StreamHandling.copy(FileUtils.openOutputStream(tempFile), is);

                // Zero bytes copied counts as failure, and the method returns -1.
                if (bytesWritten > 0) {
                    final File f = getFile(filePath);

                    // Delete if already including data
                    if (f.exists()) {
                        // The target is removed first because File.renameTo is platform dependent
                        // and may not overwrite an existing file.
                        f.delete();
                    }

                    // A failed rename falls through to the final -1.
                    if (!tempFile.renameTo(f)) {
                        L.error(logTag, "Error renaming temp file to " + filePath);
                    } else {
                        return bytesWritten;
                    }
                } else {
                    L.error(logTag, "No bytes written to temp file");
                }
            } catch (IOException e) {
                // Removes the partial temp file before the exception goes back to the caller.
                tempFile.delete();
                L.error(logTag, "error_writing_data_to_file " + tempFile);
                L.error(logTag, e.getMessage(), e);
                // Rethrow the exception to the caller
                throw e;
            }
        } finally {
            Utils.closeQuietly(is);
        }
        // Reached when nothing was copied or the rename failed.
        return -1;
    }

    /**
     * Returns the File for a path relative to the storage root. getParentDirectory and
     * createNoMediaFile treat null as "no path".
     */
    public abstract File getFile(String filePath);

    /**
     * Helper method to write a single {@link InputStream} to a File object, and reading the written file from disk
     *
     * @param is       Data to write
     * @param filePath the path to the file, relative to the storage root
     * @return {@link java.io.FileInputStream} reading the written file, or null if it could not be opened
     */
    public FileInputStream writeAndOpen(final InputStream is, final String filePath, final boolean isRetry) {
        // A null stream skips writing, and write errors are only logged. In both cases an existing
        // file at filePath is still opened, so the result may be an older copy or null.
        if (is != null) {
            try {
                writeStream(is, filePath);
            } catch (IOException e) {
                L.error(logTag, "IOException: " + e.getMessage(), e);
            }
        }

        // open the created stream
        return openFile(filePath, isRetry);
    }

    /**
     * Downloads a file to a local storage and returns the loaded input stream. If the file already exists, there will be no download,
     * but the file is returned.
     *
     * @param fileUrl  the url to download the file content from
     * @param filePath the path to the file, relative to the storage root
     * @return {@link java.io.FileInputStream} stream reading the downloaded file
     */
    public FileInputStream downloadAndOpen(final String fileUrl, final String filePath, final boolean isRetry) {
        FileInputStream opened = null;

        // Returns null for null arguments, for HTTP or I/O errors, and when the written file
        // cannot be opened.
        if (fileUrl == null || filePath == null) {
            return opened;
        }

        // Only a non-empty local file counts as present, so a zero-length file is downloaded
        // again.
        if (!hasContent(filePath)) {

            if(isRetry){
                L.debug(logTag, Application.getAppResources().getString(R.string.log_debug_write_and_load_file, fileUrl));
            }
            // load file from external source and write to local storage
            Response response = null;
            try {
                response = URLHelper.getResponse(fileUrl);
                final InputStream is = response.body().byteStream();
                L.debug(logTag, "File " + filePath + " will load and be written to local storage");
                opened = writeAndOpen(is, filePath, isRetry);
            } catch (HttpException e) {
                // 404 is not logged
                if (e.getStatusCode() != 404) {
                	L.error(logTag, "HttpException: " + e.getMessage(), e);
                }
            } catch (IOException e) {
                L.error(logTag, "IOException: " + e.getMessage(), e);
            } finally {
                // The response is closed on every path, after writeAndOpen has consumed its body.
                Utils.closeQuietly(response);
            }

        } else {
            // File exists, load from local storage
            L.debug(logTag, "File " + filePath + " found in local storage");
            opened = openFile(filePath, isRetry);
        }

        return opened;
    }

    /**
     * @param filePath the path to the file, relative to the storage root
     */
    public FileInputStream openFile(final String filePath, final boolean isRetry) {
        // When the storage is not mounted, this returns null without touching the file.
        if (isMounted()) {
            try {
                return new FileInputStream(getFile(filePath));
            } catch (FileNotFoundException e) {
                // A missing file is logged only on retries; a first attempt fails silently.
                if(isRetry) {
                    L.error(logTag, "error_file_not_found " + filePath);
                }
            }
        }
        return null;
    }

    /**
     * Places a .nomedia file at the root of the storage
     */
    protected void createNoMediaFile(final Context context) {
        // A .nomedia file at the storage root keeps the Android media scanner from indexing these
        // files.
        final File f = getFile(".nomedia");
        final File directory = getParentDirectory(".nomedia");

        if (f == null) {
            return;
        }

        // The condition short-circuits. The directory is only created when the file is missing and
        // storage is available, and the warning fires only when createNewFile reports false.
        try {
            // Create the .nomedia file if it is missing
            if (!f.exists() && directory != null && isAvailable() && (directory.exists() || directory.mkdirs()) && !f.createNewFile()) {
                L.warn(logTag, context.getString(R.string.log_warn_nomedia_file_not_written));
            }
        } catch (IOException e) {
            L.error(logTag, "error_writing_data_to_file " + f);
        }
    }

    /**
     * Unlike downloadAndOpen, this always downloads, even when the file exists, and opens nothing.
     * Errors are only logged.
     */
    public void downloadToStorage(final String fileUrl, final String filePath) {

        if (fileUrl == null || filePath == null) {
            return;
        }

        // load file from external source and write to local storage
        Response response = null;
        InputStream is = null;
        try {
            response = URLHelper.getResponse(fileUrl);
            is = response.body().byteStream();
            L.debug(logTag, "File " + filePath + " will be written to local storage");
            // writeStream closes the stream itself, so closing it again in finally is harmless.
            if (is != null) {
                try {
                    writeStream(is, filePath);
                } catch (IOException e) {
                    L.error(logTag, "IOException: " + e.getMessage(), e);
                }
            }

        } catch (IOException e) {
            L.error(logTag, "IOException on URL: " + fileUrl);
            L.error(logTag, "IOException: " + e.getMessage(), e);
        } finally {
            Utils.closeQuietly(is);
            Utils.closeQuietly(response);
        }
    }

    /**
     * Checks availability of the storage
     *
     * @return true if storage is available
     */
    public abstract boolean isAvailable();

    /**
     * Deletes a file
     */
    public boolean deleteFile(File file) {
        // Returns false when storage is unavailable or when both delete attempts fail.
        boolean result = false;
        if (isAvailable()) {
            try {
                // One retry after a failure; the first failure is logged only at debug level.
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                L.debug(logTag, e.getMessage(), e);
                try {
                    FileUtils.forceDelete(file);
                } catch (IOException e2) {
                    L.error(logTag, e2.getMessage(), e2);
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Checks if the storage is possible to write
     *
     * @return true if it is able to write on the storage
     */
    protected abstract boolean isMounted();

    /**
     * Returns the file's parentdirectory
     */
    protected File getParentDirectory(String filePath) {
        // Returns null when getFile returns null. getParentFile can also return null for a path
        // with no parent.
        File file = getFile(filePath);
        if (file == null) {
            // File path is null
            return null;
        }
        return file.getParentFile();
    }

    /**
     * Checks if the file contains data, i.e. exists and the file length is > 0
     *
     * @param filePath the relative path to the file
     * @return true if the file pointed to by filePath is not empty
     */
    public boolean hasContent(String filePath) {
        // File.length() is 0 for a missing file, so this check covers both missing and empty
        // files.
        if (isMounted()) {
            return (getFile(filePath).length() != 0);
        }
        return false;
    }

    public File[] getExternalDirs() {
        final File[] externalDirs;
        // getExternalFilesDirs needs API 19. Older devices probe a fixed SD-card path instead:
        // slot 0 is the primary external directory and slot 1 the SD-card directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            externalDirs = Application.getAppContext().getExternalFilesDirs(null);
        } else {
            File[] sdCardDirs = null;
            File extSdCardFolder = new File("/storage/extSdCard/Android/data");

            if ((extSdCardFolder.exists()) && (extSdCardFolder.canWrite())) {
                // Second slot stays empty if the directory cannot be created
                sdCardDirs = new File[2];
                File appSdCardPath = new File("/storage/extSdCard/Android/data/" +
                        Application.getAppContext().getPackageName() +
                        "/files");
                if (appSdCardPath.mkdirs() || appSdCardPath.isDirectory()) {
                    sdCardDirs[1] = appSdCardPath;
                }
            }

            // The array has length 2 when the SD-card folder is writable, otherwise length 1.
            externalDirs = (sdCardDirs != null) ? sdCardDirs : new File[1];

            // getExternalFilesDir returns null when shared storage is unavailable, so slot 0 may
            // be null.
            externalDirs[0] = Application.getAppContext().getExternalFilesDir(null);
        }
        return externalDirs;
    }

    /**
     * Returns the number of files located in a folder from this storage
     * Returns -1 if storage not mounted
     *
     * @param directory The directory to count files in
     * @return Number of files in this storage at the input directory
     */
    public int countFiles(final String directory) {
        // Counts only regular files, not subdirectories. Returns 0 for a missing or empty folder
        // and -1 when not mounted.
        int count = 0;
        if (isMounted()) {
            // If files exist in folder
            final File thumbFolder = getFile(directory);
            // listFiles returns null when the path is not a readable directory.
            if (thumbFolder.listFiles() != null && thumbFolder.listFiles().length > 0) {
                for (File f : thumbFolder.listFiles()) {
                    if (f.isFile()) {
                        count++;
                    }
                }
            }
        } else {
            return -1;
        }
        return count;
    }

    /**
     * Removes a file from from the storage, pointed to by the input relative path
     *
     * @param filePath The file to remove
     * @return True if the file is removed from disk
     */
    public boolean removeFile(final String filePath) {
        final File file = getFile(filePath);
        // A file that does not exist counts as removed; a null File gives false.
        return file != null && (!file.exists() || file.delete());
    }
}
