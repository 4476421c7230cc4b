// Stand-in for the BS2 cloud-storage client's uploader (com.yy.yycloud.bs2.transfer), which no
// registry serves. It does the upload itself: off the calling thread it asks the credentials for
// the session token, then PUTs the file to <bs2.upload.url>/<bucket>/<key> (system property bs2.upload.url; the
// BS2 service is not reached), with the token in the Authorization header. The listener hears, on
// the main thread, a start, the bytes sent, then a completed (HTTP 200) or failed event.
package com.yy.yycloud.bs2.transfer;

import android.os.Handler;
import android.os.Looper;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TransferManager {
    private final BS2SessionCredentials credentials;

    public TransferManager(BS2SessionCredentials credentials, SmartDnsResolver resolver) {
        this.credentials = credentials;
    }

    public Upload upload(final PutObjectRequest request) {
        final Upload upload = new Upload();
        new Thread(() -> run(request, upload), "bs2-upload").start();
        return upload;
    }

    private void run(PutObjectRequest request, Upload upload) {
        long total = request.getFile().length();
        upload.getProgress().update(0, total);
        report(request, ProgressEventType.TRANSFER_STARTED_EVENT, 0);
        long sent = 0;
        try {
            String token = credentials.getSessionToken(request.getBucketName(), request.getKeyName(), "");
            URL url = new URL(System.getProperty("bs2.upload.url", "http://bs2.example") + "/"
                    + request.getBucketName() + "/" + URLEncoder.encode(request.getKeyName(), "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(total);
            c.setRequestProperty("Authorization", token);
            c.setRequestProperty("X-Device-Id", ConfigAppInfo.getDeviceId());
            byte[] buf = new byte[8192];
            try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = c.getOutputStream()) {
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    out.write(buf, 0, n);
                    sent += n;
                    upload.getProgress().update(sent, total);
                    report(request, ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT, n);
                }
            }
            int status = c.getResponseCode();
            c.disconnect();
            report(request, status == 200 ? ProgressEventType.TRANSFER_COMPLETED_EVENT
                    : ProgressEventType.TRANSFER_FAILED_EVENT, sent);
        } catch (IOException | BS2ClientException e) {
            report(request, ProgressEventType.TRANSFER_FAILED_EVENT, sent);
        }
    }

    private static void report(PutObjectRequest request, ProgressEventType type, long bytes) {
        final UiProgressListener listener = request.getProgressListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.HandleProgressChanged(new ProgressEvent(type, bytes)));
        }
    }
}
