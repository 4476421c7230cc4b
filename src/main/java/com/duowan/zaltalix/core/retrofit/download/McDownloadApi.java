/*
 * Declares the single GET endpoint that Retrofit turns into an Observable of download info.
 */
package com.duowan.zaltalix.core.retrofit.download;

import com.duowan.zaltalix.core.retrofit.model.McDownloadInfos;

import retrofit.http.GET;

public interface McDownloadApi {
    @GET("/api/m/mc/v4/mcbox-config/mc-download-online")
    public
    rx.Observable<McDownloadInfos> fetchDownloadInfos();
}
