/*
 * Downloads one URL through the Retrofit DownloadApi service and streams the body into a file,
 * reporting byte progress to registered listeners. On success it emits the saved file wrapped in a
 * CacheFile. download creates a downloader per call, holding the URL, id, directory and file name.
 * Nothing runs until the returned Single is subscribed; then the request is enqueued
 * asynchronously, and the response callback copies the body to disk and signals success or one of
 * two errors. The listener list is static and shared by all downloads, and each listener picks its
 * download by URL.
 */
package com.dramerio.network;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import com.dramerio.download.DownloadApi;
import com.dramerio.network.model.CacheFile;
import com.dramerio.network.progress.TimedSink;

/**
 * Downloads a file and saves it to a location specified
 */
public class FileDownloader {

    // Read on the download threads while listeners come and go on others.
    private static List<TimedSink> progressListeners = new CopyOnWriteArrayList<TimedSink>();

    /** The listener is told how much of the file whose URL is its label has been saved. */
    public static void addListener(TimedSink listener) {
        progressListeners.add(listener);
    }

    public static void removeListener(TimedSink listener) {
        progressListeners.remove(listener);
    }

    /**
     * Each call gets its own downloader, so concurrent downloads do not share URL or file state.
     */
    protected static Single<CacheFile> download(String fileUrl, String fileId, String location, String filename) {
        FileDownloader downloader = new FileDownloader(fileUrl, fileId, location, filename);
        return downloader.createObservable();
    }

    private FileDownloader(String url, String id, String cache, String filename) {
        this.url = url;
        this.tag = id;
        this.directory = cache;
        this.fileName = filename;
    }

    private String url;
    private String tag;
    private String fileName;
    private String directory;

    private Single<CacheFile> createObservable() {

        // Each subscription enqueues a new request, so subscribing twice downloads the file twice.
        return Single.create(new SingleOnSubscribe<CacheFile>() {
            @Override
            public void subscribe(final SingleEmitter<CacheFile> observableEmitter) throws Exception {
                DownloadApi downloadService = ServiceFactory.getService(DownloadApi.class);

                Call<ResponseBody> responseEndpoint = downloadService.downloadFile(tag, url);
                responseEndpoint.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Throwable downloadError = new Throwable("Could not download file.");
                        Throwable saveError = new Throwable("Could not save file.");

                        ResponseBody responseBody = response.body();

                        // Non-2xx responses and missing bodies both end with the download error.
                        // Only a 2xx response with a body is written to disk.
                        if(response.isSuccessful() && responseBody != null) {
                            // May be -1 when the length is unknown, and that value is then passed
                            // to listeners as the total.
                            long fileLength = responseBody.contentLength();
                            InputStream stream = responseBody.byteStream();

                            File savedFile = saveStream(fileLength, stream);

                            // A null file means saveStream failed, which is reported as the save
                            // error.
                            if(directory != null && savedFile != null) {
                                CacheFile cacheFile = new CacheFile(savedFile, tag);
                                observableEmitter.onSuccess(cacheFile);
                                return;
                            }
                            observableEmitter.onError(saveError);
                            return;
                        }

                        observableEmitter.onError(downloadError);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The failure cause t is not passed on, so subscribers only see this
                        // generic message.
                        Throwable downloadError = new Throwable("Could not download file.");
                        observableEmitter.onError(downloadError);
                    }
                });
            }
        });
    }

    private File saveStream(long fileSize, InputStream stream) {
        try {
            File directoryFile = new File(directory);

            if (!directoryFile.exists()) {
                // mkdir creates only the last directory level. If the parent path does not exist,
                // opening the output stream fails and null is returned.
                directoryFile.mkdir();
            }

            String path = directory+"/"+fileName;
            File saveFile = new File(path);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];
                long fileSizeDownloaded = 0;

                inputStream = stream;
                // FileOutputStream truncates an existing file with the same name.
                outputStream = new FileOutputStream(saveFile);

                // Copies at most 4096 bytes per read. For example, a 10000-byte body read in full
                // chunks reports 4096, 8192 and then 10000 bytes saved.
                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    for(TimedSink sink : progressListeners) {
                        if(sink.getLabel().equals(url)) {
                            sink.setSpan(fileSizeDownloaded, fileSize);
                        }
                    }
                }

                outputStream.flush();

                return saveFile;
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
