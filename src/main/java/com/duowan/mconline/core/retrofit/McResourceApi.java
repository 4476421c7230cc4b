/*
 * Reads the map and skin catalogue through three GET routes that share one service interface. Each
 * public method builds a new service through createApi, sends one request per subscription and
 * subscribes on the io scheduler. Nothing is cached between calls.
 */
package com.duowan.mconline.core.retrofit;

import android.content.Context;

import com.duowan.zaltalix.core.model.mcresource.McAllData;
import com.duowan.zaltalix.core.model.mcresource.McConfig;
import com.duowan.zaltalix.core.model.mcresource.resdetail.McResDetail;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The map and skin catalogue of the HTTP API: its settings (the tools app's download address and
 * how many game versions it knows), the resources of a type, and one resource's details. The host
 * is the system property lobby.api.url, as for LoginClient. Requests run on the io scheduler;
 * callers move the results to the main thread.
 */
public class McResourceApi {

    /**
     * Every route is relative to the base URL, and the ids are sent as query strings.
     */
    interface McResourceService {
        @GET("mcresource/config")
        Observable<McConfig> getConfig();

        @GET("mcresource/list")
        Observable<McAllData> getResources(@Query("baseTypeId") String baseTypeId);

        @GET("mcresource/detail")
        Observable<McResDetail> getDetail(@Query("id") String resourceId);
    }

    /**
     * Builds a new Retrofit instance and proxy on every request, so each call pays that setup. The
     * base URL must end in "/" if it has a path.
     */
    private static McResourceService createApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(McResourceService.class);
    }

    /** The catalogue's settings; the same for every screen that asks. */
    public static Observable<McConfig> getConfig(Context context) {
        // Each subscription sends its own GET on mcresource/config.
        return createApi().getConfig().subscribeOn(Schedulers.io());
    }

    /** The resources of a base type ("1" maps, "2" skins), grouped by the day they came out, newest first. */
    public static Observable<McAllData> getResources(String baseTypeId) {
        // The type id is sent as given, as the query parameter baseTypeId; a null leaves the
        // parameter out.
        return createApi().getResources(baseTypeId).subscribeOn(Schedulers.io());
    }

    /**
     * The resource id goes as the query parameter id of mcresource/detail.
     */
    public static Observable<McResDetail> getDetail(String resourceId) {
        return createApi().getDetail(resourceId).subscribeOn(Schedulers.io());
    }
}
