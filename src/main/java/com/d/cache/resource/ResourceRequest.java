/*
 * Accepts only ResourceUris with an http or https scheme and turns each into a NetworkRequest
 * whose response body a FileEntityParser stores as a cached File. Subclasses supply the
 * FileResponseCallback methods. createRequest forwards the request's onError and onResponse to
 * those methods and attaches the optional download progress callback.
 */
package com.d.cache.resource;

import com.toolkit.exception.RequestException;
import com.d.net.request.DownloadProgressCallback;
import com.d.net.request.NetworkRequest;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpRequest;

public abstract class ResourceRequest implements FileResponseCallback {
    private ResourceManager manager;
    private ResourceUri resourceUri;
    private DownloadProgressCallback progressListener;

    public ResourceRequest(ResourceManager manager, ResourceUri resourceUri)
            throws URISyntaxException {
        this(manager, resourceUri, null);
    }

    public ResourceRequest(ResourceManager manager, ResourceUri resourceUri,
            DownloadProgressCallback progressListener) throws URISyntaxException {
        // A URI with no scheme makes getScheme() return null, and it is rejected
        // below like any other scheme.
        String scheme = resourceUri.getUri().getScheme();
        // The comparison is case-sensitive, so a scheme written as "HTTP" is rejected with
        // URISyntaxException.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            this.manager = manager;
            this.progressListener = progressListener;
            this.resourceUri = resourceUri;
        } else {
            throw new URISyntaxException(resourceUri.getUri().toString(), "scheme invilidate fail");
        }
    }

    public NetworkRequest<File> createRequest() {
        // The Android Uri is re-parsed through its string form into a java.net.URI; URI.create
        // throws IllegalArgumentException for strings it cannot parse.
        NetworkRequest<File> request = new NetworkRequest<File>(1,
                URI.create(resourceUri.getUri().toString()), null) {

            @Override
            public void onError(RequestException error) {
                ResourceRequest.this.onFailure(this, error);
            }

            @Override
            public void onResponse(File response) {
                ResourceRequest.this.onComplete(this, response);
            }

            @Override
            public void onPrepareRequest(HttpRequest request) {
            }

        };
        if (progressListener != null) {
            request.setProgressCallback(progressListener);
        }
        // Each NetworkRequest gets its own parser bound to this manager and URI, so the body is
        // stored under this resource's key.
        request.setResponseParser(new FileEntityParser(manager, resourceUri));
        return request;
    }
}
