/*
 * Builds and launches a watch-fort room from maps already on the device. onCreate first fills
 * mapInfos with the valid maps of category mapType and takes the first as the default, then binds
 * views, which reads that default, then binds listeners. The user can pick another map, a scope
 * mode, a player limit and an optional four-digit password. A throttled create click validates the
 * fields, then on an io thread unzips the chosen map into the temp world directory and loads it.
 * It then sets RoomConfig and runs a StepChain of checks that ends in creating the room and
 * launching the game.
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
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;
import com.duowan.mcbox.mconline.utils.createroom.CheckVersionStep;
import com.duowan.mcbox.mconline.utils.createroom.CreateRoomStep;
import com.duowan.mcbox.mconline.utils.createroom.LaunchGameStep;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.zaltalix.game.enter.LoginCheckStep;
import com.duowan.mcbox.mconline.utils.createroom.CheckNetworkStep;
import com.duowan.mcbox.mconline.utils.joingame.CheckGameStep;
import com.duowan.mcbox.mconline.utils.joingame.StartJoinStep;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.dialog.MapSelectDialog;
import com.duowan.mcbox.mconline.ui.dialog.ScopeDialog;
import com.duowan.mcbox.mconline.ui.dialog.PlayerLimitDialog;
import com.duowan.zaltalix.world.WorldLoader;
import com.duowan.zaltalix.core.chain.StepChain;
import com.duowan.mconline.core.config.RoomConfig;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.mconline.core.prefs.McboxKeyProvider;
import com.duowan.mcbox.mconline.utils.IntentNavigator;
import com.duowan.mconline.core.util.ZipUtils;
import com.duowan.mconline.core.util.FileUtils;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.util.AppContext;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.mconline.tinygame.TinyGameRegistry;
import com.duowan.zaltalix.core.model.mcresource.TinyGameMapInfo;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CreateWatchFortActivity extends BaseActivity {

    /**
     * Starts as the default map name; validateAndCreate overwrites it with the trimmed room name
     * typed by the user, while selectedMapName always keeps the chosen map's own name.
     */
    private String mapName = "";
    private String selectedMapName = "";
    private List<TinyGameMapInfo> mapInfos;
    private TinyGameMapInfo selectedMap;
    private ScopeDialog mapAdapter;

    boolean isLoading = false;
    boolean isCreating = false;
    /**
     * Mode of the selected scope item; stays 1 if no item comes preselected.
     */
    private int gameMode = 1;
    /**
     * Set to 1 once the scope dialog reports a change and never reset; passed to CreateRoomStep.
     */
    private int scopeChanged = 0;

    private Button createRoomBtn = null;
    private Button backBtn = null;
    private EditText gameNameEdit = null;
    private TextView mapNameText = null;
    private TextView maxPlayerText = null;
    private EditText passwordEdit = null;
    private CheckBox passwordCheckBox = null;
    private TextView scopeSelectText = null;
    private View moreSettingRect = null;
    private ScrollView mainLayout;

    private MapSelectDialog mapPickerDialog = null;

    private PlayerLimitDialog limitPopup;
    /**
     * Room info from the player-limit popup for LaunchGameStep; stays null if the popup was never
     * opened.
     */
    private MaxPlayerBean pendingRoom;
    /**
     * Map category passed to MapRepository, MapFiles and MapSelectDialog; every map lookup on this
     * screen uses this one value.
     */
    private int mapType = 2;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the result code, a result for request 3 re-reads the valid maps and puts the
        // name fields back to the new first map.
        if (requestCode == 3) {
            reloadMapInfos();
            resetFields();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the label of the item matching the current mode, falling back to all_player.
     */
    private void loadMapNames(TextView mapCategoryName, List<ScopeDialog.ScopeItem> mapItems) {
        // Set before filtering so the label reads all_player when no item matches the mode; if
        // several match, the last one emitted wins.
        mapCategoryName.setText(R.string.all_player);
        rx.Observable.from(mapItems)
                .filter(this::isCurrentMode)
                .subscribe(
                        item -> mapCategoryName.setText(item.label)
                        , throwable -> {
                            com.b.a.d_2.c("set text error " + throwable);
                            mapCategoryName.setText(R.string.all_player);
                        }
                );
    }

    /**
     * Boxed return so it can serve directly as the rx filter predicate.
     */
    Boolean isCurrentMode(ScopeDialog.ScopeItem item) {
        return item.mode == gameMode;
                                                            }

    void showPlayerLimitPopup(View view) {
        // Built once and kept, so the chosen limit survives reopening; createWorldRoom also uses
        // its existence to tell whether the user set a limit at all.
        if (limitPopup == null) {
            limitPopup = new PlayerLimitDialog(this, PlayerLimitDialog.getOptions());
            limitPopup.setMaxLimit(20);
        }
        limitPopup.showAt(maxPlayerText);
    }

    void onPasswordToggled(CompoundButton buttonView, boolean isChecked) {
        applyPasswordState(isChecked);
    }

    /**
     * 设置房间的密码信息，读取String文件获得相关的资源信息。
     */
    private void applyPasswordState(boolean isChecked) {
        if (isChecked) {
            passwordEdit.requestFocus();
            passwordEdit.setEnabled(true);
            passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.on_txt);
            String password = McboxKeyProvider.getRoomPassword();
            // A saved password is only prefilled when it has at least four characters; otherwise
            // the field is left empty and the keyboard opens for typing.
            if (!TextUtils.isEmpty(password)&&password.length()>=4) {
                passwordEdit.setText(password);
                DisplayUtils.moveCursorToEnd(passwordEdit);//设置光标
                DisplayUtils.setKeyboardVisible(this,passwordEdit,false);//关闭软键盘
            } else {
                DisplayUtils.setKeyboardVisible(this,passwordEdit,true);//弹出软键盘
            }

        }else {
            // Clearing the text matters because validateAndCreate treats a non-empty field as a
            // password to apply.
            passwordEdit.setText("");
            passwordEdit.setEnabled(false);
            passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            passwordCheckBox.setText(R.string.off_txt);
        }
    }

    /**
     * Placing the selection at the text length puts the cursor after the last character.
     */
    public void moveCursorToEnd(EditText editText) {
        Editable text = editText.getText();
        Selection.setSelection(text,text.length());
    }

    private void reloadMapInfos() {
        // The list object is reused rather than replaced, so MapSelectDialog, which received this
        // list when first built, sees the refreshed entries.
        if (mapInfos == null) {
            mapInfos = new ArrayList<>();
        } else {
            mapInfos.clear();
        }

        // A null or empty result leaves the list empty.
        TinyGameMapInfo[] infos = IntentNavigator.getMapInfos(mapType);
        if (infos != null && infos.length>0) {
            for (TinyGameMapInfo i : infos) {
                // Keeps only maps whose files pass the id and md5 check, so the picker never
                // offers a map that cannot be unzipped.
                if(FileUtils.isMapValid(mapType, i.mapId, i.md5)) {
                    mapInfos.add(i);
                }
            }
        }

        if(mapInfos.size() == 0){
            mapName=  "";
        } else {
            // The first valid map becomes the default selection, setting both the room name and
            // the map name.
            selectedMap = mapInfos.get(0);
            mapName = selectedMap.mapName;
            selectedMapName = selectedMap.mapName;
        }
    }

    private void bindViews() {
        mainLayout = (ScrollView) findViewById(R.id.main_layout);
        createRoomBtn = (Button) findViewById(R.id.create_room_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        gameNameEdit = (EditText) findViewById(R.id.game_name_edit);
        mapNameText = (TextView) findViewById(R.id.map_name_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // Stays disabled until the password box is checked.
        passwordEdit.setEnabled(false);
        passwordCheckBox = (CheckBox) findViewById(R.id.paswd_check_box);
        passwordCheckBox.setOnCheckedChangeListener(this::onPasswordToggled);
        maxPlayerText = (TextView) findViewById(R.id.max_player_text);
        // Shows the default of 6, the same value createWorldRoom uses when the popup was never
        // opened.
        maxPlayerText.setText(getString(R.string.room_player_current_num, 6 ));
        scopeSelectText = (TextView)findViewById(R.id.game_room_scope_select_tv);
        moreSettingRect = findViewById(R.id.more_setting_rect);

        // Needs mapName from reloadMapInfos, which onCreate runs before this.
        resetFields();
    }

    private void resetFields() {
        gameNameEdit.setText(mapName);
        mapNameText.setText(mapName);
        // The listener was registered above, so if the box was checked this fires
        // onPasswordToggled and clears the password; an already unchecked box fires nothing.
        passwordCheckBox.setChecked(false);
        //default to the cursor at the end of edittext
        moveCursorToEnd(gameNameEdit);
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this::onBackClicked);
        findViewById(R.id.content_game_map_rect).setOnClickListener(this::onMapPickerClicked);
        findViewById(R.id.content_player_limit_rect).setOnClickListener(this::showPlayerLimitPopup);
        setupMapSelector();
        bindEditorAction();
        bindCreateButton();
        bindMoreSettingButton();
    }

    private void bindMoreSettingButton() {
        final ImageView moreSettingBtn = (ImageView) findViewById(R.id.room_setting_more_btn);
        moreSettingBtn.setOnClickListener(view -> toggleMoreSettings(moreSettingBtn, view));
    }

    void toggleMoreSettings(ImageView moreSettingBtn, View view1) {
        if (moreSettingRect.getVisibility() == View.VISIBLE) {
            moreSettingRect.setVisibility(View.GONE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_open);
        } else {
            moreSettingRect.setVisibility(View.VISIBLE);
            moreSettingBtn.setImageResource(R.drawable.room_setting_more_fold);
            // 展开后延迟滚动到底部
            mainLayout.postDelayed(this::scrollToBottom, 100);
        }
    }

    private void setupMapSelector() {
        // This list feeds the scope (mode) selector, not the map picker.
        final ArrayList<ScopeDialog.ScopeItem> mapItems = BoxDetailLauncher.getScopeItems();

        // Takes the initial gameMode from the preselected item; with none selected it stays 1,
        // with several the last wins.
        rx.Observable.from(mapItems)
                .filter(item -> item.selected)
                .subscribe(
                        this::onModeSelected,
                        Throwable::printStackTrace
                );
        loadMapNames( scopeSelectText, mapItems);
        // Built once over the same item list; selections in the dialog change item.selected, which
        // onMapDialogConfirm reads back.
        mapAdapter = new ScopeDialog(this, mapItems);
        scopeSelectText.setOnClickListener(view -> showMapDialog(mapItems, view));
    }

    void showMapDialog(ArrayList<ScopeDialog.ScopeItem> mapItems, View view) {
        mapAdapter.show();
        // Any dismissal, not only a confirm, re-reads the selection.
        mapAdapter.setOnDismissListener(dialog -> onMapDialogConfirm(mapItems, dialog));
    }

    void onMapDialogConfirm(ArrayList<ScopeDialog.ScopeItem> mapItems, DialogInterface dialog) {
        // Each selected item saves its mode; on completion the label is refreshed and the change
        // flag updated.
        rx.Observable.from(mapItems)
                .filter(item -> item.selected)
                .subscribe(this::onModeChosen, Throwable::printStackTrace, () -> onMapsLoaded(mapItems));
    }

    private void bindEditorAction() {
        gameNameEdit.setOnEditorActionListener(this::onEditorAction);
    }

    void selectMap(TinyGameMapInfo mapInfo) {
        this.selectedMap = mapInfo;
        selectedMapName = selectedMap.mapName;
        mapNameText.setText(selectedMapName);
        gameNameEdit.setText(selectedMapName);
        moveCursorToEnd(gameNameEdit);
    }

    void onModeSelected(ScopeDialog.ScopeItem map) {
        gameMode = map.mode;
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Enter keeps focus on the name field and hides the keyboard; returning true
        // consumes the event so the IME does not act further.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            gameNameEdit.setFocusable(true);
            gameNameEdit.requestFocus();
            gameNameEdit.setFocusableInTouchMode(true);
            DisplayUtils.setKeyboardVisible(this,passwordCheckBox,false);
            return true;
        }
        return false;
    }

    private void bindCreateButton() {
        // Drops any earlier click subscription so rebinding never stacks two handlers.
        SubscriptionUtil.cancelSubscription(timerSubscription);
        // Only the first click in each one-second window passes, so a quick double tap starts a
        // single creation.
        timerSubscription = com.jakewharton.rxbinding.view.RxView.clicks(createRoomBtn)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(this::validateAndCreate, Throwable::printStackTrace);
    }

    void validateAndCreate(Void aVoid) {
        // Both a selected map object and a non-empty map label are required.
        if (selectedMap == null || StringUtils.isEmpty(mapNameText.getText())) {
            ToastUtils.showRes(R.string.select_map_tip);
            return;
        }
        mapName = gameNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mapName)) {
            ToastUtils.showRes(R.string.room_name_empty_hint);
            return;
        }
        // The password is optional, but when present it must be exactly four characters: empty
        // passes, "123" and "12345" are rejected, "1234" is accepted.
        if (!StringUtils.isEmpty(passwordEdit.getText())) {
            if (passwordEdit.getText().length() != 4) {
                ToastUtils.showRes(R.string.paswd_input_error_tip);
                return;
            }
        }

        String gamePsw = passwordEdit.getText().toString();
        // Only a non-blank password is stored for prefilling next time.
        if (StringUtils.isNotBlank(gamePsw)) {
            McboxKeyProvider.saveRoomPassword(gamePsw);
        }

        createRoom();
    }

    private void createRoom() {
        //创建房间前先将复制地图文件到存档目录
        rx.Observable.just(Integer.valueOf(1))
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(this::createWorldRoom, Throwable::printStackTrace);
    }

    private void showMapPicker() {
        // Built once over the mapInfos list, which reloadMapInfos refills in place.
        if (mapPickerDialog == null) {
            mapPickerDialog = new MapSelectDialog(CreateWatchFortActivity.this, mapType, mapInfos);
        }
        // The current selection and listener are reapplied on every opening.
        mapPickerDialog.setSelectedMap(selectedMap);
        mapPickerDialog.setOnMapSelectedListener(this::selectMap);
        mapPickerDialog.show();
    }

    void onMapPickerClicked(View v) {
        showMapPicker();
    }

    void createWorldRoom(Integer integer) {
        File tempWorldDir = LaunchHelper.getTempWorldDir();
        WorldItem w;
        try {
            // Cleaning first means the first entry listed afterwards comes from this unzip; if the
            // archive yields nothing, the index throws and the catch below handles it.
            FileUtils.cleanDir(tempWorldDir);
            String mapPath = FileUtils.getMapFile(mapType, selectedMap.mapId).getAbsolutePath();
            ZipUtils.unzip(tempWorldDir.getAbsolutePath(), mapPath);
            File file = tempWorldDir.listFiles()[0];
            w = WorldLoader.load(file, this);
        } catch (Exception e) {
            StatsReporter.reportError(e);
            // Posted to the main thread because this method runs on the io scheduler.
            SubscriptionUtil.runOnMain(() -> ToastUtils.show("\u521b\u623f\u5931\u8d25\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u5730\u56fe\u91cd\u8bd5"));
            e.printStackTrace();
            return;
        }

        if (limitPopup == null) {
            // Without the popup the room uses 6 players and pendingRoom is left as it was.
            RoomConfig.maxPlayers = 6;
        } else {
            RoomConfig.maxPlayers = limitPopup.getPlayerLimit();
            pendingRoom = limitPopup.getRoomInfo();
        }
        // RoomConfig.gameMode is fixed at 0; the scope mode goes separately into CreateRoomStep as
        // gameMode.
        RoomConfig.gameMode = 0;
        StatReporter.onEvent("t_wf_create_room");

        // Steps run in the order added, from network, login, install, version and game checks to
        // room creation and launch. The room name has newlines and tabs removed and is trimmed, so
        // "Fort\t1\n" becomes "Fort1"; the password is trimmed.
        addSubscription(StepChain.create().add(new StartJoinStep()).add(new CheckNetworkStep(CreateWatchFortActivity.this)).add(new LoginCheckStep(CreateWatchFortActivity.this))
                .add(new GameInstallCheckStep(CreateWatchFortActivity.this)).add(new CheckVersionStep(CreateWatchFortActivity.this))
                .add(new CheckGameStep(CreateWatchFortActivity.this)).add(new CreateRoomStep(CreateWatchFortActivity.this, w, mapName.replace("\n", "").replace("\t", "").trim(), TinyGameRegistry.getByType(mapType).getGameType(), selectedMapName, passwordEdit.getText().toString().trim(), AppContext.getString2(R.string.watch_fort_pvp), gameMode, scopeChanged))
                .add(new LaunchGameStep(CreateWatchFortActivity.this, w, pendingRoom, false)).restart());
    }


    void scrollToBottom() {
        // Runs from the 100 ms post in toggleMoreSettings, after the expanded section is shown.
        mainLayout.fullScroll( ScrollView.FOCUS_DOWN);
    }

    void onMapsLoaded(ArrayList items) {
        loadMapNames(scopeSelectText, items);
        // Once the dialog reports a change the flag stays 1 for the rest of this screen.
        if (mapAdapter.isChanged()) {
            scopeChanged = 1;
        }
    }

    void onBackClicked(View view) {
        finish();
    }

    void onModeChosen(ScopeDialog.ScopeItem item) {
        // Unlike onModeSelected, a user choice is persisted as the saved room scope.
        gameMode = item.mode;
        McboxKeyProvider.saveRoomScope(gameMode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_create_watch_fort);
        // Map loading must come before bindViews, whose resetFields shows mapName.
        reloadMapInfos();
        bindViews();
        bindListeners();
    }

    /**
     * Holds the create-button click subscription so bindCreateButton can cancel it.
     */
    rx.Subscription timerSubscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapAdapter != null) {
            // The scope dialog exists only after bindListeners, hence the null check.
            mapAdapter.release();
        }
        isLoading = false;
        isCreating = false;
    }
}
