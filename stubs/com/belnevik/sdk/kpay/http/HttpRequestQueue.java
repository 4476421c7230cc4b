// Stand-in for the KPay SDK (not served): runs its HTTP requests one after another on a worker
// thread and hands each answer to the request's callback on the main thread.
package com.belnevik.sdk.kpay.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpRequestQueue {
    private static final HttpRequestQueue instance = new HttpRequestQueue();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "kpay-http");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    private HttpRequestQueue() {
    }

    public static HttpRequestQueue getInstance() {
        return instance;
    }

    public void enqueue(HttpRequest request) {
        worker.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(request.method);
                if ("POST".equals(request.method)) {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> field : request.form.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                    }
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                byte[] bytes = read(in);
                main.post(() -> request.callback.onResponse(status, bytes));
            } catch (IOException e) {
                main.post(() -> request.callback.onFailure(String.valueOf(e.getMessage())));
            }
        });
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream input = in) {
            byte[] buf = new byte[4096];
            for (int n = input.read(buf); n > 0; n = input.read(buf)) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
