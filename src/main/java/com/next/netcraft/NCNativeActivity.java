/*
 * Runs a native game inside a NativeActivity and gives it Android services: splash overlay,
 * analytics, audio, text input, web pages, sharing, network checks and app updates. onCreate sets
 * the shared static context, shows the splash, pushes channel and device details into native code
 * through the static native methods, starts a background IP lookup and a companion service. Text
 * input is handed to separate activities; onActivityResult stores the outcome in the dialog state
 * fields, which callers poll, and also pushes it to native code. Work that may be requested off
 * the UI thread is posted with runOnUiThread or an Rx main-thread observer. Update downloads
 * report back through the DownloadListener callbacks.
 */
package com.next.netcraft;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mcbox.zaltalix.netcraft_launcher.R;
import com.duowan.mcbox.zaltalix.view.ShareDialog;
import com.next.netcraft.download.DownloadListener;
import com.next.netcraft.download.DownloadManager;
import com.next.netcraft.security.CheatChecker;
import com.next.netcraft.util.AudioRecorder;
import com.next.netcraft.util.ChannelHelper;
import com.next.netcraft.util.DeviceInfo;
import com.next.netcraft.util.KeepScreenUtil;
import com.next.netcraft.util.VibratorUtils;
import com.next.netcraft.ui.DownloadDialog;
import com.next.netcraft.ui.MultiLineEditor;
import com.next.netcraft.ui.WebViewDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.hiidostatis.defs.obj.Property;

import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.callback.ApiKeys;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class NCNativeActivity extends NativeActivity implements DownloadListener {

    private String mChannel;
    /**
     * Static so the static getBaseDir can reach it. It is assigned in onCreate, so getBaseDir's
     * internal-storage branch needs onCreate to have run first.
     */
    private static Context mContext;

    /**
     * Dialog handshake code. -1 means no new result (set when a dialog opens and after the value
     * is read), 0 means the input activity returned RESULT_OK, and 1 means any other result.
     */
    private int m_MessagReturnCode;
    /**
     * Text from the last accepted input. showDialog clears it, so a cancelled dialog leaves it as
     * "".
     */
    private String m_MessageReturnValue;
    /**
     * Holds "" until IpFetchTask delivers its result, so GetIp returns "" while the lookup is
     * still running.
     */
    private String m_ip;
    /**
     * Splash overlay attached straight to the WindowManager above the native surface.
     * DisPalyFlashView, onPause and onDestroy each remove it. Every removal first checks
     * getWindowToken, so it is never removed twice.
     */
    private View m_bg_layout;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mwp;
    private WebViewDialog mWebViewDialog;

    private MediaPlayer mMediaPlayer;
    private View mDecorView;

    private AudioRecorder mAudioRecoderUtils;

    private DownloadDialog mDownloadDialog;
    /**
     * Built when the field is initialised, with this activity as listener, so download events
     * arrive in onError, onFinish and onProgressChanged.
     */
    private final DownloadManager mDownloadManager = new DownloadManager(this);

    private IpFetchTask mIpTask;

    private KeepScreenUtil mKeepScreenUtil;

    /**
     * Set by playAudio and cleared by the completion listener. stopAudio only calls stop while it
     * is true.
     */
    private boolean mIsPlayingAudio = false;
    private String mAudioFile;

    /**
     * The order matters. mContext must be set before initSDK and initFlash, which both use it.
     * mDecorView must be set before hideNavigationBar reads it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_MessagReturnCode = -1;
        m_MessageReturnValue = "";

        // A single player is reused for every clip. playAudio resets it before loading each new
        // file.
        mMediaPlayer = new MediaPlayer();

        mContext = getApplicationContext();
        //初始化统计SDK
        initSDK();
        // 初始化欢迎页
        initFlash();
        mDecorView = getWindow().getDecorView();
        hideNavigationBar();
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        mChannel = ChannelHelper.getInstance( mContext ).getChannel();
        // A missing channel becomes "", so native setAndroidChannel and the later getMarketPage
        // lookup always receive a non-null string.
        if (mChannel == null) {
            mChannel = "";
        }
        setAndroidChannel(mChannel);
        saveDeviceInfo();

        initNetIp();

        startService();

        // When a clip ends, native code is told which file finished and the playing flag is
        // cleared.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playAudioFinish(mAudioFile);
                mIsPlayingAudio = false;
            }
        });

        // Bound to this window and started here. onDestroy stops it.
        mKeepScreenUtil = new KeepScreenUtil(getWindow());
        mKeepScreenUtil.start(1800000L);

    }

    private void initSDK() {
        boolean isDebug = false;
        // Analytics debug mode starts off. setDebugMode can switch it later at runtime.
        UMGameAgent.setDebugMode(isDebug);
        UMGameAgent.init(mContext);
        //Hiido SDK 初始化
        initHiidoSDK(getApplication());
    }

    // 初始化慧多SDK
    private void initHiidoSDK(Application application) {
        // Turns off the SDK's own logging and crash monitoring. A behaviorSendThreshold of 0 is
        // passed before the app-start call that follows.
        HiidoSDK.Options options = new HiidoSDK.Options();
        options.isLogOn = false;
        options.behaviorSendThreshold = 0;
        options.isOpenCrashMonitor = false;
        HiidoSDK.instance().setOptions(options);
        // The listener always reports user id 0, so every event is sent without a user id.
        HiidoSDK.instance().appStartLaunchWithAppKey(application, ApiKeys.HASH_KEY, "com.next.netcraft", mChannel, new OnStatisListener() {
            @Override
            public long getCurrentUid() {
                return 0;
            }
        });
    }

    private void initNetIp() {
        // m_ip is cleared before the new task starts, so a stale address is never returned while
        // the lookup runs. The lookup URL can be replaced through the "ip.lookup.url" system
        // property.
        m_ip = "";
        mIpTask = new IpFetchTask();
        mIpTask.execute(System.getProperty("ip.lookup.url", "http://pv.sohu.com/cityjson?ie=utf-8"));
    }

    /**
     * Builds the splash and schedules its animation. About 1000 ms after onCreate the one-shot
     * loading animation starts. A nested handler then swaps in the repeating animation 300 ms
     * later. Both handlers are created on the UI thread, so they run on the main looper.
     */
    private void initFlash() {
        m_bg_layout = LayoutInflater.from(mContext).inflate(R.layout.flash_page_layout, null);
        final ImageView loadingImage = (ImageView) m_bg_layout.findViewById(R.id.loading_image) ;
        Handler handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                loadingImage.setBackgroundResource(R.drawable.netcraft_loading_anim_first);
                AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage
                        .getBackground();
                loadingAnim.start();
                Handler handler1 = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        loadingImage
                                .setBackgroundResource(R.drawable.netcraft_loading_anim_repeat);
                        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage
                                .getBackground();
                        loadingAnim.start();

                        return false;
                    }
                });
                handler1.sendEmptyMessageDelayed(0,300);
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(0, 1000);
        mwp = new WindowManager.LayoutParams();
        mwp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mwp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_NOT_FOCUSABLE keeps key input and focus with the activity while the splash covers
        // the screen. FLAG_FULLSCREEN matches the hidden system bars.
        mwp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mwp.format = PixelFormat.RGBA_8888;

        mWindowManager = getWindowManager();
        // The view is added only when it is not already attached, because adding an attached view
        // again would fail.
        if (m_bg_layout.getWindowToken() == null)
            mWindowManager.addView(m_bg_layout, mwp);
    }

    /**
     * Below API 19 a raw visibility value is used. From API 19 on, sticky immersive flags are
     * used, so swiped-in bars hide again by themselves.
     */
    private void hideNavigationBar() {
        if (Build.VERSION.SDK_INT < 19) {
            mDecorView.setSystemUiVisibility(12);
        } else {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever focus returns, for example after a dialog or another
        // activity closes.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys can bring the system bars back, so they are hidden again here. The method
        // returns false whatever super returned.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar();
        }
        return false;
    }

    /**
     * Clean-up mirrors onCreate: the splash is removed, the service started in onCreate is
     * stopped, the editor is hidden and released, and the keep-screen helper is stopped.
     */
    public void onDestroy() {
        Log.d("NetCraft", "onDestroy");

        if (m_bg_layout != null && mWindowManager != null && m_bg_layout.getWindowToken() != null) {
            mWindowManager.removeViewImmediate(m_bg_layout);
        }

        Intent intent = new Intent();
        intent.setClass( this, YWorldService.class );
        stopService( intent );
        MultlineEditSetVisable(false);

        MultiLineEditor.releaseAll();

        mKeepScreenUtil.stop();

        super.onDestroy();
    }

    public void onPause() {
        Log.d("NetCraft", "onPause");

        // The splash is also dropped on pause. initFlash only runs in onCreate, so after a pause
        // the splash never returns, even if DisPalyFlashView was never called.
        if (m_bg_layout != null && mWindowManager != null && m_bg_layout.getWindowToken() != null) {
            mWindowManager.removeViewImmediate(m_bg_layout);
        }


        MultlineEditSetVisable(false);

        MobclickAgent.onPause(this);
        UMGameAgent.onPause(this);

        // REPORT_ON_FUTURE_RESUME is passed to the SDK here. onResume makes the matching HiidoSDK
        // onResume call.
        HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("NetCraft", "onResume");
        super.onResume();

        MobclickAgent.onResume(this);
        UMGameAgent.onResume(this);
        hideNavigationBar();
        HiidoSDK.instance().onResume(0, this);

        // A new CheatChecker is started on every resume, not just once at launch.
        isCheatApkRunning();
    }

    /**
     * Static natives provided by the loaded native library. Java uses them to push values into the
     * game; updateRecordInfo, for example, takes volume and length in whole seconds.
     */
    public static native void updateRecordInfo( int volume, int timelen );//更新录音状态

    public static native void saveDeviceInfo(String deviceToken, String deviceModule, String deviceVersion);

    public static native void saveSoftKeyboardHeight(int height);

    public static native void putInputResult( String value );

    public static native void putMultlineEditetResult( String value );

    public static native void setInputAction( String value );

    public static native void setAndroidChannel( String channel );

    public static native void setIsCheatAppRunning( String is_cheat_app);

    public static native void onScreenOff( int enable );
    public static native void playAudioFinish(String file);

    /**
     * Resetting first lets the shared player load a new file whatever state it is in. prepare is
     * synchronous, so this call blocks until the file is ready. Any failure while loading or
     * starting returns false.
     */
    public boolean playAudio(String file) {
        mAudioFile = file;
        mIsPlayingAudio = true;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(file);

            mMediaPlayer.setVolume(1.0f,1.0f);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when nothing was playing. Returns false only if stop throws.
     */
    public boolean stopAudio() {
        try {
            if (mIsPlayingAudio) {
                mMediaPlayer.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean audioRecordStart() {
        return false;
    }


    /**
     * Needs initAudioRecord to have created the recorder. Before that the field is null, and the
     * resulting exception is caught, so the method returns false.
     */
    public boolean audioRecordStop() {
        boolean ret = false;
        try {
            ret = mAudioRecoderUtils.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return ret;
    }

    /**
     * The type picks the input activity. "ime" and "land_rename" both use request code 101, while
     * "emoji" uses 102, which also returns an "action" extra. An unrecognised type starts nothing
     * but still resets the state. getDialogState then stays at -1.
     */
    public void showDialog( String type, String hint, String current, int editType) {
        if(type.equals("ime")) {
            MobclickAgent.onEvent(mContext, "ImeActivity");
            Intent intent = new Intent( this, ImeActivity.class );
            Bundle bundle = new Bundle();
            bundle.putString("hint", hint);
            bundle.putString("current",current );
            bundle.putInt("editType",editType);
            intent.putExtras(bundle);
            startActivityForResult( intent , 101);
        } else if(type.equals("emoji")) {
            MobclickAgent.onEvent(mContext, "EmojiActivity");
            Intent intent = new Intent( this, EmojiActivity.class );
            Bundle bundle = new Bundle();
            bundle.putString("hint", hint);
            bundle.putString("current",current );
            bundle.putInt("editType",editType);
            intent.putExtras(bundle);
            startActivityForResult( intent , 102);
        } else if(type.equals("land_rename")) {
            MobclickAgent.onEvent(mContext, "LandRenameActivity");
            Intent intent = new Intent( this, LandRenameActivity.class );
            Bundle bundle = new Bundle();
            bundle.putString("hint", hint);
            bundle.putString("current",current );
            bundle.putInt("editType",editType);
            intent.putExtras(bundle);
            startActivityForResult( intent , 101);
        }

        // The reset runs after the launch. This is fine because onActivityResult only runs later
        // on the UI thread, so the fresh result is not overwritten.
        m_MessageReturnValue = "";
        m_MessagReturnCode = -1;
    }

    /**
     * Poll until the value is no longer -1. 0 means getDialogValue holds the accepted text.
     */
    public int getDialogState() {
        return m_MessagReturnCode;
    }

    public String getDialogValue() {
        // Reading the value also resets the code to -1, so each result is read only once.
        m_MessagReturnCode = -1;
        return m_MessageReturnValue;
    }

    /**
     * Builds language_country. For example, Chinese in China gives "zh_CN". Only a null country is
     * skipped, so an empty country gives a trailing underscore, such as "en_".
     */
    public String getLanguage() {
        final Locale local = this.getResources().getConfiguration().locale;

        String language = local.getLanguage();
        if (language == null || language.isEmpty()) {
            return "";
        }

        String country = local.getCountry();
        if (country != null) {
            language += "_" + country;
        }

        return language;
    }

    public float getDensity() {
        float density = this.getResources().getDisplayMetrics().density;
        return density;
    }

    public int getDisplayWidth() {
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return this.getResources().getDisplayMetrics().heightPixels;
    }

    public String getUmengDevtToken() {
        return "";
    }

    /**
     * Code 101 results come from the ime and land_rename dialogs, and code 102 results from the
     * emoji dialog; other codes are ignored. On RESULT_OK the text goes both into the polled
     * fields and to native putInputResult, and the reported keyboard height (0 if absent) is
     * saved. Code 102 also forwards the "action" extra.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("text");
                m_MessagReturnCode = 0;
                m_MessageReturnValue = value;
                putInputResult(value);
                int softKeyboardHeight = data.getIntExtra("softKeyboardHeight", 0);

                saveSoftKeyboardHeight(softKeyboardHeight);

            } else {
                // Any result other than RESULT_OK is treated as a cancel. The value stays "" from
                // showDialog.
                m_MessagReturnCode = 1;
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("text");
                putInputResult(value);

                m_MessagReturnCode = 0;
                m_MessageReturnValue = value;

                int softKeyboardHeight = data.getIntExtra("softKeyboardHeight", 0);

                saveSoftKeyboardHeight(softKeyboardHeight);

                String value2 = data.getStringExtra("action");
                setInputAction(value2);
            } else {
                m_MessagReturnCode = 1;
            }
        }

    }

    /**
     * Fades the splash from alpha 1 to 0 over 800 ms with ease-in-out. Only after the fade does it
     * remove the view, and only if still attached, since onPause may already have removed it. It
     * then hides the bars again.
     */
    public void DisPalyFlashView() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        m_bg_layout, "alpha", 1f, 0f);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (m_bg_layout.getWindowToken() != null){
                            mWindowManager.removeViewImmediate(m_bg_layout);
                            hideNavigationBar();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.setDuration(800);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(animator);
                animatorSet.start();
            }
        });
    }

    /**
     * The dialog is created once and then reused: later calls only load the new URL into it before
     * showing it again.
     */
    public void ShowWebView(final String url) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (mWebViewDialog == null) {
                    mWebViewDialog = new WebViewDialog(NCNativeActivity.this, R.style.dialog_fullscreen, url);
                } else {
                    mWebViewDialog.loadUrl(url);
                }
                mWebViewDialog.show();
            }
        });
    }

    /**
     * Uses external storage when it is mounted, and otherwise the app's internal files directory,
     * then appends a fixed folder name. mkdir creates only that last folder, and its result is
     * ignored, so callers still get the path if creation fails.
     */
    public static String getBaseDir() {
        String ret = "";
        if ( Environment.getExternalStorageState( ).equals( Environment.MEDIA_MOUNTED )) {
            // SD card mounted, use external storage directory.
            ret = Environment.getExternalStorageDirectory( ).getAbsolutePath( );

        } else {
            // SD card error, use internal storage directory.
            ret = mContext.getFilesDir( ).getAbsolutePath( );
        }

        ret += "/netcraft_com.duowan.mcbox.zaltalix";

        File file = new File(ret);
        if (!file.exists()){
            file.mkdir();
        }

        return ret;
    }

    public void vibrate( long ms ) {
        VibratorUtils.vibrate( mContext, ms);
    }

    public String getUUID() {
        return DeviceInfo.getDeviceId(this);
    }

    /**
     * True as soon as any network reports connected. Any exception, such as a missing service,
     * results in false.
     */
    public boolean isNetworkAvailable() {

        boolean flag = false;

        try {

            ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = cwjManager.getAllNetworkInfo();

            for (int i = 0; i < info.length; i++) {

                if (info[i] != null && info[i].isConnected()) {
                    flag = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Checks only the Wi-Fi network type. Errors result in false.
     */
    public boolean isWifi() {
        boolean flag = false;
        ConnectivityManager cwjManager;
        try {
            cwjManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public String GetIp(){
        return m_ip;
    }

    /**
     * Logged at error level under the "umeng" tag before being sent as an analytics event.
     */
    public void onEvent(String s){
        Log.e("umeng", s);
        MobclickAgent.onEvent(mContext, s);
    }

    public void shareImage( String path ){
        // observeOn moves the callback to the main thread, so the share dialog is always built on
        // the UI thread even when the caller is on another thread.
        Observable.just( path ).observeOn( AndroidSchedulers.mainThread() ).subscribe( new Action1 <String>() {
            @Override
            public void call( String path ) {
                showShare(path);
            }
            public void showShare( String filePath ){
                ShareDialog dialog = new ShareDialog(NCNativeActivity.this);
                dialog.setText(filePath).show();

            }
        } );


    }

    public void reportError(String errorString){
        UMGameAgent.reportError(mContext, errorString);
    }

    public void setDebugMode(boolean debugMode){
        UMGameAgent.setDebugMode(debugMode);
    }

    /**
     * If the channel has a store page, the store is opened. The package is downloaded directly
     * only when there is no store page or opening the store fails. The download dialog is created
     * and shown only the first time. The user may cancel exactly when isForceUpdate is false.
     */
    public void startUpdateByURL( final String url, final boolean isForceUpdate) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                boolean needDownloadFile = false;

                String marketPage = ChannelHelper.getInstance(mContext).getMarketPage(mChannel);
                if (TextUtils.isEmpty(marketPage) ) {
                    needDownloadFile = true;
                } else {
                    String pack_name = mContext.getPackageName();
                    Log.d("NetCraft","marketPage :" + marketPage + " pack_name: "+ pack_name);
                    if (!goToMarketdetails(pack_name, marketPage)) {
                        needDownloadFile = true;
                    }

                }

                if (needDownloadFile) {
                    if (mDownloadDialog == null) {
                        mDownloadDialog = new DownloadDialog(NCNativeActivity.this, mDownloadManager);
                        mDownloadDialog.show();
                    }
                    mDownloadDialog.setCancelAllowed( isForceUpdate ? false: true);
                    // prepare runs before every start, so a retry after an error (onError cancels
                    // the download) reuses the same manager.
                    mDownloadManager.prepare();
                    mDownloadManager.start(url);
                }
            }
        });

    }

    @Override
    public void onError(int errorCode, String errorAttachMsg) {
        Log.d("NetCraft:", "DownloadError:" + errorAttachMsg);
        String downloadTips = getString(R.string.download_failed);

        // Code 257 adds the source-not-found text and 258 adds the network-error text. Any other
        // code shows only the generic download failed message.
        switch (errorCode) {
            case 257:
                downloadTips += getString(R.string.source_file_not_found);
                break;
            case 258:
                downloadTips += getString(R.string.network_connect_error);
                break;
        }
        mDownloadManager.cancel();
        Toast.makeText(this, downloadTips, Toast.LENGTH_LONG).show();

    }

    @Override
    public void onFinish(File file) {
        Log.d("NetCraft:", " Download finised." + file.getAbsolutePath());
        // The progress dialog is dismissed before the installer opens.
        mDownloadDialog.dismiss();

        String filePath = file.getAbsolutePath();
        Uri uri = Uri.fromFile(new File(filePath));
        // Opens the downloaded file with the package-archive MIME type so the system installer
        // handles it. FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(install);
    }

    @Override
    public void onProgressChanged(long progress, long total) {
       Log.d("NetCraft:", " Download update progress:" + (progress * 1.0f / total));
        // Progress is passed as a fraction. For example, 512 of 2048 bytes gives 0.25.
        mDownloadDialog.setProgress(progress * 1.0f / total);
    }

    /**
     * Runs the IP lookup off the UI thread and hands the result to m_ip on the UI thread.
     */
    private class IpFetchTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            String resultStr = "";
            try {
                URL netUrl = new URL( params[0] );

                HttpURLConnection connection = (HttpURLConnection)netUrl.openConnection();
                // Only status 200 is parsed. Any other status results in "".
                int status = connection.getResponseCode();

                if( status == 200 ) {
                    InputStream is = connection.getInputStream();

                    BufferedReader reader = new BufferedReader( new InputStreamReader( is, "utf-8" ) );
                    StringBuilder builder = new StringBuilder();

                    while( (resultStr = reader.readLine()) != null ) {
                        builder.append( resultStr + "\n" );
                    }
                    is.close();

                    // Slices from the first '{' to the first '}' and reads its "cip" field. The
                    // first closing brace ends the slice, so only a flat object parses whole. If
                    // there are no braces, or they are out of order, the result is "".
                    int start = builder.indexOf( "{" );
                    int end = builder.indexOf( "}" );
                    String json = ( start >= 0 && end > start ) ? builder.substring( start, end + 1 ) : null;
                    if( json != null ) {
                        try {
                            return new JSONObject( json ).optString( "cip" );
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return resultStr;
                        }
                    }
                    return "";
                }
                resultStr = "";

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resultStr;
        }


        /**
         * AsyncTask runs this on the UI thread, so m_ip is written there.
         */
        protected void onPostExecute( String result ) {
            setIp(result);
        }
        
        protected void setIp( String ip ){
            m_ip = ip;
        }
    }

    /**
     * This public no-argument overload wraps the Context startService(Intent) call for the
     * companion service that onDestroy stops.
     */
    public void startService(){
        Intent intent = new Intent();
        intent.setClass( this, YWorldService.class );
        startService( intent );
    }


    private void saveDeviceInfo() {
        String udid = DeviceInfo.getDeviceId( NCNativeActivity.this );
        // The model string joins the device and model names with a comma. Together with the device
        // id and OS release, it goes to the native saveDeviceInfo overload.
        String model = android.os.Build.DEVICE + "," + android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        saveDeviceInfo(udid, model, version );
    }

    /**
     * Each editor call is posted to the UI thread and goes to the shared MultiLineEditor instance
     * for this activity.
     */
    public void MultlineEditSetVisable( final boolean visible ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLineEditor.getInstance(NCNativeActivity.this).setVisible(visible);
            }
        });
    }
    public void MultlineEditSetArea( final int x, final int y, final int w, final int h ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLineEditor.getInstance(NCNativeActivity.this).setArea(x,y,w,h);
            }
        });
    }
    public void MultlineEditSetEditText( final int lines, final float x, final String text, final float textsize, final int maxcharwidth ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLineEditor.getInstance(NCNativeActivity.this).setEditText(lines,x,text,textsize,maxcharwidth);
            }
        });
    }
    public void MultlineEditetSetCurrentEditText( final String text ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MultiLineEditor.getInstance(NCNativeActivity.this).setCurrentEditText(text);
            }
        });
    }


    /** 慧多统计SDK停用接口 **/

    public void HilldoReportCustomContent(int accid, String channel, String eventname){

    }

    public void ReportLogin(int result){

    }

    public void HilldoReportSuccess(int accid, String regName, String regTel, int seconds, String eventInfo){

    }

    public void HilldoReportFailure(int accid, String regName, String regTel,
                                    String errorInfo, String channel, String failTime){

    }

    public void ReportReg(String mobile, String email, String regChannel){

    }

    /**
     * The event is counted in both analytics SDKs: Hiido with user id 0 and no extra data, and
     * Umeng through the application context.
     */
    public void ReportEvent(String eventName){
        HiidoSDK.instance().reportTimesEvent(0, eventName,null);
        MobclickAgent.onEvent(AppContext.getApplication(), eventName);
    }

    /**
     * params is read as key/value pairs. An odd trailing key is dropped; for example
     * ["map","1","mode"] gives len 2 and sends only map=1.
     */
    public void ReportEvent(String eventName, String[] params){

        EventBuilder builder = new EventBuilder(eventName);
        int len = params.length - (params.length % 2);

        for(int i = 0; i < len; i += 2){
            builder.addParam(params[i], params[i + 1]);
        }
        builder.send();
    }

    /**
     * Collects the same pairs for both SDKs, as a Property for Hiido and a sorted TreeMap for
     * Umeng. If a key repeats, the map keeps the last value.
     */
    private static class EventBuilder {
        private String eventName;
        private Property props = new Property();
        private Map<String, String> attributes = new TreeMap<>();

        public EventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public EventBuilder addParam(String k, String v) {
            props.putString(k, v);
            attributes.put(k, v);
            return this;
        }

        public void send() {
            HiidoSDK.instance().reportTimesEvent(0, eventName, null, props);
            MobclickAgent.onEvent(AppContext.getApplication(), eventName, attributes);
        }
    }

    /*QQ空间分享*/
    public void ShareToQQZone(){

    }

    /**
     * Opens the store details page for this package. When market_txt is set, the intent targets
     * that store app. It returns false when the package name is empty or no activity can handle
     * the intent, and the caller then falls back to downloading.
     */
    private boolean goToMarketdetails( String pack_name, String market_txt )
    {
        boolean ret = false;

        if (!TextUtils.isEmpty(pack_name) ) {
            Uri uri = Uri.parse("market://details?id=" + pack_name);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                if (!TextUtils.isEmpty(market_txt)) {
                    goToMarket.setPackage(market_txt);
                }
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(goToMarket);
                ret = true;
            } catch (ActivityNotFoundException e) {
                Log.d("NetCraft", "go to market error!");
            }
        }
        return ret;
    }

    /*语音录制*/
    public void initAudioRecord() {
        // Must run before audioRecordStop. Progress is passed to native code as whole numbers: the
        // volume is truncated and the length is turned from milliseconds into whole seconds, so
        // 2500 ms becomes 2.
        mAudioRecoderUtils = new AudioRecorder();
        mAudioRecoderUtils.setListener(new AudioRecorder.Listener() {

            @Override
            public void onRecordFinish(String filePath) {
            }

            @Override
            public void onRecordProgress(double volume, long timelen) {
                updateRecordInfo((int) volume, (int) (timelen / 1000));
            }

        });

    }

    /**
     * Called from onResume, so each resume starts a new check.
     */
    private  void isCheatApkRunning(){
        CheatChecker checker = new CheatChecker();
        checker.execute();
    }
}
