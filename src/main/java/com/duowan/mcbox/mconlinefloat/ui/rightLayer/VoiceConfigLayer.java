/*
 * Builds the voice chat panel: a master switch, mic and speaker switches, and a list of players
 * with speaking indicators. Views are built and events subscribed only outside edit mode and when
 * McboxKeyProvider reports support; otherwise the layer stays empty. Most changes arrive over the
 * event bus. A voice switch event reads the engine state and either shows the controls or offers
 * an init button that starts a library download. A connected VoiceStateEvent enables and checks
 * the mic and audio boxes, and player-list and volume events update the sorted adapter. The
 * checkbox listeners push each change to the voice engine from FloatConfig and report usage
 * events.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.FloatConfig;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.adapter.VoiceAdapter;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;
import com.duowan.mconline.core.event.AudioVolumeEvent;
import com.duowan.mconline.core.event.StoreEvents;
import com.duowan.mconline.core.event.VoiceEvents;
import com.duowan.mconline.core.event.VoiceStateEvent;
import com.duowan.mconline.core.ipc.IFloatService;
import com.duowan.mconline.core.jni.NativeChat;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceConfigLayer extends FrameLayout {
    private Context context = null;
    private View layerRoot = null;
    CheckBox openAllCheckBox = null;
    CheckBox openMicCheckBox = null;
    CheckBox openAudioCheckBox = null;
    ListView playerList = null;
    ImageView micLabelView = null;
    ImageView audioLabelView = null;
    Button voiceInitButton = null;
    View voiceInitRect = null;
    TextView usageTipView = null;
    View voiceUseRect = null;
    View openMicRect = null;
    View openAudioRect = null;
    /**
     * Becomes true the first time the player list holds more than one entry for a non-host, so the
     * forced mic-off step runs only once.
     */
    boolean firstEnter = false;
    /**
     * True from a GameLeaveEvent until the next GameEnterEvent; while it is set, mic toggles
     * update only the UI, not the engine.
     */
    boolean gameLeft = false;
    /**
     * Last mic state applied; volume events for the own user show an error tip only while this is
     * true.
     */
    boolean micOpen = false;
    boolean audioOpen = false;
    boolean voiceEnabled = false;
    /**
     * Null until showVoiceInitRect calls resetVoiceState; until then, player-list events are
     * ignored.
     */
    VoiceAdapter voiceAdapter = null;

    public VoiceConfigLayer(Context context) {
        super(context);
        init(context);
    }

    public VoiceConfigLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VoiceConfigLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceConfigLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // When voice is unsupported, no views are inflated and the layer never registers, so none
        // of the event handlers below are reached.
        if (!isInEditMode() && isVoiceSupported()) {
            initViews();
            bindCheckListeners();
            EventBusHelper.register(this);
        }
    }

    private void initViews() {
        layerRoot = LayoutInflater.from(context).inflate(R.layout.layer_voice_config, null);
        addView(layerRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        openAllCheckBox = (CheckBox) layerRoot.findViewById(R.id.open_all_cb);
        openMicCheckBox = (CheckBox) layerRoot.findViewById(R.id.open_mic_cb);
        openAudioCheckBox = (CheckBox) layerRoot.findViewById(R.id.open_audio_cb);
        playerList = (ListView) layerRoot.findViewById(R.id.player_list);
        micLabelView = (ImageView) layerRoot.findViewById(R.id.voice_mic_label_iv);
        audioLabelView = (ImageView) layerRoot.findViewById(R.id.voice_audio_label_iv);
        voiceInitRect = layerRoot.findViewById(R.id.voice_init_rect);
        voiceInitButton = (Button) layerRoot.findViewById(R.id.voice_init_btn);
        usageTipView = (TextView) layerRoot.findViewById(R.id.voice_usage_tip_tv);
        voiceUseRect = layerRoot.findViewById(R.id.voice_use_rect);
        openMicRect = layerRoot.findViewById(R.id.open_mic_rect);
        openAudioRect = layerRoot.findViewById(R.id.open_audio_rect);
    }

    /**
     * Rebuilds the adapter from the current players and disables the mic and audio boxes; they are
     * enabled again only by a VoiceStateEvent with state 1.
     */
    private void resetVoiceState() {
        initPlayerList();
        setVoiceConfigCBEnable(false);
    }

    private void initPlayerList() {
        // The list is passed through sortPlayers, so the own player is shown at the top.
        voiceAdapter = new VoiceAdapter(context, sortPlayers(PlayerManager.getInstance().getPlayers()));
        playerList.setAdapter(voiceAdapter);
        playerList.setItemsCanFocus(false);
    }

    private void bindCheckListeners() {
        openAllCheckBox.setOnCheckedChangeListener(this::onAllCheckedChanged);
        openMicCheckBox.setOnCheckedChangeListener(this::onMicCheckedChanged);
        openAudioCheckBox.setOnCheckedChangeListener(this::onAudioCheckedChanged);
    }

    void onAllCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setVoiceAll(isChecked);
    }

    void onMicCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Usage is reported before the engine call, so the report is sent even if the state change
        // itself fails.
        reportVoiceUsage(isChecked ? "setting_open_mic" : "setting_close_mic");
        setOpenCloseMic(isChecked);
        // The chat line uses Minecraft § colour codes: §a (green) with the "opened" text, §c (red)
        // with the "closed" text.
        NativeChat.sendMessage(getOpenText(isChecked), true);
    }

    void onAudioCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setOpenCloseAudio(isChecked);
    }

    private boolean isVoiceSupported() {
        return !isInEditMode() && McboxKeyProvider.isSupported();
    }

    private void refreshVoiceState() {
        // Does nothing until FloatConfig is ready.
        if (FloatConfig.isReady()) {
            int voiceState = FloatConfig.getVoiceEngine().getVoiceCanUseState();
            // State 0 shows the voice controls; 1 arms the init button; any other value shows the
            // button as initializing. The use rect is hidden for every state except 0.
            if (voiceState == 0) {
                showVoiceInitRect();
            } else {
                //隐藏
                hideVoiceUseRect();
                if (voiceState == 1) {
                    setInitReadyState();
                } else {
                    //正在初始化
                    setInitializingState();
                }
            }
        }
    }

    private void hideVoiceUseRect() {
        voiceUseRect.setVisibility(GONE);
    }

    private void showVoiceInitRect() {
        resetVoiceState();
        // Despite its name, this hides the init rect and shows the controls, after resetting the
        // player list and disabling the mic and audio boxes.
        voiceInitRect.setVisibility(GONE);
        voiceUseRect.setVisibility(VISIBLE);
    }

    private void setInitializingState() {
        voiceInitButton.setEnabled(false);
        voiceInitButton.setText("语音初始化中...");
    }

    private void setInitReadyState() {
        voiceInitButton.setEnabled(true);
        voiceInitButton.setText("初始化语音");
        // The listener is set again on every call and replaces the previous one.
        voiceInitButton.setOnClickListener(this::onInitClick);
    }

    void onInitClick(View v) {
        // The button stays disabled until a SoDownloadEvent arrives: failure re-arms it, and
        // success shows the controls.
        downloadVoiceSo();
        setInitializingState();
    }

    private void downloadVoiceSo() {
        IFloatService voiceEngine = FloatConfig.getVoiceEngine();
        if (voiceEngine != null) {
            voiceEngine.downloadSoZipFile();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void setVoiceAll(boolean open) {
        reportAllVoiceUsage(open);

        // When closing, unchecking the mic and audio boxes fires their listeners only if they were
        // checked. Those listeners run setOpenCloseMic(false) and setOpenCloseAudio(false), which
        // also report usage and send the chat line.
        setVoiceEnable(open);
        if (open == false) {
            openMicCheckBox.setChecked(false);
            openAudioCheckBox.setChecked(false);
            setVoiceConfigCBEnable(false);
            setSelfMicAnimation(false);
        }
        // The mic and audio rows are visible only while the master switch is on.
        int visibleState = open == true ? VISIBLE : GONE;
        setVoiceDetailSetView(visibleState);
    }

    private void setVoiceConfigCBEnable(boolean enabled) {
        openMicCheckBox.setEnabled(enabled);
        openAudioCheckBox.setEnabled(enabled);
    }

    private void setVoiceEnable(boolean open) {
        IFloatService voice = FloatConfig.getVoiceEngine();
        // With no engine, neither the tip nor the engine state changes.
        if (voice != null) {
            setVoiceEnableTip(open);
            voice.setVoiceEnable(open);
        }
    }

    private void setVoiceEnableTip(boolean open) {
        String tip = open ? "语音服务器连接中..." : "打开语音开关后直接说话";
        usageTipView.setText(tip);
    }

    private void setVoiceDetailSetView(int state) {
        openAudioRect.setVisibility(state);
        openMicRect.setVisibility(state);
    }

    private void setOpenCloseMic(boolean open) {
        setSelfMicAnimation(open);

        String name = PlayerManager.getInstance().getSelfName();
        // After leaving the game, the engine is not told; only the local state, checkbox and icon
        // change.
        if (gameLeft == false) {
            FloatConfig.getVoiceEngine().openCloseMic(open, name);
        }

        micOpen = open;
        // setChecked fires the listener only when the value changes. When this runs from outside a
        // listener with a new value, the listener calls this method again with the same value,
        // which then stops.
        openMicCheckBox.setChecked(micOpen);
        if (micOpen == true) {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(micLabelView, "src", R.drawable.voice_open_mic);
        } else {
            ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(micLabelView, "src", R.drawable.voice_close_mic);
        }
    }

    private String getOpenText(boolean open) {
        String conect = String.format("%s了实时语音", open ? "§a打开" : "§c关闭");
        return conect;
    }

    private void setSelfMicAnimation(boolean open) {
        voiceAdapter.setSpeaking(open, false);
    }

    private void setOpenCloseAudio(boolean open) {
        // The label carries the mute flag, the inverse of open: closing audio reports
        // "setting_mute_true".
        reportVoiceUsage("setting_mute_" + String.valueOf(!open));

        IFloatService voiceEngine = FloatConfig.getVoiceEngine();
        if (voiceEngine != null) {
            // The engine takes a mute flag, so open is inverted; audioOpen and the checkbox are
            // updated only when an engine exists.
            voiceEngine.muteAudio(!open);
            audioOpen = open;

            openAudioCheckBox.setChecked(audioOpen);
            if (audioOpen == true) {
                ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(audioLabelView, "src", R.drawable.voice_open_audio);
            } else {
                ((solid.ren.skinlibrary.b.a_2) context).dynamicAddView(audioLabelView, "src", R.drawable.voice_close_audio);
            }
        }
    }

    private void reportAllVoiceUsage(boolean enable) {
        FloatConfig.reportEvent("hjy_voice_usage", "label", enable ? "all_open" : "all_close");
    }

    private void reportVoiceUsage(String usageLabel) {
        FloatConfig.reportEvent("hjy_voice_usage", "label", usageLabel);
    }

    private void reportVoiceSuccess() {
        FloatConfig.reportEvent("hjy_voice_success_open");
    }

    private void handleFirstEnter() {
        com.c.a.d_2.b("====> is first enter voice layer" + this);
        firstEnter = true;
        // The mic is forced off only while the master switch is off; with voice on, the current
        // mic state is kept.
        if (!openAllCheckBox.isChecked()) {
            setOpenCloseMic(false);
        }
    }

    private List<GamePlayerInfo> sortPlayers(List<GamePlayerInfo> list) {
        // The own user id is narrowed to int to compare with player ids. The comparator puts the
        // own player first, then sorts names in descending order, and equal names by higher id
        // first. Example: own id 5, others "bob" id 3 and "amy" id 7, gives self, bob, amy; two
        // players named "x" with ids 3 and 9 give 9 before 3.
        int hostId = (int) GameContext.userInfo.getUserId();

        // Own player first, then by game name and id, both descending
        List<GamePlayerInfo> sortedLst = (List<GamePlayerInfo>) rx.Observable.from(list)
                .toSortedList((GamePlayerInfo first, GamePlayerInfo second) -> first.equals(second) ? 0
                        : second.id == hostId ? 1
                        : first.id == hostId ? -1
                        : second.gameName.equals(first.gameName) ? second.id - first.id
                        : second.gameName.compareTo(first.gameName))
                .toBlocking()
                .first();

        // toBlocking().first() waits for the sorted list, so the result is complete when it is
        // returned.
        return sortedLst;
    }

    //监听语音服务状态切换广播
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StoreEvents.VoiceSwitchEvent event) {
        // Only enabling events act; a disable event changes nothing here.
        if (event.enabled) {
            refreshVoiceState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<GamePlayerInfo> players) {
        if (voiceAdapter == null) {
            return;
        }

        List<GamePlayerInfo> sortPlayers = sortPlayers(players);
        voiceAdapter.setPlayers(sortPlayers);
        // More than one entry means someone besides the player is present; hosts skip this step,
        // and firstEnter makes it run once.
        if (voiceAdapter.getCount() > 1 && GameContext.isHost() == false && firstEnter == false) {
            firstEnter = true;
            com.c.a.d_2.b("======> Voice: first enter map notify mic close");
            handleFirstEnter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StoreEvents.GameLeaveEvent event) {
        // gameLeft is set before the master box is unchecked. The cascade through setVoiceAll then
        // turns the mic off without calling the engine's openCloseMic, though
        // setVoiceEnable(false) still reaches the engine.
        gameLeft = true;
        com.c.a.d_2.b("======> Voice: Game leave out");
        openAllCheckBox.setChecked(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StoreEvents.GameEnterEvent event) {
        gameLeft = false;
        com.c.a.d_2.b("======> Voice: Game Enter Map");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceStateEvent info) {
        // State 1 means connected: the boxes are enabled, and checking them fires their listeners,
        // which open the mic (with a chat line) and unmute audio. State -1 only shows a failure
        // tip, and the boxes stay disabled.
        switch (info.state) {
            case 1:
                reportVoiceSuccess();
                usageTipView.setText("使用语音输入法时请关闭语音功能");
                setVoiceConfigCBEnable(true);
                openMicCheckBox.setChecked(true);
                openAudioCheckBox.setChecked(true);
                break;

            case -1:
                usageTipView.setText("连接语音服务器失败");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AudioVolumeEvent info) {
        int userId = info.userId;
        int volume = info.volume;
        // A volume event for the own user while the mic is open clears the own speaking mark and
        // shows a "voice error, please retry" tip. For other users, volume 1 marks them as
        // speaking and any other value marks them silent.
        if (userId == GameContext.userInfo.getUserId()) {
            if (micOpen == true) {
                com.c.a.d_2.b("==================>[hjy]AudioVolumeInfo id: %d  volume: %d", userId, volume);
                //自己单独处理下
                voiceAdapter.setSpeaking(false, true);
                usageTipView.setText("语音异常请重试");
            }
        } else {
            voiceAdapter.setSpeaking(userId, volume == 1 ? true : false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceEvents.SoDownloadEvent event) {
        // Success shows the controls. Failure shows a toast, hides the controls and re-arms the
        // init button.
        if (event.success) {
            showVoiceInitRect();
        } else {
            ToastUtils.show("初始化语音失败，请稍后重试");
            hideVoiceUseRect();
            setInitReadyState();
        }
    }
}
