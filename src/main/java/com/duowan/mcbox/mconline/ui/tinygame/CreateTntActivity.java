/*
 * Builds the screen for setting up and starting a room of one tiny-game type, read from the
 * launching intent. On create it loads that type's map list, keeps only server maps that pass
 * FileUtils.isMapValid, adds local maps and preselects the first map, using its name as the room
 * name. Dialogs for map, player limit, visibility scope, game length and password store their
 * choices in fields of the activity. A throttled tap on the create button checks those fields. It
 * then unpacks the selected map into a temp world directory on an I/O thread, writes RoomConfig
 * and runs a StepChain of checks, room creation and game launch.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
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
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.zaltalix.world.WorldLoader;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;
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
 * 创建火药桶房间
 */
public class CreateTntActivity extends BaseActivity {
    // 数据
    private int roomType;

    /**
     * Maps offered for selection; resetMapList creates this list once and afterwards clears and
     * refills it in place on each load.
     */
    private List<TinyGameMapInfo> mapInfos;
    /**
     * Current map choice; null until a load finds a map or the user picks one, and onCreateClicked
     * refuses to create a room while it is null.
     */
    private TinyGameMapInfo selectedMap;

    /**
     * Game length in minutes; starts at the first entry of timeOptions and is written to
     * RoomConfig.gameTime when a room is created.
     */
    private int timeMinutes = 6;
    private static final Integer[] timeOptions = new Integer[]{6, 12, 18};

    /**
     * Room name; onCreateClicked replaces it with the trimmed editor text right before creation.
     */
    private String gameName = "";
    /**
     * Name of the selected map, sent to CreateRoomStep separately from the user-editable room
     * name.
     */
    private String mapName = "";

    boolean isActive = false;
    boolean isLoading = false;

    // 房间可见范围类型
    private int playerScope = 1;
    // 用户是否修改过可见范围
    private int playerScopeSet = 0;
    // 人数上限选项
    private int[] playerLimitOptions = {4, 5, 6, 8, 10};
    // 高级设定
    private MaxPlayerBean settingBean;

    // 附属控件
    private Button createRoomButton = null;
    private Button backButton = null;
    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView roomScopeText = null;
    private View moreSettingView = null;
    private MapSelectDialog mapSelectDialog = null;
    /**
     * Stays null until the player limit row is first tapped; startCreateRoom then falls back to 6
     * players and no setting bean.
     */
    private PlayerLimitDialog playerLimitDialog;
    private OptionDialog timeDialog;
    private TimeOptionAdapter timeSelector;
    private TextView winnerTimeText;
    private ScopeDialog playerDialog;
    /**
     * Holds the create-button click stream so subscribeCreateClicks can cancel an earlier one
     * before subscribing again.
     */
    private Subscription clickSubscription;
    private ScrollView mainScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_create_tnt);

        // Order matters: roomType must be read before loadMapList uses it, and views must be bound
        // before initListeners attaches handlers to them.
        readIntentType();
        bindViews();
        initListeners();
        loadMapList();
        // Registration lets onEventMainThread receive user info updates; onDestroy undoes it.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scope dialog is created in initRoomScope during onCreate and is released here.
        if (playerDialog != null) {
            playerDialog.destroy();
        }
        isActive = false;
        isLoading = false;
        EventBusHelper.unregister(this);
    }

    /**
     * 请求码为 3 的页面返回后重新加载地图数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 3, whatever its result code, reloads the maps so newly
        // available ones show up.
        if (requestCode == 3) {
            loadMapList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载地图列表
     */
    private void loadMapList() {
        resetMapList();

        // Results are delivered on the main thread because onMapListLoaded touches views; a failed
        // fetch leaves the list empty after the reset above.
        IntentNavigator.fetchMapList(roomType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onMapListLoaded,
               apiError -> {
               });
    }

    /**
     * Preselects the first map as both room name and map name; with no usable map gameName is
     * empty, so the map label stays blank and onCreateClicked asks for a map.
     */
    void onMapListLoaded(List<TgMapResource.DataBean> response) {
        filterLegalMaps(response);
        if (mapInfos.size() == 0) {
            gameName = "";
        } else {
            selectedMap = mapInfos.get(0);
            gameName = selectedMap.mapName;
            mapName = selectedMap.mapName;
        }
        createRoomButton.setEnabled(true);
        fillRoomFields();
    }

    /**
     * 筛选合法地图
     */
    private void filterLegalMaps(List<TgMapResource.DataBean> beanList) {
        // Appends without clearing, relying on loadMapList having reset the list; a server map is
        // kept only if FileUtils.isMapValid accepts its room type, id and MD5.
        for (TgMapResource.DataBean bean : beanList) {
            int mapId = bean.id;
            String fileMd5 = bean.fileMd5;
            String mapName = bean.name;

            if (FileUtils.isMapValid(roomType, mapId, fileMd5)) {
                // Only a vipOnly value of exactly 1 marks the map as VIP-only; 0 or 2 do not.
                TinyGameMapInfo mapInfo = new TinyGameMapInfo(mapId, fileMd5, mapName, bean.difficulty, bean.vipOnly == 1);
                mapInfo.isLegalMap = true;
                mapInfos.add(mapInfo);
            }
        }
        // Local maps for this room type are merged in by IntentNavigator after the server maps
        // have been filtered.
        IntentNavigator.addLocalMaps(mapInfos, roomType);
    }

    /**
     * 读取游戏类型
     */
    private void readIntentType() {
        // Without a "type" extra the room type falls back to 10.
        roomType = getIntent().getIntExtra("type", 10);
    }

    /**
     * 清空已加载的地图列表
     */
    private void resetMapList() {
        if (mapInfos == null) {
            mapInfos = new ArrayList<>();
        } else {
            mapInfos.clear();
        }
    }

    /**
     * 绑定视图对象
     */
    private void bindViews() {
        mainScrollView = (ScrollView) findViewById(R.id.main_layout);
        createRoomButton = (Button) findViewById(R.id.create_room_btn);
        backButton = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // The password field starts disabled and is only enabled through the check box, via
        // setPasswordEnabled.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckChanged);

        maxPlayerText = (TextView) findViewById(R.id.max_player_text);

        // The label starts at 6 players, the same count startCreateRoom uses when the limit dialog
        // was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));

        roomScopeText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingView = findViewById(R.id.more_setting_rect);

        winnerTimeText = (TextView) findViewById(R.id.winner_setting_time_tv);
        winnerTimeText.setText(timeMinutes + "分钟");
        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onTimeSettingClick);
        // vip房间ui
        updateVipState();
    }

    void onPasswordCheckChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    void onTimeSettingClick(View view) {
        showTimeDialog();
    }

    private void showTimeDialog() {
        // Adapter and dialog are built on first use and reused; the adapter gets the current
        // minutes only when created, and onTimeSelected keeps it in step afterwards.
        if (timeSelector == null) {
            timeSelector = new TimeOptionAdapter(Arrays.asList(timeOptions), this);
            timeSelector.setSelectedValue(timeMinutes);
        }
        if (timeDialog == null) {
            timeDialog = new OptionDialog(this);
            timeDialog.setTitleText("设置游戏时长")
                .setOptionAdapter(timeSelector)
                .setOnOptionSelectedListener(this::onTimeSelected);
        }
        timeDialog.show();
    }

    /**
     * The Integer is a position in the option list: it marks the adapter selection and is turned
     * into minutes through getValueAt before the label is refreshed.
     */
    void onTimeSelected(Integer integer) {
        timeSelector.setSelectedPosition(integer);
        timeMinutes = timeSelector.getValueAt(integer);
        winnerTimeText.setText(timeMinutes + "分钟");
    }

    private void updateVipState() {
        // VIP users get the VIP styling and no upgrade button; others get a button that opens
        // VipHomeActivity. onEventMainThread calls this again, so the screen can switch to VIP
        // styling while open.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar_rect).setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backButton.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onVipUpgradeClick);
        }
    }

    void onVipUpgradeClick(View view) {
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class)
                          .putExtra("com_from", "房间列表"));
    }

    /**
     * 充值成功后刷新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        updateVipState();
    }

    /**
     * 填充房间信息
     */
    private void fillRoomFields() {
        // The editor and map label both take gameName. Unchecking the password box fires its
        // listener only if it was checked, and then clears and disables the password field.
        gameNameEdit.setText(gameName);
        mapNameText.setText(gameName);
        passwordCheckBox.setChecked(false);
        moveCursorToEnd(gameNameEdit);
    }

    /**
     * 初始化事件监听器
     */
    private void initListeners() {
        //初始化返回按钮
        backButton.setOnClickListener(this::onBackClick);
        findViewById(R.id.content_game_map_rect)
            .setOnClickListener(this::onMapSelectClick);

        findViewById(R.id.content_player_limit_rect)
            .setOnClickListener(this::onPlayerLimitClick);

        //初始化房间可见范围设置
        initRoomScope();

        //初始化房间名称输入框的键盘事件
        initPasswordEditor();

        //初始化创房按钮事件
        subscribeCreateClicks();

        //初始化高级设置按钮
        initMoreButton();
    }

    void onBackClick(View view) {
        finish();
    }

    // 地图选择操作
    void onMapSelectClick(View v) {
        showMapSelectDialog();
    }

    void onPlayerLimitClick(View view) {
        // Created on first tap with options 4, 5, 6, 8 and 10 and a maximum of 20; the same
        // dialog, and so its last choice, is reused and read back in startCreateRoom.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.toOptions(playerLimitOptions));
            playerLimitDialog.setMaxCount(20);
        }
        playerLimitDialog.showFor(maxPlayerText);
    }

    /**
     * 高级设置按钮
     */
    private void initMoreButton() {
        ImageView moreSettingBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreSettingBtn.setOnClickListener(view -> toggleMoreSettings(moreSettingBtn, view));
    }

    void toggleMoreSettings(ImageView moreButton, View view) {
        if (moreSettingView.getVisibility() == View.VISIBLE) {
            moreSettingView.setVisibility(View.GONE);
            moreButton.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingView.setVisibility(View.VISIBLE);
            moreButton.setImageResource(R.drawable.room_setting_more_fold);
            // The scroll is posted 100 ms later so it runs once the now visible section has been
            // laid out.
            mainScrollView.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * 房间可见范围
     */
    private void initRoomScope() {
        // The same scopes list is handed to the label, the dialog and the dismiss handler below.
        final ArrayList<ScopeItem> scopes = BoxDetailLauncher.getScopeList();
        // Every selected item sets playerScope, so with several selected the last one wins; with
        // none it stays at the default 1.
        Observable.from(scopes)
            .filter(scope -> scope.selected)
            .subscribe(this::setPlayerScope,
               throwable -> {
               });
        // Must follow the line above, since the label is chosen by matching the current
        // playerScope.
        initPlayerScopeText(roomScopeText, scopes);
        playerDialog = new ScopeDialog(this, scopes);
        roomScopeText.setOnClickListener(view -> onRoomScopeClick(scopes, view));
    }

    void setPlayerScope(ScopeItem scope) {
        playerScope = scope.type;
    }

    void onRoomScopeClick(final ArrayList<ScopeItem> scopes, View view) {
        playerDialog.showDialog();
        // The dismiss callback is set again on each open; when the dialog closes it reads the
        // selected items back from scopes.
        playerDialog.setOnDismissCallback(dialog -> refreshScopeSelection(scopes, dialog));
    }

    void refreshScopeSelection(ArrayList<ScopeItem> scopes, DialogInterface dialog) {
        // Each selected item updates and saves playerScope; only on completion is the label
        // redrawn and the user-change flag checked, so both see the final scope.
        Observable.from(scopes)
            .filter(scope -> scope.selected)
            .subscribe(this::onPlayerScopeChanged,
               throwable -> {
               },
               () -> updateRoomScope(scopes));
    }

    void onPlayerScopeChanged(ScopeItem scopeItem) {
        playerScope = scopeItem.type;
        McboxKeyProvider.saveRoomScope(playerScope);
    }

    void updateRoomScope(ArrayList<ScopeItem> scopes) {
        initPlayerScopeText(roomScopeText, scopes);
        if (playerDialog.isUserChanged()) {
            // Once set to 1 the flag is not cleared here; it is passed to CreateRoomStep as
            // playerScopeSet.
            playerScopeSet = 1;
        }
    }

    /**
     * 初始化房间名称输入框的键盘行为
     */
    private void initPasswordEditor() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Handles both the IME Done action and a hardware Enter key; event can be null for IME
        // actions, hence the null check.
        if ((actionId == EditorInfo.IME_ACTION_DONE)
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this, passwordCheckBox, false);
            // Returning true consumes the action so the default handling does not run.
            return true;
        }
        return false;
    }

    /**
     * 创建按钮事件
     */
    private void subscribeCreateClicks() {
        // Cancels any earlier subscription first so repeated calls never leave two click streams
        // active.
        SubscriptionUtil.cancelSubscription(clickSubscription);
        // throttleFirst passes the first click and drops further clicks within the next second, so
        // a double tap starts only one creation.
        clickSubscription = RxView
            .clicks(createRoomButton)
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe(this::onCreateClicked, throwable -> {
            });
    }

    void onCreateClicked(Void v) {
        // The map label is checked too, because it stays empty when no usable map was loaded.
        if (selectedMap == null || StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showMessage(R.string.select_map_tip);
            return;
        }
        //校验名称
        gameName = gameNameEdit.getText().toString().trim();
        // Whitespace-only input such as "   " trims to empty and is rejected.
        if (StringUtils.isEmpty(gameName)) {
            ToastUtils.showMessage(R.string.room_name_empty_hint);
            return;
        }
        // A password is optional but must be exactly 4 characters when given: empty and "1234"
        // pass, "12" and "12345" are rejected.
        if (!StringUtils.isEmpty(passwordEdit.getText()) && passwordEdit.getText().length() != 4) {
            ToastUtils.showMessage(R.string.paswd_input_error_tip);
            return;
        }

        String password = passwordEdit.getText().toString();
        // A non-empty password is saved so setPasswordEnabled can restore it the next time the
        // switch is turned on.
        if (StringUtils.isNotEmpty(password)) {
            McboxKeyProvider.savePassword(password);
        }

        createRoom();
    }

    public void moveCursorToEnd(EditText et) {
        Editable etext = et.getText();
        // Places the caret after the last character, e.g. at 6 for "Castle".
        Selection.setSelection(etext, etext.length());
    }

    /**
     * 弹出地图选择对话框
     */
    private void showMapSelectDialog() {
        if (mapSelectDialog == null) {
            mapSelectDialog = new MapSelectDialog(this, roomType, mapInfos);
        }
        // Selection and listener are reapplied on every open, so the dialog reflects the current
        // map even though it is built only once.
        mapSelectDialog.setSelectedMap(selectedMap);
        mapSelectDialog.setOnMapSelectedListener(this::selectMap);
        mapSelectDialog.show();
    }

    void selectMap(TinyGameMapInfo mapInfo) {
        //地图选中
        selectedMap = mapInfo;
        // Picking a map also overwrites the room name with the map name, discarding any name typed
        // earlier.
        mapName = selectedMap.mapName;
        mapNameText.setText(mapName);
        gameNameEdit.setText(mapName);
        moveCursorToEnd(gameNameEdit);
    }

    /**
     * 创建房间
     */
    private void createRoom() {
        // Moves the work onto an I/O thread so unpacking and loading the world stay off the main
        // thread; the emitted 1 carries no meaning.
        Observable.just(1)
            .observeOn(Schedulers.io())
            .subscribe(this::startCreateRoom, throwable -> {
            });
    }

    /**
     * 解压地图并启动创建房间流程
     */
    void startCreateRoom(Integer dataBeans) {
        // The temp world directory is emptied first so the first entry found after unpacking
        // belongs to this map.
        File mapInputDir = LaunchHelper.getTempWorldDir();
        WorldItem worldItem;
        try {
            FileUtils.cleanDir(mapInputDir);
            String mapOutputDir = FileUtils.getMapFile(roomType, selectedMap.mapId).getAbsolutePath();
            // unzip receives the temp world directory and the stored map file path for this room
            // type and map id.
            ZipUtils.unzip(mapInputDir.getAbsolutePath(), mapOutputDir);

            // An empty or unreadable directory makes this throw; the catch below reports it, shows
            // a failure toast on the main thread and stops creation.
            File map = mapInputDir.listFiles()[0];
            worldItem = WorldLoader.load(map, CreateTntActivity.this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            SubscriptionUtil.runOnMain(() -> ToastUtils.showText("创房失败，请选择其他地图重试"));
            e.printStackTrace();
            return;
        }

        // RoomConfig holds static shared state, and its fields are written here just before the
        // step chain is built.
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            settingBean = playerLimitDialog.getSettingBean();
        }
        // Mode is always 0 here, and gameTime takes the chosen minutes, e.g. 18 after picking 18
        // in the length dialog.
        RoomConfig.gameMode = 0;
        RoomConfig.gameTime = timeMinutes;
        RoomConfig.mapId = selectedMap.mapId;
        StatReporter.onEvent("t_wf_create_room");
        // The registry entry for roomType supplies the game type and version passed to
        // CreateRoomStep.
        TinyGame gameConfig = TinyGameRegistry.getByType(roomType);
        assert gameConfig != null;
        // Steps are added in this order, from StartJoinStep through the checks to CreateRoomStep
        // and LaunchGameStep; the room name has newlines and tabs removed. restart() is called on
        // the built chain and its result goes to addSubscription.
        addSubscription(StepChain.create()
              .add(new StartJoinStep())
              .add(new LoginCheckStep(CreateTntActivity.this))
              .add(new GameInstallCheckStep(CreateTntActivity.this))
              .add(new CheckNetworkStep(CreateTntActivity.this))
              .add(new CheckVersionStep(CreateTntActivity.this))
              .add(new CheckGameStep(CreateTntActivity.this))
              .add(new CreateRoomStep(CreateTntActivity.this,
                        worldItem,
                        gameName.replace("\n", "").replace("\t", "").trim(),
                        gameConfig.getGameType(),
                        mapName,
                        passwordEdit.getText().toString().trim(),
                        gameConfig.getGameVersion(), playerScope, playerScopeSet))
              .add(new LaunchGameStep(CreateTntActivity.this, worldItem, settingBean, false)).restart()

        );

    }

    /**
     * 设置或取消房间密码规则
     */
    private void setPasswordEnabled(boolean enabled) {
        // Switching on restores a saved password of at least 4 characters and keeps the keyboard
        // hidden, or opens the keyboard for typing. Switching off clears the field, so an off
        // switch sends an empty password.
        if (enabled) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String paswd = McboxKeyProvider.getPassword();
            if (!TextUtils.isEmpty(paswd) && paswd.length() >= 4) {
                passwordEdit.setText(paswd);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
            } else {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            }
        } else {
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void initPlayerScopeText(final TextView playerScopeText, List<ScopeItem> scopes) {
        // Starts with the all players label; a scope whose type matches playerScope overwrites it
        // with that scope's label.
        playerScopeText.setText(R.string.all_player);

        Observable.from(scopes)
            .filter(this::matchesPlayerScope)
            .subscribe(scope -> playerScopeText.setText(scope.label),
               throwable -> {
                   com.c.a.d_2.e("set text error " + throwable);
                   playerScopeText.setText(R.string.all_player);
               });

    }

    Boolean matchesPlayerScope(ScopeItem scopeItem) {
        // A scope matches when its type equals the current playerScope, e.g. type 1 for the
        // default value.
        return scopeItem.type == playerScope;
    }
}
