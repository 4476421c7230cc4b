/*
 * Runs the screen where a user sets up and creates a multiplayer room: a map (a local world or a
 * downloaded tiny-game map), a game type, a player limit, a player scope and an optional
 * four-digit password. onCreate builds the views and game-type items, and initRoomSource fills the
 * form from the launching intent or from saved settings. Each onResume reloads local worlds and
 * fetches the remote map list, rebuilds mapItems and may pick a default map. A throttled create
 * click validates the form, then createRoom checks the chosen map again. It either backs up a
 * local world or unzips a tiny-game map on an IO thread, and then runs a StepChain of checks, room
 * creation and game launch. mapName, mapCodeName and selectedMap are shared by all these paths,
 * and RoomConfig static fields carry the player limit, game type and backup flag to the steps.
 */
package com.duowan.mcbox.mconline.ui;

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
import android.widget.TextView;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.bean.GameTypeItem;
import com.duowan.mcbox.mconline.bean.MapItem;
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.dialog.GameTypeDialog;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.mconline.ui.tinygame.TinyGameMapActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.EULAGameStage;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.joingame.QuitLauncherProcess;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mcbox.mconline.support.event.GameRefreshEvent;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.MapBackupUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.world.WorldLoader;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateThemeActivity extends BaseActivity {
    /**
     * 创建房间按钮
     */
    private Button createRoomBtn = null;

    /**
     * 取消按钮
     */
    private Button cancelBtn = null;

    /**
     * 房间名称输入
     */
    private EditText gameNameEdit = null;

    /**
     * 显示地图名称
     */
    private TextView mapNameText = null;

    /**
     * 显示玩家上限
     */
    private TextView maxPlayerText = null;

    /**
     * 访问密码
     */
    private EditText passwordEdit = null;

    /**
     * 访问密码的checkbox
     */
    private CheckBox passwordCheckBox = null;

    /**
     * 游戏类型
     */
    private GameTypeDialog gameTypeDialog = null;
    /**
     * 选择地图的dialog
     */
    private MapSelectDialog mapSelectDialog = null;
    /**
     * Holds the default header after onCreate and is overwritten from the intent, from saved
     * settings, and from the trimmed edit text on each create click.
     */
    private String roomName = "";
    /**
     * Kept within 1..11 by updateGameModeSelection, marks the matching GameTypeItem and is
     * persisted by saveRoomState.
     */
    private int gameMode = 1;
    /**
     * mapName and mapCodeName together identify the wanted map; selectMatchingMap compares both
     * against mapItems to find selectedMap.
     */
    private String mapName = "";
    private List<MapItem> mapItems = new ArrayList<>();
    private String mapCodeName = "";
    boolean isJoining = false;
    private TextView gameTypeText;
    /**
     * Stays -1 until a map is selected or the game-type dialog reports a choice.
     */
    private int gameType = -1;
    boolean isCreating = false;
    private TextView recentCreateBtn;
    private String lastMapName = "";
    private boolean fromIMChat;
    private int playerScopeFilter = 1; // 玩家分布范围
    /**
     * Cancelled before each rebind, so the create button never has two live click streams.
     */
    private rx.Subscription createClickSubscription;
    private List<GameTypeItem> gameTypeItems = new ArrayList<>();
    /**
     * Null until applyDefaultMap, selectMatchingMap or selectMap sets it; onMapsLoaded re-runs
     * initRoomSource only while it is null.
     */
    private MapItem selectedMap;
    private ScopeDialog scopeDialog;
    /**
     * Becomes 1 once the scope dialog reports a changed selection, is never reset to 0, and is
     * passed to CreateRoomStep.
     */
    private int scopeSelected = 0;
    /**
     * Filled only when the player-limit dialog exists at create time, so it stays null if the user
     * never opened it; it is handed to LaunchGameStep.
     */
    private MaxPlayerBean mapMeta;
    /**
     * onCreate sets this to 7 before anything reads it; it keys map validation, fetching, sorting,
     * the map file path and the tiny-game lookup.
     */
    private int mapType = 0; // 小游戏地图类型
    /**
     * Null until the first onResume loads the local worlds.
     */
    private List<WorldItem> localWorlds = null;
    /**
     * Holds only remote maps that passed FileUtils.isMapValid, sorted for mapType; a successful
     * fetch clears and refills it.
     */
    private List<TinyGameMapInfo> tinyGameMaps = new ArrayList<>();
    private DialogBuilder downloadMapDialog;
    /**
     * 选择玩家上限的dialog
     */
    private PlayerLimitDialog playerLimitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_create_theme_layer);
        // Set before initViews and any fetch, because map fetching, validation and the picker
        // intent all read mapType.
        mapType = 7;
        // Builds the items before initRoomSource, whose updateGameModeSelection marks one of them
        // as selected.
        initGameTypes();
        // Read before initViews, which checks it.
        fromIMChat = getIntent().hasExtra("IMChat");
        // Views must exist first, because loadFromIntent and applyDefaultMap write into
        // passwordCheckBox, passwordEdit, gameNameEdit and mapNameText.
        initViews();
        // The default header survives only when no later step replaces roomName; loadFromIntent
        // copies the intent value, which is null if absent, and restoreSavedState copies the saved
        // one.
        roomName = getString(R.string.mc_default_room_header);
        // At this point mapItems is still empty, so no map can be chosen yet. With extras and a
        // mapName, applyDefaultMap finds no match and just shows roomName; without extras only the
        // game mode is applied.
        initRoomSource();

        EventBusHelper.register(this);

    }

    /**
     * Any extras at all, even a lone IMChat flag, take the intent path; missing keys then read as
     * null strings and are handled by the null-tolerant StringUtils checks.
     */
    private void initRoomSource() {
        if (getIntent().getExtras() != null) {
            loadFromIntent();
        } else {
            loadDefaults();
        }
        // Runs after the source is applied so the game-type label follows whatever map was just
        // selected.
        refreshGameTypeText();
    }

    private void loadLocalWorlds() {
        // Reads the world list synchronously on the calling thread, the main thread when reached
        // from onResume, before the asynchronous remote fetch starts.
        localWorlds = WorldLoader.getWorldItems(this);
        fetchMapList();
    }

    private void fetchMapList() {
        // Results are observed on the Android main thread, so mapItems, tinyGameMaps and the views
        // are updated only there.
        IntentNavigator.fetchMaps(mapType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMapsLoaded, this::onMapsLoadError);
    }

    /**
     * Called on every onResume through loadLocalWorlds. initRoomSource is re-run after the list is
     * rebuilt only while no map is selected, so intent values or saved values are applied and the
     * default map is chosen once maps exist, and later choices are kept. In onCreate the list is
     * still empty.
     */
    void onMapsLoaded(List<TgMapResource.DataBean> dataBeans) {
        // Cleared first so that repeated fetches on each resume do not append duplicates.
        tinyGameMaps.clear();
        convertTinyGameMaps(dataBeans);
        rebuildMapItems();
        if (selectedMap == null) {
            initRoomSource();
        }
    }

    void onMapsLoadError(Throwable e) {
        // tinyGameMaps is not cleared on this path, so the rebuilt list keeps any remote maps from
        // an earlier successful fetch next to the local worlds.
        e.printStackTrace();
        rebuildMapItems();
        if (selectedMap == null) {
            initRoomSource();
        }
    }

    /**
     * Local worlds come first and remote maps follow, so index 0, the fallback default, is the
     * first local world whenever one exists. Example: 2 worlds and 3 valid maps give 5 items, with
     * world 1 as default.
     */
    private void rebuildMapItems() {
        mapItems.clear();
        if (localWorlds != null && localWorlds.size() != 0) {
            for (int i = 0; i < localWorlds.size(); i++) {
                MapItem item = new MapItem();
                item.isLocal = true;
                item.worldItem = localWorlds.get(i);
                mapItems.add(item);
            }
        }

        if (tinyGameMaps.size() != 0) {
            for (int i = 0; i < tinyGameMaps.size(); i++) {
                MapItem item = new MapItem();
                item.isLocal = false;
                item.tinyGameMap = tinyGameMaps.get(i);
                mapItems.add(item);
            }
        }
    }

    private void convertTinyGameMaps(List<TgMapResource.DataBean> dataBeans) {
        // Entries failing the validity check for this mapType, id and MD5 are dropped; vipOnly is
        // turned into a boolean by comparing it with 1.
        for (TgMapResource.DataBean dataBean : dataBeans) {
            int id = dataBean.id;
            String md5 = dataBean.fileMd5;
            String name = dataBean.name;
            if (FileUtils.isMapValid(mapType, id, md5)) {
                TinyGameMapInfo map =
                        new TinyGameMapInfo(id, md5, name, dataBean.difficulty, dataBean.vipOnly == 1);
                map.isLegalMap = true;
                tinyGameMaps.add(map);
            }
        }

        // Sorted in place after filtering, so the order depends on IntentNavigator.sortMaps and
        // not on the server order.
        IntentNavigator.sortMaps(tinyGameMaps, mapType);
    }

    /**
     * 游戏类型初始化
     */
    private void initGameTypes() {
        // Items are created in this array's order, so 7 comes last in the list; the ids are
        // distinct, so selectGameType marks at most one item.
        int[] mapHeads = {1, 2, 3, 4, 5, 6, 8, 10, 11, 7};
        for (int i = 0; i < mapHeads.length; i++) {
            int id = mapHeads[i];
            GameTypeItem item = new GameTypeItem(id,
                    BoxDetailLauncher.getGameTypeIcon(id, false),
                    BoxDetailLauncher.getGameTypeIcon(id, true),
                    IntentNavigator.getGameTypeName(id),
                    false);
            gameTypeItems.add(item);
        }
    }

    private void refreshGameTypeText() {
        // A selected map decides gameType, overriding a choice made earlier in the game-type
        // dialog; with no map the current value, initially -1, is kept.
        if (selectedMap != null) {
            gameType = selectedMap.getGameType();
            gameTypeText.setText(IntentNavigator.getGameTypeName(gameType));
        }
        // The dialog is always told the current type, even when it is still -1.
        gameTypeDialog.setSelectedType(gameType);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a download prompt that is still showing is not left attached to a
        // destroyed activity.
        if (downloadMapDialog != null) {
            downloadMapDialog.dismiss();
        }
        if (scopeDialog != null) {
            scopeDialog.destroy();
        }
        isJoining = false;
        isCreating = false;
        // Unregistered before super.onDestroy, pairing the register call in onCreate.
        EventBusHelper.unregister(CreateThemeActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up worlds or maps added while another screen was in
        // front, such as after returning from TinyGameMapActivity.
        loadLocalWorlds();
        // Runs before the asynchronous map list arrives, so the game-type marks reflect gameMode
        // immediately.
        updateGameModeSelection();
    }


    /**
     * 从Intent中读取房间参数
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        // Each string extra reads as null when its key is missing; mapName and lastMapName both
        // come from the same "mapName" key.
        roomName = intent.getStringExtra("roomName");
        mapName = intent.getStringExtra("mapName");
        gameMode = intent.getIntExtra("newGameMode", 1);
        lastMapName = intent.getStringExtra("mapName");
        mapCodeName = intent.getStringExtra("mapCodeName");

        // 游戏密码处理
        String password = intent.getStringExtra("password");
        // setChecked(true) fires onPasswordCheckChanged, which may fill in the cached password;
        // setText runs afterwards so the intent password wins over the cache.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(password)) {
            passwordCheckBox.setChecked(true);
            passwordEdit.setText(password);
        } else {
            // If the box is already unchecked, no listener call happens and the field stays empty
            // and disabled.
            passwordCheckBox.setChecked(false);
        }

        applyDefaultMap();
        updateGameModeSelection();
    }

    // 一般的加载默认值的方法
    private void loadDefaults() {
        // Saved settings are applied only once maps exist; during onCreate the list is empty, so
        // this waits for onMapsLoaded to call initRoomSource again.
        if (mapItems != null && mapItems.size() != 0) {
            restoreSavedState();
            applyDefaultMap();
        }
        updateGameModeSelection();
    }

    // 设置默认的地图
    private void applyDefaultMap() {
        // Four outcomes. A named map that matches is selected and the edit shows roomName. A named
        // map with no match in a non-empty list falls back to item 0, and the edit shows its name.
        // A named map with an empty list just shows roomName. No name picks item 0 if present, and
        // the edit shows the map name.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(mapName)) {
            // selectMatchingMap runs first and sets selectedMap on success; the size test only
            // matters after it returns false.
            if (selectMatchingMap() || mapItems == null || mapItems.size() <= 0) {

                gameNameEdit.setText(roomName);
            } else {
                mapName = mapItems.get(0).getName();
                mapCodeName = mapItems.get(0).getFileName();
                selectedMap = mapItems.get(0);
                gameNameEdit.setText(mapName);
            }
        } else {
            if (mapItems != null && mapItems.size() > 0) {
                mapName = mapItems.get(0).getName();
                mapCodeName = mapItems.get(0).getFileName();
                selectedMap = mapItems.get(0);
            }
            gameNameEdit.setText(mapName);
        }

        moveCursorToEnd(gameNameEdit);
        mapNameText.setText(mapName);
    }

    /**
     * Picks the first item whose name equals mapName and whose file name equals mapCodeName; an
     * empty mapCodeName accepts any file name, but a null one does not. createRoom also uses this
     * to confirm the current choice still exists in the list.
     */
    private boolean selectMatchingMap() {
        boolean found = false;
        for (int i = 0; i < mapItems.size(); i++) {
            if (org.apache.commons.lang3.StringUtils.equals(mapName,
                    mapItems.get(i).getName())
                    && (org.apache.commons.lang3.StringUtils.equals(mapCodeName,
                    mapItems.get(i).getFileName()) || org.apache.commons.lang3.StringUtils
                    .equals(mapCodeName, ""))) {
                mapName = mapItems.get(i).getName();
                selectedMap = mapItems.get(i);
                mapCodeName = mapItems.get(i).getFileName();
                found = true;
                break;
            }
        }
        return found;
    }

    // 设置不同的gamemode
    private void updateGameModeSelection() {
        // Example: a saved or intent mode of 0 or 12 is reset to 1 before any item is marked.
        if (gameMode < 1 || gameMode >= 12){
            gameMode = 1;
        }
        selectGameType(gameMode);
    }

    private void selectGameType(int mode) {
        for (int i = 0; i < gameTypeItems.size(); i++) {
            // Sets every item explicitly, so an earlier selection is cleared when the mode
            // changes.
            gameTypeItems.get(i).selected = mode == gameTypeItems.get(i).id;
        }
    }

    /**
     * @param editText 使光标移到文字末尾
     */
    public void moveCursorToEnd(EditText editText) {
        if (editText != null) {
            Editable txt = editText.getText();
            Selection.setSelection(txt, txt.length());
        }
    }

    /**
     * 初始化view中的数据
     */
    private void initViews() {
        // Created before anything else because refreshGameTypeText calls setSelectedType on it.
        gameTypeDialog = new GameTypeDialog(this);

        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        moveCursorToEnd(gameNameEdit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        gameTypeText = (TextView) findViewById(R.id.game_type_select_tv);
        // The initial label shows 6, matching the 6-player default that the create paths use while
        // playerLimitDialog is null.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        // Registered before initRoomSource runs, so the setChecked call in loadFromIntent goes
        // through setPasswordEnabled.
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckChanged);
        recentCreateBtn = (TextView) findViewById(R.id.rencent_create_btn);
        if (fromIMChat) {
            recentCreateBtn.setVisibility(View.GONE);
        }

        TextView playerScopeTV = (TextView) findViewById(R.id.game_room_scope_select_tv);
        ArrayList<ScopeDialog.ScopeItem> playerScopeTVItems = BoxDetailLauncher.getScopeItems();
        // Copies the scope item pre-flagged as selected into playerScopeFilter; with none flagged
        // it stays 1, with several the last one wins.
        rx.Observable.from(playerScopeTVItems)
                .filter(scopeItem -> scopeItem.selected)
                .subscribe(this::setPlayerScope, throwable -> {
                });

        setAllPlayerScope(playerScopeTV, playerScopeTVItems);
        scopeDialog = new ScopeDialog(this, playerScopeTVItems);
        playerScopeTV.setOnClickListener(v -> showScopeDialog(playerScopeTVItems, playerScopeTV, v));

        setupEditorActions();
        bindCreateClick();
        bindCancelClick();

        gameTypeText.setOnClickListener(this::onGameTypeClick);

        findViewById(R.id.content_game_map_rect)
                .setOnClickListener(this::onMapRectClick);
        findViewById(R.id.content_player_limit_rect)
                .setOnClickListener(this::onPlayerLimitClick);

        recentCreateBtn.setOnClickListener(this::onRecentCreateClick);
        // The password field starts disabled and is enabled only through the checkbox.
        passwordEdit.setEnabled(false);
        gameTypeDialog.setOnTypeSelectedListener(this::onGameTypeSelected);
    }

    void onPasswordCheckChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    void setPlayerScope(ScopeDialog.ScopeItem scopeItem) {
        playerScopeFilter = scopeItem.scopeType;
    }

    void showScopeDialog(ArrayList<ScopeDialog.ScopeItem> playerScopeTVItems, TextView playerScopeTV, View v) {
        scopeDialog.showDialog();
        // The dismiss listener is set again on every show, each time capturing the same item list
        // and label view.
        scopeDialog.setOnDismissListener(dialog -> onScopeDismissed(playerScopeTVItems, playerScopeTV, dialog));
    }

    void onScopeDismissed(ArrayList<ScopeDialog.ScopeItem> playerScopeTVItems, TextView playerScopeTV, DialogInterface dialog) {
        // Saves each selected item's scope, then on completion refreshes the label; if nothing is
        // selected, the filter and saved value stay unchanged but the label still refreshes.
        rx.Observable.from(playerScopeTVItems)
                .filter(scopeItem -> scopeItem.selected)
                .subscribe(this::savePlayerScope, throwable -> {
                }, () -> onScopeSelected(playerScopeTV, playerScopeTVItems));

    }

    void savePlayerScope(ScopeDialog.ScopeItem scopeItem) {
        playerScopeFilter = scopeItem.scopeType;
        McboxKeyProvider.saveRoomScope(playerScopeFilter);
    }

    void onScopeSelected(TextView playerScopeTV, ArrayList<ScopeDialog.ScopeItem> playerScopeTVItems) {
        setAllPlayerScope(playerScopeTV, playerScopeTVItems);
        // Once any dismissal reports a changed selection, scopeSelected stays 1 for the life of
        // the activity.
        if (scopeDialog.isSelectionChanged()) {
            scopeSelected = 1;
        }
    }

    void onGameTypeClick(View v) {
        openGameTypeDialog();
    }

    void onMapRectClick(View v) {
        showMapSelectDialog();
    }

    void onPlayerLimitClick(View v) {
        // Created lazily and reused, so the last limit chosen persists; the create paths read it
        // back through getMaxPlayers and getMaxPlayerBean.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.getOptions());
        }
        playerLimitDialog.show(maxPlayerText);
    }

    void onRecentCreateClick(View v) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing history screen in the task and clears the
        // activities above it.
        Intent intent = new Intent(this, HistoryRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("which_page", 0);
        startActivity(intent);
    }

    void onGameTypeSelected(int type) {
        // A later map selection replaces this value through refreshGameTypeText.
        gameType = type;
        gameTypeText.setText(IntentNavigator.getGameTypeName(gameType));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameRefreshEvent event) {
    }

    private void setAllPlayerScope(TextView playerScopeTV, List<ScopeDialog.ScopeItem> scopeItems) {
        // Resets to the all-players label first, so if no item matches playerScopeFilter the label
        // stays at that default.
        playerScopeTV.setText(R.string.all_player);
        rx.Observable.from(scopeItems)
                .filter(this::isPlayerScopeSelected)
                .subscribe(scopeItem -> playerScopeTV.setText(scopeItem.label),
                        throwable -> playerScopeTV.setText(R.string.all_player));

    }

    Boolean isPlayerScopeSelected(ScopeDialog.ScopeItem scopeItem) {
        return scopeItem.scopeType == playerScopeFilter;
    }

    private void setPasswordEnabled(boolean enable) {
        if (enable) {
            passwordEdit.requestFocus();
            // 设置可用
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);

            passwordCheckBox.setText(R.string.on_txt);

            String passwordCache = McboxKeyProvider.getRoomPassword();
            // A cached password is used only if it has at least 4 characters; then the keyboard
            // stays hidden because the field is already filled, otherwise it opens for typing.
            if (!TextUtils.isEmpty(passwordCache) && passwordCache.length() >= 4) {
                passwordEdit.setText(passwordCache);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
            } else {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            }

        } else {
            // 置空
            passwordEdit.setText("");
            // 设置不可用
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);

            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    /**
     * 选择游戏类型
     */
    private void openGameTypeDialog() {
        if (gameTypeDialog != null) {
            gameTypeDialog.show();
        }
    }

    /**
     * 选择地图
     */
    private void showMapSelectDialog() {
        // With no maps to choose from, the user is offered the download prompt instead of an empty
        // picker.
        if (mapItems == null || mapItems.size() == 0) {
            showDownloadMapDialog();
        } else {
            // A new dialog is built on each open so it shows the current mapItems and marks the
            // current selection.
            mapSelectDialog = new MapSelectDialog(this, mapItems, mapType);
            mapSelectDialog.setSelectedMap(selectedMap);
            mapSelectDialog.setOnMapSelectedListener(this::selectMap);
            mapSelectDialog.show();
        }
    }

    void selectMap(MapItem selectItem) {
        // Choosing a map also replaces the room name with the map name, discarding any typed name,
        // and resets the game type from the map.
        selectedMap = selectItem;
        mapName = selectItem.getName();
        mapCodeName = selectItem.getFileName();

        mapNameText.setText(mapName);
        gameNameEdit.setText(mapName);
        moveCursorToEnd(gameNameEdit);

        refreshGameTypeText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            // Only the remote list is fetched again; localWorlds keeps its last loaded value until
            // the next onResume.
            fetchMapList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDownloadMapDialog() {
        // When downloads are turned off in the online config, only a toast is shown.
        if (OnlineConfig.getInstance().getMapConfig().isDownloadEnabled()) {
            downloadMapDialog = new DialogBuilder(this);
            downloadMapDialog.setStyle(0)
                    .setTitleText(getString(R.string.download_new_map))
                    .setMessageText(getString(R.string.download_new_map_tip))
                    .setPositiveText(getString(R.string.goto_see_see))
                    .setOnPositiveClickListener(this::openTinyGameMapPicker)
                    .show();
        } else {
            ToastUtils.show(R.string.no_map_tip);
        }

    }

    void openTinyGameMapPicker() {
        Intent intent = new Intent(CreateThemeActivity.this, TinyGameMapActivity.class);
        // Passes the same mapType so the picker lists the kind of maps this screen loads.
        intent.putExtra("map_type", mapType);
        startActivity(intent);
    }

    private void setupEditorActions() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so this reads as DONE, or a non-null Enter key event; IME
        // actions can arrive with a null event.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            if ((createRoomBtn != null) && (passwordEdit != null)) {
                // Moving focus to the create button takes it off the name field; returning true
                // consumes the action.
                createRoomBtn.setFocusable(true);
                createRoomBtn.requestFocus();
                createRoomBtn.setFocusableInTouchMode(true);
                // 隐藏软键盘
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
                return true;
            }
        }
        return false;
    }

    /**
     * 创建房间
     */
    private void bindCreateClick() {
        SubscriptionUtil.cancelSubscription(createClickSubscription);
        // throttleFirst lets the first click in each 500 ms window through. Example: taps at 0,
        // 200 and 600 ms run the handler at 0 and 600 ms only.
        createClickSubscription = com.jakewharton.rxbinding.view.RxView.clicks(createRoomBtn).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(this::onCreateClicked, throwable -> {
                });
    }

    void onCreateClicked(Void o) {
        roomName = gameNameEdit.getText().toString().trim();

        // Checks in order: a map label is shown, the trimmed room name is non-empty, and a
        // non-empty password has exactly 4 characters. Example: "123" is rejected, while an empty
        // password passes.
        if (org.apache.commons.lang3.StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.show(R.string.select_map_tip);
        } else if (org.apache.commons.lang3.StringUtils.isEmpty(roomName)) {
            ToastUtils.show(R.string.room_name_empty_hint);
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(passwordEdit.getText())
                && passwordEdit.getText().length() != 4) {
            ToastUtils.show(R.string.paswd_input_error_tip);
        } else {
            // 缓存密码
            String password = passwordEdit.getText().toString();
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(password)) {
                // Only a non-empty password is cached, so unchecking the box does not erase the
                // previously cached value.
                McboxKeyProvider.saveRoomPassword(password);
            }

            createRoom();
        }
    }


    private void reportMapBackup(String mapName) {
        StatReporter.reportEventArgs("map_backup", "click",
                mapName);
    }

    private void createRoom() {
        // Re-matching against the current list stops creation when the chosen map vanished in a
        // rebuild; on success selectedMap is non-null for the branches and for saveRoomState.
        if (!selectMatchingMap()) {
            ToastUtils.show("地图不存在，请选择其他地图");
            return;
        }
        if (selectedMap.isLocal) {
            // 本地存档：备份后创建
            uploadMapAndCreate();
        } else {
            // 小游戏地图：解压后创建
            createFromTinyGameMap();
        }
        saveRoomState();
    }

    private void createFromTinyGameMap() {
        // The emitted value is ignored; it only moves copyWorldAndCreate onto an IO thread, and
        // errors from it are dropped.
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::copyWorldAndCreate, throwable -> {
                });
    }

    void copyWorldAndCreate(Integer value) {
        // Runs on the IO thread. The temp directory is emptied, the map zip for this mapType and
        // map id is unpacked into it, and the first entry found there is loaded as the world.
        File worldZip = LaunchHelper.getTempWorldDir();
        WorldItem worldItem;
        try {
            FileUtils.clearDir(worldZip);
            String zipMapFile = FileUtils.getMapFile(mapType, selectedMap.getMapId()).getAbsolutePath();
            ZipUtils.unzip(worldZip.getAbsolutePath(), zipMapFile);
            worldItem = WorldLoader.load(worldZip.listFiles()[0], this);
            RoomConfig.useBackupMap = false;
        } catch (Exception e) {
            StatsReporter.reportError(e);
            SubscriptionUtil.runOnMain(CreateThemeActivity::createRoomFailed);
            e.printStackTrace();
            return;
        }


        // 未选择玩家上限时默认6人
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            mapMeta = playerLimitDialog.getMaxPlayerBean();
        }
        RoomConfig.gameType = gameType;
        saveRoomState();

        // The tiny game for mapType supplies the game type and version passed to CreateRoomStep.
        TinyGame tinyGame = TinyGameRegistry.getByType(mapType);
        assert tinyGame != null;
        // Step order is the create flow: run the network, version, game, EULA, hosting and login
        // checks, create the room, launch the game, then quit the launcher process.
        // Moving CreateRoomStep ahead of the checks would create a room before they pass.
        rx.Subscription subscription = StepChain.create().add(new CheckNetworkStep(this))
                .add(new StartJoinStep())
                .add(new CheckVersionStep(this))
                .add(new GameInstallCheckStep(this))
                .add(new EULAGameStage(this))
                .add(new CheckGameStep(this))
                .add(new LoginCheckStep(this))
                .add(new CreateRoomStep(this, worldItem, roomName.replace("\n", "").replace("\t", "").trim(), tinyGame.getGameType(), mapName,
                        passwordEdit.getText().toString().trim(),
                        tinyGame.getGameVersion(),
                        playerScopeFilter, scopeSelected)
                )
                .add(new LaunchGameStep(this, worldItem, mapMeta, false))
                .add(new QuitLauncherProcess(true))
                .restart();

        // Tied to the activity through addSubscription so the chain is not left running without an
        // owner.
        addSubscription(subscription);
    }

    /**
     * Static so it can be passed as a method reference to runOnMain without holding the activity.
     */
    static void createRoomFailed() {
        ToastUtils.show("创房失败，请选择其他地图重试");
    }

    /**
     * 备份本地存档并创建房间
     */
    private void uploadMapAndCreate() {
        // The backup runs on an IO thread and its outcome is reported on the main thread; the
        // chain below is built right after subscribing, without waiting for the backup to finish.
        MapBackupUtils.backup(selectedMap.getName(), selectedMap.getWorldFolder())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        reportMapBackup(AppContext.getString2(R.string.map_backup_success));
                        ToastUtils.showLong(R.string.map_backup_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportMapBackup(AppContext.getString2(R.string.map_backup_fail));
                        ToastUtils.showLong(R.string.map_backup_fail);
                    }

                    @Override
                    public void onNext(Boolean o) {
                        onBackupResult((Boolean) o);
                    }

                    public void onBackupResult(Boolean success) {
                    }
                });
        // Records that a backup was started; onCompleted and onError record the outcome
        // separately.
        reportMapBackup(getString(R.string.report_map_backup));

        // 未选择玩家上限时默认6人
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            mapMeta = playerLimitDialog.getMaxPlayerBean();
        }

        RoomConfig.gameType = gameType;
        // Local worlds are created from the backup copy. The type 19 and the label in
        // CreateRoomStep are fixed for this path, and this chain passes fromIMChat to
        // LaunchGameStep and has no QuitLauncherProcess step.
        RoomConfig.useBackupMap = true;
        rx.Subscription subscription = StepChain.create().add(new CheckNetworkStep(CreateThemeActivity.this))
                .add(new StartJoinStep())
                .add(new CheckVersionStep(CreateThemeActivity.this))
                .add(new GameInstallCheckStep(CreateThemeActivity.this))
                .add(new EULAGameStage(CreateThemeActivity.this))
                .add(new CheckGameStep(CreateThemeActivity.this))
                .add(new LoginCheckStep(this))
                .add(new CreateRoomStep(this,
                        selectedMap.worldItem,
                        roomName.replace("\n", "").replace("\t", "").trim(),
                        19,
                        mapName,
                        passwordEdit.getText().toString().trim(),
                        "派对",
                        playerScopeFilter, scopeSelected)
                )
                .add(new LaunchGameStep(this, selectedMap.worldItem, mapMeta, fromIMChat))
                .restart();
        addSubscription(subscription);
    }

    private void restoreSavedState() {
        // Each value is cast straight from McboxKeyProvider; mapName and lastMapName both come
        // from TYPE_MAP_NAME.
        mapName = (String) McboxKeyProvider
                .get(McboxKeyProvider.KeyType.TYPE_MAP_NAME);
        gameMode = (Integer) McboxKeyProvider
                .get(McboxKeyProvider.KeyType.TYPE_GAME_MODE);
        roomName = (String) McboxKeyProvider
                .get(McboxKeyProvider.KeyType.TYPE_ROOM_NAME);
        lastMapName = (String) McboxKeyProvider
                .get(McboxKeyProvider.KeyType.TYPE_MAP_NAME);
        mapCodeName = (String) McboxKeyProvider
                .get(McboxKeyProvider.KeyType.TYPE_FILE_NAME);
    }

    private void bindCancelClick() {
        cancelBtn.setOnClickListener(this::onCancelClick);
    }

    void onCancelClick(View view) {
        // Closes the screen without saving; settings are persisted only on the create path.
        finish();
    }

    private void saveRoomState() {
        // Persists the map name, room name, game mode and selectedMap's file name; callers reach
        // it only after selectMatchingMap has set selectedMap.
        McboxKeyProvider.saveRoomSettings(mapName, roomName, gameMode, selectedMap.getFileName());
    }
}
