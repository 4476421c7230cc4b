/*
 * Fetches the list of downloadable game versions. Each call builds its own Retrofit with Gson and
 * RxJava adapters and returns a cold observable that runs on the io scheduler.
 */
package com.duowan.mconline.core.retrofit.api;

import com.duowan.zaltalix.core.retrofit.model.McDownloadInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The box server's list of game versions that can be downloaded, with their package addresses and
 * MD5 sums. The host is the system property lobby.api.url, or the API host when it is not set.
 */
public class McboxServerClient {

    /**
     * A GET on mcbox/mc-download with no parameters, relative to the base URL.
     */
    interface McboxServerApi {
        @GET("mcbox/mc-download")
        Observable<McDownloadInfo> fetchMcDownloadInfo();
    }

    /**
     * Emits the version list once, off the main thread.
     */
    public static Observable<McDownloadInfo> getMcDownloadInfo() {
        // Rebuilt on every call, with no cache. The base URL must end in "/" if it has a path.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Each subscription sends a new request; without observeOn, results arrive on an io
        // thread.
        return retrofit.create(McboxServerApi.class).fetchMcDownloadInfo().subscribeOn(Schedulers.io());
    }
}
