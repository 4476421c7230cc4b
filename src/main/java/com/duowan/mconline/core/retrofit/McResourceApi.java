package com.duowan.mconline.core.retrofit;

import android.content.Context;

import com.duowan.zaltalix.core.model.mcresource.McConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The map and skin resource service: its config, whose share part links the tools app's package.
 * The host is the system property lobby.api.url, or the API host when it is not set.
 */
public class McResourceApi {

    interface McResourceService {
        @GET("mcresource/config")
        Observable<McConfig> getConfig();
    }

    private static McResourceService service() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(McResourceService.class);
    }

    /**
     * Emits the config once, off the main thread.
     */
    public static Observable<McConfig> getConfig(Context context) {
        return service().getConfig().subscribeOn(Schedulers.io());
    }
}
