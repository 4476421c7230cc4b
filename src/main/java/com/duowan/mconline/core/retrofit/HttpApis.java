/*
 * Shared helpers for the package's HTTP clients. create builds a Retrofit proxy for any service
 * interface with Gson and RxJava adapters, and token turns the account's login token into a string
 * that is never null.
 */
package com.duowan.mconline.core.retrofit;

import com.duowan.mconline.core.account.AccountManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP API's service interfaces (host: system property lobby.api.url, as the other
 * clients) and gives the login token that proves the user.
 */
final class HttpApis {

    /**
     * Only static helpers, so no instances.
     */
    private HttpApis() {
    }

    /**
     * A new Retrofit and proxy on every call, with nothing cached. The base URL must end in "/" if
     * it carries a path, or build() throws.
     */
    static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    static String token() {
        String token = AccountManager.getInstance().getToken();
        // A null token becomes "", so form fields and queries still carry an empty token instead
        // of Retrofit dropping the parameter.
        return token == null ? "" : token;
    }
}
