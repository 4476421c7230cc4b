/*
 * Builds a Retrofit client on each call and asks the API's announcement endpoint. It returns a
 * cold Observable: the request starts only when someone subscribes, and it runs on the io
 * scheduler.
 */
package com.duowan.zaltalix.core.retrofit;

import com.duowan.mcbox.serverapi.netgen.AnnouncementInfo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Fetches the current system announcement from the HTTP API. The host is the system property
 * lobby.api.url, or the API host when it is not set.
 */
public class AnnouncementClient {

    /**
     * Retrofit turns this interface into the HTTP call at runtime. The relative path
     * "announcement" is resolved against the base URL.
     */
    interface AnnouncementApi {
        @GET("announcement")
        Observable<AnnouncementInfo> fetchAnnouncement();
    }

    /**
     * Emits the announcement; its data is null when none is set.
     */
    public static Observable<AnnouncementInfo> fetchAnnouncement() {
        // A new Retrofit is built on every call, so a changed lobby.api.url takes effect on the
        // next fetch. A base URL that has a path must end in "/", or build() throws.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Nothing is sent until subscription. The answer arrives on an io thread, so UI work needs
        // its own observeOn.
        return retrofit.create(AnnouncementApi.class).fetchAnnouncement().subscribeOn(Schedulers.io());
    }
}
