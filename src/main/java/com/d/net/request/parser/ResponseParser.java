/*
 * Converts an HTTP response entity into a result of type T. processHeaders receives the response
 * headers, parse reads a plain body and parseGzip a gzip-encoded one, each with an optional
 * progress callback.
 */
package com.d.net.request.parser;

import com.toolkit.exception.ResponseException;
import com.toolkit.exception.ResponseParseException;
import com.d.net.request.ProgressCallback;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 响应解析器。
 * 
 * @param <T>
 */
public interface ResponseParser<T> {
    public void processHeaders(Header[] headers);

    public T parse(HttpEntity entity, ProgressCallback<?> progressListener)
            throws IOException, ResponseParseException, ResponseException;

    public T parseGzip(HttpEntity entity, ProgressCallback<?> progressListener)
            throws IOException, ResponseParseException, ResponseException;
}
