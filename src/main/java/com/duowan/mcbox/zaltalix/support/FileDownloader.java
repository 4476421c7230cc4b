/*
 * Blocking HTTP GET that streams the response body into a file, creating parent directories first,
 * and reports progress percentages to an optional Handler. It returns true only when the server
 * answered 200 and the whole body was written. Any exception is appended to an optional error
 * buffer and logged.
 */
package com.duowan.mcbox.zaltalix.support;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {

    public static boolean downloadFile(String urlGet, String localPath, Handler handler, StringBuffer errorBuffer) {
        boolean result = false;
        FileOutputStream fileOS = null;
        InputStream inputStream = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlGet);
        try {
            HttpResponse response;
            response = client.execute(get);
            // A non-200 status returns false without writing a file or an error message.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    // The finally block still runs here, with nothing opened yet.
                    return false;
                }
                long fileSize = entity.getContentLength();
                inputStream = entity.getContent();
                String dir = new File(localPath).getParentFile().getAbsolutePath();
                File parentFile = new File(dir);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                fileOS = new FileOutputStream(localPath);
                long downLoadCount = 0;
                int i;
                byte[] buf = new byte[256];
                while ((i = inputStream.read(buf)) != -1) {
                    downLoadCount += i;
                    fileOS.write(buf, 0, i);

                    if (handler != null) {
                        // Sent after every chunk of up to 256 bytes, with the percentage as the
                        // message's what value. For 512 of 2048 bytes the value is 25, so the same
                        // value may be sent many times.
                        handler.sendEmptyMessage((int) (downLoadCount / (float) fileSize * 100));
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            // A partly written file stays on disk and the result stays false.
            if (errorBuffer != null) {
                errorBuffer.append("download Exception->" + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                // Close errors are ignored so that they cannot replace the result.
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
