/*
 * Makes sure a fixed set of native libraries sits in the app's private "lib" directory, then
 * installs a load callback. init() does the check on an io thread. It first counts matching file
 * names in that directory; if that fails it unpacks a downloaded archive from storage, but only
 * when the archive's MD5 matches. On success it installs the MainFramePatcher callback on the main
 * thread. downloadZipSo() fetches that archive with FileDownloader, records each state change in
 * mSoDownloadStatus, passes it to every registered listener and, on completion, asks
 * HjVoiceManager to prepare its SDK. mSoStatus is shared by the check, unpack and load steps so
 * that later calls skip work already done.
 */
package com.duowan.mconline.core.hjyun;

import android.annotation.SuppressLint;
import android.content.Context;

import com.duowan.mconline.core.jni.NativeBridge;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.AppContext;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.log.util.Logger2;
import com.zalvinor.jni.MainFramePatcher;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action3;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Single process-wide instance. mSoStatus is written both on the io thread (check and unpack) and
 * on the main thread (loadSo).
 */
public class HjySoLoaderManager {

    /**
     * States of one archive download; downloadZipSo starts a new download only from NONE or ERROR.
     */
    public enum DLStatus {
        NONE,
        START,
        PROGRESS,
        COMPLETE,
        ERROR
    }

    public static HjySoLoaderManager getInstance(){
        return ourInstance;
    }

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null.
     */
    private static HjySoLoaderManager ourInstance = new HjySoLoaderManager();

    // 0: not checked yet, 1: libraries present in the lib dir, 2: load callback installed
    private int mSoStatus = 0;
    /**
     * Name passed to Context.getDir, which creates and returns a private directory whose name
     * Android prefixes with "app_".
     */
    private String mSoLibName = "lib";
    /**
     * Expected MD5 of the archive; hasZipSo and unzipSoToLibs both treat a file that fails this
     * check as absent.
     */
    private String mZipFileMd5 = "32a2a94d2cf02994e31b72a7c53213fa";
    private String mZipFileName = "voice_so.hjy";
    /**
     * The voice.so.url system property overrides the built-in download address.
     */
    private String mDownloadUrl = System.getProperty("voice.so.url", "http://pkg.example/common/mc/online/voice_so.hjy");
    /**
     * The libraries counted by existSoInLib; all six must be matched for the directory to count as
     * ready.
     */
    private String[] mNeedLoadSo = new String[]{"libmediacodec.so",
            "libYCloudLive.so", "libmainframe.so", "libservice.so", "libsession.so", "libsmartdns.so"};

    /**
     * Held in a HashSet, so registering the same listener twice has no effect.
     */
    private Set<Action3<DLStatus, Long, Long>> mDownloadListeners = new HashSet<>();

    /**
     * Last reported download state; it starts at NONE and only the downloader callbacks below
     * change it.
     */
    private DLStatus mSoDownloadStatus = DLStatus.NONE;

    private HjySoLoaderManager(){
    }

    /**
     * Does nothing once mSoStatus is non-zero, that is after libraries were found, unpacked or
     * loaded.
     */
    public void init(){
        if (mSoStatus != 0) {
            return;
        }
        // The check and unpack do disk I/O on the io scheduler, loadSo runs on the main thread,
        // and an exception thrown by the check is only printed.
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        // Unpacking is attempted only when the directory check fails; when both
                        // fail, false is emitted and loadSo is skipped.
                        if (!existSoInLib()
                                && !unzipSoToLibs()
                                ) {
                            Logger2.debug("====> next false");
                            subscriber.onNext(false);
                        } else {
                            Logger2.debug("====> next true");
                            subscriber.onNext(true);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSuc -> {
                    if (isSuc) {
                       loadSo();
                    }
                }, t -> t.printStackTrace());
    }

    public boolean isLoadedSo() {
        return true;
    }

    public void addDownLoadListener(Action3<DLStatus, Long, Long> listener){
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(Action3<DLStatus, Long, Long> listener){
        mDownloadListeners.remove(listener);
    }

    /**
     * Repeated calls during START, PROGRESS or COMPLETE are ignored, and a call after ERROR
     * retries.
     */
    public void downloadZipSo(){
        Logger2.debug("[so] "+"====> download status: "+mSoDownloadStatus);
        if (mSoDownloadStatus == DLStatus.NONE
                || mSoDownloadStatus == DLStatus.ERROR
                ) {
            Logger2.debug("[so] "+"====> 00000 download status: "+mSoDownloadStatus);
            File dir = FileUtils.getStorageDir();
            // The archive goes to the same storage path that hasZipSo and unzipSoToLibs read.
            String absoluteFile =  new File(dir, mZipFileName).getAbsolutePath();
            // setForceReDownload(true) makes FileDownloader fetch the file again even if one
            // already exists at that path.
            FileDownloader
                    .getImpl()
                    .create(mDownloadUrl)
                    .setPath(absoluteFile)
                    .setListener(new FileDownloadLargeFileListener() {

                        // As a large-file listener, only the long-valued callbacks report
                        // anything; the int overloads further down are left empty.
                        @Override
                        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        }

                        @Override
                        protected void started(BaseDownloadTask task) {
                            super.started(task);
                            Logger2.debug("[so] "+"======> Start download");
                            // START reaches listeners with both sizes 0.
                            mSoDownloadStatus = DLStatus.START;
                            callDownloadListener(mSoDownloadStatus, 0L, 0L);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                            // Byte counts are passed to listeners unchanged, e.g. (PROGRESS,
                            // 1048576, 4194304).
                            mSoDownloadStatus = DLStatus.PROGRESS;
                            callDownloadListener(mSoDownloadStatus, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }

                        // Completion neither checks nor unpacks the archive here; listeners get
                        // COMPLETE with zero sizes before the voice SDK is prepared.
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            StatReporter.event("hjy_voice_config")
                                    .put("label", "download_so_success")
                                    .send();
                            mSoDownloadStatus = DLStatus.COMPLETE;
                            callDownloadListener(mSoDownloadStatus, 0L, 0L);
                            HjVoiceManager.getInstance().prepareVoiceSdk();
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            StatReporter.event("hjy_voice_config")
                                    .put("label", "download_so_error")
                                    .send();
                            Logger2.debug("[so] "+"======> Error download");
                            e.printStackTrace();
                            mSoDownloadStatus = DLStatus.ERROR;
                            // An HTTP failure puts the status code in the currentSize slot, e.g.
                            // (ERROR, 404, -1), while any other failure sends (ERROR, -1, -1), so
                            // listeners can tell the two apart.
                            if (e instanceof FileDownloadHttpException) {
                                int resultCode = ((FileDownloadHttpException) e).getCode();
                                callDownloadListener(mSoDownloadStatus, resultCode, -1L);
                            } else {
                                callDownloadListener(mSoDownloadStatus, -1L, -1L);
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }
                    })
                    .setForceReDownload(true)
                    .start();

        }
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners during the call without a
     * ConcurrentModificationException.
     */
    private void callDownloadListener(DLStatus status, long currentSize, long totalSize) {
        Set<Action3<DLStatus, Long, Long>> temp = new HashSet<>();
        temp.addAll(mDownloadListeners);
        for (Action3<DLStatus, Long, Long> l : temp) {
            l.call(status, currentSize, totalSize);
        }
    }

    /**
     * True only when there is neither an archive with a matching MD5 nor a ready library
     * directory; existSoInLib also answers true once mSoStatus is non-zero.
     */
    public boolean isNeedDownloadSo() {
        return !hasZipSo() && !existSoInLib();
    }

    /**
     * Only START and PROGRESS count as downloading; COMPLETE and ERROR do not.
     */
    public boolean isDownloadingSo() {
        return mSoDownloadStatus == DLStatus.START || mSoDownloadStatus == DLStatus.PROGRESS;
    }

    public DLStatus getDownloadStatus(){
        return mSoDownloadStatus;
    }

    /**
     * When mSoStatus is non-zero it returns true without touching the disk. Otherwise each
     * directory entry that is a substring of some required name lowers the count by one. Example:
     * the six libraries plus an unrelated "x.txt" give seven entries, the six matches take the
     * count from 6 to 0, and the result is true with mSoStatus set to 1.
     */
    private boolean existSoInLib() {
        if (mSoStatus == 0) {
            File appDir = AppContext.getApplication().getDir(mSoLibName, Context.MODE_PRIVATE);
            Logger2.debug("[so] "+"====> lib path: %s", appDir.getAbsolutePath());

            int needFileSize = mNeedLoadSo.length;
            String files[] = appDir.list();
            // A missing directory (list returns null) or fewer entries than required names fails
            // at once.
            if (files == null || files.length < needFileSize) {
                return false;
            }
            for (String name : files) {
                Logger2.debug("[so] "+"====> name: %s", name);
                for (String soName : mNeedLoadSo) {
                    if (soName.contains(name)) {
                        needFileSize--;
                        break;
                    }
                }
            }
            if (needFileSize == 0) {
                mSoStatus = 1;
            }

            return needFileSize == 0;
        }
        return true;
    }

    /**
     * Read-only check used by isNeedDownloadSo; it never unpacks.
     */
    private boolean hasZipSo() {
        File dir = FileUtils.getStorageDir();
        File zipSo = new File(dir, mZipFileName);

        return zipSo.exists() && zipSo.isFile() && FileUtils.checkMd5(zipSo, mZipFileMd5);
    }

    /**
     * Returns false when the archive is missing, is not a file or fails the MD5 check, and also
     * when extraction throws; the failure event is sent only for the exception. On success
     * mSoStatus becomes 1, so existSoInLib then short-circuits.
     */
    private boolean unzipSoToLibs()  {
        boolean isSuc = true;
        try {

            String appDir = AppContext.getApplication().getDir(mSoLibName, Context.MODE_PRIVATE).getAbsolutePath();
            File dir = FileUtils.getStorageDir();
            File zipSo = new File(dir, mZipFileName);
            if (zipSo.exists() && zipSo.isFile() && FileUtils.checkMd5(zipSo, mZipFileMd5)) {
                ZipUtils.unzip(zipSo.getAbsolutePath(), appDir, false);

                StatReporter.event("hjy_voice_config")
                        .put("label", "unzip_so_success")
                        .send();
                Logger2.debug("[so] "+"====> Success unzip so");
                mSoStatus = 1;

            } else {
                isSuc = false;
            }
        }
        catch (Exception ex) {
            StatReporter.event("hjy_voice_config")
                    .put("label", "unzip_so_failure")
                    .send();
            isSuc = false;
            ex.printStackTrace();
        }
        
        return isSuc;
        
    }

    /**
     * Loads nothing here itself: it installs a MainFramePatcher callback that forwards to
     * NativeBridge.onMainFrameLoaded, and it sets mSoStatus to 2 so that init and existSoInLib
     * skip further work.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private void loadSo(){
        MainFramePatcher.callback = () -> {
            NativeBridge.onMainFrameLoaded();
        };
        mSoStatus = 2;
    }

    private void forbidUseVoice(){
        McboxKeyProvider.setVoiceEnabled(false);
    }
}
