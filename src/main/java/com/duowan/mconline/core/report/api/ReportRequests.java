/*
 * Each public method builds a fresh Retrofit client through createApi, calls one endpoint of
 * ReportService and moves the subscription onto the io scheduler. Nothing is sent until the
 * returned Observable is subscribed. Gson maps the JSON answers onto the report model types.
 */
package com.duowan.mconline.core.report.api;

import com.duowan.zaltalix.core.report.model.BeReportCount;
import com.duowan.zaltalix.core.report.model.CheckReport;
import com.duowan.zaltalix.core.report.model.Report;
import com.duowan.zaltalix.core.report.model.RestCount;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Reports of players to the HTTP API: file one, how many the reporter may still file, whether a
 * player was reported already, and how often a player has been reported. The host is the system
 * property lobby.api.url, as for LoginClient. Requests run on the io scheduler; callers move the
 * results to the main thread.
 */
public class ReportRequests {

    /**
     * The paths are relative, so they are resolved against the base URL, which Retrofit expects to
     * end with a slash.
     */
    interface ReportService {
        /**
         * A form-encoded POST that sends token, content and targetId in the body, while the GET
         * calls below put their ids in the query.
         */
        @FormUrlEncoded
        @POST("report/submit")
        Observable<Report> report(@Field("token") String token, @Field("content") String content,
                                  @Field("targetId") long targetId);

        @GET("report/restCount")
        Observable<RestCount> getRestCount(@Query("uid") long uid);

        @GET("report/check")
        Observable<CheckReport> checkReport(@Query("uid") long uid, @Query("targetId") long targetId);

        @GET("report/beReportCount")
        Observable<BeReportCount> getBeReportCount(@Query("targetId") long targetId);
    }

    private static ReportService createApi() {
        // Read on every call, so a change to the system property applies from the next request on.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(ReportService.class);
    }

    /**
     * Reports the player userId for the reasons in content, as the user the token proves.
     */
    public static Observable<Report> report(String token, String content, long userId) {
        // userId is sent as targetId, and the reporter is known only from the token.
        return createApi().report(token, content, userId).subscribeOn(Schedulers.io());
    }

    /**
     * How many reports the user senderId may still file today, in data.left.
     */
    public static Observable<RestCount> getRestCount(long senderId) {
        return createApi().getRestCount(senderId).subscribeOn(Schedulers.io());
    }

    /**
     * Whether senderId has reported userId already, in data.checked.
     */
    public static Observable<CheckReport> checkReport(long senderId, long userId) {
        return createApi().checkReport(senderId, userId).subscribeOn(Schedulers.io());
    }

    /**
     * How many times the player has been reported, in data.total.
     */
    public static Observable<BeReportCount> getBeReportCount(long userId) {
        return createApi().getBeReportCount(userId).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the same request as getBeReportCount.
     */
    public static Observable<BeReportCount> request(long userId) {
        return getBeReportCount(userId);
    }
}
