package com.d.net.request;

/**
 * 请求进度回调。
 * 
 * @param <T>
 */
public interface ProgressCallback<T> {
    /**
     * Called with the current status each time progress is made.
     */
    public void statusCallback(T status);
}
