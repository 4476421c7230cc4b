/*
 * Runs the screen where a player sets up and creates a tiny-game room of the type given by the
 * launching intent. It loads the maps for that type, keeps only those whose local file passes
 * validation, and preselects the first one after sorting. Dialogs and toggles fill the activity's
 * fields: map, player limit, time or score mode, scope and optional password. A throttled create
 * button validates these. It then moves to an IO thread, unpacks the map into a cleaned temp world
 * directory, writes the static RoomConfig fields and runs a StepChain of checks that ends with
 * creating the room and launching the game.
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
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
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
import com.duowan.zaltalix.world.WorldLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateLordsFightActivity extends BaseActivity {
    private TextView gameTypeText;
    private TextView scoreText;
    private ScrollView mainScroll;
    /**
     * Choices in the duration dialog; the default timeMinutes of 6 is the first entry, so the
     * adapter starts with it selected.
     */
    private static final Integer[] minuteOptions = {6, 12, 18};
    /**
     * Choices in the score dialog; the default scoreLimit of 1000 is the first entry.
     */
    private static final Integer[] scoreOptions = {1000, 1500, 2000};
    /**
     * Order matters: gameModeIndex 0 makes createRoomInternal send a time limit and 1 a score
     * limit. The chosen name is also appended to the room name as "name-mode".
     */
    private static final String[] modeNames = {"限时模式", "计分模式"};
    private TextView timeText;
    private View tinyGameTypeRect;
    private PlayerLimitDialog playerLimitDialog;
    private OptionDialog timeDialog;
    private TimeOptionAdapter timeAdapter;
    private OptionDialog scoreDialog;
    private TimeOptionAdapter scoreAdapter;
    private OptionDialog gameTypeDialog;
    private ModeOptionAdapter gameTypeAdapter;
    /**
     * Read from the intent in onCreate. It keys map loading, file validation, sorting, the map
     * file path and the TinyGameRegistry lookup.
     */
    private int roomType;
    /**
     * Created once by clearMapList, then cleared and refilled in place on each reload rather than
     * replaced. The same instance is handed to MapSelectDialog.
     */
    private List<TinyGameMapInfo> mapList;
    /**
     * Null until a load yields a map or the user picks one; validateAndCreate refuses to continue
     * while it is null.
     */
    private TinyGameMapInfo selectedMap;

    private View moreSettingRect;
    private int timeMinutes = 6;
    private int scoreLimit = 1000;

    private String roomName = "";
    private String selectedMapName = "";

    boolean creatingRoom = false;
    boolean joiningRoom = false;

    /**
     * Defaults to 1. Replaced by the selected ScopeItem at setup and after the scope dialog
     * closes, and compared by isCurrentScope to choose the label.
     */
    private int roomScopeId = 1;
    /**
     * Set to 1 once the scope dialog reports a change and never set back to 0 here. It is passed
     * to CreateRoomStep.
     */
    private int scopeFlag = 0;
    private int[] playerLimitOptions = {3, 4, 6, 8, 10};

    /**
     * Set only when the player limit dialog exists; otherwise LaunchGameStep receives null.
     */
    private MaxPlayerBean roomScope;
    /**
     * Cancelled before each rebinding so click handlers do not stack up.
     */
    private rx.Subscription createSubscription;
    private ScopeDialog scopeDialog;

    private Button createRoomButton = null;
    private Button backButton = null;

    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;

    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView scopeSelectText = null;

    private MapSelectDialog mapPickerDialog = null;
    private int gameModeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_create_lords_fight);
        // roomType must be read before loadMapList, which depends on it. bindViews must run before
        // bindClickListeners, which attach to the views it assigns.
        readRoomType();
        bindViews();
        bindClickListeners();
        loadMapList();
        // Registered last so a UserInfoUpdateEvent can only reach applyVipState after the views
        // exist; unregistered in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scopeDialog != null) {
            scopeDialog.release();
        }
        creatingRoom = false;
        joiningRoom = false;
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 3 reloads the maps, which resets the list, the default
        // selection and the name fields. Other codes go straight to super.
        if (requestCode == 3) {
            loadMapList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadMapList() {
        // Emptied before the request, so the list stays empty while loading and if the load fails.
        clearMapList();
        IntentNavigator.loadMaps(this.roomType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMapsLoaded,
                        throwable -> { });
    }

    void onMapsLoaded(List<TgMapResource.DataBean> maps) {
        filterValidMaps(maps);
        // With no valid map roomName becomes empty, so refreshNameAndType blanks mapNameText and
        // validateAndCreate's empty-name check stops creation even though the button is enabled.
        if (mapList.size() == 0) {
            roomName = "";
        } else {
            selectedMap = mapList.get(0);
            selectedMapName = selectedMap.mapName;
            roomName = selectedMap.mapName;
        }
        createRoomButton.setEnabled(true);
        fillNameFields();

        // Overwrites the name that fillNameFields just set; map "Castle" in mode 0 becomes
        // "Castle-" followed by modeNames[0].
        refreshNameAndType();
    }

    private void filterValidMaps(List<TgMapResource.DataBean> maps) {
        for (TgMapResource.DataBean map : maps) {
            int mapId = map.id;
            String fileMd5 = map.fileMd5;
            String mapName = map.name;
            // Only maps whose local file passes validation for this roomType, id and md5 are kept.
            // vipOnly == 1 becomes the boolean flag.
            if (FileUtils.isMapFileValid(roomType, mapId, fileMd5)) {
                TinyGameMapInfo mapInfo = new TinyGameMapInfo(mapId, fileMd5, mapName, map.difficulty,
                        map.vipOnly == 1);
                mapInfo.isLegalMap = true;
                mapList.add(mapInfo);
            }
        }
        // Sorting happens before onMapsLoaded reads index 0, so the sort order decides the default
        // map.
        IntentNavigator.sortMaps(mapList, roomType);
    }

    private void readRoomType() {
        // Falls back to 8 when the intent has no "type" extra.
        roomType = getIntent().getIntExtra("type", 8);
    }

    private void clearMapList() {
        if (mapList == null) {
            mapList = new ArrayList<>();
        } else {
            mapList.clear();
        }
    }

    private void bindViews() {
        mainScroll = (ScrollView) findViewById(R.id.main_layout);
        createRoomButton = (Button) findViewById(R.id.create_room_btn);
        backButton = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Stays disabled until the password checkbox is checked.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordToggled);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6, which matches the RoomConfig.maxPlayers value used when the player limit dialog
        // is never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));
        scopeSelectText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingRect = findViewById(R.id.more_setting_rect);
        timeText = (TextView) findViewById(R.id.winner_setting_time_tv);
        timeText.setText(timeMinutes + "分钟");
        tinyGameTypeRect = findViewById(R.id.tiny_game_type_rect);
        gameTypeText = (TextView) findViewById(R.id.game_type_select_tv);
        gameTypeText.setText(modeNames[gameModeIndex]);
        scoreText = (TextView) findViewById(R.id.winner_setting_score_tv);
        // Needs backButton, which is assigned above.
        applyVipState();
    }
    void onPasswordToggled(CompoundButton button, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    /**
     * VIP users get the VIP styling. Other users get a button that opens the VIP page; this is
     * re-run when a UserInfoUpdateEvent arrives.
     */
    private void applyVipState() {
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar_rect).setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backButton.setBackgroundResource(R.drawable.icon_back);
        } else {
            // The non-VIP branch only attaches the click handler; it does not undo VIP styling
            // applied earlier.
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onVipClick);
        }
    }

    void onVipClick(View v) {
        StatReporter.onEvent("click_updatevip_room");

        // Passes a "com_from" extra to VipHomeActivity.
        startActivity(new Intent(this, VipHomeActivity.class).putExtra("com_from", "房间列表"));
    }

    private void showTimeDialog() {
        // The adapter and dialog are built once and reused, so later openings show the adapter's
        // last chosen index.
        if (timeAdapter == null) {
            timeAdapter = new TimeOptionAdapter(Arrays.asList(minuteOptions), this);
            timeAdapter.setSelectedValue(timeMinutes);
        }
        if (timeDialog == null) {
            timeDialog = new OptionDialog(this);
            timeDialog.withTitle("设置游戏时长").withAdapter(timeAdapter).withSelectListener(this::onTimeSelected);
        }
        timeDialog.show();
    }

    void onTimeSelected(Integer index) {
        timeAdapter.setSelectedIndex(index);
        // The index maps through minuteOptions; index 2 gives 18 and the label "18分钟".
        timeMinutes = timeAdapter.getValue(index);
        timeText.setText(timeMinutes + "分钟");
    }

    private void showScoreDialog() {
        if (scoreAdapter == null) {
            // Overrides only the displayed text to add the "分" suffix; getValue still returns the
            // raw number.
            scoreAdapter = new TimeOptionAdapter(Arrays.asList(scoreOptions), this) {
                @Override
                public String getText(int i) {
                    return super.getValue(i) + "分";
                }
            };
            scoreAdapter.setSelectedValue(scoreLimit);
        }
        if (scoreDialog == null) {
            scoreDialog = new OptionDialog(this);
            scoreDialog.withTitle("设置游戏时长").withAdapter(scoreAdapter).withSelectListener(this::onScoreSelected);
        }
        scoreDialog.show();
    }

    void onScoreSelected(Integer index) {
        scoreAdapter.setSelectedIndex(index);
        // Index 1 gives 1500, and the label shows the bare number.
        scoreLimit = Integer.valueOf(scoreAdapter.getValue(index));
        scoreText.setText("" + scoreLimit);
    }

    /**
     * Delivered on the main thread because applyVipState changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        applyVipState();
    }

    private void fillNameFields() {
        gameNameEdit.setText(roomName);
        mapNameText.setText(roomName);
        // Unchecking goes through onPasswordToggled, which clears and disables the password field.
        passwordCheckBox.setChecked(false);
        focusEditCursorToEnd(gameNameEdit);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        // Tapping the map row opens the map picker.
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onCreateClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onPlayerLimitClick);
        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onTimeRectClick);
        findViewById(R.id.winner_condition_rect_score).setOnClickListener(this::onScoreRectClick);
        tinyGameTypeRect.setOnClickListener(this::onGameTypeClick);
        setupScopeSelector();
        bindEditorAction();
        bindCreateButton();
        bindMoreSettingButton();
    }

    void onBackClick(View v) {
        finish();
    }

    void onCreateClick(View v) {
        showMapPicker();
    }

    void onPlayerLimitClick(View v) {
        // Built lazily. Once it exists, createRoomInternal takes the player count and roomScope
        // from it instead of the default 6.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this,
                    PlayerLimitDialog.buildOptions(playerLimitOptions));
            playerLimitDialog.setMaxCount(20);
        }
        playerLimitDialog.showFor(maxPlayerText);
    }

    void onTimeRectClick(View v) {
        showTimeDialog();
    }

    void onScoreRectClick(View v) {
        showScoreDialog();
    }

    void onGameTypeClick(View v) {
        showGameModeDialog();
    }

    private void bindMoreSettingButton() {
        final ImageView moreButtonImg = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreButtonImg.setOnClickListener(v -> toggleMoreSettings(moreButtonImg, v));
    }

    /**
     * Toggles the extra settings section and swaps the arrow icon.
     */
    void toggleMoreSettings(ImageView moreButtonImg, View v) {
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreButtonImg.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreButtonImg.setImageResource(R.drawable.room_setting_more_fold);
            // Posted with a 100 ms delay so the scroll runs after the section has become visible.
            mainScroll.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void setupScopeSelector() {
        // The starting roomScopeId comes from the items flagged selected. If several are flagged
        // the last one wins; if none are, it stays 1.
        ArrayList<ScopeItem> scopeItems = BoxDetailLauncher.getScopeItems();
        rx.Observable.from(scopeItems).filter(scopeItem -> scopeItem.selected).subscribe(this::applyScope, throwable -> { });
        initScopeLabel(scopeSelectText, scopeItems);
        scopeDialog = new ScopeDialog(this, scopeItems);
        // The same scopeItems list is shared with the dialog and read again on dismiss, so its
        // selected flags carry the user's choice.
        scopeSelectText.setOnClickListener(v -> showScopeDialog(scopeItems, v));

    }

    void applyScope(ScopeItem scopeItem) {
        roomScopeId = scopeItem.scopeId;
    }

    void showScopeDialog(ArrayList<ScopeItem> scopeItems, View v) {
        scopeDialog.showDialog();
        // The dismiss listener is set again on every opening, right after the dialog is shown.
        scopeDialog.setDismissListener(dialog -> onScopeDialogDismiss(scopeItems, dialog));
    }

    void onScopeDialogDismiss(ArrayList<ScopeItem> scopeItems, DialogInterface di) {
        // Each selected item is applied and saved. The completion callback runs after all of them,
        // so the label reflects the final roomScopeId.
        rx.Observable.from(scopeItems).filter(scopeItem -> scopeItem.selected).subscribe(this::applyAndSaveScope, throwable -> { },
                () -> updateScopeState(scopeItems));
    }

    void applyAndSaveScope(ScopeItem scopeItem) {
        roomScopeId = scopeItem.scopeId;
        McboxKeyProvider.saveRoomScope(roomScopeId);
    }

    void updateScopeState(ArrayList<ScopeItem> scopeItems) {
        initScopeLabel(scopeSelectText, scopeItems);
        if (scopeDialog.isScopeChanged()) {
            scopeFlag = 1;
        }
    }

    private void bindEditorAction() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Handles the IME Done action or a hardware Enter key. event can be null for IME actions,
     * hence the check. Hides the keyboard and returns true to consume the action; anything else
     * returns false.
     */
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(CreateLordsFightActivity.this, passwordCheckBox, false);
            return true;
        }
        return false;
    }

    private void bindCreateButton() {
        SubscriptionUtil.cancelSubscription(createSubscription);
        createSubscription =
                com.jakewharton.rxbinding.view.RxView.clicks(createRoomButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(this::validateAndCreate, throwable -> { });
    }

    /**
     * Checks run in order: a map is chosen, the trimmed name is non-empty, then the password is
     * empty or exactly 4 characters. "123" is rejected, while "" and "1234" pass.
     */
    void validateAndCreate(Void v) {
        if (selectedMap == null || org.apache.commons.lang3.StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showToast(R.string.select_map_tip);
        } else {
            roomName = gameNameEdit.getText().toString().trim();
            if (org.apache.commons.lang3.StringUtils.isEmpty(roomName)) {
                ToastUtils.showToast(R.string.room_name_empty_hint);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(passwordEdit.getText()) && passwordEdit.getText().length() != 4) {
                ToastUtils.showToast(R.string.paswd_input_error_tip);
            } else {
                String passwordStr = passwordEdit.getText().toString();
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(passwordStr)) {
                    // setPasswordEnabled later refills the field with this saved value when it has
                    // at least 4 characters.
                    McboxKeyProvider.saveRoomPassword(passwordStr);
                }
                prepareRoomCreation();
            }
        }
    }

    /**
     * Focus cursor at end of the text.
     */
    public void focusEditCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        // Putting the selection at the text length places the caret after the last character.
        Selection.setSelection(text, text.length());
    }


    private void showMapPicker() {
        // Built once with mapList; the selection and listener are reapplied on every opening.
        if (mapPickerDialog == null) {
            mapPickerDialog = new MapSelectDialog(this, roomType, mapList);
        }
        mapPickerDialog.setSelectedMap(selectedMap);
        mapPickerDialog.setOnMapSelectedListener(this::onMapSelected);
        mapPickerDialog.show();
    }

    /**
     * Makes the picked map's name the room name; refreshNameAndType then adds the mode suffix.
     */
    void onMapSelected(TinyGameMapInfo tinyGameMapInfo) {
        selectedMap = tinyGameMapInfo;
        selectedMapName = selectedMap.mapName;
        this.roomName = selectedMapName;
        mapNameText.setText(selectedMapName);
        gameNameEdit.setText(selectedMapName);
        refreshNameAndType();
        focusEditCursorToEnd(gameNameEdit);

    }

    private void prepareRoomCreation() {
        // Hands the work to an IO thread because createRoomInternal unzips and loads files.
        rx.Observable.just(Integer.valueOf(1)).observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::createRoomInternal, throwable -> { });
    }

    void createRoomInternal(Integer i) {
        File mapDir = LaunchHelper.getTempWorldDir();
        WorldItem worldItem = null;
        try {
            // The temp directory is emptied first so listFiles()[0] finds the world that was just
            // extracted and not a leftover.
            FileUtils.cleanDir(mapDir);
            String mapPath = FileUtils.getMapFile(roomType, selectedMap.mapId).getAbsolutePath();
            ZipUtils.unzip(mapDir.getAbsolutePath(), mapPath);
            worldItem = WorldLoader.load(mapDir.listFiles()[0], this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            SubscriptionUtil.runOnMain(() -> ToastUtils.showText("创房失败，请选择其他地图重试"));
            e.printStackTrace();
            return;
        }
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getPlayerCount();
            roomScope = playerLimitDialog.getMaxPlayerBean();
        }
        RoomConfig.gameMode = 0;
        // Only one limit is sent. Index 0 with timeMinutes 12 gives gameTime 12 and scoreLimit 0;
        // index 1 with scoreLimit 1500 gives scoreLimit 1500 and gameTime 0.
        if (gameModeIndex == 0) {
            RoomConfig.gameTime = timeMinutes;
            RoomConfig.scoreLimit = 0;
        } else {
            RoomConfig.scoreLimit = scoreLimit;
            RoomConfig.gameTime = 0;
        }
        // The per-type config supplies the game type and version passed to CreateRoomStep.
        TinyGame gameConfig = TinyGameRegistry.getConfig(this.roomType);
        assert gameConfig != null;

        // Steps run in the order added, from join start through the login, install, network,
        // version and game checks to room creation and launch. restart() starts the chain, and
        // addSubscription ties it to the activity. The room name loses newlines and tabs and is
        // trimmed, so "Castle\n-mode " becomes "Castle-mode".
        addSubscription(StepChain.create()
                .add(new StartJoinStep())
                .add(new LoginCheckStep(this))
                .add(new GameInstallCheckStep(this))
                .add(new CheckNetworkStep(this))
                .add(new CheckVersionStep(this))
                .add(new CheckGameStep(this))
                .add(new CreateRoomStep(this, worldItem, roomName.replace("\n", "").replace("\t", "").trim(),
                        gameConfig.getGameType(),
                        selectedMapName,
                        passwordEdit.getText().toString().trim(),
                        gameConfig.getGameVersion(),
                        roomScopeId,
                        scopeFlag
                ))
                .add(new LaunchGameStep(this, worldItem, roomScope, false))
                .restart());
    }

    private void setPasswordEnabled(boolean isChecked) {
        // When checked, a saved password of at least 4 characters is filled in with the keyboard
        // kept hidden; otherwise the keyboard opens for input. Unchecking clears the field, so
        // creation proceeds without a password.
        if (isChecked) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String pwd = McboxKeyProvider.getRoomPassword();
            if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4) {
                passwordEdit.setText(pwd);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(CreateLordsFightActivity.this, passwordEdit, false);
            } else {
                DisplayUtils.setKeyboardVisible(CreateLordsFightActivity.this, passwordEdit, true);
            }

        } else {
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void initScopeLabel(TextView label, List<ScopeItem> scopeItems) {
        // Starts with the all-players text and switches to the name of the item whose scopeId
        // equals roomScopeId. If none matches, the default stays.
        label.setText(R.string.all_player);
        rx.Observable.from(scopeItems).filter(this::isCurrentScope).subscribe(scopeItem -> label.setText(scopeItem.name), throwable -> {
            com.c.a.d_2.e("set text error " + throwable);
            label.setText(R.string.all_player);
        });
    }

    Boolean isCurrentScope(ScopeItem scopeItem) {
        return scopeItem.scopeId == roomScopeId;
    }

    private void showGameModeDialog() {
        if (gameTypeAdapter == null) {
            gameTypeAdapter = new ModeOptionAdapter(Arrays.asList(modeNames), this);
        }
        if (gameTypeDialog == null) {
            gameTypeDialog = new OptionDialog(this);
            gameTypeDialog.withTitle("设置游戏模式").withAdapter(gameTypeAdapter).singleChoice().withSelectListener(this::onGameModeSelected);
        }
        // Synced from gameModeIndex on every opening.
        gameTypeAdapter.setSelectedIndex(gameModeIndex);
        gameTypeDialog.show();
    }

    void onGameModeSelected(Integer index) {
        gameTypeAdapter.setSelectedIndex(index);
        gameModeIndex = index;
        gameTypeText.setText(gameTypeAdapter.getText(gameModeIndex));
        // The name is rebuilt from roomName rather than the current text, so edits typed into the
        // name field are replaced.
        gameNameEdit.setText(roomName + "-" + modeNames[gameModeIndex]);
        focusEditCursorToEnd(gameNameEdit);
        // Mode 1 shows the score row and hint and hides the time ones; mode 0 does the reverse.
        findViewById(R.id.winner_condition_rect).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.winner_condition_rect_score).setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.txt_winner_condition_timer_hint).setVisibility(index == 1 ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_winner_condition_score_hint).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the map-loading and map-picking paths to show roomName and the current mode in the
     * three views.
     */
    private void refreshNameAndType() {
        mapNameText.setText(roomName);
        gameNameEdit.setText(roomName + "-" + modeNames[gameModeIndex]);
        gameTypeText.setText(modeNames[gameModeIndex]);
        focusEditCursorToEnd(gameNameEdit);
    }
}
