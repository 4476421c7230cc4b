/*
 * Screen for setting up and creating a red-versus-blue PvP room from a local world. onCreate runs
 * initData, then initViews, then bindClickListeners. initData loads the local worlds and either
 * reads intent extras or restores cached values, and initViews then settles the map, room name and
 * password. Dialogs for map, player limit, winner count and scope update the fields mapName,
 * mapCodeName, selectedWorld, winnerCount and selectedScope. The throttled create button validates
 * the form, and createRoom writes the static RoomConfig fields and runs a StepChain of checks that
 * ends in room creation and game launch.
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
import com.duowan.mcbox.mconline.adapter.TimeOptionAdapter;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.OptionDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.mctoolresource.ResourceDownloadActivity;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.util.MapBackupUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.world.WorldLoader;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateRedBlueActivity extends BaseActivity {
    /**
     * Choices offered by the winner-count dialog; the default winnerCount of 10 is one of them.
     */
    private static final Integer[] winnerNumberOptions = {5, 10, 20, 30, 40, 50};
    private ScrollView mainScrollView;
    /**
     * roomName, mapName, mapCodeName and password start empty but become null when the intent
     * carries extras without these keys, since getStringExtra returns null for a missing key; the
     * StringUtils checks below accept null.
     */
    private String roomName = "";
    private String mapName = "";
    /**
     * Loaded once in initData; null or empty means no local maps, which routes map selection to
     * the download prompt.
     */
    private List<WorldItem> worldItems = null;
    private String mapCodeName = "";
    private String password = "";
    boolean isStarted = false;
    boolean isPaused = false;
    /**
     * Overwritten by whichever scope item is marked selected when the screen opens, and later by
     * the scope dialog; passed to CreateRoomStep.
     */
    private int selectedScope = 1;
    private boolean fromIMChat;
    /**
     * Becomes 1 once the scope dialog reports all players, and nothing in this class sets it back
     * to 0.
     */
    private int scopeFlag = 0;//记录标签
    /**
     * May be replaced from cache in restoreFromCache, and is copied to RoomConfig.winnerCount in
     * createRoom.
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
    private TimeOptionAdapter winnerNumberAdapter;
    /**
     * Held so bindCreateButton can cancel an earlier click subscription before it subscribes
     * again.
     */
    private rx.Subscription createClickSubscription;
    /**
     * World the room is hosted from; set by findMatchingWorld, by the first-world fallback in
     * initDefaultValues, or by the map dialog. It stays null if there are no local worlds.
     */
    private WorldItem selectedWorld;
    /**
     * Stays null unless the player-limit dialog was opened; it is handed to LaunchGameStep.
     */
    private MaxPlayerBean roomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews reads fromIMChat and the map fields that initData fills,
        // and bindClickListeners uses views found in initViews.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_create_red_blue);
        initData();
        initViews();
        bindClickListeners();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses or releases the dialogs this screen created, and unregisters from the event
        // bus so UserInfoUpdateEvent stops reaching a destroyed activity.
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
        isStarted = false;
        isPaused = false;
        EventBusHelper.unregister(this);
    }

    private void initData() {
        // Worlds must be loaded first because initDefaultMap and initDefaultValues branch on this
        // list.
        worldItems = WorldLoader.getWorldItems(this);

        Bundle bundle = getIntent().getExtras();
        // Any extras bundle takes the intent path, even one without the map or room keys.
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

        // Stays disabled until the password checkbox is checked, which goes through
        // setPasswordEnabled.
        passwordEdit.setEnabled(false);
        recentCreateBtn = (TextView) findViewById(R.id.recent_create_btn);

        // Opened from IM chat, the history-room entry is hidden.
        if (fromIMChat) {
            recentCreateBtn.setVisibility(View.GONE);
        }

        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        // The listener is registered before initDefaultValues, so the setChecked(true) there runs
        // setPasswordEnabled. A setChecked(false) on an already unchecked box does not fire it.
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckedChanged);

        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // The label starts at 6, the same value createRoom uses when the player-limit dialog was
        // never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));

        roomScopeText = (TextView) findViewById(R.id.game_room_scope_select_tv);

        RelativeLayout backupMapLayout = (RelativeLayout) findViewById(R.id.content_backup_map_layout);

        backupMapCheckBox = (CheckBox) findViewById(R.id.create_room_backupMap_cb);
        // Backup is on by default, and tapping anywhere on its row flips the checkbox.
        backupMapCheckBox.setChecked(true);
        backupMapLayout.setOnClickListener(this::toggleBackupMap);

        moreSettingRect = findViewById(R.id.more_setting_rect);
        winnerNumberText = (TextView) findViewById(R.id.winner_setting_number_tv);
        winnerNumberText.setText(winnerCount + "人");

        //refresh vip views
        refreshVipViews();

        // Must run after every view above is found, because it writes the name, password and map
        // fields into them.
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
        // The VIP branch hides the upgrade button and restyles the header. Otherwise only the
        // upgrade click is bound. Called again from onEventMainThread when user info changes.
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
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onVipUpgradeClick);
        }
    }

    
    void onVipUpgradeClick(View view) {
        // Reports the click, then opens the VIP home screen with extras that record where the
        // purchase flow started.
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class)
                .putExtra("buy_vip_from", "click_updatevip_room_done").
                        putExtra("com_from", "房间列表"));
    }

    /**
     * Delivered on the main thread because refreshVipViews touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        refreshVipViews();
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(this::onBackClick);

        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapSelectClick);

        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onPlayerLimitClick);

        recentCreateBtn.setOnClickListener(this::onHistoryClick);

        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onWinnerSettingClick);

        // These helpers need roomScopeText, gameNameEdit and createRoomBtn, which initViews has
        // already found.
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
        // Built lazily on first tap and reused afterwards. Whether it exists decides which branch
        // createRoom takes for maxPlayers and roomInfo.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.getOptions());
        }
        playerLimitDialog.showAt(maxPlayerText);
    }

    
    void onHistoryClick(View view) {
        // 跳转到历史房间列表界面
        Intent intent = new Intent(this, HistoryRoomActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing history activity in the task is reused and the
        // activities above it are closed.
        intent.putExtra("which_page", 0);
        startActivity(intent);
    }

    
    void onWinnerSettingClick(View v) {
        showWinnerSettingDialog();
    }

    private void showWinnerSettingDialog() {
        // The adapter and dialog are built once. The adapter's current value is seeded from
        // winnerCount only at creation, and later changes arrive through onWinnerCountSelected.
        if (winnerNumberAdapter == null) {
            winnerNumberAdapter = new TimeOptionAdapter(Arrays.asList(winnerNumberOptions), this);
            winnerNumberAdapter.setCurrentValue(winnerCount);
        }
        if (winnerSettingDialog == null) {
            winnerSettingDialog = new OptionDialog(this);
            winnerSettingDialog.setTitle("设置获胜人数")
                    .setAdapter(winnerNumberAdapter)
                    .setOnOptionSelectedListener(this::onWinnerCountSelected);
        }
        winnerSettingDialog.show();
    }
    
    /**
     * The listener argument goes to both select and getValue, and the stored count is what
     * getValue returns for it, not the argument itself.
     */
    void onWinnerCountSelected(Integer winnerCount) {
        winnerNumberAdapter.select(winnerCount);
        this.winnerCount = winnerNumberAdapter.getValue(winnerCount);
        winnerNumberText.setText(this.winnerCount + "人");
    }

    private void initMoreButton() {
        ImageView moreSettingBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreSettingBtn.setOnClickListener(v -> toggleMoreSettings(moreSettingBtn, v));
    }

    void toggleMoreSettings(ImageView moreSettingBtn, View view) {
        // Collapsing hides the extra settings. Expanding shows them and scrolls to the bottom 100
        // ms later through a post, so the scroll happens after the view has had a chance to lay
        // out the newly shown section.
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_fold);
            mainScrollView.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void initRoomScope() {
        // Each scope item that is marked selected overwrites selectedScope, so the last one wins.
        // If none is selected, the default of 1 stays, and errors are ignored.
        ArrayList<ScopeDialog.ScopeItem> scopes = BoxDetailLauncher.loadScopes();
        //取列表中已选中的范围
        Observable.from(scopes)
                .filter(item -> item.selected)
                .subscribe(this::setRoomScopeFromItem, throwable -> {
                });

        //设置房间范围文本提示
        showScopeLabelForList(roomScopeText, scopes);
        // The same scopes list backs both the dialog and the label, so selections made in the
        // dialog are visible when the label is rebuilt.
        roomScopeDialog = new ScopeDialog(this, scopes);
        roomScopeText.setOnClickListener(v -> onRoomScopeClick(scopes, v));
    }

    
    void setRoomScopeFromItem(ScopeDialog.ScopeItem item) {
        selectedScope = item.scope;
    }

    
    void onRoomScopeClick(ArrayList scopes, View view) {
        // Tapping only prepares the dialog and installs a dismiss listener; the selection is read
        // back when the dialog closes.
        roomScopeDialog.prepare();
        roomScopeDialog.setDismissListener(dialog -> loadRoomScopeMaps(scopes, dialog));
    }

    
    void loadRoomScopeMaps(ArrayList<ScopeDialog.ScopeItem> scopes, DialogInterface dialog) {
        // Each selected item sets selectedScope and persists it. The label is refreshed on
        // completion, and if nothing is selected the scope and saved value are left as they were.
        Observable.from(scopes)
                .filter(item -> item.selected)
                .subscribe(this::onRoomScopeItemSelected, throwable -> {
                        }, () -> updateRoomScopeText(scopes));
    }

    
    void onRoomScopeItemSelected(ScopeDialog.ScopeItem item) {
        selectedScope = item.scope;
        McboxKeyProvider.saveScope(selectedScope);
    }

    void updateRoomScopeText(ArrayList<ScopeDialog.ScopeItem> scopeItems) {
        showScopeLabelForList(roomScopeText, scopeItems);
        // The flag is raised here, after the label has been redrawn.
        if (roomScopeDialog.hasAllPlayers()) {
            scopeFlag = 1;
        }
    }

    private void initNameEditor() {
        gameNameEdit.setOnEditorActionListener(this::onNameEditorAction);
    }

    
    boolean onNameEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the IME Done action and a hardware Enter key. Focus stays on the name field
        // and the keyboard is hidden; returning true consumes the event, while false leaves other
        // actions to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(CreateRedBlueActivity.this, passwordCheckBox, false);
            return true;
        } else {
            return false;
        }
    }

    private void bindCreateButton() {
        // Cancelling first keeps a second call from leaving two live click subscriptions.
        SubscriptionUtil.cancelSubscription(createClickSubscription);

        // throttleFirst passes the first click and drops any others within one second, so a double
        // tap starts room creation once.
        createClickSubscription =
                RxView.clicks(createRoomBtn).throttleFirst(1L, TimeUnit.SECONDS)
                        .subscribe(this::onCreateRoomClick, throwable -> {
                        });
    }

    
    void onCreateRoomClick(Void v) {
        // The checks run in order: a map label, a non-blank trimmed name, then a password that is
        // empty or exactly 4 characters long. For example, "12" shows the error toast, "1234" is
        // saved and creation goes on, and "" goes on without saving.
        roomName = gameNameEdit.getText().toString().trim();

        if (StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showToast(R.string.select_map_tip);
        }else if (StringUtils.isEmpty(roomName)) {
            ToastUtils.showToast(R.string.room_name_empty_hint);
        } else if (StringUtils.isEmpty(passwordEdit.getText()) || (passwordEdit.getText().length() == 4)) {
            String strPassword = passwordEdit.getText().toString();
            if (StringUtils.isNotEmpty(strPassword)) {
                McboxKeyProvider.savePassword(strPassword);
            }
            createRoom();
        } else {
            ToastUtils.showToast(R.string.paswd_input_error_tip);
        }
    }

    // 有本地地图时恢复上次创建的记录
    private void initDefaultMap() {
        // Without local worlds nothing is restored, and the map fields stay empty.
        if (worldItems != null && worldItems.size() != 0) {
            restoreFromCache();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Only the presence of the key counts, not its value.
        fromIMChat = intent.hasExtra("IMChat");//是否是从IMChat界面跳过来的
        roomName = intent.getStringExtra("roomName");
        mapName = intent.getStringExtra("mapName");
        mapCodeName = intent.getStringExtra("mapCodeName");
        password = intent.getStringExtra("password");
    }

    private void initDefaultValues() {
        // 显示密码
        if (StringUtils.isNotEmpty(password)) {
            passwordCheckBox.setChecked(true);
            passwordEdit.setText(password);
        } else {
            passwordCheckBox.setChecked(false);
        }
        // If a map name is known and worlds exist, a match keeps the given room name. Without a
        // match, the first world is used and its name also becomes the room name. With no worlds,
        // the names stay as given and selectedWorld stays null.
        if (!StringUtils.isEmpty(mapName)) {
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
            // Without a map name, the first world, if any, is chosen, and the room name is set to
            // the map name, ignoring any given roomName.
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
        // Takes the first world whose show name equals mapName and whose code name equals
        // mapCodeName, or any code name when mapCodeName is exactly "". For example, with mapName
        // "A", mapCodeName "", and worlds (A,w1),(A,w2), it picks the first and sets mapCodeName
        // to "w1". An empty list returns false.
        boolean isIdentical = false;
        for (int i = 0; i < worldItems.size(); i++) {
            isIdentical = StringUtils.equals(mapName, worldItems.get(i).getShowName())
                    && (StringUtils.equals(mapCodeName, worldItems.get(i).getName()) ||
                    StringUtils.equals(mapCodeName, ""));
            // On a match, all three map fields are copied from the same item, so they stay
            // consistent for CreateRoomStep and saveLastRoomConfig.
            if (isIdentical) {
                mapName = worldItems.get(i).getShowName();
                selectedWorld = worldItems.get(i);
                mapCodeName = worldItems.get(i).getName();
                break;
            }
        }
        return isIdentical;
    }

    public void moveCursorToEnd(EditText editText) {
        Editable editable = editText.getText();
        // A collapsed selection at the text length puts the cursor after the last character.
        Selection.setSelection(editable, editable.length());
    }

    private void restoreFromCache() {
        // All four values, including winnerCount, are replaced by the stored ones.
        mapName = ((String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_MAP_NAME));
        roomName = ((String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_ROOM_NAME));
        mapCodeName = (String) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_FILE_NAME);
        winnerCount = (Integer) McboxKeyProvider.get(McboxKeyProvider.KeyType.TYPE_PVP_WINNER_CNT);
    }

    /**
     * 显示地图选择的对话框
     */
    private void showMapSelectDialog() {
        // With no local worlds there is nothing to pick, so the user is offered the download
        // screen instead.
        if (worldItems == null || worldItems.size() == 0) {
            showDownloadMapDialog();
        } else {
            // The dialog is built once, with the current selectedWorld as its initial selection,
            // and reused afterwards.
            if (mapSelectDialog == null) {
                mapSelectDialog = new MapSelectDialog(this, worldItems);
                mapSelectDialog.setSelected(selectedWorld);
                mapSelectDialog.setOnWorldSelectListener(this::onWorldSelected);
            }
            mapSelectDialog.show();
        }
    }

    
    void onWorldSelected(WorldItem worldInfo) {
        // All three map fields are updated together, and the room name is reset to the chosen
        // map's name.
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
        OnlineConfig mapManager = OnlineConfig.getInstance();
        // The prompt appears only when the online map config allows downloads; otherwise a no-map
        // toast is shown.
        if (mapManager.getMapConfig().isDownloadEnabled()) {
            downloadMapDialog = new DialogBuilder(this);
            downloadMapDialog.setType(0)
                    .setTitle(getString(R.string.download_new_map))
                    .setMessage(getString(R.string.download_new_map_tip))
                    .setPositiveText(getString(R.string.goto_see_see))
                    .setPositiveListener(this::openResourceDownload).show();
        } else {
            ToastUtils.showToast(R.string.no_map_tip);
        }
    }

    
    void openResourceDownload() {
        // Finishing closes this screen, whose world list was read only once in initData.
        startActivity(new Intent(this, ResourceDownloadActivity.class));
        finish();
    }

    private void createRoom() {
        // The world is matched again at creation time. If the map named on screen is not among the
        // loaded worlds, a toast is shown and nothing else happens.
        boolean isHave = findMatchingWorld();
        if (!isHave) {
            ToastUtils.showText("地图不存在，请选择其他地图");
        } else {
            backupMapIfNeeded();
            // Defaults to 6 players when the limit dialog was never opened. In that case roomInfo
            // stays null for LaunchGameStep.
            if (playerLimitDialog == null) {
                RoomConfig.maxPlayers = 6;
            } else {
                RoomConfig.maxPlayers = playerLimitDialog.getPlayerLimit();
                roomInfo = playerLimitDialog.getRoomInfo();
            }
            RoomConfig.gameMode = 0;
            RoomConfig.winnerCount = winnerCount;
            // Runs after RoomConfig.winnerCount is assigned, because saveLastRoomConfig reads it
            // from there.
            saveLastRoomConfig();

            StatReporter.onEvent("t_rb_create_room");

            // The steps run in the order added, and the final two create the room and launch the
            // game. Newlines and tabs are stripped from the room name before trimming, so
            // "My\tRoom\n " becomes "MyRoom".
            addSubscription(StepChain.create()
                    .add(new StartJoinStep())
                    .add(new LoginCheckStep(this))
                    .add(new GameInstallCheckStep(this))
                    .add(new CheckNetworkStep(this))
                    .add(new CheckVersionStep(this))
                    .add(new CheckGameStep(this))
                    .add(new CreateRoomStep(this, selectedWorld,
                            roomName.replace("\n", "").replace("\t", "").trim(),
                            12,
                            mapName,
                            passwordEdit.getText().toString().trim(),
                            AppContext.getString2(R.string.red_blue_pvp),
                            selectedScope, scopeFlag))
                    .add(new LaunchGameStep(this, selectedWorld, roomInfo, fromIMChat))
                    .restart());
        }
    }

    private void backupMapIfNeeded() {
        // The backup runs on the IO scheduler and the tip is shown on the main thread; failures
        // are only printed. The stat event is sent right away, without waiting for the backup to
        // finish.
        if (backupMapCheckBox.isChecked()) {
            MapBackupUtils.backup(selectedWorld.getShowName(),
                    selectedWorld.getFolder())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(done -> showAutoBackupTip(), Throwable::printStackTrace);
            // 备份地图上报
            StatReporter.event("map_backup")
                    .param("auto_backup", getString(R.string.report_map_backup))
                    .send();
        }
    }

    void showAutoBackupTip() {
        ToastUtils.showLongToast(getString(R.string.tiny_game_auto_backup_tip));
    }

    private void setPasswordEnabled(boolean isChecked) {
        // When enabled, a cached password of at least 4 characters is filled in and the keyboard
        // is hidden; otherwise the keyboard is shown for typing. When disabled, the text is
        // cleared, so validation sees an empty password and the room is created without one.
        if (isChecked) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);

            String cachedPassword = McboxKeyProvider.getPassword();
            if (!TextUtils.isEmpty(cachedPassword) && cachedPassword.length() >= 4) {
                passwordEdit.setText(cachedPassword);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(CreateRedBlueActivity.this, passwordEdit, false);
            } else {
                DisplayUtils.setKeyboardVisible(CreateRedBlueActivity.this, passwordEdit, true);
            }
        } else {
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void showScopeLabelForList(TextView view, List<ScopeDialog.ScopeItem> scopes) {
        // The label defaults to all players, and any item whose scope equals selectedScope
        // overwrites it. If no item matches, the default stays; on error the label is reset to it.
        view.setText(R.string.all_player);
        Observable.from(scopes)
                .filter(this::matchesSelectedScope)
                .subscribe(item -> view.setText(item.name),
                        error -> {
                            com.c.a.d_2.e("set text error " + error);
                            view.setText(R.string.all_player);
                        });
    }

    
    /**
     * Returns a boxed Boolean so it can serve directly as the Rx filter function.
     */
    Boolean matchesSelectedScope(ScopeDialog.ScopeItem item) {
        return item.scope == selectedScope;
    }

    private void saveLastRoomConfig() {
        // selectedWorld has just been matched in createRoom, so its name equals mapCodeName at
        // this point.
        McboxKeyProvider.saveRoomConfig(mapName, roomName, 12,
                selectedWorld.getName(), RoomConfig.winnerCount);
    }
}
