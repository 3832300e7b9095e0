/*
 * Fetches a URL over HTTP into a file in the given directory on a background thread, then passes
 * the outcome to a DownloadCallback on the main thread. doInBackground does the work and returns
 * the file or null, and on failure writes the reason to the error field, which onPostExecute then
 * reads. Bytes go to a ".part" file first, and that file is renamed onto the target only after the
 * whole body has been copied, so a transfer that fails part way never touches an existing target.
 */
package com.android.launcher3.dramerio.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (a theme archive, a font) into a directory in the background and reports
 * "success" with the file, or "error" with a message, on the main thread. The file is named after
 * the URL's last path segment.
 */
public class DownloadTask extends AsyncTask<Void, Void, File> {

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_ERROR = "error";

    public interface DownloadCallback {
        void onDownloadResult(String status, String message, File file);
    }

    private final String url;
    private final File directory;
    private final boolean overwrite;
    private final DownloadCallback callback;
    /**
     * Failure text for onPostExecute; it is set only in the catch of doInBackground.
     */
    private String error;

    /**
     * @param overwrite download again over a file already there; otherwise an existing file is
     *                  handed back as it is
     */
    public DownloadTask(Context context, String url, File directory, boolean overwrite, DownloadCallback callback) {
        this.url = url;
        this.directory = directory;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... params) {
        HttpURLConnection connection = null;
        File target = null;
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("No download URL");
            }
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IllegalStateException("Cannot create " + directory);
            }
            target = new File(directory, fileNameOf(url));
            // When the file is already there and overwrite is false, no connection is opened and
            // the existing file counts as a success.
            if (target.exists() && !overwrite) {
                return target;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status outside 2xx becomes an error; for example, a 404 reply yields the message
            // "HTTP 404".
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("HTTP " + code);
            }
            File partial = new File(directory, target.getName() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once for each chunk read, so a cancel stops the copy at the next
                    // chunk; the exception takes the catch path and doInBackground returns null.
                    if (isCancelled()) {
                        throw new IllegalStateException("Cancelled");
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // File.renameTo behaves differently across platforms when the destination exists, so
            // the old file is removed before the rename.
            if (target.exists()) {
                target.delete();
            }
            if (!partial.renameTo(target)) {
                throw new IllegalStateException("Cannot write " + target);
            }
            return target;
        } catch (Exception e) {
            // Some exceptions carry no message; toString then gives at least the class name.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (callback == null) {
            return;
        }
        // Success also requires that the file still exists when the main thread runs.
        if (file != null && file.exists()) {
            callback.onDownloadResult(STATUS_SUCCESS, null, file);
        } else {
            callback.onDownloadResult(STATUS_ERROR, error, null);
        }
    }

    static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0 || name.contains("..")) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }
}
