/*
 * Lets the user set up and create a room for a tiny-game map of the type passed in the intent. On
 * start it fetches the map list, keeps only maps whose local file checks out, preselects the first
 * one and fills the room-name and map fields. Dialogs pick the map, the player limit and the scope
 * (game mode), and a checkbox toggles a four-character password field. A throttled tap on the
 * create button validates the input. It then unzips and loads the chosen map on an IO thread,
 * fills RoomConfig, and runs a step chain that ends with room creation and game launch.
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
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.chain.StepChain;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateEndlessActivity extends BaseActivity {
    /**
     * Created by resetMapList and afterwards only cleared and refilled, so the same list instance
     * is kept across reloads.
     */
    private List<TinyGameMapInfo> mapList;

    private ScrollView mainLayout;
    private TextView winnerTimeText;
    /**
     * Minutes. Shown in the settings label and written to RoomConfig.gameTime. No shown code
     * changes it, so it stays 6.
     */
    private int winnerTime = 6;
    /**
     * Starts as the first valid map's name and is replaced by the trimmed text of the name field
     * when the user confirms creation.
     */
    private String roomName = "";
    private String mapName = "";
    boolean isCreating = false;
    boolean isLoading = false;

    /**
     * Scope mode sent to CreateRoomStep. Set from the initially selected scope item and again when
     * the scope dialog is dismissed. It stays 1 if no item is selected.
     */
    private int gameMode = 1;
    /**
     * Becomes 1 once the scope dialog reports a modification and is never set back to 0 here. It
     * is passed to CreateRoomStep.
     */
    private int filterFlag = 0;


    private ScopeDialog filterDialog;

    /**
     * Read from the "type" extra. It chooses which maps are requested and validated, which map
     * file is unzipped, and which TinyGame config is used.
     */
    private int mapType;
    private PlayerLimitDialog playerLimitDialog;
    //游戏人数选项
    private int[] playerLimitOptions = new int[]{4, 5, 6};
    /**
     * Only filled when the player-limit dialog has been opened at least once; otherwise it stays
     * null when handed to LaunchGameStep.
     */
    private MaxPlayerBean roomSettings;
    /**
     * Holds the click subscription on the create button. It is cancelled before rebinding so that
     * a second binding cannot fire creation twice.
     */
    private rx.Subscription mapLoadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_create_endless);

        // The type extra must be read before requestMapList, which uses mapType. initViews must
        // run before bindListeners and before the list callback, since both use the view fields it
        // assigns.
        readTypeExtra();
        initViews();
        bindListeners();
        requestMapList();
        EventBusHelper.register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (filterDialog != null) {
            filterDialog.destroy();
        }
        isCreating = false;
        isLoading = false;
        EventBusHelper.unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 3 reloads the map list, whatever the result code.
        if (requestCode == 3) {
            requestMapList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestMapList() {
        // Clears the previous entries first so a reload does not append duplicates. The result is
        // observed on the main thread because the callback updates views. Errors are only printed.
        resetMapList();

        IntentNavigator.requestMapList(mapType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMapListLoaded, Throwable::printStackTrace);
    }

    void onMapListLoaded(List<TgMapResource.DataBean> mapResList) {

        // Appends the valid maps to the just-cleared list. Example: if three resources come back
        // and only the second has a valid local file, the list holds one entry, which becomes
        // selectedMap and supplies both names.
        filterMaps(mapResList);
        if (mapList.size() == 0) {
            roomName = "";
        } else {
            selectedMap = mapList.get(0);
            roomName = selectedMap.mapName;
            mapName = selectedMap.mapName;
        }
        // Enabled even when no map is valid. onCreateConfirmed then rejects the tap through its
        // selectedMap and map-label checks.
        createRoomButton.setEnabled(true);

        refreshNameFields();
    }

    private void filterMaps(List<TgMapResource.DataBean> mapResList) {
        for (TgMapResource.DataBean mapResBean : mapResList) {
            int id = mapResBean.id;
            String fileMd5 = mapResBean.fileMd5;
            String mapName = mapResBean.name;
            // A resource is kept only when its local file passes the check for this type, id and
            // MD5. vipOnly is turned into a boolean by comparing with 1.
            if (FileUtils.isMapFileValid(mapType, id, fileMd5)) {
                TinyGameMapInfo mapInfo = new TinyGameMapInfo(id, fileMd5, mapName, mapResBean.difficulty,mapResBean.vipOnly==1);
                mapInfo.isLegalMap = true;
                mapList.add(mapInfo);
            }
        }
        IntentNavigator.updateMapList(mapList, mapType);
    }

    private void readTypeExtra() {
        // Falls back to 9 when the launching intent carries no "type" extra.
        mapType = getIntent().getIntExtra("type", 9);
    }

    private void resetMapList() {
        if (mapList == null) {
            mapList = new ArrayList<TinyGameMapInfo>();
        } else {
            mapList.clear();
        }
    }

    private void initViews() {
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        createRoomButton = (Button) findViewById(R.id.create_room_btn);
        backButton = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Stays disabled until the password checkbox is ticked; see setPasswordEnabled.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckChanged);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6, matching the RoomConfig.maxPlayers fallback used when the player-limit dialog
        // was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));
        scopeSelectText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingView = findViewById(R.id.more_setting_rect);
        winnerTimeText = (TextView) findViewById(R.id.winner_setting_time_tv);
        winnerTimeText.setText("" + winnerTime + "分钟");
        updateVipViews();
    }

    void onPasswordCheckChanged(CompoundButton buttonView, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    private Button createRoomButton = null;
    private Button backButton = null;
    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;

    private TextView scopeSelectText = null;
    //更多设置选项
    private View moreSettingView = null;

    private MapSelectDialog mapSelectDialog = null;
    private TinyGameMapInfo selectedMap;

    private void updateVipViews() {
        // VIP users get the VIP decorations and the upgrade button is hidden. Other users get a
        // click handler on the upgrade button that opens the VIP home screen.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);

            findViewById(R.id.action_bar_rect).setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backButton.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::openVipHome);
        }
    }

    void openVipHome(View v) {
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class).putExtra("com_from", "房间列表"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event) {
        updateVipViews();
    }

    private void refreshNameFields() {
        // Both the editable room name and the map label take roomName. The password box is
        // unticked, which through its listener clears and disables the password field.
        gameNameEdit.setText(roomName);
        mapNameText.setText(roomName);
        passwordCheckBox.setChecked(false);
        moveCursorToEnd(gameNameEdit);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onPlayerLimitClick);
        initFilter();
        bindEditorAction();
        bindNameSubscription();
        bindMoreButton();
    }

    void onBackClick(View v) {
        finish();
    }

    void onMapClick(View v) {
        showMapDialog();
    }

    void onPlayerLimitClick(View v) {
        // Built lazily once with the 4, 5 and 6 options and then reused, so the chosen limit
        // survives reopening and is read later in startCreateRoom.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.buildOptions(playerLimitOptions));
            playerLimitDialog.setLimit(20);
        }
        playerLimitDialog.showFor(maxPlayerText);
    }


    private void bindMoreButton() {
        final ImageView moreBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreBtn.setOnClickListener(v -> onMoreSettingClick(moreBtn, v));
    }

    void onMoreSettingClick(ImageView moreBtn, View view) {
        // Toggles the extra settings panel and swaps the arrow icon to match.
        if (moreSettingView.getVisibility() == View.VISIBLE) {
            moreSettingView.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.room_setting_more_open);

        } else {
            moreSettingView.setVisibility(View.VISIBLE);
            moreBtn.setImageResource(R.drawable.room_setting_more_fold);

            // The scroll is posted 100 ms later rather than run at once, so it happens on a later
            // pass of the UI thread after the panel has been made visible.
            mainLayout.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainLayout.fullScroll(ScrollView.FOCUS_DOWN);
    }


    private void initFilter() {
        // Observable.from over a list runs synchronously here, so gameMode is already set from the
        // selected item before setupScopeText reads it. If several items are selected, the last
        // one wins.
        ArrayList<ScopeDialog.ScopeItem> scopeList = BoxDetailLauncher.getScopeItems();
        rx.Observable.from(scopeList)
                .filter(CreateEndlessActivity::isInitialScope)
                .subscribe(this::setGameMode, Throwable::printStackTrace);

        setupScopeText(scopeSelectText, scopeList);
        filterDialog = new ScopeDialog(this, scopeList);
        scopeSelectText.setOnClickListener(v -> onFilterClick(scopeList, v));
    }

    static Boolean isInitialScope(ScopeDialog.ScopeItem item) {
        return item.selected;
    }

    void setGameMode(ScopeDialog.ScopeItem v) {
        gameMode = v.mode;
    }

    void onFilterClick(ArrayList<ScopeDialog.ScopeItem> scopeList, View mV) {
        // The dismiss listener is set again on each opening and replaces the previous one.
        filterDialog.showDialog();
        filterDialog.setOnDismissListener(dialog -> onFilterDismiss(scopeList, dialog));
    }

    static Boolean isChosenScope(ScopeDialog.ScopeItem item) {
        return item.selected;
    }

    void onFilterDismiss(ArrayList<ScopeDialog.ScopeItem> scopeList, DialogInterface dialog) {
        // Each selected item sets and saves gameMode. The completion callback then refreshes the
        // label and the filter flag. Example: leaving the item with mode 2 selected makes gameMode
        // 2, stores it and shows that item's title.
        rx.Observable.from(scopeList)
                .filter(CreateEndlessActivity::isChosenScope)
                .subscribe(this::onFilterSelected, Throwable::printStackTrace, () -> applyFilter(scopeList));
    }

    void onFilterSelected(ScopeDialog.ScopeItem v) {
        gameMode = v.mode;
        McboxKeyProvider.saveScope(gameMode);
    }

    void applyFilter(ArrayList<ScopeDialog.ScopeItem> scopeList) {
        setupScopeText(scopeSelectText, scopeList);
        // The flag is only raised, never lowered, so one modifying dismissal keeps it at 1 for the
        // life of the activity.
        if (filterDialog.isModified()) {
            filterFlag = 1;
        }
    }

    private void bindEditorAction() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles both the IME done action and a hardware Enter key. The keyboard is hidden and
        // true is returned so the editor does not process the action further.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this, passwordCheckBox, false);
            return true;
        }
        return false;
    }


    // 创建按钮点击节流，1秒内只响应一次
    private void bindNameSubscription() {
        // Creation is only reachable through this throttled stream; the button has no separate
        // click listener.
        SubscriptionUtil.cancelSubscription(mapLoadSubscription);
        mapLoadSubscription = com.jakewharton.rxbinding.view.RxView.clicks(createRoomButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCreateConfirmed, Throwable::printStackTrace);
    }


    void onCreateConfirmed(Void ignored) {
        // Checks run in order: a map is selected and the map label is non-empty, the trimmed room
        // name is non-empty, and the password is empty or exactly 4 characters. Example: "123"
        // shows the password error, while an empty password creates a room without one. A
        // non-empty password is saved so setPasswordEnabled can restore it next time.
        if (selectedMap != null && !org.apache.commons.lang3.StringUtils.isEmpty(mapNameText.getText())) {
            roomName = gameNameEdit.getText().toString().trim();
            if (org.apache.commons.lang3.StringUtils.isEmpty(roomName)) {
                ToastUtils.showRes(R.string.room_name_empty_hint);
            } else {
                if (!org.apache.commons.lang3.StringUtils.isEmpty(passwordEdit.getText()) && passwordEdit.getText().length() != 4) {
                    ToastUtils.showRes(R.string.paswd_input_error_tip);
                } else {
                    String pwd = passwordEdit.getText().toString();
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(pwd)) {
                        McboxKeyProvider.savePassword(pwd);
                    }
                    createRoom();
                }

            }
        } else {
            ToastUtils.showRes(R.string.select_map_tip);
        }
    }

    public void moveCursorToEnd(EditText edittext) {
        Editable etable = edittext.getText();
        Selection.setSelection(etable, etable.length());
    }


    private void showMapDialog() {
        // Built once with mapType and mapList. Each opening re-applies the current selection and
        // listener.
        if (mapSelectDialog == null) {
            mapSelectDialog = new MapSelectDialog(this, mapType, mapList);
        }
        mapSelectDialog.setSelectedMap(selectedMap);
        mapSelectDialog.setOnMapSelectedListener(this::onMapSelected);
        mapSelectDialog.show();
    }

    void onMapSelected(TinyGameMapInfo v) {
        // Picking a map overwrites the room-name field with the map name, discarding any name the
        // user typed.
        selectedMap = v;
        mapName = selectedMap.mapName;
        mapNameText.setText(mapName);
        gameNameEdit.setText(mapName);
        moveCursorToEnd(gameNameEdit);
    }

    private void createRoom() {
        // The emitted value is ignored; this only moves the unzip and world loading onto an IO
        // thread.
        rx.Observable.just(1).observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::startCreateRoom, Throwable::printStackTrace);
    }

    void startCreateRoom(Integer ignored) {
        // The temp world directory is emptied, the map archive is unzipped into it, and its first
        // entry is loaded as the world. Any exception, including an empty directory making the
        // index fail, is reported, a toast is shown on the main thread and creation stops.
        File dir = LaunchHelper.getTempWorldDir();
        WorldItem world;
        try {
            FileUtils.cleanDir(dir);
            File dest = FileUtils.getMapFile(mapType, selectedMap.mapId);
            ZipUtils.unzip(dir.getAbsolutePath(), dest.getAbsolutePath());
            world = WorldLoader.load(dir.listFiles()[0], this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            SubscriptionUtil.runOnMain(CreateEndlessActivity::showCreateFailedToast);
            e.printStackTrace();
            return;
        }
        // Without the dialog the limit falls back to 6 and roomSettings stays null.
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getPlayerCount();
            roomSettings = playerLimitDialog.getMaxPlayerBean();
        }
        // RoomConfig.gameMode is fixed at 0. The scope gameMode reaches the server only through
        // CreateRoomStep.
        RoomConfig.gameMode = 0;
        RoomConfig.gameTime = winnerTime;
        RoomConfig.mapId = selectedMap.mapId;
        StatReporter.onEvent("t_wf_create_room");
        TinyGame tinyGameConfig = TinyGameRegistry.getConfig(mapType);
        assert tinyGameConfig != null;
        // Steps are added in the order they should run, with the checks ahead of room creation and
        // launch. The room name drops newline and tab characters before trimming. Example: "
        // Sky\tRun\n" becomes "SkyRun".
        addSubscription(StepChain.create()
                .add(new StartJoinStep())
                .add(new LoginCheckStep(this))
                .add(new GameInstallCheckStep(this))
                .add(new CheckNetworkStep(this))
                .add(new CheckVersionStep(this))
                .add(new CheckGameStep(this))
                .add(new CreateRoomStep(this, world, roomName.replace("\n", "").replace("\t","").trim(), tinyGameConfig.getGameType(), mapName, passwordEdit.getText().toString().trim(), tinyGameConfig.getGameVersion(), gameMode, filterFlag))
                .add(new LaunchGameStep(this, world, roomSettings, false))
                .restart());
    }

    static void showCreateFailedToast() {
        // Static, so the background thread can post it through runOnMain without a view reference.
        ToastUtils.showText("创房失败，请选择其他地图重试");
    }


    private void setPasswordEnabled(boolean enabled) {
        // When enabled, a stored password of at least 4 characters is filled in and the keyboard
        // stays hidden. Otherwise the keyboard opens for typing. Disabling clears the text, so
        // onCreateConfirmed then sees no password.
        if (enabled) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String pwd = McboxKeyProvider.getPassword();
            if (TextUtils.isEmpty(pwd) || pwd.length() < 4) {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            } else {
                passwordEdit.setText(pwd);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
            }
        } else {
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void setupScopeText(final TextView scopeText, List<ScopeDialog.ScopeItem> scopeList) {
        // The "all players" text is the default. It is replaced by the title of each item whose
        // mode equals gameMode and restored on error. If no item matches, the default stays.
        scopeText.setText(R.string.all_player);
        rx.Observable.from(scopeList)
                .filter(this::matchesGameMode)
                .subscribe(item -> setScopeTitle(scopeText, item), e -> resetScopeText(scopeText, e));
    }

    Boolean matchesGameMode(ScopeDialog.ScopeItem typeItem) {
        return typeItem.mode == gameMode;
    }

    static void setScopeTitle(TextView scopeText, ScopeDialog.ScopeItem item) {
        scopeText.setText(item.title);
    }

    static void resetScopeText(TextView scopeText, Throwable e) {
        com.c.a.d_2.e("set text error " + e);
        scopeText.setText(R.string.all_player);
    }
}
