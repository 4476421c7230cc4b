/*
 * Receives a request's outcome: onFailure gets the RequestException, and onComplete gets an
 * untyped response that implementers cast.
 */
package com.d.net.request;

import com.toolkit.exception.RequestException;

/**
 * 响应回调。
 * 
 * @param <T>
 */
public interface ResponseCallback<T> {

    public void onFailure(NetworkRequest<T> request, RequestException error);

    public void onComplete(NetworkRequest<T> request, Object response);
}
