package com.dramerio.download;

import e.b_2;
import e.c.f_2;
import e.c.i;
import e.c.w;
import e.c.x;

import okhttp3.ad;

public interface DownloadApi {
    @f_2
    @w
    b_2<ad> downloadFile(@i(a = "download_identifier") String identifier, @x String letAddressSelectForMe);
}
