/*
 * A screen for setting up a tiny-game room (map, player limit, game time, mode, password and
 * visibility scope) that then builds and launches that room. onCreate builds the views, binds the
 * listeners and loads the map list asynchronously. Picking a map sets the room name and starts a
 * background check of whether the map supports the second mode. A throttled click on the create
 * button validates the input. On an io thread it then unpacks the map into a temporary world,
 * writes the RoomConfig statics and runs a StepChain that creates and launches the room. Dialog
 * callbacks all write the same fields (selectedMap, roomName, gameMode, scopeType), which
 * createRoom reads at the end.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.adapter.ModeOptionAdapter;
import com.duowan.mcbox.mconline.adapter.TimeOptionAdapter;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.OptionDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog.ScopeItem;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mconline.tinygame.TinyGameRegistry;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.zaltalix.world.WorldLoader;
import com.jakewharton.rxbinding.view.RxView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds the room settings as mutable fields that the dialog callbacks update on the main thread
 * and createRoom reads later on an io thread.
 */
public class CreateWarOfVocationActivity extends BaseActivity {
    /**
     * Minute choices shown in the time dialog. The default gameMinutes of 10 is the second entry.
     */
    private static final Integer[] TIME_OPTIONS = {5, 10, 15, 20, 25};
    /**
     * Indexed by gameMode. The room name is built as the map name, a dash and
     * MODE_NAMES[gameMode].
     */
    private static final String[] MODE_NAMES = {"传统模式", "杀戮模式"};
    /**
     * In the code shown these two flags are only ever cleared, in onDestroy.
     */
    boolean rejoinPending = false;
    boolean createPending = false;

    /**
     * Starts at 1 and is overwritten by the preselected ScopeItem in setupScopeSelect.
     * isScopeMatch compares items against it to choose the scope label.
     */
    private int scopeType = 1;
    /**
     * Latches to 1 once the scope dialog reports a change and is never set back to 0 here. It is
     * passed to CreateRoomStep.
     */
    private int scopeFlag = 0;

    private int gameMinutes = 10;

    private ScrollView mainLayout;
    private Button createRoomBtn = null;
    private Button backBtn = null;
    private EditText roomNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView scopeSelectText = null;
    private View moreSettingRect = null;

    private TextView winnerTimeText = null;

    /**
     * Stays null unless the player limit dialog was opened. It is passed to LaunchGameStep as it
     * is.
     */
    private MaxPlayerBean roomBean;

    private PlayerLimitDialog playerLimitDialog;
    private OptionDialog timeDialog;
    private TimeOptionAdapter timeAdapter;

    private MapSelectDialog mapSelectDialog;
    private ModeOptionAdapter modeAdapter;
    private OptionDialog modeDialog;
    private TextView gameTypeText;
    private View gameTypeRect;

    private ScopeDialog scopeDialog;

    /**
     * Reset to 0 each time a map is picked in the map dialog.
     */
    private int gameMode = 0;
    /**
     * Written asynchronously by loadMapDetail. Until that result arrives, it still holds the value
     * computed for the previously selected map.
     */
    private boolean mapSupportsKill = false;

    private RelativeLayout actionBarRect;
    private ImageView vipTopImage;
    private View vipPlaceholder;

    /**
     * The same map type is used to fetch the list, validate local files, locate the zip and look
     * up the TinyGame.
     */
    private int mapType = 1;

    /**
     * Holds the bare map name until onCreateClick replaces it with the trimmed text of the name
     * field.
     */
    private String roomName = "";
    private String mapName = "";

    /**
     * clearMapList empties this list in place, so the instance handed to MapSelectDialog on its
     * first show is the one that gets refilled.
     */
    private List<TinyGameMapInfo> mapList;
    private TinyGameMapInfo selectedMap;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // initViews must run before bindListeners, because the listeners use the view fields it
        // assigns.
        setContentView(R.layout.activity_create_war_of_vocation);
        initViews();
        bindListeners();
        loadMaps();
        // Registered for UserInfoUpdateEvent, and unregistered again in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scopeDialog != null) {
            scopeDialog.release();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
        if (modeDialog != null) {
            modeDialog.dismiss();
        }
        rejoinPending = false;
        createPending = false;
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 3 reloads the map list whatever the resultCode is.
        if (requestCode == 3) {
                loadMaps();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void clearMapList() {
        if (mapList == null) {
            mapList = new ArrayList<TinyGameMapInfo>();
        } else {
            mapList.clear();
        }
    }

    private void initViews() {
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        // Stays disabled until onMapsLoaded runs, so a failed first load leaves the create button
        // unusable.
        createRoomBtn.setEnabled(false);
        backBtn = (Button) findViewById(R.id.back_btn);
        roomNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Editable only while the password checkbox is on.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordSwitched);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // The initial label shows 6 players, which matches the RoomConfig.maxPlayers default
        // createRoom uses when the limit dialog was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));
        scopeSelectText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingRect = findViewById(R.id.more_setting_rect);
        winnerTimeText = (TextView) findViewById(R.id.winner_setting_time_tv);
        winnerTimeText.setText(gameMinutes + "分钟");
        gameTypeText = (TextView) findViewById(R.id.game_type_select_tv);
        gameTypeText.setText(MODE_NAMES[gameMode]);
        gameTypeRect = findViewById(R.id.tiny_game_type_rect);
        actionBarRect = (RelativeLayout) findViewById(R.id.action_bar_rect);
        vipTopImage = (ImageView) findViewById(R.id.imv_vip_room_top);
        vipPlaceholder = findViewById(R.id.view_vip_placeholder);
        updateVipState();
    }

    void onPasswordSwitched(CompoundButton buttonView, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    private void updateVipState() {
        // VIP users get the VIP styling. Everyone else gets a click handler on the upgrade button
        // instead.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            vipPlaceholder.setVisibility(View.VISIBLE);
            vipTopImage.setVisibility(View.VISIBLE);
            actionBarRect.setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backBtn.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onVipButtonClick);
        }
    }

    void onVipButtonClick(View v) {
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class).putExtra("buy_vip_from", "click_updatevip_room_done")
                .putExtra("com_from", "房间列表"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        updateVipState();
    }

    private void loadMaps() {
        clearMapList();
        // Errors from the map stream are only printed.
        IntentNavigator.loadMaps(mapType)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onMapsLoaded, Throwable::printStackTrace);
    }

    /**
     * Only maps that pass FileUtils.isMapValid are kept. The first map after sorting
     * becomes the default selection, and with none the names stay empty.
     */
    void onMapsLoaded(List mapResources) {
        addMapInfos(mapResources);
        // On a reload with no valid maps, only roomName is cleared, so selectedMap keeps its old
        // value. The empty map label then still makes onCreateClick reject the click.
        if (mapList.size() == 0) {
            roomName = "";
        } else {
            selectedMap = mapList.get(0);
            mapName = selectedMap.mapName;
            roomName = mapName;
        }
        // Enabled even when the list is empty, because onCreateClick does its own check for a
        // selected map.
        createRoomBtn.setEnabled(true);
        // Switching the checkbox off fires onPasswordSwitched only if it was on, which then clears
        // the password field.
        passwordCheckBox.setChecked(false);
        updateNameViews();
        loadMapDetail();
        updateVipBar();
    }

    private void addMapInfos(List<TgMapResource.DataBean> mapResources) {
        for (TgMapResource.DataBean tgInfo : mapResources) {
            int mapId = tgInfo.id;
            String md5 = tgInfo.fileMd5;
            String name = tgInfo.name;
            // Maps whose local file fails the id and md5 check are dropped. A vipOnly value of 1
            // becomes true.
            if (FileUtils.isMapValid(mapType, mapId, md5)) {
                TinyGameMapInfo mapInfo = new TinyGameMapInfo(mapId, md5, name, tgInfo.difficulty,
                        tgInfo.vipOnly == 1);
                mapInfo.isLegalMap = true;
                mapList.add(mapInfo);
            }
        }
        // Sorting runs after filtering, so onMapsLoaded's default is the first valid map in sorted
        // order.
        IntentNavigator.sortMaps(mapList, mapType);
    }

    private void updateNameViews() {
        mapNameText.setText(roomName);
        // For example, map "Castle" in mode 0 gives "Castle-" followed by MODE_NAMES[0]. Any text
        // the user typed is replaced.
        roomNameEdit.setText(roomName + "-" + MODE_NAMES[gameMode]);
        gameTypeText.setText(MODE_NAMES[gameMode]);
        selectAllText(roomNameEdit);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this::onBackClick);
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapRectClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onPlayerLimitClick);
        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onTimeRectClick);
        gameTypeRect.setOnClickListener(this::onModeRectClick);
        setupScopeSelect();
        setupNameEditor();
        setupRoomNameWatcher();
        setupMoreButton();
    }

    void onBackClick(View v) {
        finish();
    }

    void onMapRectClick(View v) {
        showMapSelectDialog();
    }

    void onPlayerLimitClick(View v) {
        if (playerLimitDialog == null) {
            // Created lazily with the default limits and a cap of 20, then reused so later opens
            // keep the earlier choice.
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.getDefaultLimits());
            playerLimitDialog.setMaxLimit(20);
        }
        playerLimitDialog.showWith(maxPlayerText);
    }

    void onTimeRectClick(View v) {
        showTimeDialog();
    }

    void onModeRectClick(View v) {
        showModeDialog();
    }

    private void showTimeDialog() {
        // Built once, with the current gameMinutes (10 unless already changed) preselected.
        if (timeAdapter == null) {
            timeAdapter = new TimeOptionAdapter(Arrays.asList(TIME_OPTIONS), this);
            timeAdapter.setSelectedValue(gameMinutes);
        }
        if (timeDialog == null) {
            timeDialog = new OptionDialog(this);
            timeDialog.setTitleText("设置游戏时长")
                    .setListAdapter(timeAdapter)
                    .setOnItemSelectListener(this::onTimeSelected);
        }
        timeDialog.show();
    }

    void onTimeSelected(Integer value) {
        // The listener passes a list position, not minutes. The adapter built from TIME_OPTIONS
        // maps that position to the minute value.
        timeAdapter.setSelectedPosition(value);
        gameMinutes = timeAdapter.getValueAt(value);
        winnerTimeText.setText(gameMinutes + "分钟");
    }

    private void showModeDialog() {
        // When the current map lacks support for the second mode, the whole dialog is blocked. The
        // toast differs depending on whether a map is selected.
        if (!mapSupportsKill) {
            ToastUtils.showToast(selectedMap == null ? "请先选择地图" : "此地图暂不支持杀戮模式");
        } else {
            if (modeAdapter == null) {
                modeAdapter = new ModeOptionAdapter(Arrays.asList(MODE_NAMES), this);
            }
            if (modeDialog == null) {
                modeDialog = new OptionDialog(this);
                modeDialog.setTitleText("设置游戏模式")
                        .setListAdapter(modeAdapter).singleChoice()
                        .setOnItemSelectListener(this::onModeSelected);
            }
            // Re-synced on every show, because onMapSelected resets gameMode to 0 without touching
            // the adapter.
            modeAdapter.setSelectedPosition(gameMode);
            modeDialog.show();
        }
    }

    void onModeSelected(Integer checkedId) {
        modeAdapter.setSelectedPosition(checkedId);
        gameMode = checkedId;
        gameTypeText.setText(modeAdapter.getItemText(gameMode));
        // Rebuilt from roomName, so manual edits in the name field are replaced by the map name
        // plus the new mode suffix.
        roomNameEdit.setText(roomName + "-" + MODE_NAMES[gameMode]);
        selectAllText(roomNameEdit);
    }

    private void setupMoreButton() {
        ImageView moreBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreBtn.setOnClickListener(v -> toggleMoreSettings(moreBtn, v));
    }

    void toggleMoreSettings(ImageView moreBtn, View v) {
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreBtn.setImageResource(R.drawable.room_setting_more_fold);
            // Delayed by 100 ms so the ScrollView has laid out the newly visible section before
            // fullScroll runs.
            mainLayout.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainLayout.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void setupScopeSelect() {
        final ArrayList<ScopeItem> scopes = BoxDetailLauncher.getScopeItems();
        // If several items are flagged as selected, the last one emitted sets scopeType.
        Observable.from(scopes)
                .filter(item -> item.selected)
                .subscribe(this::setScopeType, Throwable::printStackTrace);

        bindScopeText(scopeSelectText, scopes);
        scopeDialog = new ScopeDialog(this, scopes);

        scopeSelectText.setOnClickListener(v -> showScopeDialog(scopes, v));
    }

    void setScopeType(ScopeItem item) {
        scopeType = item.type;
    }

    void showScopeDialog(ArrayList<ScopeItem> scopes, View v) {
        scopeDialog.showDialog();
        // The close listener is set again on every show, replacing the previous one.
        scopeDialog.setOnCloseListener(dialog -> onScopeDialogDismissed(scopes, dialog));
    }

    void onScopeDialogDismissed(ArrayList<ScopeItem> scopes, DialogInterface dialog) {
        // Each selected item updates scopeType and saves it. The onCompleted callback then
        // refreshes the label. With nothing selected, scopeType keeps its previous value.
        Observable.from(scopes)
                .filter(item -> item.selected)
                .subscribe(this::onScopeItemSelected, Throwable::printStackTrace, () -> refreshScopeText(scopes));
    }

    void onScopeItemSelected(ScopeItem item) {
        scopeType = item.type;
        McboxKeyProvider.saveRoomScope(scopeType);
    }

    void refreshScopeText(ArrayList<ScopeItem> scopes) {
        bindScopeText(scopeSelectText, scopes);
        if (scopeDialog.isChanged()) {
            scopeFlag = 1;
        }
    }

    private void setupNameEditor() {
        roomNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the IME Done action and a hardware Enter key. Returning true consumes the
        // event, so the editor takes no default action.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            roomNameEdit.setFocusable(true);
            roomNameEdit.requestFocus();
            roomNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this, passwordCheckBox, false);
            return true;
        }
        return false;
    }

    private void setupRoomNameWatcher() {
        // Cancels any earlier create-button subscription before binding a new one.
        SubscriptionUtil.cancelSubscription(mapSubscription);
        // throttleFirst lets through only the first tap in each one-second window, so a double tap
        // creates one room.
        mapSubscription = RxView.clicks(createRoomBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCreateClick, Throwable::printStackTrace);
    }

    private Subscription mapSubscription;

    void onCreateClick(Void v) {
        // The label check catches the case where a reload found no maps but selectedMap still
        // holds an old value.
        if (selectedMap == null || StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showToastRes(R.string.select_map_tip);
            return;
        }
        roomName = roomNameEdit.getText().toString().trim();

        if (StringUtils.isEmpty(roomName)) {
            ToastUtils.showToastRes(R.string.room_name_empty_hint);
            return;
        }
        // The password is optional, but when present it must be exactly 4 characters. For example,
        // "123" is rejected.
        if (!StringUtils.isEmpty(passwordEdit.getText())) {
            if (passwordEdit.getText().length() != 4) {
                ToastUtils.showToastRes(R.string.paswd_input_error_tip);
                return;
            }
        }

        String password = passwordEdit.getText().toString();
        if (StringUtils.isNotEmpty(password)) {
            // The saved value is offered again by setPasswordEnabled when it has at least 4
            // characters.
            McboxKeyProvider.savePassword(password);
        }
        prepareCreateRoom();
    }

    public void selectAllText(EditText editText) {
        Editable etext = editText.getText();
        // Sets a collapsed selection at the text length, which places the cursor after the last
        // character.
        Selection.setSelection(etext, etext.length());
    }

    private void showMapSelectDialog() {
        if (mapSelectDialog == null) {
            mapSelectDialog = new MapSelectDialog(this, mapType, mapList);
        }
        mapSelectDialog.setSelectedMap(selectedMap);
        // The listener is reattached on each show, and selectedMap is pushed in so the dialog
        // marks the current map.
        mapSelectDialog.setOnMapSelectListener(this::onMapSelected);
        mapSelectDialog.show();
    }

    void onMapSelected(TinyGameMapInfo mapInfo) {
        // The mode returns to 0 because the new map's support for the second mode is not known
        // until loadMapDetail completes.
        gameMode = 0;
        selectedMap = mapInfo;
        mapName = selectedMap.mapName;
        roomName = mapName;
        updateNameViews();
        loadMapDetail();
        updateVipBar();
    }

    private void updateVipBar() {
        if (selectedMap != null) {
            // Reward maps get their own banner. Any other map restores the default bar and then
            // reapplies the VIP styling through updateVipState.
            if (IntentNavigator.isRewardMap(selectedMap.mapId)) {
                actionBarRect.setBackgroundResource(R.drawable.reward_top_bg);
                vipPlaceholder.setVisibility(View.VISIBLE);
                vipTopImage.setVisibility(View.VISIBLE);
                vipTopImage.setImageResource(R.drawable.create_reward_bg);
            } else {
                vipPlaceholder.setVisibility(View.GONE);
                vipTopImage.setVisibility(View.GONE);
                vipTopImage.setImageResource(R.drawable.vip_room_bg);
                actionBarRect.setBackgroundColor(getResources().getColor(R.color.title_bar));
                updateVipState();
            }
        }
    }

    private void loadMapDetail() {
        if (selectedMap != null) {
            // Reads the map file on the io scheduler and delivers the result to setScopeKillFlag
            // on the main thread.
            FileUtils.checkKillModeSupport(FileUtils.getMapFile(mapType, selectedMap.mapId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setScopeKillFlag, Throwable::printStackTrace);
        }
    }

    void setScopeKillFlag(Boolean isScopeKill) {
        mapSupportsKill = isScopeKill;
    }

    private void prepareCreateRoom() {
        // Moves createRoom off the main thread, because it cleans a directory and unzips the map.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .subscribe(this::createRoom, Throwable::printStackTrace);
    }

    void createRoom(Integer ignored) {
        File world = LaunchHelper.getTempWorldDir();
        WorldItem worldItem = null;
        try {
            // Unpack the selected map into a clean temporary world directory
            FileUtils.cleanDirectory(world);
            // The world directory is emptied before unzipping, so files from an earlier map cannot
            // mix with this one.
            String zipPath = FileUtils.getMapFile(mapType, selectedMap.mapId).getAbsolutePath();
            ZipUtils.unzip(world.getAbsolutePath(), zipPath);
            // The first entry of the unpacked directory is loaded as the world. An empty result
            // throws an index exception, which the catch below turns into the failure toast.
            worldItem = WorldLoader.load(world.listFiles()[0], this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            // Posted to the main thread because createRoom runs on an io thread. createWorldFailed
            // is static so it can be passed as a plain method reference.
            SubscriptionUtil.runOnMain(CreateWarOfVocationActivity::createWorldFailed);
            e.printStackTrace();
            return;
        }
        if (playerLimitDialog == null) {
            // Without the limit dialog, the default of 6 is used and roomBean stays null.
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            roomBean = playerLimitDialog.getRoomBean();
        }
        // These RoomConfig statics are written before the chain is built.
        RoomConfig.roomType = 0;
        RoomConfig.gameTime = gameMinutes;
        RoomConfig.gameMode = gameMode;
        RoomConfig.mapId = selectedMap.mapId;

        StatReporter.onEvent("t_wv_create_room");

        TinyGame gameRoom = TinyGameRegistry.getByType(mapType);
        // Steps are added in this order, ending with room creation and game launch. Newlines and
        // tabs are stripped from the room name, and the chain's subscription is handed to
        // addSubscription.
        addSubscription(StepChain.create().add(new StartJoinStep())
                .add(new LoginCheckStep(this))
                .add(new GameInstallCheckStep(this))
                .add(new CheckNetworkStep(this))
                .add(new CheckVersionStep(this))
                .add(new CheckGameStep(this))
                .add(new CreateRoomStep(this, worldItem,
                        roomName.replace("\n", "").replace("\t", "").trim(),
                        gameRoom.getGameType(), mapName, passwordEdit.getText().toString().trim(),
                        gameRoom.getGameVersion(), scopeType, scopeFlag
                ))
                .add(new LaunchGameStep(this, worldItem, roomBean, false))
                .restart()
        );
    }

    private static void createWorldFailed() {
        ToastUtils.showLongToast("创房失败，请选择其他地图重试");
    }

    private void setPasswordEnabled(boolean enabled) {
        if (enabled) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String keepPwd = McboxKeyProvider.getPassword();
            // A missing or short stored password opens the keyboard for typing. A stored password
            // of 4 or more characters is filled in with the cursor at the end, and the keyboard
            // stays hidden.
            if (TextUtils.isEmpty(keepPwd) || keepPwd.length() < 4) {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            } else {
                passwordEdit.setText(keepPwd);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
            }
        } else {
            // Clearing the text means onCreateClick sees an empty password, and the room is
            // created without one.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void bindScopeText(final TextView textView, List<ScopeItem> data) {
        // Starts from the all-players label. Each item matching scopeType overwrites it, and on an
        // error the label falls back to all players.
        textView.setText(R.string.all_player);
        Observable.from(data)
                .filter(this::isScopeMatch)
                .subscribe(item -> textView.setText(item.name), throwable -> {
                    com.c.a.d_2.e("set text error " + throwable);
                    textView.setText(R.string.all_player);
                });
    }

    Boolean isScopeMatch(ScopeItem s) {
        // Returns a boxed Boolean so it can serve as the Rx filter predicate.
        return s.type == scopeType;
    }
}
