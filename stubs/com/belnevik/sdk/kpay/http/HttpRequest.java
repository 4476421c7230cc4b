// Stand-in for the KPay SDK (not served): one HTTP request to the pay provider, run by
// HttpRequestQueue. The callback hears the status and body, or why no answer came, on the main
// thread.
package com.belnevik.sdk.kpay.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    public interface Callback {
        void onResponse(int status, byte[] body);

        void onFailure(String message);
    }

    final String url;
    final String method;
    final Callback callback;
    final Map<String, String> form = new LinkedHashMap<>();

    public HttpRequest(String url, String method, Callback callback) {
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    /** A form field, sent in the body of a POST. */
    public HttpRequest param(String name, String value) {
        form.put(name, value == null ? "" : value);
        return this;
    }
}
