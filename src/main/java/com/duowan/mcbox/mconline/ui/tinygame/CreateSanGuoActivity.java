/*
 * Builds the screen for setting up and creating a tiny-game room of the type passed in the
 * intent's "type" extra. onCreate loads map resources and keeps only maps whose local file
 * validates; the first kept map becomes the selected map and the default room name. Dialogs for
 * map, player limit, duration and scope write into fields such as selectedMap, durationMinutes,
 * scopeType and vipFlag, and the throttled create button reads them. A valid click switches to an
 * IO thread, unpacks the map into a temp world directory, sets RoomConfig, and restarts a
 * StepChain of checks, room creation and game launch. A UserInfoUpdateEvent subscription refreshes
 * the VIP-specific views.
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
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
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

public class CreateSanGuoActivity extends BaseActivity {
    private ScrollView mainLayout;
    private Button createRoomBtn = null;
    private Button backBtn = null;
    private EditText roomNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView winnerTimeText;

    private int gameType;
    /**
     * Starts at 6, the first entry of timeOptions; it is shown in winnerTimeText and copied to
     * RoomConfig.gameTime when the room is created.
     */
    private int durationMinutes = 6;
    /**
     * Holds the selected map's name as a default until onCreateClick overwrites it with the
     * trimmed text from roomNameEdit.
     */
    private String roomName = "";
    private String selectedMapName = "";
    /**
     * Cleared and refilled in place by resetMapList, so a MapSelectDialog built with this same
     * list sees later reloads.
     */
    private List<TinyGameMapInfo> mapList;
    private TinyGameMapInfo selectedMap;
    private MapSelectDialog mapSelectDialog = null;


    private OptionDialog timeDialog;
    private TimeOptionAdapter timeAdapter;
    private static final Integer[] timeOptions = {6, 12, 18};
    boolean isLoading = false;
    boolean isRequesting = false;
    private ScopeDialog scopeDialog;
    private TextView roomScopeText;
    /**
     * Overwritten in setupScopeDialog by the initially selected scope item; isCurrentScope
     * compares against it to choose the scope label.
     */
    private int scopeType = 1;
    /**
     * Set to 1 in updateScopeText when a VIP scope is selected, then passed to CreateRoomStep.
     */
    private int vipFlag = 0;
    /**
     * Kept so startEnableTimer can cancel an earlier click stream before it subscribes again,
     * leaving one stream feeding onCreateClick.
     */
    private rx.Subscription timerSubscription;
    private PlayerLimitDialog playerLimitDialog;
    /**
     * Option values passed to PlayerLimitDialog.buildOptions; the dialog's upper bound is set
     * separately to 20.
     */
    private int[] playerLimits = {3,6,9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_create_san_guo);
        // Order matters: loadMaps uses gameType, and bindListeners uses views found in bindViews.
        readGameType();
        bindViews();
        bindListeners();
        loadMaps();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check covers an activity destroyed before setupScopeDialog created the dialog.
        if (scopeDialog != null) {
            scopeDialog.release();
        }
        isLoading = false;
        isRequesting = false;
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 3 reloads the maps whatever the resultCode is.
        if (requestCode == 3) {
            loadMaps();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadMaps() {
        // Clearing first keeps a reload from appending duplicates; a load error is only printed,
        // so the list stays empty and the create button keeps its current state.
        resetMapList();
        IntentNavigator.loadMapResources(gameType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(list -> onMapsLoaded(list), Throwable::printStackTrace);
    }

    void onMapsLoaded(List list) {
        filterMaps(list);

        // With no valid map, roomName becomes "" and selectedMap keeps its earlier value (null on
        // first load); fillMapInfo then leaves mapNameText empty, so onCreateClick shows the
        // select-map tip.
        if(mapList.size() == 0) {
            roomName = "";
        } else {
            selectedMap = mapList.get(0);
            roomName = selectedMap.mapName;
            selectedMapName = selectedMap.mapName;
        }

        // Enabled after every successful load, even one that produced no usable map.
        createRoomBtn.setEnabled(true);
        fillMapInfo();

    }

    private void filterMaps(List<TgMapResource.DataBean> list) {
        for (TgMapResource.DataBean dataBean : list) {
            int mapId = dataBean.id;
            String mapMd5 = dataBean.fileMd5;
            String mapName = dataBean.name;
            // Only maps whose local file passes the check for this gameType, id and MD5 are
            // listed; vipOnly == 1 becomes the map's VIP-only flag.
            if (FileUtils.isMapFileValid(gameType, mapId, mapMd5)) {
                TinyGameMapInfo tinyGameMapInfo = new TinyGameMapInfo(mapId, mapMd5, mapName, dataBean.difficulty, dataBean.vipOnly == 1);
                tinyGameMapInfo.isLegalMap = true;
                mapList.add(tinyGameMapInfo);
            }
        }
        // Sorting happens after filtering, so the map at index 0 picked in onMapsLoaded is the
        // first in sorted order.
        IntentNavigator.sortMaps(mapList, gameType);
    }

    private void readGameType() {
        // Falls back to type 6 when the extra is missing.
        gameType = getIntent().getIntExtra("type", 6);
    }

    private void resetMapList() {
        if (mapList == null) {
            mapList = new ArrayList<>();
        }else {
            mapList.clear();
        }
    }

    private void bindViews() {

        mainLayout = ((ScrollView) findViewById(R.id.main_layout));
        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        backBtn = (Button) findViewById(R.id.back_btn);

        roomNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Stays disabled until the password checkbox is checked; onPasswordToggled enables it.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordToggled);

        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6 players, which matches the RoomConfig.maxPlayers value createRoom uses if the
        // player-limit dialog is never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));

        roomScopeText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        more_setting_rect = findViewById(R.id.more_setting_rect);
        winnerTimeText = (TextView) findViewById(R.id.winner_setting_time_tv);
        // Uses the same minutes-suffix format that onTimeSelected writes later.
        winnerTimeText.setText(durationMinutes + "分钟");

        updateVipViews();
    }

    void onPasswordToggled(CompoundButton button, boolean checked){
        setPasswordEnabled(checked);
    }

    private void updateVipViews() {
        // VIP accounts hide the upgrade button and get VIP colours; other accounts get a click
        // listener that opens VipHomeActivity. It runs again on each UserInfoUpdateEvent.
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            findViewById(R.id.view_vip_placeholder).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_vip_room_top).setVisibility(View.VISIBLE);
            findViewById(R.id.action_bar_rect).setBackgroundResource(R.color.vip_room_bar);
            TextView titleTv = (TextView) findViewById(R.id.txt_create_room_title);
            titleTv.setTextColor(getResources().getColor(R.color.vip_txt_color));
            backBtn.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onVipButtonClick);
        }
    }

    void onVipButtonClick(View v){
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class)
                .putExtra("com_from", "房间列表"));
    }

    private void showTimeDialog() {
        // The adapter and dialog are built once and reused; the adapter takes its initial
        // selection from durationMinutes only at creation.
        if (timeAdapter == null) {
            timeAdapter = new TimeOptionAdapter(Arrays.asList(timeOptions), this);
            timeAdapter.setSelectedMinutes(durationMinutes);
        }
        if (timeDialog == null) {
            timeDialog = new OptionDialog(this);
            timeDialog.setTitleText("设置游戏时长")
                    .setOptionAdapter(timeAdapter)
                    .setOnOptionSelectedListener(this::onTimeSelected);
        }
        timeDialog.show();
    }

    void onTimeSelected(Integer item){
        // The adapter resolves the chosen item to a minute count, which then drives both the label
        // and RoomConfig.gameTime.
        timeAdapter.setSelected(item);
        durationMinutes = timeAdapter.getMinutes(item);
        winnerTimeText.setText(durationMinutes + "分钟");
    }

    /**
     * Delivered on the main thread, so it can touch views directly; it needs the register call at
     * the end of onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent event){
        updateVipViews();
    }

    private void fillMapInfo() {
        // The map name fills both the editable room name and the map label; unchecking the
        // checkbox clears and disables the password through onPasswordToggled, but only if the box
        // was checked.
        roomNameEdit.setText(roomName);
        mapNameText.setText(roomName);
        passwordCheckBox.setChecked(false);
        moveCursorToEnd(roomNameEdit);
    }


    private void bindListeners() {
        backBtn.setOnClickListener(this::onBackClick);
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapRowClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::showPlayerLimitDialog);
        findViewById(R.id.winner_condition_rect).setOnClickListener(this::onDurationClick);

        // Needs roomScopeText from bindViews, so it must run after it.
        setupScopeDialog();

        bindEditorAction();
        startEnableTimer();
        bindMoreSettings();
    }

    void onBackClick(View view){
        finish();
    }

    void onMapRowClick(View view){
        showMapDialog();
    }

    void showPlayerLimitDialog(View v) {
        if(playerLimitDialog == null) {
            // Created on first use and then reused, so a later open keeps the earlier choice;
            // createRoom reads the player limit only once this dialog exists.
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.buildOptions(playerLimits));
            playerLimitDialog.setMaxLimit(20);
        }
        // Anchored to maxPlayerText.
        playerLimitDialog.showFor(maxPlayerText);
    }

    void onDurationClick(View view){
        showTimeDialog();
    }

    private void bindMoreSettings() {
        final ImageView moreBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreBtn.setOnClickListener(v -> toggleMoreSettings(moreBtn, v));
    }

    private View more_setting_rect = null;

    void toggleMoreSettings(ImageView moreBtn, View view){
        if (more_setting_rect.getVisibility() == View.VISIBLE) {
            more_setting_rect.setVisibility(View.GONE);
            moreBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            more_setting_rect.setVisibility(View.VISIBLE);
            moreBtn.setImageResource(R.drawable.room_setting_more_fold);
            // The 100 ms delay lets the newly shown section be laid out before fullScroll, so the
            // scroll reaches its real bottom.
            mainLayout.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainLayout.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void setupScopeDialog(){
        // The same list backs the dialog, the label and both listeners; its selected flags are
        // what refreshScopeList reads after the dialog closes.
        final ArrayList<ScopeDialog.ScopeItem> scopeList = BoxDetailLauncher.getScopeItems();
        // Rx from() over a list with no scheduler runs at once, so scopeType is set before
        // setScopeLabel reads it; if several items are selected, the last one wins.
        rx.Observable.from(scopeList).filter(item -> item.selected).subscribe(this::onScopeSelected, Throwable::printStackTrace);

        setScopeLabel(roomScopeText, scopeList);

        scopeDialog = new ScopeDialog(this, scopeList);
        roomScopeText.setOnClickListener(v -> onScopeClick(scopeList, v));
    }

    void onScopeSelected(ScopeDialog.ScopeItem item){
        scopeType = item.type;
    }

    void onScopeClick(ArrayList<ScopeDialog.ScopeItem> scopeList, View v){

        scopeDialog.showDialog();

        //重新加载显示列表（更新vip状态）
        scopeDialog.setDismissListener(dialog -> refreshScopeList(scopeList, dialog));
    }

    void refreshScopeList(ArrayList<ScopeDialog.ScopeItem> scopeList, DialogInterface dialogInterface){
        // Each selected item updates and saves scopeType; on completion the label and vipFlag are
        // refreshed.
        rx.Observable.from(scopeList).filter(item -> item.selected)
                .subscribe(this::onScopeChosen, Throwable::printStackTrace, () -> updateScopeText(scopeList));
    }

    void onScopeChosen(ScopeDialog.ScopeItem item){
        scopeType = item.type;
        McboxKeyProvider.saveRoomScope(scopeType);
    }

    void updateScopeText(ArrayList<ScopeDialog.ScopeItem> scopeList){

        setScopeLabel(roomScopeText, scopeList);

        // This is the only place vipFlag changes.
        if (scopeDialog.isVipScopeSelected()) {
            vipFlag = 1;
        }
    }



    private void bindEditorAction() {
        roomNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        boolean consome = false;
        // The event is null for IME actions, so Done works either through actionId or through a
        // hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            roomNameEdit.setFocusable(true);
            roomNameEdit.requestFocus();
            roomNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(CreateSanGuoActivity.this, passwordCheckBox, false);
            // Returning true consumes the action; any other action returns false and gets default
            // handling.
            consome = true;
        }
        return consome;
    }

    // create button clicks, throttled to one per second
    private void startEnableTimer(){
        SubscriptionUtil.cancelSubscription(timerSubscription);
        // throttleFirst lets the first click through and drops clicks in the next second; a double
        // tap at 0 ms and 400 ms starts only one createRoom flow.
        timerSubscription = com.jakewharton.rxbinding.view.RxView.clicks(createRoomBtn).throttleFirst(1L, TimeUnit.SECONDS).subscribe(this::onCreateClick, Throwable::printStackTrace);
    }


    void onCreateClick(Void v){
        // Checks run in order (map, then name, then password), and the first failure shows its
        // toast and stops.
        if (selectedMap == null || org.apache.commons.lang3.StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showRes(R.string.select_map_tip);
            return;
        }

        roomName = roomNameEdit.getText().toString().trim();
        if (org.apache.commons.lang3.StringUtils.isEmpty(roomName)) {
            ToastUtils.showRes(R.string.room_name_empty_hint);
            return;
        }

        // A password must be empty or exactly 4 characters: "123" is rejected, while "" passes and
        // means no password.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(passwordEdit.getText())
                && passwordEdit.getText().length() != 4) {
            ToastUtils.showRes(R.string.paswd_input_error_tip);
            return;
        }

        String pwd = passwordEdit.getText().toString();
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(pwd)) {
            // Saved so setPasswordEnabled can prefill it the next time the box is checked.
            McboxKeyProvider.savePassword(pwd);
        }

        startCreateFlow();
    }

    public void moveCursorToEnd(EditText editText) {
        Editable ea = editText.getText();
        // Places the caret after the last character.
        Selection.setSelection(ea, ea.length());
    }

    private void showMapDialog() {
        if (mapSelectDialog == null) {
            // The dialog is built once with the shared mapList; the selection and listener are
            // refreshed on every show.
            mapSelectDialog = new MapSelectDialog(this, gameType, mapList);
        }
        mapSelectDialog.setSelectedMap(selectedMap);
        mapSelectDialog.setOnMapSelectedListener(this::onMapSelected);
        mapSelectDialog.show();
    }

    void onMapSelected(TinyGameMapInfo item){

        selectedMap = item;
        selectedMapName = selectedMap.mapName;
        mapNameText.setText(selectedMapName);
        // Choosing a map replaces any room name the user typed with the map name.
        roomNameEdit.setText(selectedMapName);
        moveCursorToEnd(roomNameEdit);

    }

    private void startCreateFlow(){
        // Moves createRoom onto the IO scheduler because it clears, unzips and loads files.
        rx.Observable.just(1).observeOn(rx.schedulers.Schedulers.io()).subscribe(this::createRoom, Throwable::printStackTrace);
    }

    private MaxPlayerBean maxPlayerBean;

    void createRoom(Integer step){

        File tempFile = LaunchHelper.getTempWorldDir();
        WorldItem worldItem;
        try {
            // Emptying the temp dir first makes the first entry read below the newly unpacked
            // world.
            FileUtils.cleanDir(tempFile);
            File file = FileUtils.getMapFile(gameType, selectedMap.mapId);
            String unzipPath = file.getAbsolutePath();

            // 解压文件
            ZipUtils.unzip(tempFile.getAbsolutePath(), unzipPath);

            // The first entry in the temp directory is taken as the world folder.
            worldItem = WorldLoader.load(tempFile.listFiles()[0], CreateSanGuoActivity.this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            // Toasts must go to the main thread because this method runs on IO.
            SubscriptionUtil.runOnMain(() -> ToastUtils.showText("创房失败，请选择其他地图重试"));
            e.printStackTrace();
            return;
        }

        if (playerLimitDialog == null) {
            // RoomConfig fields are static; with no player-limit dialog, maxPlayerBean stays at
            // its field value, null unless set earlier.
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            maxPlayerBean = playerLimitDialog.getMaxPlayerBean();
        }
        RoomConfig.gameMode = 0;
        RoomConfig.gameTime = durationMinutes;

        StatReporter.onEvent("t_wf_create_room");

        // The registry entry for gameType supplies the game type and version that CreateRoomStep
        // sends.
        TinyGame currentMode = TinyGameRegistry.getByType(gameType);
        assert currentMode != null;
        // Steps run in the order added, checks first, then room creation, then launch; the room
        // name loses newlines and tabs and is trimmed, so "Fort\n A " becomes "Fort A".
        addSubscription(StepChain.create()
                .add(new StartJoinStep())
                .add(new LoginCheckStep(CreateSanGuoActivity.this))
                .add(new GameInstallCheckStep(CreateSanGuoActivity.this))
                .add(new CheckNetworkStep(CreateSanGuoActivity.this))
                .add(new CheckVersionStep(CreateSanGuoActivity.this))
                .add(new CheckGameStep(CreateSanGuoActivity.this))
                .add(new CreateRoomStep(CreateSanGuoActivity.this, worldItem, roomName.replace("\n", "").replace("\t", "").trim(),
                        currentMode.getGameType(), selectedMapName, passwordEdit.getText().toString()
                        .trim(), currentMode.getGameVersion(),scopeType, vipFlag))
                .add(new LaunchGameStep(CreateSanGuoActivity.this, worldItem, maxPlayerBean,false))
                .restart());

    }

    private void setPasswordEnabled(boolean enabled) {
        // On enable, a saved password of at least 4 characters is filled in with the keyboard
        // hidden; otherwise the keyboard opens for typing.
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
            // Disabling clears the text, so onCreateClick sees an empty password and creates the
            // room without one.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    private void setScopeLabel(final TextView label, List<ScopeDialog.ScopeItem> list){
        // Starts from the all-players text; any item whose type equals scopeType then replaces it,
        // and an error restores the default.
        label.setText(R.string.all_player);

        rx.Observable.from(list).filter(this::isCurrentScope).subscribe(item -> label.setText(item.name), e -> {
            com.c.a.d_2.e("set text error " + e);
            label.setText(R.string.all_player);
        });
    }

    /**
     * True when the item's type equals the current scopeType, which picks the item setScopeLabel
     * shows.
     */
    Boolean isCurrentScope(ScopeDialog.ScopeItem itme){
        return itme.type == scopeType;
    }
}
