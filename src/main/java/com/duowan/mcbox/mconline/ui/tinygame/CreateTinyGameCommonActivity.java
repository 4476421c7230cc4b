/*
 * Screen for setting up and launching a tiny-game room: the user picks a locally valid map, names
 * the room, and optionally sets a 4-digit password, a player limit and a visibility scope. Map
 * data arrives asynchronously and fills mapList, which in turn drives selectedMap, the name fields
 * and the header banner. Pressing create checks the inputs, then unpacks the chosen map on an IO
 * thread and fills the static RoomConfig. It then runs a StepChain of checks that ends in room
 * creation and game launch. VIP status updates come from the event bus and restyle the header.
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
import com.duowan.mcbox.mconline.bean.MaxPlayerBean;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.mconline.core.event.common.UserInfoUpdateEvent;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.zaltalix.core.retrofit.model.TgMapResource;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.world.WorldLoader;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Setup order matters: readIntent fills gameType before loadMaps uses it, and bindViews assigns
 * every view field before bindClickListeners and updateVipUi touch them.
 */
public class CreateTinyGameCommonActivity extends BaseActivity {

    private ScrollView mainLayout;
    private Button createRoomBtn;
    private Button backBtn;

    /**
     * Default room name, taken from the first loaded map, and later replaced by the trimmed text
     * of gameNameEdit when create is pressed.
     */
    private String roomName = "";
    private String mapName = "";
    boolean isCreating = false;
    boolean isSubmitting = false;

    /**
     * Read from the "type" extra, defaulting to 2; it selects which maps are fetched and
     * validated, and a value of 3 adds extra map data to RoomConfig.
     */
    private int gameType;

    private EditText gameNameEdit;
    private TextView mapNameText;
    private TextView maxPlayerText;
    private EditText passwordEdit;
    private CheckBox passwordCheckBox;
    private MaxPlayerBean maxPlayerBean;

    /**
     * Player-limit options from the "scope" extra, given to PlayerLimitDialog.buildOptions; it is
     * null when the extra is absent.
     */
    private int[] scope;

    /**
     * Created once and cleared in place on every reload, so the list object handed to
     * MapSelectDialog stays the one this activity fills.
     */
    private List<TinyGameMapInfo> mapList;
    private TinyGameMapInfo selectedMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_create_common_tiny_game);
        readIntent();
        bindViews();
        bindClickListeners();
        loadMaps();
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scopeDialog != null) {
            scopeDialog.release();
        }
        isCreating = false;
        isSubmitting = false;
        // Pairs with the register call in onCreate, so UserInfoUpdateEvent stops arriving once the
        // activity is gone.
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) { // 刷新地图列表
            loadMaps();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadMaps() {
        // The old entries are dropped before the fetch, so a reload never mixes old and new maps.
        // A failed fetch only prints the error, which leaves the list empty.
        resetMapList();
        IntentNavigator
                .fetchMaps(gameType)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMapsLoaded, Throwable::printStackTrace);
    }

    /**
     * Runs on the main thread because loadMaps observes there. After filtering and sorting, the
     * first map becomes the default selection and supplies both names. With no valid map both
     * names become empty, so the map text is blank and create shows the select-map tip.
     */
    void onMapsLoaded(List<TgMapResource.DataBean> maps) {
        filterLegalMaps(maps);

        if (mapList.size() == 0) {
            roomName = "";
            mapName = "";
        } else {
            selectedMap = mapList.get(0);
            roomName = selectedMap.mapName;
            mapName = selectedMap.mapName;
        }

        // The button is enabled only here, so it stays as the layout set it until a fetch
        // succeeds.
        createRoomBtn.setEnabled(true);
        resetInputs();

        updateMapBanner();
    }

    /**
     * Keeps only maps whose local file passes FileUtils.isMapFileValid for this game type, id and
     * MD5. Entries are not de-duplicated, and vipOnly equal to 1 becomes the boolean flag.
     */
    private void filterLegalMaps(List<TgMapResource.DataBean> maps) {
        for (TgMapResource.DataBean mapInfo : maps) {
            int mapId = mapInfo.id;
            String fileMd5 = mapInfo.fileMd5;
            String mapName = mapInfo.name;
            if (FileUtils.isMapFileValid(gameType, mapId, fileMd5)) {
                TinyGameMapInfo tinyGameMapInfo = new TinyGameMapInfo(
                        mapId, fileMd5, mapName, mapInfo.difficulty, mapInfo.vipOnly == 1);
                tinyGameMapInfo.isLegalMap = true;
                mapList.add(tinyGameMapInfo);
            }
        }
        IntentNavigator.sortMaps(mapList, gameType);
    }

    private void readIntent() {
        Intent intent = getIntent();
        gameType = intent.getIntExtra("type", 2);
        scope = intent.getIntArrayExtra("scope");
    }

    private void resetMapList() {
        if (mapList == null) {
            mapList = new ArrayList<>();
        } else {
            mapList.clear();
        }
    }

    private void bindViews() {
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Locked until the password checkbox is switched on; see setPasswordEnabled.
        passwordEdit.setEnabled(false);

        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordCheckChanged);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows 6, which matches the RoomConfig.maxPlayers value prepareRoomAndJoin uses when the
        // player-limit dialog was never opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6));

        scopeSelectText = (TextView) findViewById(R.id.game_room_scope_select_tv);
        moreSettingRect = findViewById(R.id.more_setting_rect);

        actionBarRect = (RelativeLayout) findViewById(R.id.action_bar_rect);
        vipRoomTopImage = (ImageView) findViewById(R.id.imv_vip_room_top);
        vipPlaceholder = findViewById(R.id.view_vip_placeholder);

        updateVipUi();
    }

    void onPasswordCheckChanged(CompoundButton compoundButton, boolean b) {
        setPasswordEnabled(b);
    }

    /**
     * For VIP users it hides the upgrade button and shows the VIP header styling. For other users
     * it only wires the upgrade click, so it never reverts styling that was already applied. It is
     * re-run on UserInfoUpdateEvent and from updateMapBanner.
     */
    private void updateVipUi() {
        if (AccountManager.getInstance().isVip()) {
            findViewById(R.id.btn_increase_vip_room).setVisibility(View.GONE);
            vipPlaceholder.setVisibility(View.VISIBLE);
            vipRoomTopImage.setVisibility(View.VISIBLE);
            actionBarRect.setBackgroundResource(R.color.vip_room_bar);
            ((TextView) findViewById(R.id.txt_create_room_title)).setTextColor(getResources().getColor(R.color.vip_txt_color));
            backBtn.setBackgroundResource(R.drawable.icon_back);
        } else {
            findViewById(R.id.btn_increase_vip_room).setOnClickListener(this::onUpgradeVipClick);
        }
    }

    void onUpgradeVipClick(View onClick) {
        StatReporter.onEvent("click_updatevip_room");
        startActivity(new Intent(this, VipHomeActivity.class)
                .putExtra("buy_vip_from", "click_updatevip_room_done")
                .putExtra("com_from", "房间列表"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateEvent vipStatusEvent) {
        updateVipUi();
    }

    /**
     * Unchecking the box fires onPasswordCheckChanged when it was checked, which clears and
     * disables the password field.
     */
    private void resetInputs() {
        gameNameEdit.setText(roomName);
        mapNameText.setText(roomName);
        passwordCheckBox.setChecked(false);
        moveCursorToEnd(gameNameEdit);
    }

    private void bindClickListeners() {
        backBtn.setOnClickListener(this::onBackClick);

        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapRectClick);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::onPlayerLimitClick);
        bindScopeSelect();
        bindEditorAction();
        bindPlayerLimit();
        bindMoreSetting();
    }

    void onBackClick(View v) {
        finish();
    }

    void onMapRectClick(View v) {
        showMapSelectDialog();
    }

    void onPlayerLimitClick(View v) {
        // Created on first use only, so setLimit(20) runs once and later opens keep the user's
        // earlier choice.
        if (playerLimitDialog == null) {
            playerLimitDialog = new PlayerLimitDialog(this, PlayerLimitDialog.buildOptions(scope));
            playerLimitDialog.setLimit(20);
        }
        playerLimitDialog.showFor(maxPlayerText);
    }

    private void bindMoreSetting() {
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
            // The 100 ms delay gives the newly shown section a layout pass, so fullScroll reaches
            // its new bottom.
            mainLayout.postDelayed(this::scrollToBottom, 100);
        }
    }

    void scrollToBottom() {
        mainLayout.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private TextView scopeSelectText;
    private View moreSettingRect;
    private ScopeDialog scopeDialog;
    /**
     * Starts at 1 and is replaced by whichever item bindScopeSelect finds flagged as selected.
     */
    private int scopeId = 1;

    private void bindScopeSelect() {
        ArrayList<ScopeDialog.ScopeItem> list = BoxDetailLauncher.getScopeItems();
        // Observable.from over a list emits synchronously, so scopeId is set before bindScopeText
        // runs below. If several items are flagged, the last one wins.
        rx.Observable.from(list)
                .filter(item -> item.selected)
                .subscribe(this::onScopeChanged, Throwable::printStackTrace);

        bindScopeText(scopeSelectText, list);
        scopeDialog = new ScopeDialog(this, list);
        scopeSelectText.setOnClickListener(v -> onScopeRowClick(list, v));
    }

    void onScopeChanged(ScopeDialog.ScopeItem scopeItem) {
        scopeId = scopeItem.id;
    }

    void onScopeRowClick(ArrayList<ScopeDialog.ScopeItem> list, View v) {
        scopeDialog.showDialog();
        // The callback is set again on every open, and it reads the same list instance the dialog
        // was built with.
        scopeDialog.setDismissCallback(dialogInterface -> onScopeDialogDismiss(list, dialogInterface));
    }

    void onScopeDialogDismiss(ArrayList<ScopeDialog.ScopeItem> list, DialogInterface dialogInterface) {
        // Each selected item is stored and saved through McboxKeyProvider. After all items are
        // emitted, the completion callback refreshes the label and checks whether the dialog
        // changed anything.
        rx.Observable.from(list)
                .filter(item -> item.selected)
                .subscribe(this::onScopeConfirmed, Throwable::printStackTrace, () -> onScopeListReady(list));
    }

    void onScopeConfirmed(ScopeDialog.ScopeItem b) {
        scopeId = b.id;
        McboxKeyProvider.saveScope(scopeId);
    }

    void onScopeListReady(ArrayList<ScopeDialog.ScopeItem> list) {
        bindScopeText(scopeSelectText, list);
        if (scopeDialog.isModified()) {
            // Only ever set to 1 here, so once the scope has been modified, later rooms from this
            // screen are created as private.
            isPrivate = 1;
        }
    }

    private void bindEditorAction() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Done or Enter keeps focus on the name field but hides the keyboard. Returning true consumes
     * the key so the IME takes no default action.
     */
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this, passwordCheckBox, false);
            handled = true;
        }
        return handled;
    }

    private rx.Subscription subscription;

    private void bindPlayerLimit() {
        // The old subscription is cancelled first, so binding again never delivers one tap twice.
        // throttleFirst then drops any extra taps within one second of an accepted tap.
        SubscriptionUtil.cancelSubscription(subscription);
        subscription = com.jakewharton.rxbinding.view.RxView.clicks(createRoomBtn)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::onCreateRoomClick, Throwable::printStackTrace);
    }

    /**
     * The checks run in order: a map must be chosen and its name shown, the trimmed room name must
     * be non-empty, and the password must be empty or exactly 4 characters. For example "12" shows
     * the password error tip, while "1234" is saved for reuse and create proceeds.
     */
    void onCreateRoomClick(Void click) {
        if (selectedMap != null && !StringUtils.isEmpty(mapNameText.getText())) {
            roomName = gameNameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(roomName)) {
                ToastUtils.showRes(R.string.room_name_empty_hint);
            } else if (StringUtils.isEmpty(passwordEdit.getText())
                    || passwordEdit.getText().length() == 4) {
                String password = passwordEdit.getText().toString();
                if (StringUtils.isNotEmpty(password)) {
                    McboxKeyProvider.saveRoomPassword(password);
                }
                createRoom();
            } else {
                ToastUtils.showRes(R.string.paswd_input_error_tip);
            }
        } else {
            ToastUtils.showRes(R.string.select_map_tip);
        }
    }

    /**
     * Places the caret after the last character, so text written into the field can be extended at
     * once.
     */
    public void moveCursorToEnd(EditText textView) {
        Editable text = textView.getText();
        Selection.setSelection(text, text.length());
    }

    private MapSelectDialog mapSelectDialog = null;
    private PlayerLimitDialog playerLimitDialog;

    private void showMapSelectDialog() {
        // The dialog is built once over mapList, while the current selection and listener are
        // refreshed on every show.
        if (mapSelectDialog == null) {
            mapSelectDialog = new MapSelectDialog(this, gameType, mapList);
        }
        mapSelectDialog.setSelectedMap(selectedMap);
        mapSelectDialog.setOnMapSelectedListener(this::onMapSelected);
        mapSelectDialog.show();
    }

    /**
     * Replaces the room name field with the map's name, so any name the user typed earlier is
     * overwritten.
     */
    void onMapSelected(TinyGameMapInfo tinyGameMapInfo) {
        selectedMap = tinyGameMapInfo;
        mapName = selectedMap.mapName;
        mapNameText.setText(mapName);
        gameNameEdit.setText(mapName);
        moveCursorToEnd(gameNameEdit);

        updateMapBanner();
    }

    private RelativeLayout actionBarRect;
    private ImageView vipRoomTopImage;
    private View vipPlaceholder;

    /**
     * A reward map gets the reward header image. Otherwise the header is reset to the title-bar
     * colour, and updateVipUi then re-applies the VIP styling for VIP users. Nothing changes while
     * no map is selected.
     */
    private void updateMapBanner() {
        if (selectedMap != null) {
            if (IntentNavigator.isRewardMap(selectedMap.mapId)) {
                actionBarRect.setBackgroundResource(R.drawable.reward_top_bg);
                vipPlaceholder.setVisibility(View.VISIBLE);
                vipRoomTopImage.setVisibility(View.VISIBLE);
                vipRoomTopImage.setImageResource(R.drawable.create_reward_bg);
            } else {
                vipPlaceholder.setVisibility(View.GONE);
                vipRoomTopImage.setVisibility(View.GONE);
                vipRoomTopImage.setImageResource(R.drawable.vip_room_bg);
                actionBarRect.setBackgroundColor(getResources().getColor(R.color.title_bar));
                updateVipUi();
            }

        }
    }

    private void createRoom() {
        // The emitted value is ignored; just() only serves to move prepareRoomAndJoin onto the IO
        // scheduler.
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::prepareRoomAndJoin, Throwable::printStackTrace);
    }

    /**
     * Runs on the thread chosen in createRoom, not the main thread, so every UI feedback from here
     * must go through SubscriptionUtil.runOnMainThread. Assumes selectedMap is non-null, which
     * onCreateRoomClick checks before calling createRoom.
     */
    void prepareRoomAndJoin(Integer integer) {
        File mapFile = LaunchHelper.getTempWorldDir();
        WorldItem worldItem;
        try {
            // The temp dir is emptied first because the world is later taken from listFiles()[0],
            // so stale entries could be picked instead of the unzipped map.
            FileUtils.clearDir(mapFile);
            File file = FileUtils.getMapFile(gameType, selectedMap.mapId);
            String cpPath = file.getAbsolutePath();
            ZipUtils.unzip(mapFile.getAbsolutePath(), cpPath);
            // Any failure here, including an empty or unreadable directory that makes
            // listFiles()[0] throw, is reported and shown as a toast, and the room is not created.
            worldItem = WorldLoader.load(mapFile.listFiles()[0], this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            SubscriptionUtil.runOnMain(() -> ToastUtils.show("创房失败，请选择其他地图重试"));
            e.printStackTrace();
            return;
        }
        // Only game type 3 passes the map id and difficulty to RoomConfig through this bundle.
        if (gameType == 3) {
            Bundle bundle = new Bundle();
            bundle.putInt("reckless_hero_map_id", selectedMap.mapId);
            bundle.putInt("reckless_hero_map_hard", selectedMap.mapHard);
            RoomConfig.applyBundle(bundle);
        }

        // Without the dialog the limit falls back to 6 and maxPlayerBean stays unset; otherwise
        // both come from the dialog's current choice.
        if (playerLimitDialog == null) {
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = playerLimitDialog.getMaxPlayers();
            maxPlayerBean = playerLimitDialog.getMaxPlayerBean();
        }

        RoomConfig.gameMode = 0;
        RoomConfig.mapId = selectedMap.mapId;
        StatReporter.onEvent("t_wf_create_room");
        TinyGame typeInfo = TinyGameRegistry.getByType(gameType);
        assert typeInfo != null;
        // Steps are added in run order: join start, login, game install, network, version and game
        // checks, then room creation and launch. The room name has newlines and tabs removed and
        // is then trimmed, so " My\tRoom\n" is sent as "MyRoom".
        addSubscription(StepChain.create()
                .add(new StartJoinStep())
                .add(new LoginCheckStep(this))
                .add(new GameInstallCheckStep(this))
                .add(new CheckNetworkStep(this))
                .add(new CheckVersionStep(this))
                .add(new CheckGameStep(this))
                .add(new CreateRoomStep(this, worldItem,
                        roomName.replace("\n", "").replace("\t", "").trim(),
                        typeInfo.getGameType(), mapName, passwordEdit.getText().toString().trim(),
                        typeInfo.getGameVersion(), scopeId, isPrivate))
                .add(new LaunchGameStep(this, worldItem, maxPlayerBean, false))
                .restart());
    }

    /**
     * When turned on, a saved password of at least 4 characters is filled in with the keyboard
     * hidden; otherwise the keyboard opens for new input. When turned off, the text is cleared so
     * create sees an empty password.
     */
    private void setPasswordEnabled(boolean enable) {
        if (enable) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String lastKey = McboxKeyProvider.getRoomPassword();
            if (TextUtils.isEmpty(lastKey) || lastKey.length() < 4) {
                DisplayUtils.setKeyboardVisible(this, passwordEdit, true);
            } else {
                passwordEdit.setText(lastKey);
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

    /**
     * Passed to CreateRoomStep; set to 1 only in onScopeListReady.
     */
    private int isPrivate = 0;

    /**
     * Starts from the all-players label and then takes the name of the item whose id equals
     * scopeId. If an error occurs, it falls back to the all-players label.
     */
    private void bindScopeText(TextView textView, List<ScopeDialog.ScopeItem> scopeList) {
        textView.setText(R.string.all_player);
        rx.Observable.from(scopeList)
                .filter(this::isScopeSelected)
                .subscribe(item -> textView.setText(item.name), throwable -> {
                    com.c.a.d_2.e("set text error " + throwable);
                    textView.setText(R.string.all_player);
                });
    }

    /**
     * Matches on the current scopeId rather than the item's selected flag, so the label follows
     * the value last stored.
     */
    Boolean isScopeSelected(ScopeDialog.ScopeItem item) {
        return item.id == scopeId;
    }
}
