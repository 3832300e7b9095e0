package com.selteno.launcher.utilities;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import util.log.Logger;

/**
 * File work for the cleaner screens: deleting files and folder contents, and unpacking a zip
 * (e.g. the cooler video) into a folder off the main thread.
 */
public class FileCleaner {

    public interface UnzipListener {
        /**
         * Runs on the main thread with the path of the last file unpacked.
         */
        void onUnzipComplete(String unzippedFilePath);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static boolean clearDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFile(child);
            }
        }
        return ok;
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    /**
     * Deletes the file or directory at the path; the callback, when given, runs afterwards.
     */
    public static void clean(String path, Runnable onCleaned) {
        if (path != null) {
            deleteFile(new File(path));
        }
        if (onCleaned != null) {
            onCleaned.run();
        }
    }

    /**
     * Unpacks the zip stream into the folder on a background thread and closes the stream. The
     * listener hears of success on the main thread; a failure is only logged.
     */
    public static void unzip(final InputStream inputStream, final String folderPath, final UnzipListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String lastPath;
                try {
                    lastPath = unzip(inputStream, new File(folderPath));
                } catch (IOException e) {
                    Logger.error(e);
                    return;
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUnzipComplete(lastPath);
                        }
                    });
                }
            }
        }).start();
    }

    private static String unzip(InputStream inputStream, File folder) throws IOException {
        String lastPath = null;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    while ((read = zipInputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                lastPath = target.getPath();
            }
        } finally {
            zipInputStream.close();
        }
        return lastPath;
    }
}
