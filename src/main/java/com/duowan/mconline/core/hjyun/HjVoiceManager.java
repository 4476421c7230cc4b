/*
 * Runs one voice-chat session on the native voice SDK: loading and initializing it, joining and
 * leaving a room, and switching the mic and audio. Joining works as a chain: fetch an audio token
 * over HTTP on an IO thread, send a signal login that carries the token as hex text, and when the
 * signal handler gets the login event, log into the media layer with the raw token bytes. Two
 * main-looper handlers take signal and media callbacks. Media volume events for the local user
 * feed a debounced stream. The init, room, mic and link flags are shared by every method; init()
 * must come first, and configVoice() must run before joining so the login result reaches the
 * signal handler.
 */
package com.duowan.mconline.core.hjyun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.c.a.d_2;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.VoiceStateNotifier;
import com.duowan.mconline.core.retrofit.model.HjVoiceServiceRes;
import com.duowan.mconline.core.retrofit.RetrofitClient;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.AppContext;
import com.hjc.SDKParam.SDKParam;
import com.ycloud.live.YCMedia;
import com.ycloud.live.YCMediaRequest;
import com.ycloud.live.YCMessage;
import com.ycloud.live.yyproto.ProtoEvent;
import com.ycloud.live.yyproto.ProtoReq;
import com.zalvinor.base.YYHandler;
import com.zalvinor.outlet.IProtoMgr;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class HjVoiceManager {
    /**
     * Eager singleton built when the class loads, so the handlers and the debounce stream are
     * created exactly once.
     */
    private static HjVoiceManager ourInstance = new HjVoiceManager();

    /**
     * The same key is used for SDK init, for media login and for every config request.
     */
    private final int mAppKey = 1101240974;
    /**
     * The token, uid and sid are stored by setUserInfo on join and read later on IO threads by the
     * token fetch, the logins and the periodic refresh.
     */
    private String mPomeloToken;
    private int mUid;
    private int mSid;
    /**
     * Raw token bytes from the latest fetch; every fetch overwrites them, so a failed fetch leaves
     * null here.
     */
    private byte[] mHjVoiceToken = null;
    /**
     * 24 * 60 * 60 = 86400 seconds.
     */
    public static final long TOKEN_EXPIRED_TIME = 24 * 60 * 60L; // 一天token过期时间

    Subscription mSub;
    /**
     * Emitter captured when mSub subscribes; volume callbacks push the local uid into it.
     */
    Subscriber<? super Integer> mSubscriber;

    private boolean mIsOpenMic = false;// 麦克风是否打开的状态
    private boolean mIsJoinVoiceRoom = false;// 是否加入语音房间
    /**
     * Holds the last link state seen, so only changes are reported and repeated callbacks with the
     * same state are ignored.
     */
    private boolean mAudioLinkConnected = false;
    /**
     * Set by init(), cleared by unInit(); nearly every public call does nothing while it is false.
     */
    private boolean mHjyIsInit = false;

    public static HjVoiceManager getInstance() {
        return ourInstance;
    }

    private HjVoiceManager() {
        // Message 1 carries the raw bytes of a signal event.
        mSignalHandler = new YYHandler(Looper.getMainLooper()) {
            @MessageHandler(message = 1)
            public void onEvent(byte[] data) {
                ProtoEvent.ProtoEventBase protoEventBase = new ProtoEvent.ProtoEventBase();
                // Only the header is parsed here, to read eventType; onLoginRes parses the same
                // bytes again as a full login result.
                protoEventBase.unmarshal(data);
                switch (protoEventBase.eventType) {
                    case 1: {
                        d_2.b("======> [hjy]登陆信令成功 00000");
                        onLoginRes(data);
                        break;
                    }
                    default:
                        d_2.b("====> [hjy]LiveActivity::Signal_Handler: " + "Not care eventType:" + protoEventBase.eventType);
                        break;
                }
            }
        };

        // subscribe() below runs call() straight away, so mSubscriber is set before the
        // constructor returns and before any volume callback can arrive.
        mSub = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                mSubscriber = subscriber;
            }
        }).debounce(5, TimeUnit.SECONDS)
                .subscribe(userId -> {
                    // debounce emits only after 5 seconds with no new local volume event: events
                    // at 0s, 2s and 4s give one emission at 9s. If the mic is still open at that
                    // point, state 0 is reported for that user.
                    d_2.b("======> debounce my id: " + userId);
                    if (mIsOpenMic) {
                        VoiceStateNotifier.getInstance().notifySpeaking(userId, 0);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });

        mMediaHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //音视频回调前缀为二百
                    case 201: { //音频连接信息回调
                        YCMessage.AudioLinkInfo audioLinkInfo = (YCMessage.AudioLinkInfo) msg.obj;
                        // A state of 1 counts as connected; any other value counts as
                        // disconnected.
                        boolean isConnected = audioLinkInfo.state == 1;
                        d_2.b("====> [hjy]onAudioLinkInfoNotity, state: " + isConnected + "  origin:" + mAudioLinkConnected);
                        // Only a change of state notifies: -1 on a drop, 1 on connect. The stat
                        // label uses the updated value, for example audio_link_false after a drop.
                        if (mAudioLinkConnected && !isConnected) { // 变为断开
                            mAudioLinkConnected = false;
                            VoiceStateNotifier.getInstance().notifyLinkState(-1);
                            StatReporter.event("hjy_voice_config").put("label", "audio_link_" + String.valueOf(mAudioLinkConnected)).send();
                        } else if (!mAudioLinkConnected && isConnected) { //变为连接
                            mAudioLinkConnected = true;
                            VoiceStateNotifier.getInstance().notifyLinkState(1);
                            StatReporter.event("hjy_voice_config").put("label", "audio_link_" + String.valueOf(mAudioLinkConnected)).send();
                        }
                        break;
                    }
                    case 202: { //当前音视频数据主播通知回调
                        YCMessage.AudioSpeakerInfo audioSpeakerInfo = (YCMessage.AudioSpeakerInfo) msg.obj;
                        int uid = audioSpeakerInfo.uid;
                        int state = audioSpeakerInfo.state;
                        d_2.b("====> [hjy]onAudioSpeakerInfoNotity, uid: %d, state: %d", uid, state);
                        break;
                    }
                    case 203: { //麦克风状态通知回调
                        YCMessage.MicStateInfo micStateInfo = (YCMessage.MicStateInfo) msg.obj;
                        d_2.b("====> [hjy]onMicStateInfoNotify, state: " + micStateInfo.state);
                        break;
                    }
                    case 204: { //音量实时数据回调
                        YCMessage.AudioVolumeInfo audioVolumeInfo = (YCMessage.AudioVolumeInfo) msg.obj;
                        int uid = audioVolumeInfo.uid;
                        int vol = audioVolumeInfo.volume;

                        // Only events for the logged-in account's uid go into the stream, and each
                        // one restarts the 5-second debounce window.
                        if (uid == AccountManager.getInstance().getUid()) { // 当前说话的是自己
                            mSubscriber.onNext(uid);
                        }

                        break;
                    }
                    case 300: {
                        YCMessage.MediaInnerCommandInfo mediaInnerCommandInfo = (YCMessage.MediaInnerCommandInfo) msg.obj;
                        break;
                    }

                }
            }
        };
    }

    /**
     * 准备语音SDK，包括加载so库
     */
    public void prepareVoiceSdk() {
        // The native libraries are loaded only if they are not loaded yet, so repeated calls cost
        // nothing.
        if (!HjySoLoaderManager.getInstance().isLoadedSo()) {
            HjySoLoaderManager.getInstance().init();
        }
    }

    /**
     * 初始化和HJY相关的东西
     */
    public void init() {
        // Needs the native libraries and skips if already initialized. The proto manager is set up
        // first because YCMedia.init receives it.
        if (HjySoLoaderManager.getInstance().isLoadedSo() && !mHjyIsInit) {
            d_2.b("======> init hjy SDK");
            String logPath = getHjLogPath();
            SDKParam.AppInfo applicationInfo = new SDKParam.AppInfo();
            applicationInfo.appKey = mAppKey;
            applicationInfo.terminalType = 0x20001;
            applicationInfo.logPath = logPath.getBytes();
            applicationInfo.appVer = String.valueOf(1).getBytes();
            IProtoMgr.instance().init(AppContext.getApplication(), applicationInfo, null);
            YCMedia.getInstance().init(AppContext.getApplication(), IProtoMgr.instance(), logPath);
            mHjyIsInit = true;
        }
    }

    /**
     * Tears down in reverse order of init: media first, then the proto manager.
     */
    public void unInit() {
        if (mHjyIsInit) {
            d_2.b("======> uninit hjy SDK");
            YCMedia.getInstance().unInit();
            IProtoMgr.instance().deInit();
            mHjyIsInit = false;
        }
    }

    public boolean isHjySdkInit() {
        return mHjyIsInit;
    }

    public void configVoice() {
        if (mHjyIsInit) {
            registerEvent();
            setMediaConfig();
        }
    }

    public void joinVoiceRoom(String pomeloToken, int uid, int sid) {
        if (mHjyIsInit && !mIsJoinVoiceRoom) {
            // The flag is set before the network work, so a second call while login is pending is
            // ignored. It stays true even if login fails, until leaveVoiceRoom runs.
            mIsJoinVoiceRoom = true;
            setUserInfo(pomeloToken, uid, sid);
            // The token fetch is a blocking network call, so the login starts on the IO scheduler
            // instead of the caller's thread.
            Observable.just(1).observeOn(Schedulers.io())
                    .subscribe(integer -> {
                        getInstance().loginCloud(); //登陆云
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
            d_2.b("======> [hjy] start join in voice room");
        }
    }

    public void leaveVoiceRoom() {
        if (mHjyIsInit && mIsJoinVoiceRoom) {
            // The link flag is reset so the first connected callback of the next session is
            // reported as a change.
            mAudioLinkConnected = false;
            mIsJoinVoiceRoom = false;
            // The handlers are detached before the logout and mic requests, so the callbacks those
            // requests cause no longer reach this class.
            IProtoMgr.instance().removeHandlerWatcher(mSignalHandler);
            logoutSignal();
            YCMedia.getInstance().removeMsgHandler(mMediaHandler);
            YCMedia.getInstance().setCameraStatusListener(null);
            // Audio is left unmuted for the next session. closeMic also clears mIsOpenMic, so a
            // debounced emission that is still pending reports nothing.
            muteAudio(false);
            closeMic();
            logoutMedia();
            d_2.b("======> [hjy] leave voice room");
        }
    }

    private void setLoudSpeaker(boolean isPlugin) {
        YCMedia.getInstance().setLoudspeakerStatus(isPlugin);
    }

    public void openMic() {
        if (mHjyIsInit) {
            // The flag is set as soon as the request is queued, whatever the SDK does with it.
            mIsOpenMic = true;
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCOpenMic());
        }
    }

    public void closeMic() {
        if (mHjyIsInit) {
            mIsOpenMic = false;
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCCloseMic());
        }
    }

    public void muteAudio(boolean closeAudio) {
        if (mHjyIsInit) {
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(closeAudio));
        }
    }

    public boolean isMicOpened() {
        // Returns false whenever the SDK is not initialized, even if the mic flag was left true.
        return mHjyIsInit && mIsOpenMic;
    }

    private void setUserInfo(String pomeloToken, int uid, int sid) {
        mPomeloToken = pomeloToken;
        mSid = sid;
        mUid = uid;
    }

    private YYHandler mSignalHandler;//接收信令回调
    Handler mMediaHandler;//接收底层音视频回调

    private void registerEvent() {
        IProtoMgr.instance().addHandlerWatcher(mSignalHandler);
        YCMedia.getInstance().addMsgHandler(mMediaHandler);
    }

    /**
     * 设置音视频配置
     */
    private void setMediaConfig() {
        if (mHjyIsInit) {
            lowLatencyModelMediaConfig();
        }
    }

    /**
     * 登录YY语音后台
     */
    private void loginCloud() {
        // Only the signal login starts here; the media login follows later from onLoginRes when
        // that login succeeds.
        loginSignal();
    }

    /**
     * In this class it is posted only with false, when sending the signal login request fails.
     */
    public static class OnLoginStatus {
        public boolean signalSucceed;

        public OnLoginStatus(boolean signalSucceed) {
            this.signalSucceed = signalSucceed;
        }
    }

    public void autoUpdateToken() {
        // Every 81400 ms, on the IO scheduler, a new token is fetched and passed to the media
        // layer if the fetch worked. Ticks that arrive while a fetch is still running are dropped.
        Observable.interval(81400L, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .observeOn(Schedulers.io())
                .subscribe(
                        tick -> {
                            if (getToken(mPomeloToken, mSid)) {
                                YCMedia.getInstance().requestMethod(new YCMediaRequest.YCUpdateToken(
                                        mHjVoiceToken
                                ));
                            }
                        },
                        throwable -> {
                            throwable.printStackTrace();
                        }
                );
    }

    /**
     * Returns true only when a non-null token was stored in mHjVoiceToken.
     */
    private boolean getToken(String pomeloToken, int sid) {
        mHjVoiceToken = getHjToken(pomeloToken, sid);
        if (mHjVoiceToken == null) {
            d_2.e("====> [hjy]update token get failed!");
            return false;
        }
        return true;
    }

    private void onLoginRes(byte[] data) {
        ProtoEvent.ProtoEvtLoginRes loginRes = new ProtoEvent.ProtoEvtLoginRes();
        loginRes.unmarshal(data);

        // 200 means success, and the media login then reuses the token bytes fetched in
        // loginSignal. Any other code logs out of signalling.
        if (loginRes.res == 200) {
            StatReporter.event("hjy_voice_config").put("label", "login_res_success").send();
            loginMedia(); //登陆媒体
        } else {
            d_2.e("====> [hjy] login failed Res:" + loginRes.res);
            StatReporter.event("hjy_voice_config").put("label", "login_res_failure").send();
            logoutSignal();
        }
    }

    private void loginSignal() {
        if (getToken(mPomeloToken, mSid)) {
            StatReporter.event("hjy_voice_config").put("label", "get_token_success").send();
            // 将token转为以空格分隔的十六进制字符串
            String token = "";
            // Builds the string by repeated formatting, so a trailing space remains: bytes 0x0a,
            // 0xff give "0a ff ". Negative bytes format as two unsigned digits.
            for (byte b : mHjVoiceToken) {
                token = String.format("%s%02x ", token, b);
            }
            ProtoReq.LoginByUidReq loginByUidReq = new ProtoReq.LoginByUidReq(mUid, token);
            // A non-zero return means the request was not sent. A zero return only means it was
            // sent, because the result comes later as signal event 1.
            if (IProtoMgr.instance().sendRequest(loginByUidReq.getBytes()) != 0) {
                VoiceStateNotifier.getInstance().notifyLinkState(-1);
                EventBusHelper.post(new OnLoginStatus(false));
                d_2.e("======> [hjy]登陆信令失败");
                StatReporter.event("hjy_voice_config").put("label", "login_signal_failure").send();
            } else {
                StatReporter.event("hjy_voice_config").put("label", "login_signal_success").send();
            }
        } else {
            // A token failure reports link state -1 but posts no OnLoginStatus.
            VoiceStateNotifier.getInstance().notifyLinkState(-1);
            StatReporter.event("hjy_voice_config").put("label", "get_token_failure").send();
            d_2.e("======> [hjy]获取Token失败");
        }
    }

    private void logoutSignal() {
        ProtoReq.LoginoutReq loginoutReq = new ProtoReq.LoginoutReq();
        IProtoMgr.instance().sendRequest(loginoutReq.getBytes());
    }

    private void loginMedia() {
        // The media login takes the raw token bytes, not the hex text used for the signal login.
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCLogin(mAppKey, mSid, mUid, mHjVoiceToken));
    }

    private void logoutMedia() {
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCLogout());
    }

    /**
     * Differs from lowLatencyModelMediaConfig in two ways: key 0 maps to 0 instead of 1, and key
     * 202 is not set.
     */
    private void liveModelMediaConfig() {
        // 音频参数配置：配置项 -> 配置值
        Map<Integer, Integer> configs = new HashMap<>();
        configs.put(0, 0);
        configs.put(201, 2);
        configs.put(11, 350);
        configs.put(12, 800);
        configs.put(14, 700);
        configs.put(13, 1200);
        configs.put(15, 1);
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCSetConfigs(mAppKey, configs));
    }

    /**
     * Applied by setMediaConfig when configVoice runs.
     */
    private void lowLatencyModelMediaConfig() {
        // 音频参数配置：配置项 -> 配置值
        Map<Integer, Integer> configs = new HashMap<>();
        configs.put(0, 1);
        configs.put(11, 350);
        configs.put(12, 800);
        configs.put(14, 700);
        configs.put(13, 1200);
        configs.put(15, 1);
        configs.put(201, 2);
        configs.put(202, 100);
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCSetConfigs(mAppKey, configs));
    }

    private String getHjLogPath() {
        File baseDir = FileUtils.getAppDir();
        File logDir = new File(baseDir, "voice");
        // Only the last directory level is created, and only if it is absent; the absolute path is
        // returned either way.
        if (!logDir.exists()) {
            logDir.mkdir();
        }
        return logDir.getAbsolutePath();
    }

    /**
     * Blocking call. It returns null for a null body, a code other than 200, an empty token or an
     * IOException; otherwise it decodes the token as URL-safe Base64, where "-" and "_" stand for
     * "+" and "/".
     */
    private static byte[] getHjToken(String pomeloToken, int sid) {
        String token = null;

        try {
            HjVoiceServiceRes tokenBody = (HjVoiceServiceRes) RetrofitClient.requestHjVoiceToken(pomeloToken, sid).body();

            if (tokenBody == null || tokenBody.getCode() != 200 || StringUtils.isEmpty(tokenBody.getAudiotoken())) {
                return null;
            }
            token = tokenBody.getAudiotoken();
            return Base64.decode(token, Base64.URL_SAFE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
