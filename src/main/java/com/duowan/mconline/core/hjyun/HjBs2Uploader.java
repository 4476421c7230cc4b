/*
 * Uploads image files to a BS2 cloud bucket and reports progress, completion and failure to the
 * one OnUploadHandler given at construction. The constructor sets the app info and builds a
 * TransferManager whose credentials provider fetches a session token over HTTP on first use, then
 * caches it in mBs2Token for later uploads. The public uploadPicture calls take either a File or a
 * file name, which is looked up under zaltalix/images on external storage. Both paths build a
 * PutObjectRequest keyed by the file name, start it and keep the returned Upload in mUpload, which
 * the progress listener reads for totals.
 */
package com.duowan.mconline.core.hjyun;

import android.os.Environment;

import com.common.log.Logger2;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.retrofit.RetrofitHelper;
import com.duowan.mconline.core.retrofit.model.Bs2ServiceRes;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;
import com.yy.yycloud.bs2.transfer.TransferManager;
import com.yy.yycloud.bs2.transfer.TransferProgress;
import com.yy.yycloud.bs2.transfer.Upload;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class HjBs2Uploader {

    /**
     * Bucket used by both uploadPicture overloads.
     */
    private static final String BUCKET_PICTURE = "mconlinepicture";

    /**
     * Null until the first successful token fetch; it is assigned only in getSessionToken and is
     * then reused for every later upload and bucket of this instance.
     */
    private String mBs2Token = null;
    private TransferManager tm;
    /**
     * Receives callbacks from both upload paths and from the token fetch in Bs2UploadCredentials.
     */
    private OnUploadHandler mHandler = null;

    /**
     * ConfigAppInfo is set through static calls on every construction, before the TransferManager
     * below is built.
     */
    public HjBs2Uploader(OnUploadHandler handler) {
        ConfigAppInfo.setAppId("YOUR_APP_ID");
        ConfigAppInfo.setAppVersion("1");
        ConfigAppInfo.setDeviceId(String.valueOf(AccountManager.getInstance().getDeviceId()));
        ConfigAppInfo.setNetworkType(2);
        // The credentials are an inner class so they can read and write mBs2Token and call
        // mHandler.
        this.tm = new TransferManager(new Bs2UploadCredentials(), new SmartDnsResolver());
        this.mHandler = handler;
    }

    public void uploadPicture(String key) {
        upload(BUCKET_PICTURE, key);
    }

    /**
     * This overload uses the File as given and skips the external-storage checks that the key
     * overload makes.
     */
    public void uploadPicture(File file) {
        upload(BUCKET_PICTURE, file);
    }

    /**
     * 上传到云
     *
     * @param bucket
     */
    private void upload(String bucket, File file) {
        // The object key is only the file name, so same-named files from different folders get the
        // same key in the bucket.
        final String key = file.getName();

        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest
                .withBucketName(bucket)
                .withKeyName(key)
                .withFile(file)
                .withProgressListener(new UiProgressListener() {
                    @Override
                    public void HandleProgressChanged(ProgressEvent progressEvent) {
                        // A completed event goes to onCompleted with the key, a failed event goes
                        // to onFailure, and every other event type goes to onProgress.
                        if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                            HjBs2Uploader.this.mHandler.onCompleted(key);
                        } else if (progressEvent.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT) {
                            HjBs2Uploader.this.mHandler.onFailure("upload failed: " + key);
                        } else {
                            // mUpload is the field assigned from tm.upload below and holds the
                            // most recently started upload of this uploader.
                            TransferProgress progress = mUpload.getProgress();
                            // The first argument is the event's byte count, while the total and
                            // the percent come from the overall transfer progress.
                            HjBs2Uploader.this.mHandler.onProgress(progressEvent.getBytesTransferred(),
                                    progress.getTotalBytesToTransfer(),
                                    progress.getPercentTransferred());
                        }
                    }

                    @Override
                    public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
                        Logger2.log("=====> HandlePersistableTransfer");
                    }
                })
                .withForceOnceUpload(true);

        // The returned Upload replaces any earlier one in mUpload, which the listener above reads.
        mUpload = tm.upload(putObjectRequest);
    }

    private Upload mUpload;

    /**
     * Uploads a file named key from zaltalix/images on external storage; every failure is reported
     * through onFailure, never thrown.
     */
    private void upload(String bucket, final String key) {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes. Any other state, such as read-only media, goes to onFailure
        // with the state string appended.
        if (StringUtils.equals(state, Environment.MEDIA_MOUNTED)) {// we can read and write the media

            try {
                File rootDir = Environment.getExternalStorageDirectory();
                File parentFile = new File(rootDir, "zaltalix/images");
                // If the folder did not exist it is created empty, so the check below then reports
                // "file not exist".
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                File file = new File(parentFile, key);
                // Missing paths and directories both get the same message and return before any
                // request is built or token is fetched.
                if (!file.exists() || !file.isFile()) {
                    mHandler.onFailure("file not exist");
                    return;
                }

                PutObjectRequest putObjectRequest = new PutObjectRequest();
                putObjectRequest
                        .withBucketName(bucket)
                        .withKeyName(key)
                        .withFile(file)
                        .withProgressListener(new UiProgressListener() {
                            @Override
                            public void HandleProgressChanged(ProgressEvent progressEvent) {
                                if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                                    HjBs2Uploader.this.mHandler.onCompleted(key);
                                } else if (progressEvent.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT) {
                                    HjBs2Uploader.this.mHandler.onFailure("upload failed: " + key);
                                } else {
                                    TransferProgress progress = mUpload.getProgress();
                                    HjBs2Uploader.this.mHandler.onProgress(progressEvent.getBytesTransferred(),
                                            progress.getTotalBytesToTransfer(),
                                            progress.getPercentTransferred());
                                }
                            }

                            @Override
                            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
                                Logger2.log("=====> HandlePersistableTransfer");
                            }
                        })
                        .withForceOnceUpload(true);

                mUpload = tm.upload(putObjectRequest);
            } catch (Exception e) {
                // e.toString() gives the exception class and message, and that text becomes
                // errMsg.
                mHandler.onFailure(e.toString());
                e.printStackTrace();
            }

        }else {
            mHandler.onFailure("error external storage: " + state);
        }



    }

    /**
     * Gives TransferManager a session token for a request's bucket, key and description, and only
     * contacts the server while no token is cached.
     */
    private class Bs2UploadCredentials implements BS2SessionCredentials {

        @Override
        public String getSessionToken(String bucket, final String key, String desc) throws BS2ClientException {
            // The first call asks the server synchronously for a token for the current user id and
            // this bucket. Later calls return the cached token whatever bucket they name.
            if (mBs2Token == null) {
                try {
                    Bs2ServiceRes res = RetrofitHelper.requestBs2Token(AccountManager.getInstance().getUserId(), bucket)
                            .body();
                    // A null body throws BS2ClientException to TransferManager. An IOException is
                    // instead reported to the handler and answered with an empty string. Neither
                    // path caches anything, so the next call asks the server again.
                    if (res == null) {
                        throw new BS2ClientException("get bs2 token error");
                    }
                    mBs2Token = res.getBs2token();
                    Logger2.log("======> bucket: %s  key: %s", bucket, key);
                    return mBs2Token;
                } catch (IOException e) {
                    mHandler.onFailure("get bs2 token error");
                    e.printStackTrace();
                    return "";
                }
            } else {
                return mBs2Token;
            }
        }
    }

    /**
     * onFailure gets a fixed message, an exception's text, an external-storage state, or "upload
     * failed: " followed by the key.
     */
    public interface OnUploadHandler {
        void onProgress(long transfer, long total, double percent);

        void onCompleted(String key);

        void onFailure(String errMsg);
    }

}
