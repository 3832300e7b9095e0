/*
 * Retrofit endpoint that streams a file from a full URL, sending a caller-supplied identifier in a
 * download_identifier header.
 */
package com.dramerio.download;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

public interface DownloadApi {
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Header("download_identifier") String identifier, @Url String fileUrl);
}
