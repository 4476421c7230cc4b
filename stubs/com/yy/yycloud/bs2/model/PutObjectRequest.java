// Stand-in for the BS2 client's upload request (com.yy.yycloud.bs2.model).
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.UiProgressListener;

import java.io.File;

public class PutObjectRequest {
    String bucket;
    String key;
    File file;
    UiProgressListener listener;
    boolean forceOnce;

    public PutObjectRequest withBucketName(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public PutObjectRequest withKeyName(String key) {
        this.key = key;
        return this;
    }

    public PutObjectRequest withFile(File file) {
        this.file = file;
        return this;
    }

    public PutObjectRequest withProgressListener(UiProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public PutObjectRequest withForceOnceUpload(boolean forceOnce) {
        this.forceOnce = forceOnce;
        return this;
    }

    public String getBucketName() {
        return bucket;
    }

    public String getKeyName() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public UiProgressListener getProgressListener() {
        return listener;
    }
}
