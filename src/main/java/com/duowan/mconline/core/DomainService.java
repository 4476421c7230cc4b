/*
 * Both jobs are cold Observables that do their work through blocking calls inside create. Nothing
 * happens until something subscribes, and all the work runs on the subscribing thread, which the
 * caller picks with subscribeOn. Each job reports a fixed sequence of step events and ends with
 * onCompleted. A failing request, download, unpack, pack or upload ends it with onError instead.
 * The upload job reads the shared DomainSyncState and starts it again after a successful commit.
 */
package com.duowan.mconline.core;

import com.duowan.mcbox.serverapi.CloudServerApi;
import com.duowan.mcbox.serverapi.DomainServerApi;
import com.duowan.mcbox.serverapi.netgen.rsp.QiniuTokenInfo;
import com.duowan.mcbox.serverapi.netgen.rsp.SyncDomainRsp;
import com.duowan.mconline.core.jni.MapPacker;
import com.duowan.mconline.core.jni.NativeMapHelper;
import com.duowan.mconline.core.upload.QiniuUploader;
import com.duowan.mconline.core.util.DomainSyncState;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps a friend server's world in step with the cloud: syncMap fetches the server's latest map
 * before the user hosts it; toObservable uploads the hosted world afterwards when the game changed
 * it (DomainSyncState says which world), as the server's new latest map.
 */
public class DomainService {
    private static final DomainService instance = new DomainService();

    public static DomainService getInstance() {
        return instance;
    }

    /** A step of fetching a server's map; progress is the download's, 0 to 100. */
    public static class DomainSyncEvent {
        /**
         * Emitted in this order: START_PREPARE, START_HANDLE_LOCAL, START_DOWNLOAD, any number of
         * DOWNLOADING, then END_DOWNLOAD.
         */
        public enum Step {START_PREPARE, START_HANDLE_LOCAL, START_DOWNLOAD, DOWNLOADING, END_DOWNLOAD}

        public final Step step;
        public final int progress;

        DomainSyncEvent(Step step, int progress) {
            this.step = step;
            this.progress = progress;
        }
    }

    /** A step of uploading a hosted world; progress is the upload's, 0 to 100. */
    public static class DomainDiffEvent {
        /**
         * An upload that runs emits START_DIFF, BEGIN_PATCH_UPLOAD, PATCH_UPLOADING events,
         * END_PATCH_UPLOAD and END_DIFF. An unchanged world emits START_DIFF and then
         * END_DIFF_NOTHING.
         */
        public enum Step {START_DIFF, BEGIN_PATCH_UPLOAD, PATCH_UPLOADING, END_PATCH_UPLOAD, END_NOT_ZIP_NEWEST,
            END_DIFF, END_DIFF_NOTHING}

        public final Step step;
        public final int progress;

        DomainDiffEvent(Step step, int progress) {
            this.step = step;
            this.progress = progress;
        }
    }

    /** Fetching the latest map of a server, started by toObservable(). */
    public static class SyncJob {
        private final int sid;

        SyncJob(int sid) {
            this.sid = sid;
        }

        public Observable<DomainSyncEvent> toObservable() {
            return Observable.create((Subscriber<? super DomainSyncEvent> s) -> {
                s.onNext(new DomainSyncEvent(DomainSyncEvent.Step.START_PREPARE, 0));
                // rsp.map, the server's current map, is what gets downloaded below.
                SyncDomainRsp rsp = DomainServerApi.syncDomain(sid, 0).toBlocking().single();
                s.onNext(new DomainSyncEvent(DomainSyncEvent.Step.START_HANDLE_LOCAL, 0));
                s.onNext(new DomainSyncEvent(DomainSyncEvent.Step.START_DOWNLOAD, 0));
                NativeMapHelper.downloadMap(rsp.map, sid).toBlocking().forEach(
                        e -> s.onNext(new DomainSyncEvent(DomainSyncEvent.Step.DOWNLOADING, (int) e.progress)));
                try {
                    // Unpacks the downloaded map for this server. An IOException is rethrown
                    // unchecked, which Rx's subscribe turns into onError.
                    NativeMapHelper.releaseMap(sid);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("the map cannot be unpacked", e);
                }
                s.onNext(new DomainSyncEvent(DomainSyncEvent.Step.END_DOWNLOAD, 100));
                s.onCompleted();
            });
        }
    }

    public SyncJob syncMap(int sid) {
        return new SyncJob(sid);
    }

    public Observable<DomainDiffEvent> toObservable() {
        return Observable.create((Subscriber<? super DomainDiffEvent> s) -> {
            DomainSyncState state = DomainSyncState.getInstance();
            s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.START_DIFF, 0));
            // When the game left the world unchanged, nothing is packed or sent and no token is
            // requested.
            if (!state.isChanged()) {
                s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.END_DIFF_NOTHING, 100));
                s.onCompleted();
                return;
            }
            int sid = state.getSid();
            // The token supplies the upload key, its credential and mversion; both the packing and
            // the commit receive that mversion.
            QiniuTokenInfo token = CloudServerApi.getUploadToken(sid).toBlocking().single();
            File zip;
            try {
                zip = MapPacker.pack(state.getWorldDir(), token.mversion);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the world cannot be packed", e);
            }
            s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.BEGIN_PATCH_UPLOAD, 0));
            QiniuUploader.upload(zip.getAbsolutePath(), token.key, token.token).toBlocking().forEach(
                    p -> s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.PATCH_UPLOADING, (int) (p.percent * 100))));
            s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.END_PATCH_UPLOAD, 100));
            // The commit ties the uploaded key and mversion to the server, and runs only after the
            // whole upload has finished.
            DomainServerApi.commitMap(sid, token.key, token.mversion).toBlocking().single();
            // The state is started again for the same server and world only after a successful
            // commit. Any earlier failure leaves the state untouched, so a later run works on the
            // same world and server.
            state.start(sid, state.getWorldDir());
            s.onNext(new DomainDiffEvent(DomainDiffEvent.Step.END_DIFF, 100));
            s.onCompleted();
        });
    }

    /** Uploads again after the error e ended an upload. */
    public Observable<DomainDiffEvent> retry(Throwable e) {
        // A fresh run of toObservable: the change check, token, packing and upload all start over.
        return toObservable();
    }
}
