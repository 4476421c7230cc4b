/*
 * Turns a Pomelo request and its response into an RxJava Observable, and maps failures back to
 * integer codes. request builds a cold Observable, so each subscription sends the route again.
 * getErrorCode and parseErrorType read the code out of whatever error the stream ended with.
 */
package com.duowan.mcbox.serverapi;

import com.duowan.mcbox.pomelo.PomeloClientManager;
import com.duowan.mcbox.serverapi.netgen.lang.NetErrorException;
import com.google.gson.Gson;

import rx.Observable;

/**
 * The request base that the game-logic server's API wrappers share: a route and its JSON
 * parameters go out over the Pomelo connection, the reply comes back parsed into the given class.
 * A transport failure (not connected, timeout, dropped link) ends the stream with a
 * NetErrorException carrying the client's code, which getErrorCode reads back.
 */
public class ApiErrorParser {

    public static <T> Observable<T> request(final String route, final String params, final Class<T> rspClass) {
        return Observable.create(subscriber -> {
            // 10 is passed as the client's timeout argument. A return of -1 ends the stream at
            // once with a NetErrorException of code -1, described by
            // NetLogicApi.describeRcCode(-1).
            int result = PomeloClientManager.getInstance().request(route, params, 10, new PomeloClientManager.RequestResponseHandler() {
                @Override
                public void onStringResponse(int code, String data) {
                    // The reply code is not checked here; ServerApi.call checks the parsed code
                    // field. A fresh Gson parses each reply.
                    subscriber.onNext(new Gson().fromJson(data, rspClass));
                    subscriber.onCompleted();
                }

                @Override
                public void onErrorResponse(int code, byte[] data) {
                    subscriber.onError(new NetErrorException(code, NetLogicApi.describeRcCode(code)));
                }
            });
            if (result == -1) {
                subscriber.onError(new NetErrorException(-1, NetLogicApi.describeRcCode(-1)));
            }
        });
    }

    /**
     * The code a failed request ended with: the server's answer code or the client's transport
     * code; -1 for any other error.
     */
    /** The error type for ErrorType.typeToString: the same code as getErrorCode. */
    public static int parseErrorType(Throwable e) {
        return getErrorCode(e);
    }

    public static int getErrorCode(Throwable e) {
        // Any other throwable gives -1, the same code request uses when the client returns -1, so
        // callers cannot tell those two failures apart by code alone.
        return e instanceof NetErrorException ? ((NetErrorException) e).errorType : -1;
    }
}
