/*
 * Sets up and launches a new tiny-game room for map type 5. loadMaps keeps only maps whose local
 * file validates, preselects the first and enables the create button. The map, player-limit,
 * winner-count, scope and password controls write into this activity's fields; a throttled create
 * click validates them and hands off to doCreateRoom on an io thread. That method unzips the map
 * into a temp world folder, sets static RoomConfig values and runs a StepChain of checks before
 * creating and launching the room. EventBus registration spans onCreate to onDestroy so VIP
 * changes redraw the header.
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
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;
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

public class CreateAssassinActivity extends BaseActivity {
    /**
     * Choices offered in the winner-count dialog; winnerCount's default of 10 is one of them.
     */
    private static final Integer[] PLAYER_COUNT_OPTIONS = new Integer[]{5, 10, 20, 30, 40, 50};
    /**
     * Defaults to the selected map's name and fills both the map label and the name field. On
     * create it is overwritten by the trimmed text of the name field.
     */
    private String roomName = "";
    private String selectedMapName = "";
    boolean isRoomCreating = false;

    private List<TinyGameMapInfo> mapList;
    private TinyGameMapInfo selectedMap;

    private PlayerLimitDialog maxPlayerDialog;
    private OptionDialog winnerCountDialog;
    private TimeOptionAdapter winnerCountAdapter;

    /**
     * Taken from the player-limit dialog's selection when a room is created and passed to
     * LaunchGameStep. It stays null if that dialog was never opened.
     */
    private MaxPlayerBean scopeValue;
    private ScrollView scrollView;

    boolean isMapLoaded = false;
    /**
     * Scope value sent with the room. It is initialised from the selected scope item and updated
     * whenever the scope dialog is dismissed.
     */
    private int roomScope = 1;
    /**
     * Set to 1 once the scope dialog reports a change and never set back; passed to
     * CreateRoomStep.
     */
    private int scopeFlag = 0;
    private int winnerCount = 10;


    private Button createRoomButton = null;
    private Button backButton = null;
    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView scopeSelectText = null;
    private View moreSettingRect = null;
    private TextView winnerNumberText = null;

    private MapSelectDialog mapSelectDialog = null;

    /**
     * Selects which map resources are loaded and validated, which map file is unzipped, and which
     * TinyGame entry supplies the game type and version.
     */
    private int mapType = 5;
    /**
     * Kept so bindCreateButton can cancel an earlier click subscription before subscribing again.
     */
    private Subscription createClickSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_create_assassin);
        // Views must be found before bindListeners attaches handlers to them. loadMaps runs last
        // and enables the create button when maps arrive.
        findViews();
        bindListeners();
        loadMaps();

        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scope dialog and closes the winner-count dialog if they were created.
        if (scopeDialog != null) {
            scopeDialog.destroy();
        }

        if (winnerCountDialog != null) {
            winnerCountDialog.dismiss();
        }
        isRoomCreating = false;
        isMapLoaded = false;

        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 3 rebuilds the map list from the server and local files,
        // whatever the result code.
        if (requestCode == 3) {
            loadMaps();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resetMapList() {
        // After the first call the existing list is cleared in place instead of being replaced.
        if (mapList == null) {
            mapList = new ArrayList<>();
        } else {
            mapList.clear();
        }
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.main_layout);

        createRoomButton = (Button) findViewById(R.id.create_room_btn);
        // Kept disabled until onMapsLoaded runs, so no room can be created before a map list
        // exists.
        createRoomButton.setEnabled(false);

        backButton = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);

        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // The password field stays disabled until the password checkbox is turned on.
        passwordEdit.setEnabled(false);

        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckChanged);

        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6 players, matching the RoomConfig.maxPlayers value doCreateRoom uses when the
        // player-limit dialog was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, Integer.valueOf(6)));
        scopeSelectText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingRect = findViewById(R.id.more_setting_rect);
        winnerNumberText = (TextView) findViewById(R.id.winner_setting_number_tv);
        winnerNumberText.setText(winnerCount + "人");

        ((CheckBox) findViewById(R.id.display_nickname_checkbox)).setChecked(true);
        setupVipView();
    }

    void onPasswordCheckChanged(CompoundButton v, boolean isChecked) {
        setPasswordEnabled(isChecked);
    }

    private void setupVipView() {
        // VIP users get the upgrade button hidden and the VIP placeholder, top image and bar
        // colours shown. Others get a click handler on the upgrade button. This also runs on each
        // UserInfoUpdateEvent.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar_rect).setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backButton.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onIncreaseVipClick);
        }
    }

    void onIncreaseVipClick(View v){
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class).putExtra("buy_vip_from", "click_updatevip_room_done").putExtra("com_from","房间列表"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent vipChangedEvent) {
        setupVipView();
    }

    private void loadMaps() {
        resetMapList();

        // Load errors are only printed, which leaves the create button disabled.
        IntentNavigator.loadMapResources(mapType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMapsLoaded, Throwable::printStackTrace);
    }

    void onMapsLoaded(List<TgMapResource.DataBean> maps){
        filterMaps(maps);
        // An empty filtered list leaves selectedMap as it was (null on first load) with an empty
        // name, so a create click then shows the select-map tip.
        if (mapList.size() == 0) {
            roomName = "";
        } else {
            selectedMap = mapList.get(0);
            selectedMapName = selectedMap.mapName;
            roomName = selectedMapName;
        }
        createRoomButton.setEnabled(true);
        // Unchecking the box clears any password through setPasswordEnabled. CompoundButton calls
        // the listener only when the state actually changes.
        passwordCheckBox.setChecked(false);
        refreshMapViews();
    }

    /**
     * Keeps only maps whose local file passes FileUtils.isMapFileValid for this map type, id and
     * md5. Each kept map is marked legal, and vipOnly 1 becomes true.
     */
    private void filterMaps(List<TgMapResource.DataBean> mapDataList) {
        for (TgMapResource.DataBean item : mapDataList) {
            int id = item.id;
            String fileMd5 = item.fileMd5;
            String name = item.name;
            if (FileUtils.isMapFileValid(mapType, id, fileMd5)) {
                TinyGameMapInfo mapInfo = new TinyGameMapInfo(id, fileMd5, name, item.difficulty, item.vipOnly == 1);
                mapInfo.isLegalMap = true;
                mapList.add(mapInfo);
            }
        }
        // Runs on the filtered list only; onMapsLoaded then picks index 0 of whatever order this
        // call leaves.
        IntentNavigator.arrangeMaps(mapList, mapType);
    }

    private void refreshMapViews() {
        mapNameText.setText(roomName);
        gameNameEdit.setText(roomName);
        // Places the cursor after the filled-in name so typing continues at its end.
        moveCursorToEnd(gameNameEdit);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onMaxPlayerClick);
        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onPlayerLimitClick);

        setupScopeSelect();

        bindNameEdit();
        bindCreateButton();
        bindMoreButton();
    }

    void onBackClick(View v){
        finish();
    }

    void onMapClick(View v){
        showMapSelectDialog();
    }

    void onMaxPlayerClick(View v){
        // Created once with options 4, 6, 8 and 10 and a limit of 20, then reused, so its
        // selection carries over between openings.
        if (maxPlayerDialog == null) {
            maxPlayerDialog = new PlayerLimitDialog(this, PlayerLimitDialog.createOptions(new int[]{
                    4, 6, 8, 10
            }));
            maxPlayerDialog.setLimit(20);
        }
        maxPlayerDialog.showFor(maxPlayerText);
    }

    void onPlayerLimitClick(View v){
        showWinnerCountDialog();
    }

    private void showWinnerCountDialog() {
        // The adapter and dialog are built on first use, and the adapter starts with the current
        // winnerCount selected.
        if (winnerCountAdapter == null) {
            winnerCountAdapter = new TimeOptionAdapter(Arrays.asList(PLAYER_COUNT_OPTIONS), this);
            winnerCountAdapter.setSelectedValue(winnerCount);
        }
        if (winnerCountDialog == null) {
            winnerCountDialog = new OptionDialog(this);
            winnerCountDialog.withTitle("设置获胜人数").withAdapter(winnerCountAdapter).withOnItemSelectedListener(this::onWinnerCountSelected);
        }
        winnerCountDialog.show();
    }

    /**
     * which is a position in PLAYER_COUNT_OPTIONS; position 2, for example, sets winnerCount to 20
     * and updates the label text to match.
     */
    void onWinnerCountSelected(Integer which){
        winnerCountAdapter.setSelectedPosition(which);
        winnerCount = winnerCountAdapter.getItemValue(which);
        winnerNumberText.setText(winnerCount + "人");
    }

    private void bindMoreButton() {
        final ImageView moreBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreBtn.setOnClickListener(v -> toggleMoreSettings(moreBtn, v));
    }

    void toggleMoreSettings(ImageView moreBtn, View v){
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreBtn.setImageResource(R.drawable.room_setting_more_fold);
            // Scrolls after a 100 ms delay so the panel that was just made visible has been laid
            // out and the scroll reaches its bottom.
            scrollView.postDelayed(this::scrollToBottom, 100L);
        }
    }

    void scrollToBottom(){
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private ScopeDialog scopeDialog;

    private void setupScopeSelect() {
        ArrayList<ScopeItem> items = BoxDetailLauncher.getScopeItems();
        // Sets roomScope from the items flagged selected; if several are flagged, the last one
        // wins.
        Observable.from(items).filter(item -> item.selected).subscribe(this::onScopeChanged, Throwable::printStackTrace);

        bindScopeText(scopeSelectText, items);
        scopeDialog = new ScopeDialog(this, items);
        scopeSelectText.setOnClickListener(v -> onScopeClick(items, v));
    }

    void onScopeChanged(ScopeItem p){
        roomScope = p.value;
    }

    void onScopeClick(final ArrayList<ScopeItem> items, View v){
        scopeDialog.showDialog();
        // The dismiss listener is set again on each opening and reads back the selections the
        // dialog left on the items.
        scopeDialog.setDismissListener(dialog -> onScopeDialogCancel(items, dialog));
    }

    void onScopeDialogCancel(ArrayList<ScopeItem> items, DialogInterface dialog){
        // Each selected item updates roomScope and is saved through McboxKeyProvider. After all
        // items have been processed, the completion callback refreshes the label and the change
        // flag.
        Observable.from(items).filter(item -> item.selected)
                .subscribe(this::onScopeSaved, Throwable::printStackTrace, () -> onScopeListUpdated(items));
    }

    void onScopeSaved(ScopeItem item){
        roomScope = item.value;
        McboxKeyProvider.saveRoomScope(roomScope);
    }

    void onScopeListUpdated(ArrayList<ScopeItem> items){
        bindScopeText(scopeSelectText, items);
        if (scopeDialog.isChanged()) {
            scopeFlag = 1;
        }
    }

    private void bindNameEdit() {
        gameNameEdit.setOnEditorActionListener(this::onNameEditorAction);
    }

    boolean onNameEditorAction(TextView v, int actionId, KeyEvent event){
        boolean intercept = false;
        // Returning true consumes the done action or Enter key: the name field keeps focus and the
        // keyboard is hidden instead of focus moving on.
        if ((actionId == EditorInfo.IME_ACTION_DONE)
                || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 设置不需要显示键盘
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this, passwordCheckBox, false);
            intercept = true;
        }
        return intercept;
    }

    private void bindCreateButton() {
        // Cancels any earlier subscription so repeated calls do not leave two click handlers.
        SubscriptionUtil.cancelSubscription(createClickSubscription);
        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap starts only one creation.
        createClickSubscription = RxView.clicks(createRoomButton).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onCreateRoomConfirmed, Throwable::printStackTrace);
    }

    void onCreateRoomConfirmed(Void v){
        // Checks run in order: a map must be chosen and named, the trimmed room name must be
        // non-empty, and the password must be empty or exactly 4 characters. For example, "123"
        // shows the error tip, while "1234" is saved and used.
        if (selectedMap != null && !StringUtils.isEmpty(mapNameText.getText())) {
            roomName = gameNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(roomName)) {
                ToastUtils.showMessage(R.string.room_name_empty_hint);
            } else if (StringUtils.isEmpty(passwordEdit.getText()) || passwordEdit.getText().length() == 4) {
                String roomPassword = passwordEdit.getText().toString();
                if (StringUtils.isNotEmpty(roomPassword)) {
                    // Saved so setPasswordEnabled can prefill it the next time the password is
                    // switched on.
                    McboxKeyProvider.saveRoomPassword(roomPassword);
                }
                createRoom();
            } else {
                ToastUtils.showMessage(R.string.paswd_input_error_tip);
            }
        } else {
            ToastUtils.showMessage(R.string.select_map_tip);
        }
    }

    public void moveCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        Selection.setSelection(text, text.length());
    }

    private void showMapSelectDialog() {
        if (mapSelectDialog == null) {
            mapSelectDialog = new MapSelectDialog(this, mapType, mapList);
        }
        // The dialog is reused, and it is given the current selection and listener on every
        // opening.
        mapSelectDialog.setSelectedMap(selectedMap);
        mapSelectDialog.setOnMapSelectedListener(this::onMapSelected);
        mapSelectDialog.show();
    }

    void onMapSelected(TinyGameMapInfo map){
        selectedMap = map;
        selectedMapName = selectedMap.mapName;
        roomName = selectedMapName;
        refreshMapViews();
        onSelectionChanged();
    }

    private void onSelectionChanged() {
    }


    private void createRoom() {
        // Emits a single value on the io scheduler so the unzip and world load in doCreateRoom run
        // off the main thread; doCreateRoom does not use the value.
        Observable.just(Integer.valueOf(1)).observeOn(Schedulers.io())
                .subscribe(this::doCreateRoom, Throwable::printStackTrace);
    }

    void doCreateRoom(Integer value){
        File tp = LaunchHelper.getTempWorldDir();
        WorldItem worldItem;
        try {
            // Empties the temp world folder first, so the first entry listed after unzipping comes
            // from this map.
            FileUtils.cleanDirectory(tp);

            String mapUri = FileUtils.getMapFile(mapType, selectedMap.mapId).getAbsolutePath();

            ZipUtils.unzip(tp.getAbsolutePath(), mapUri);

            // The first entry of the folder is taken as the world. An empty or unreadable folder
            // throws here and is handled by the catch below.
            File worldFile = tp.listFiles()[0];
            worldItem = WorldLoader.load(worldFile, this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            // The toast is posted to the main thread because this method runs on an io thread.
            SubscriptionUtil.runOnMain(() -> ToastUtils.showMessage("创房失败，请选择其他地图重试"));
            e.printStackTrace();
            return;
        }

        // 创建房间
        if (maxPlayerDialog == null) {
            // Uses the same default of 6 as the initial player text when the player-limit dialog
            // was never opened; scopeValue then stays null.
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = maxPlayerDialog.getMaxPlayers();
            scopeValue = maxPlayerDialog.getSelectedBean();
        }
        // Room settings are written to the static RoomConfig before the step chain is built.
        RoomConfig.gameMode = 0;

        RoomConfig.winnerCount = winnerCount;

        // 保存自定义的设置
        Bundle gameSettings = new Bundle();
        // Only the display-nickname choice is packed into the extras bundle.
        gameSettings.putBoolean("display_nickname", ((CheckBox) findViewById(R.id.display_nickname_checkbox)).isChecked());
        RoomConfig.setExtras(gameSettings);

        StatReporter.onEvent("t_assassin_create_room");
        TinyGame tgCreator = TinyGameRegistry.get(mapType);
        // Steps are added in this order: join start, then login, game install, network, version
        // and game checks. Room creation follows, with the name stripped of newlines and tabs, and
        // the last step launches the game with the loaded world.
        addSubscription(StepChain.create().add(new StartJoinStep())
                .add(new LoginCheckStep(CreateAssassinActivity.this))
                .add(new GameInstallCheckStep(CreateAssassinActivity.this))
                .add(new CheckNetworkStep(CreateAssassinActivity.this))
                .add(new CheckVersionStep(CreateAssassinActivity.this))
                .add(new CheckGameStep(CreateAssassinActivity.this))
                .add(new CreateRoomStep(CreateAssassinActivity.this, worldItem, roomName.replace("\n", "").replace("\t", "").trim(), tgCreator.getGameType(), selectedMapName, passwordEdit.getText().toString().trim(), tgCreator.getGameVersion(), roomScope, scopeFlag))
                .add(new LaunchGameStep(CreateAssassinActivity.this, worldItem, scopeValue, false))
                .restart()
        );
    }

    private void setPasswordEnabled(boolean enabled) {
        // On enable, a saved password of at least 4 characters is filled in with the keyboard
        // hidden; otherwise the keyboard opens for typing.
        if (enabled) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String userSetPasswd = McboxKeyProvider.getRoomPassword();
            if (!TextUtils.isEmpty(userSetPasswd) && userSetPasswd.length() >= 4) {
                passwordEdit.setText(userSetPasswd);
                DisplayUtils.moveCursorToEnd(passwordEdit);
                DisplayUtils.setKeyboardVisible(this, passwordEdit, false);
            } else {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            }

        } else {
            // Disabling clears the text, so a later create sends an empty password.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void bindScopeText(final TextView scopeText, List<ScopeItem> items) {
        // Starts from the all-players text, then shows the title of each item whose value equals
        // roomScope, so the last match stays. On error it falls back to the all-players text.
        scopeText.setText(R.string.all_player);
        Observable.from(items)
                .filter(this::matchesScope)
                .subscribe(item -> scopeText.setText(item.title), throwable -> {
                    com.c.a.d_2.e("set text error " + throwable);
                    scopeText.setText(R.string.all_player);
                });
    }

    /**
     * Compares against the current roomScope, so the label follows whatever scope was set last.
     */
    Boolean matchesScope(ScopeItem scopeItem){
        return scopeItem.value == roomScope;
    }
}
