package com.d.net.request.handler;

import com.toolkit.exception.ResponseException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * HttpEntity provider. Use this to handle complicated httpEntity initiation.
 * 
 * @param <T>
 */
public abstract class EntityProvider<T> {
    /**
     * Called to build the request body; may fail on I/O, response or JSON errors.
     */
    public abstract HttpEntity createEntity() throws IOException, ResponseException, JSONException;
}
