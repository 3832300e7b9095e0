/*
 * Wraps every HTTP response body in a counting source, so that as the body is read, progress
 * listeners learn how many bytes have come through. The identifier comes from the request's
 * download_identifier header and is compared with each listener's title on every read. The
 * listener list is static and shared by every client that uses this class. ServiceFactory
 * registers it as a network interceptor, so it sees responses as they come off the network.
 */
package com.dramerio.network.interceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.dramerio.network.progress.TimedSource;

/**
 * Wraps response bodies so that listeners whose title matches the request's
 * "download_identifier" header are told about the download progress.
 */
public class DownloadProgressInterceptor implements Interceptor {

    // Read on the download threads while listeners come and go on others.
    private static List<TimedSource> listeners = new CopyOnWriteArrayList<TimedSource>();

    /** The listener is told the progress of downloads whose identifier is its title. */
    public static void addListener(TimedSource listener) {
        listeners.add(listener);
    }

    public static void removeListener(TimedSource listener) {
        listeners.remove(listener);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // Without the header this is null and no title equals it, so no listener is updated.
        String downloadId = originalResponse.request().header("download_identifier");
        ProgressResponseBody responseBody = new ProgressResponseBody(downloadId, originalResponse.body());
        return originalResponse.newBuilder().body(responseBody).build();
    }

    private static class ProgressResponseBody extends ResponseBody {

        private ResponseBody body;

        ProgressResponseBody(String downloadId, ResponseBody body) {
            this.downloadId = downloadId;
            this.body = body;
        }

        private BufferedSource bufferedSource;

        @Override
        public MediaType contentType() { return body.contentType(); }

        @Override
        public long contentLength() { return body.contentLength(); }

        @Override
        public BufferedSource source() {
            // Built once and cached, so repeated source() calls share one wrapped stream and one
            // running byte count.
            return (bufferedSource == null) ? (bufferedSource = Okio.buffer(wrapSource(body.source()))) : (bufferedSource);
        }

        private String downloadId;

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytes = super.read(sink, byteCount);
                    // At end of stream super.read returns -1, which adds nothing. For example,
                    // reads of 8192 and then 2000 bytes on a 10192-byte body report 8192 and then
                    // 10192, and the final -1 read reports 10192 again.
                    totalRead += bytes != -1L ? bytes : 0;

                    for(TimedSource timedSource : listeners) {
                        if(timedSource.getTitle().equals(downloadId)) {
                            // The total may be -1 when the response has no known length.
                            timedSource.setRange(totalRead, body.contentLength());
                        }
                    }

                    return bytes;
                }
            };
        }
    }
}
