/*
 * Downloads one image over HTTP and writes the response body to a file inside a given directory,
 * naming the file after the last segment of the request URL. handleResponse turns a 200 response
 * into a PicEntity holding the file's absolute path and name. Any other status, and any failure
 * while saving, becomes a SERVER error response. The request is sent unsigned, and the two static
 * stream helpers are public so other code can use them.
 */
package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.network.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Class for loading images to file storage.
 */
public class PictureNetworkTask extends NetworkTask<PicEntity> {
    /**
     * Target directory; when it is null, every 200 response ends as an error response.
     */
    private String mFilePath;

    /**
     * Instantiates a new picture network task.
     *
     * @param method   the method
     * @param url      the url
     * @param filePath the file path
     */
    public PictureNetworkTask(NetworkRequest.Method method, String url, String filePath) {
        super(method, url, PicEntity.class);
        mFilePath = filePath;
    }

    @Override
    protected void signRequest(HttpRequest request) {
    }

    @Override
    protected String getServerUrl() {
        return "";
    }

    @Override
    protected NetworkResponse<PicEntity> handleResponse(HttpResponse response) {
        NetworkResponse<PicEntity> result = null;
        int status = response.getStatusLine().getStatusCode();
        // Only status 200 is saved; other statuses fall through with a null result and get an
        // error naming the status line.
        if (status == HttpStatus.SC_OK) {
            InputStream is = null;
            FileOutputStream fileOutput = null;
            try {
                if (mFilePath == null) {
                    throw new IOException("Cant find where to save file!");
                }

                is = response.getEntity().getContent();
                File dir = new File(mFilePath);
                // The result of mkdirs is ignored, so an existing directory is fine and a real
                // failure shows up when the file is opened.
                dir.mkdirs();
                String fileName = getFileNameFromUrl(getRequest().getUrl());
                File file = new File(dir, fileName);
                // An existing file with the same name is overwritten.
                fileOutput = new FileOutputStream(file);
                copyStream(is, fileOutput);
                result = new NetworkResponse<PicEntity>(new PicEntity(file.getAbsolutePath(), file.getName()));
            } catch (Exception e) {
                result = createResponseWithError(NetworkError.Type.SERVER, 0, "Error saving image. " + (e.getMessage() != null ? e.getMessage() : ""));
            } finally {
                // Both streams are closed on success and on failure; closeStream accepts the null
                // left when setup failed early.
                closeStream(fileOutput);
                closeStream(is);
            }
        }
        if (result == null) {
            result = createResponseWithError(NetworkError.Type.SERVER, 0, "Error saving image file. " + (response.getStatusLine() != null ? response.getStatusLine() : ""));
        }
        return result;
    }

    private String getFileNameFromUrl(String url) {
        // Rejects a URL that is null or empty.
        if (url != null && url.length() == 0 || url == null) {
            throw new IllegalArgumentException("Url path is invalid");
        }
        // For example, .../img/a.png gives a.png and .../img/a.png?s=1 gives a.png?s=1; split
        // drops the trailing empty part, so .../img/ gives img.
        String[] parts = url.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Copy stream.
     *
     * @param is      the input stream
     * @param os      the output stream
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (is == null || os == null) {
            throw new IOException("Input/output stream is null");
        }
        // Copies in 64 KB chunks until read returns -1 and writes only the bytes actually read;
        // neither stream is closed here, so the caller owns both.
        final int buffer_size = 64 * 1024;

        byte[] bytes = new byte[buffer_size];
        for (; ; ) {
            int count = is.read(bytes);
            if (count == -1)
                break;
            os.write(bytes, 0, count);
        }
    }

    /**
     * Closes stream
     *
     * @param stream the stream
     */
    public static void closeStream(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            Log.d(e.getMessage());
        }
    }
}
