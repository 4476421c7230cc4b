/*
 * Fetches download information over Retrofit and turns the encrypted response body into a
 * McDownloadInfos object. requestDownloadInfos builds a client whose converter factory sends every
 * response through ResponseBodyConverter, which calls back into parseDownloadInfos here. That
 * method reads the body, gets the key from ApiKeyProvider, reverses the XOR in decryptPayload and
 * hands the JSON to Gson. Failures along this path are printed and yield a null result instead of
 * an error.
 */
package com.duowan.zaltalix.core.retrofit.download;

import android.util.Base64;

import com.duowan.zaltalix.core.retrofit.model.McDownloadInfos;
import com.google.gson.Gson;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

/**
 * 获取mc文件下载地址的类
 */
public class McDownloadClient {

    /**
     * 调用api，返回mc下载地址信息
     */
    public static rx.Observable<McDownloadInfos> requestDownloadInfos() {
        // A new Retrofit instance is built on every call; the base URL comes from the
        // lobby.api.url system property, with the literal as the fallback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("lobby.api.url", "http://api.example"))
                .addConverterFactory(DecryptingConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        McDownloadApi api = retrofit.create(McDownloadApi.class);
        // Subscribing on the io scheduler keeps the request, decryption and parsing off the
        // subscribing thread.
        return api.fetchDownloadInfos().subscribeOn((rx.schedulers.Schedulers.io()));
    }

    public static class DecryptingConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, McDownloadInfos> fromResponseBody(Type type, Annotation[] annotations) {
            return ResponseBodyConverter.getInstance();
        }

        @Override
        public Converter<McDownloadInfos, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
            // Returning null tells Retrofit that this factory supplies no request body converter.
            return null;
        }

        public static DecryptingConverterFactory create() {
            return new DecryptingConverterFactory();
        }

        /**
         * 解析返回的payload， 返回解密后的字符串
         * base64解码后，从最后一个byte往前跟key循环异或
         */
        public static String decryptPayload(String payload, String key) {
            // Key bytes are used in order, starting from the last payload byte. For a 3-byte key
            // k0 k1 k2 and 5 payload bytes, byte 4 uses k0, byte 3 k1, byte 2 k2, byte 1 k0 and
            // byte 0 k1. A null key, or an empty key with a non-empty payload, throws inside the
            // try and leaves the result null.
            String result = null;
            byte[] encrypted;
            try {
                encrypted = payload.getBytes();
                encrypted = Base64.decode(encrypted, Base64.DEFAULT);
                byte[] decrypted = new byte[encrypted.length];
                byte[] keys = key.getBytes();
                int j = 0;
                for (int i = encrypted.length - 1; i >= 0; --i) {
                    int a = (encrypted[i]);
                    int b = (keys[j]);
                    int decode = a ^ b;
                    decrypted[i] = (byte) (decode);
                    j++;
                    // Wrapping the index lets a key shorter than the payload repeat.
                    if (j == keys.length) {
                        j = 0;
                    }
                }
                // The bytes are read as UTF-8 only after every byte has been XORed, because one
                // character may span several bytes.
                result = new String(decrypted, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 调用解密， gson解析，输出mc下载地址信息
         */
        static McDownloadInfos parseDownloadInfos(ResponseBody body) throws IOException {
            String json;
            McDownloadInfos downloadInfos = null;
            try {
                // The body is read whole into a string before decrypting, because decryptPayload
                // needs the complete Base64 text.
                json = body.string();
                String key = ApiKeyProvider.getKey();
                json = decryptPayload(json, key);
                Gson gson = new Gson();
                downloadInfos = gson.fromJson(json, McDownloadInfos.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadInfos;
        }
    }
}
