/*
 * Stand-in for com.toolkit.exception.RequestException of the maker's in-house toolkit (no registry
 * serves it), written from its callers in com/d/net/request and com/d/cache/resource: the failure a
 * request reports to ResponseCallback.onFailure; callers read getMessage().
 */
package com.toolkit.exception;

public class RequestException extends Exception {

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
