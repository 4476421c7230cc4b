/*
 * Game data listener that ties a reply to the TCP request it belongs to: it keeps the request's
 * start time, CompositeSubscription and callback and hands them, with each arriving byte array, to
 * TcpRequest.onResponse, which works out the delay and decides whether to report.
 */
package com.duowan.zaltalix.core.callback;

import com.duowan.mcbox.serverapi.NetLogicApi;


final class TcpResponseHandler implements NetLogicApi.GameDataListener {
    private final long timestamp;
    private final rx.subscriptions.CompositeSubscription request;
    private final ConnectionHelper.ConnectionCallback callback;

    private TcpResponseHandler(final long timestamp, final rx.subscriptions.CompositeSubscription request, final ConnectionHelper.ConnectionCallback callback) {
        this.timestamp = timestamp;
        this.request = request;
        this.callback = callback;
    }

    public static NetLogicApi.GameDataListener create(final long timestamp, final rx.subscriptions.CompositeSubscription request, final ConnectionHelper.ConnectionCallback callback) {
        return new TcpResponseHandler(timestamp, request, callback);
    }

    @Override
    public void onGameData(final byte[] response) {
        TcpRequest.onResponse(timestamp, request, callback, response);
    }
}
