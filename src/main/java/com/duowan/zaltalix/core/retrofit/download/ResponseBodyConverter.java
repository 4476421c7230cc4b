/*
 * Exposes response-body conversion to Retrofit as a stateless singleton. convert only delegates to
 * McDownloadClient.DecryptingConverterFactory.parseDownloadInfos, so decryption and parsing are
 * changed there.
 */
package com.duowan.zaltalix.core.retrofit.download;

import com.duowan.zaltalix.core.retrofit.model.McDownloadInfos;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import retrofit.Converter;

/**
 * 从客户端http响应获取payload，进行解密，调用gson解析
 */
final class ResponseBodyConverter implements Converter<ResponseBody,McDownloadInfos> {
    /**
     * One shared instance is enough because the converter holds no state.
     */
    private static final ResponseBodyConverter INSTANCE = new ResponseBodyConverter();

    private ResponseBodyConverter() {
    }

    static Converter<ResponseBody, McDownloadInfos> getInstance() {
        return INSTANCE;
    }

    @Override
    public McDownloadInfos convert(ResponseBody body) throws IOException {
        return McDownloadClient.DecryptingConverterFactory.parseDownloadInfos(body);
    }
}
