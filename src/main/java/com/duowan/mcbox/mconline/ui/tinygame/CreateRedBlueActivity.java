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
import com.duowan.mcbox.mconline.adapter.WinnerNumberAdapter;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.OptionDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.mctoolresource.ResourceDownloadActivity;
import com.duowan.mcbox.mconline.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.joingame.JoinEnvCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.JoinPrepareStep;
import com.duowan.mcbox.mconline.utils.joingame.JoinResourceStep;
import com.duowan.mcbox.mconline.utils.joingame.JoinStateCheckStep;
import com.duowan.mcbox.mconline.utils.room.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.room.RoomCheckStep;
import com.duowan.mcbox.mconline.utils.room.RoomPrepareStep;
import com.duowan.mcbox.mconline.utils.room.StartGameStep;
import com.duowan.mconline.core.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.Events;
import com.duowan.mconline.core.map.MapManager;
import com.duowan.mconline.core.pref.McboxKeyProvider;
import com.duowan.mconline.core.room.RoomConfig;
import com.duowan.mconline.core.rx.RxUtils;
import com.duowan.mconline.core.task.TaskChain;
import com.duowan.mconline.core.util.BackupUtils;
import com.duowan.mconline.core.util.EventBusHelper;
import com.duowan.mconline.core.util.InputUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.mainexport.AppContextHolder;
import com.duowan.mconline.mainexport.stat.EventTracker;
import com.duowan.mconline.world.WorldLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for creating a red-versus-blue PvP room. The map, room name, password, scope, player
 * limit and winner count are collected here and handed to a TaskChain that prepares, creates and
 * starts the game.
 */
public class CreateRedBlueActivity extends BaseActivity {
    /**
     * The only winner counts offered in the winner dialog. The default of 10 is one of them, so
     * the adapter's initial selection matches a listed option.
     */
    private static final Integer[] winnerNumberOptions = {5, 10, 20, 30, 40, 50};
    private ScrollView mainScrollView;
    private String roomName = "";
    private String mapName = "";
    private List<WorldItem> worldItems = null;
    private String mapCodeName = "";
    private String password = "";
    boolean isStarted = false;
    boolean isPaused = false;
    private int selectedScope = 1;
    private boolean fromIMChat;
    /**
     * Set to 1 only when the scope dialog reports that all players are selected. It is never reset
     * to 0 afterwards, and it is passed unchanged to CreateRoomStep.
     */
    private int scopeFlag = 0;//记录标签
    /**
     * Default winner count. restoreFromCache overwrites it with the stored value before initViews
     * displays it.
     */
    private int winnerCount = 10;
    private Button createRoomBtn = null;
    private Button backBtn = null;
    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private CheckBox backupMapCheckBox = null;
    private TextView recentCreateBtn = null;
    private TextView roomScopeText = null;
    private ScopeDialog roomScopeDialog;
    private PlayerLimitDialog playerLimitDialog;
    private View moreSettingRect = null;
    private TextView winnerNumberText = null;
    private DialogBuilder downloadMapDialog;
    private MapSelectDialog mapSelectDialog = null;
    private OptionDialog winnerSettingDialog;
    private WinnerNumberAdapter winnerNumberAdapter;
    private g.k createClickSubscription;
    private WorldItem selectedWorld;
    private MaxPlayerBean roomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData has to run before initViews, because initViews reads fromIMChat, password,
        // mapName and worldItems, which initData fills in.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().b();
        }
        setContentView(R.layout.activity_create_red_blue);
        initData();
        initViews();
        bindClickListeners();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadMapDialog != null) {
            downloadMapDialog.dismiss();
        }
        if (roomScopeDialog != null) {
            roomScopeDialog.release();
        }
        if (winnerSettingDialog != null) {
            winnerSettingDialog.dismiss();
        }
        // Resetting these flags and unregistering from the event bus keeps a destroyed instance
        // from reacting to later VipChangeEvents.
        isStarted = false;
        isPaused = false;
        EventBusHelper.unregister(this);
    }

    private void initData() {
        // The local world list decides both the default map and whether map selection shows a
        // picker or the download prompt.
        worldItems = WorldLoader.load(this);

        Bundle bundle = getIntent().getExtras();
        // Any extras at all are treated as a launch from elsewhere, and the cached last
        // configuration is then ignored. Extras that lack a key leave that field null rather than
        // "".
        if (bundle != null) {
            readIntentExtras();
        } else {
            initDefaultMap();//恢复到上一次创建时候的记录值
        }
    }

    private void initViews() {
        mainScrollView = (ScrollView) findViewById(R.id.main_layout);
        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        backBtn = (Button) findViewById(R.id.back_btn);

        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);

        passwordEdit.setEnabled(false);
        recentCreateBtn = (TextView) findViewById(R.id.recent_create_btn);

        if (fromIMChat) {
            recentCreateBtn.setVisibility(View.GONE);
        }

        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(PasswordCheckedListener.create(this));

        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6 to match the fallback player limit that createRoom uses when the limit dialog
        // was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));

        roomScopeText = (TextView) findViewById(R.id.game_room_scope_select_tv);

        RelativeLayout backupMapLayout = (RelativeLayout) findViewById(R.id.content_backup_map_layout);

        backupMapCheckBox = (CheckBox) findViewById(R.id.create_room_backupMap_cb);
        // Map backup is on by default. The whole row toggles the box, not just the checkbox
        // itself.
        backupMapCheckBox.setChecked(true);
        backupMapLayout.setOnClickListener(BackupLayoutClickListener.create(this));

        moreSettingRect = findViewById(R.id.more_setting_rect);
        winnerNumberText = (TextView) findViewById(R.id.winner_setting_number_tv);
        winnerNumberText.setText(winnerCount + "人");

        //refresh vip views
        refreshVipViews();

        // Runs last because it writes into views found above: the password box, the name field and
        // the map label.
        initDefaultValues();
    }

    
    void onPasswordCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    void toggleBackupMap(View view) {
        backupMapCheckBox.setChecked(!backupMapCheckBox.isChecked());
    }

    /**
     * 初始化VIP界面
     */
    private void refreshVipViews() {
        // This can run again on VipChangeEvent. Only the non-VIP branch binds the upgrade button,
        // and the VIP branch does not undo the non-VIP styling, so it is only correct going from
        // non-VIP to VIP.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);
            findViewById(R.id.create_room_head).setBackgroundResource(R.color.vip_room_bar);
            TextView txt_create_room_title = (TextView) findViewById(R.id.txt_create_room_title);
            txt_create_room_title.setTextColor(getResources().getColor(R.color.vip_txt_color));
            recentCreateBtn.setTextColor(getResources().getColor(R.color.vip_txt_color));
            backBtn.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(VipButtonClickListener.create(this));
        }
    }

    
    void onVipUpgradeClick(View view) {
        EventTracker.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class)
                .putExtra("buy_vip_from", "click_updatevip_room_done").
                        putExtra("com_from", "房间列表"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Events.VipChangeEvent event) {
        refreshVipViews();
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(BackClickListener.create(this));

        findViewById(R.id.content_game_map_rect).setOnClickListener(MapSelectClickListener.create(this));

        findViewById(R.id.content_player_limit_rect).setOnClickListener(PlayerLimitClickListener.create(this));

        recentCreateBtn.setOnClickListener(HistoryClickListener.create(this));

        findViewById(R.id.winner_condition_rect).setOnClickListener(WinnerSettingClickListener.create(this));

        initRoomScope();
        initNameEditor();
        bindCreateButton();
        initMoreButton();
    }

    
    void onBackClick(View view) {
        finish();
    }

    
    void onMapSelectClick(View view) {
        showMapSelectDialog();
    }

    
    void onPlayerLimitClick(View view) {
        if (playerLimitDialog == null) {
            // The dialog is built lazily. Until it exists, createRoom uses a limit of 6 and leaves
            // roomInfo null for StartGameStep.
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.getOptions());
        }
        playerLimitDialog.showAt(maxPlayerText);
    }

    
    void onHistoryClick(View view) {
        // 跳转到历史房间列表界面
        Intent intent = new Intent(this, HistoryRoomActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("which_page", 0);
        startActivity(intent);
    }

    
    void onWinnerSettingClick(View v) {
        showWinnerSettingDialog();
    }

    private void showWinnerSettingDialog() {
        // The adapter is created once and keeps its own selection, so reopening the dialog shows
        // the last choice.
        if (winnerNumberAdapter == null) {
            winnerNumberAdapter = new WinnerNumberAdapter(Arrays.asList(winnerNumberOptions), this);
            winnerNumberAdapter.setCurrentValue(winnerCount);
        }
        if (winnerSettingDialog == null) {
            winnerSettingDialog = new OptionDialog(this);
            winnerSettingDialog.setTitle("设置获胜人数")
                    .setAdapter(winnerNumberAdapter)
                    .setOnSelectListener(WinnerCountSelectListener.create(this));
        }
        winnerSettingDialog.show();
    }
    
    /**
     * The argument is a position in the option list, not a count. getValue turns it into the
     * count, for example position 2 gives 20.
     */
    void onWinnerCountSelected(Integer winnerCount) {
        winnerNumberAdapter.select(winnerCount);
        this.winnerCount = winnerNumberAdapter.getValue(winnerCount);
        winnerNumberText.setText(this.winnerCount + "人");
    }

    private void initMoreButton() {
        ImageView moreSettingBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreSettingBtn.setOnClickListener(MoreSettingsClickListener.create(this, moreSettingBtn));
    }

    void toggleMoreSettings(ImageView moreSettingBtn, View view) {
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_fold);
            // Delayed by 100 ms so the newly visible section has been laid out before scrolling.
            // Scrolling immediately would stop short of it.
            mainScrollView.postDelayed(ScrollToBottomRunnable.create(this), 100);
        }
    }

    void scrollToBottom() {
        mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void initRoomScope() {
        ArrayList<ScopeDialog.ScopeItem> scopes = BoxDetailLauncher.loadScopes();
        //取列表中已选中的范围
        g.d_2.a(scopes)
                .d(item -> item.selected)
                .a(ScopeLoadNextAction.create(this), ScopeLoadErrorAction.create());

        //设置房间范围文本提示
        showScopeLabelForList(roomScopeText, scopes);
        roomScopeDialog = new ScopeDialog(this, scopes);
        roomScopeText.setOnClickListener(RoomScopeClickListener.create(this, scopes));
    }

    
    void setRoomScopeFromItem(ScopeDialog.ScopeItem item) {
        selectedScope = item.scope;
    }

    
    /**
     * Each click re-prepares the dialog and replaces its listener, so only one callback stays
     * active.
     */
    void onRoomScopeClick(ArrayList scopes, View view) {
        roomScopeDialog.prepare();
        roomScopeDialog.setOnSelectListener(RoomScopeDialogCallback.create(this, scopes));
    }

    
    void loadRoomScopeMaps(ArrayList<ScopeDialog.ScopeItem> scopes, DialogInterface dialog) {
        // After the dialog closes, the newly selected scope is stored as the current choice and
        // persisted.
        g.d_2.a(scopes)
                .d(item -> item.selected)
                .a(ScopeItemNextAction.create(this), ScopeItemErrorAction.create(),
                        RoomScopeItemSelectAction.create(this, scopes));
    }

    
    void onRoomScopeItemSelected(ScopeDialog.ScopeItem item) {
        selectedScope = item.scope;
        McboxKeyProvider.saveScope(selectedScope);
    }

    void updateRoomScopeText(ArrayList<ScopeDialog.ScopeItem> scopeItems) {
        showScopeLabelForList(roomScopeText, scopeItems);
        if (roomScopeDialog.hasAllPlayers()) {
            scopeFlag = 1;
        }
    }

    private void initNameEditor() {
        gameNameEdit.setOnEditorActionListener(NameEditorActionListener.create(this));
    }

    
    boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard on Done or Enter. Returning true consumes the action, so the IME does
        // not move focus on to the password box.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            InputUtils.setSoftInputVisible(CreateRedBlueActivity.this, passwordCheckBox, false);
            return true;
        } else {
            return false;
        }
    }

    private void bindCreateButton() {
        // Drop any earlier click subscription first so that rebinding never produces two create
        // handlers.
        RxUtils.unsubscribe(createClickSubscription);

        createClickSubscription =
                com.f.a.b.a_2.a(createRoomBtn).e(1L, TimeUnit.SECONDS)
                        .a(CreateClickNextAction.create(this), CreateClickErrorAction.create());
    }

    
    void onCreateRoomClick(Void v) {
        roomName = gameNameEdit.getText().toString().trim();

        // Checks run in order: map, then name, then password. Only the first failure shows a
        // toast.
        if (org.apache.a.b.g_2.a(mapNameText.getText())) {
            ToastUtils.showToast(R.string.select_map_tip);
        }else if (org.apache.a.b.g_2.a(roomName)) {
            ToastUtils.showToast(R.string.room_name_empty_hint);
        } else if (org.apache.a.b.g_2.a(passwordEdit.getText()) || (passwordEdit.getText().length() == 4)) {
            String strPassword = passwordEdit.getText().toString();
            if (org.apache.a.b.g_2.b(strPassword)) {
                McboxKeyProvider.savePassword(strPassword);
            }
            createRoom();
        } else {
            ToastUtils.showToast(R.string.paswd_input_error_tip);
        }
    }

    // 有本地地图时恢复上次创建的记录
    private void initDefaultMap() {
        // Cached values are restored only when local maps exist. restoreFromCache casts the stored
        // winner count to Integer, so a missing entry would fail on unboxing.
        if (worldItems != null && worldItems.size() != 0) {
            restoreFromCache();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromIMChat = intent.hasExtra("IMChat");//是否是从IMChat界面跳过来的
        roomName = intent.getStringExtra("roomName");
        mapName = intent.getStringExtra("mapName");
        mapCodeName = intent.getStringExtra("mapCodeName");
        password = intent.getStringExtra("password");
    }

    private void initDefaultValues() {
        // 显示密码
        if (org.apache.a.b.g_2.b(password)) {
            passwordCheckBox.setChecked(true);
            passwordEdit.setText(password);
        } else {
            passwordCheckBox.setChecked(false);
        }
        // If the requested map is not found locally, fall back to the first world and use its name
        // as the room name. Otherwise keep the given room name.
        if (!org.apache.a.b.g_2.a(mapName)) {
            if (worldItems != null && worldItems.size() > 0) {//当前有存在的地图
                boolean isMapHave = findMatchingWorld();
                if (!isMapHave) {
                    mapName = worldItems.get(0).getShowName();
                    mapCodeName = worldItems.get(0).getName();
                    selectedWorld = worldItems.get(0);
                    gameNameEdit.setText(mapName);
                } else {
                    gameNameEdit.setText(roomName);
                }
            } else {
                gameNameEdit.setText(roomName);
            }
        } else {
            // With no map given, use the first local world. With no worlds, mapName stays as it
            // was and the map label will be empty, which blocks creation.
            if (worldItems != null && worldItems.size() > 0) {
                mapName = worldItems.get(0).getShowName();
                mapCodeName = worldItems.get(0).getName();
                selectedWorld = worldItems.get(0);
            }
            gameNameEdit.setText(mapName);
        }
        moveCursorToEnd(gameNameEdit);
        mapNameText.setText(mapName);
    }

    private boolean findMatchingWorld() {
        boolean isIdentical = false;
        for (int i = 0; i < worldItems.size(); i++) {
            // A match needs the same display name and either the same folder name or an empty
            // stored code name. The first match wins, and its values overwrite the fields.
            isIdentical = org.apache.a.b.g_2.a(mapName, worldItems.get(i).getShowName())
                    && (org.apache.a.b.g_2.a(mapCodeName, worldItems.get(i).getName()) ||
                    org.apache.a.b.g_2.a(mapCodeName, ""));
            if (isIdentical) {
                mapName = worldItems.get(i).getShowName();
                selectedWorld = worldItems.get(i);
                mapCodeName = worldItems.get(i).getName();
                break;
            }
        }
        // On a miss this returns false and leaves mapName, mapCodeName and selectedWorld as they
        // were.
        return isIdentical;
    }

    public void moveCursorToEnd(EditText editText) {
        Editable editable = editText.getText();
        Selection.setSelection(editable, editable.length());
    }

    private void restoreFromCache() {
        mapName = ((String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_MAP_NAME));
        roomName = ((String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_ROOM_NAME));
        mapCodeName = (String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_FILE_NAME);
        winnerCount = (Integer) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_PVP_WINNER_CNT);
    }

    /**
     * 显示地图选择的对话框
     */
    private void showMapSelectDialog() {
        if (worldItems == null || worldItems.size() == 0) {
            showDownloadMapDialog();
        } else {
            if (mapSelectDialog == null) {
                mapSelectDialog = new MapSelectDialog(this, worldItems);
                mapSelectDialog.setSelected(selectedWorld);
                mapSelectDialog.setOnWorldSelectListener(MapSelectDialogCallback.create(this));
            }
            mapSelectDialog.show();
        }
    }

    
    void onWorldSelected(WorldItem worldInfo) {
        selectedWorld = worldInfo;
        mapName = selectedWorld.getShowName();
        mapCodeName = selectedWorld.getName();
        mapNameText.setText(mapName);

        gameNameEdit.setText(mapName);
        moveCursorToEnd(gameNameEdit);
    }

    /**
     * 显示下载地图的对话框
     */
    private void showDownloadMapDialog() {
        MapManager mapManager = MapManager.getInstance();
        // The download prompt is offered only when the map config reports downloadable maps.
        // Otherwise only a toast is shown.
        if (mapManager.getConfig().hasLocalMaps()) {
            downloadMapDialog = new DialogBuilder(this);
            downloadMapDialog.setType(0)
                    .setTitle(getString(R.string.download_new_map))
                    .setMessage(getString(R.string.download_new_map_tip))
                    .setPositiveText(getString(R.string.goto_see_see))
                    .setPositiveListener(DownloadDialogCallback.create(this)).show();
        } else {
            ToastUtils.showToast(R.string.no_map_tip);
        }
    }

    
    void openResourceDownload() {
        startActivity(new Intent(this, ResourceDownloadActivity.class));
        // Finishes this screen, so returning from downloads does not come back to a form holding a
        // stale world list.
        finish();
    }

    private void createRoom() {
        // Matching again here re-checks that the chosen map still exists and refreshes
        // selectedWorld, which the backup, the saved config and the steps all use.
        boolean isHave = findMatchingWorld();
        if (!isHave) {
            ToastUtils.showText("地图不存在，请选择其他地图");
        } else {
            backupMapIfNeeded();
            if (playerLimitDialog == null) {
                // The room limit is 6 by default, or the dialog's value once it has been opened.
                // The value 12 passed to CreateRoomStep and saveRoomConfig is separate from this.
                RoomConfig.playerLimit = 6;
            } else {
                RoomConfig.playerLimit = playerLimitDialog.getPlayerLimit();
                roomInfo = playerLimitDialog.getRoomInfo();
            }
            RoomConfig.gameMode = 0;
            RoomConfig.winnerCount = winnerCount;
            // The config is saved before the chain starts, so the next plain launch restores it
            // even if creation fails.
            saveLastRoomConfig();

            EventTracker.onEvent("t_rb_create_room");

            // Steps run in this order. The environment, state and room checks plus the resource
            // step come before the room is created, and the game starts last.
            addTask(TaskChain.getInstance()
                    .add(new JoinPrepareStep())
                    .add(new JoinEnvCheckStep(this))
                    .add(new JoinStateCheckStep(this))
                    .add(new RoomCheckStep(this))
                    .add(new RoomPrepareStep(this))
                    .add(new JoinResourceStep(this))
                    .add(new CreateRoomStep(this, selectedWorld,
                            roomName.replace("\n", "").replace("\t", "").trim(),
                            12,
                            mapName,
                            passwordEdit.getText().toString().trim(),
                            AppContextHolder.getString(R.string.red_blue_pvp),
                            selectedScope, scopeFlag))
                    .add(new StartGameStep(this, selectedWorld, roomInfo, fromIMChat))
                    .build());
        }
    }

    private void backupMapIfNeeded() {
        if (backupMapCheckBox.isChecked()) {
            // Backup completion is reported through a callback that shows the auto-backup tip.
            BackupUtils.backupMap(selectedWorld.getShowName(),
                    selectedWorld.getFolder(),
                    BackupCompleteCallback.create(this));
            // 备份地图上报
            EventTracker.event("map_backup")
                    .param("auto_backup", getString(R.string.report_map_backup))
                    .send();
        }
    }

    void showAutoBackupTip() {
        ToastUtils.showLongToast(getString(R.string.tiny_game_auto_backup_tip));
    }

    private void setPasswordEnabled(boolean isChecked) {
        if (isChecked) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);

            String cachedPassword = McboxKeyProvider.getPassword();
            // A cached password of 4 or more characters is filled in and the keyboard stays
            // hidden. Otherwise the keyboard opens for typing.
            if (!TextUtils.isEmpty(cachedPassword) && cachedPassword.length() >= 4) {
                passwordEdit.setText(cachedPassword);
                InputUtils.focusView(passwordEdit);
                InputUtils.setSoftInputVisible(CreateRedBlueActivity.this, passwordEdit, false);
            } else {
                InputUtils.setSoftInputVisible(CreateRedBlueActivity.this, passwordEdit, true);
            }
        } else {
            // Unchecking clears the text, so validation then sees an empty password and the room
            // is created without one.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void showScopeLabelForList(TextView view, List<ScopeDialog.ScopeItem> scopes) {
        // Starts from "all players" and is replaced by the label of the item matching
        // selectedScope. On error it falls back to "all players" again.
        view.setText(R.string.all_player);
        g.d_2.a(scopes)
                .d(ScopeLabelMapper.create(this))
                .a(item -> view.setText(item.name),
                        error -> {
                            com.c.a.d_2.e("set text error " + error);
                            view.setText(R.string.all_player);
                        });
    }

    
    Boolean matchesSelectedScope(ScopeDialog.ScopeItem item) {
        return item.scope == selectedScope;
    }

    private void saveLastRoomConfig() {
        McboxKeyProvider.saveRoomConfig(mapName, roomName, 12,
                selectedWorld.getName(), RoomConfig.winnerCount);
    }
}
