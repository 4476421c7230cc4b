/*
 * Stand-in for com.toolkit.exception.ResponseException of the maker's in-house toolkit (no registry
 * serves it), written from its callers in com/d/net/request: a request failure with a code, either
 * an HTTP status or an own negative code such as -65534 for a body that could not be built.
 */
package com.toolkit.exception;

public class ResponseException extends RequestException {

    public ResponseException(int code, Throwable cause) {
        super("Response error " + code + (cause == null ? "" : ": " + cause), cause);
    }
}
