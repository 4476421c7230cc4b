/*
 * Collects the settings for a new hosted room and submits them to a server: the map, room name,
 * game mode and an optional four-digit password. On start it loads the local world list. It then
 * fills the form from the launching intent's extras, or else from the settings saved by the last
 * submission in the "config" preferences. Pressing create runs a chain of steps: validateAndCreate
 * checks the form, checkEnvironment checks installation and network, checkVersion may show a
 * version notice, and createGame sends the request. Fields such as mapName, gameMode,
 * selectedMapItem and selectedMapIndex are written by the loaders and dialogs and read when the
 * request is built. On success the room is cached, stored in GameState and handed to
 * ShareActivity.
 */
package com.duowan.mcbox.zaltalix.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.archive.WorldItem;
import com.duowan.mcbox.zaltalix.R;
import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mcbox.mconline.ui.CreateGameEditorListener;
import com.duowan.mcbox.mconline.ui.ShareActivity;
import com.duowan.mcbox.mconline.adapter.GameTypeAdapter;
import com.duowan.mcbox.mconline.config.PasswordStore;
import com.duowan.mcbox.zaltalix.game.enter.GameInstallCheckStep;
import com.duowan.mcbox.zaltalix.support.AppPrefs;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mcbox.mconline.ui.popup.MessageDialog;
import com.duowan.mcbox.zaltalix.ui.slideMenu.HistoryRoomActivity;
import com.duowan.mcbox.serverapi.NetLogicApi.CreateGameCallback;
import com.duowan.mcbox.serverapi.netgen.GameConfigParams;
import com.duowan.mcbox.serverapi.netgen.GameInfo;
import com.duowan.mcbox.config.OnlineConfig;
import com.duowan.mconline.core.cache.RecentCreateGameCache;
import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.callback.ConnectManager;
import com.duowan.zaltalix.core.probe.DisplayUtils;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.NetworkUtil;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.zaltalix.core.probe.SubscriptionUtil;
import com.duowan.zaltalix.core.state.GameState;
import com.duowan.zaltalix.util.StatsReporter;
import com.duowan.zaltalix.world.WorldLoader;
import com.mojang.util.LauncherMcVersion;

import rx.Subscription;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-Create Game
 *
*/

public class CreateGameActivity extends BaseActivity {
    private Context context = null;
    private Button createRoomButton = null;

    private Button cancelButton = null;
    private EditText roomNameEdit = null;
    private String roomName = "";
    /**
     * Zero means no mode chosen; otherwise a 1-based index into modeNames, so dialog position p is
     * stored as p + 1 and shown as modeNames[gameMode - 1].
     */
    private int gameMode = 0;
    private String mapName = "";
    /**
     * Worlds from WorldLoader; positions match mapNames and selectedMapIndex.
     */
    private List<WorldItem> mapItems = null;
    /**
     * The world sent with the request; createGame refuses to run while this is null.
     */
    private WorldItem selectedMapItem;
    private int selectedMapIndex = 0;
    /**
     * Both picker dialogs are built on first opening and reused afterwards, so each keeps the
     * adapter data it was built with.
     */
    private AlertDialog modeDialog = null;
    private AlertDialog mapDialog = null;
    private AlertDialog confirmDialog = null;
    /**
     * Display labels rebuilt by refreshMapViews, one per entry of mapItems in the same order.
     */
    private String[] mapNames = null;
    private String[] modeNames = null;
    private LinearLayout modeRect = null;
    private TextView mapTypeText = null;
    private TextView mapNameText = null;
    private LinearLayout mapRect = null;
    private TextView maxPlayerText = null;
    private LinearLayout playerLimitRect = null;
    private EditText passwordEdit = null;
    private SharedPreferences prefs = null;
    private CheckBox passwordCheckBox = null;
    /**
     * Map name that the stored gameMode belongs to; refreshMapViews keeps gameMode only while
     * mapName equals it.
     */
    private String savedMapName = "";
    private TextView recentCreateButton = null;


    /**
     * Replaces GameState's info with a fresh GameInfo that carries only the created game's id and
     * UDP endpoint.
     */
    private void notifyGameUdp(int gameId, String udpIp, int udpPort) {
        GameInfo gameInfo = new GameInfo();
        gameInfo.setId(gameId);
        gameInfo.setUdpIp(udpIp);
        gameInfo.setUdpPort(udpPort);

        GameState.setInfo(gameInfo);
    }


    /**
     * Exit
     */

    void exit(View v) {
        finish();
    }

    /**
     * Builds a recent-room entry from the submitted params and adds it to RecentCreateGameCache,
     * marked inactive with its state hidden. The map name comes from the activity's mapName field
     * rather than from params.
     */
    private void cacheGameInfo(GameConfigParams params, int gameId) {

        GameInfo info = new GameInfo();
        info.setName(params.getName());
        info.setGameMap(this.mapName);
        info.setGameMode(params.getGameMode());
        info.setGameVer(params.getGameVer());
        info.setCreatorName(params.getCreatorName());
        info.setMapSize(params.getMapSize());
        info.setMatchVer(params.getVersionCode());
        info.setCreatorIcon(params.getCreatorIcon());
        info.setPassword(params.getPassword());
        info.setActive(false);
        info.setId(gameId);
        info.setShowGameState(false);

        RecentCreateGameCache.getInstance().add(info);

    }

    /**
     * Cancels the pending create request held by the given subscription and re-enables the create
     * button that createGame disabled before sending.
     */
    void onCreatingDismissed(Subscription requestHandle, DialogInterface dialog) {
        SubscriptionUtil.cancelSubscription(requestHandle);
        this.createRoomButton.setEnabled(true);
    }

    /**
     * Enabling focuses the field and shows the keyboard. Disabling clears the text, so with the
     * box unchecked an empty password passes validation and is sent.
     */
    private void setPasswordEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.passwordEdit.requestFocus();
            DisplayUtils.setKeyboardVisible(this, this.passwordEdit, true);
            this.passwordEdit.setEnabled(true);
            this.passwordEdit.setHint(R.string.input_num_to_set_paswd_tip);
            this.passwordCheckBox.setText(R.string.on_txt);
        } else {
            this.passwordEdit.setText("");
            this.passwordEdit.setEnabled(false);
            this.passwordEdit.setHint(R.string.click_to_set_paswd_tip);
            this.passwordCheckBox.setText(R.string.off_txt);
        }
    }


    /**
     * On Done or Enter in the room name field, moves focus to the create button and calls
     * toggleKeyboard(true). It returns true to consume the action; any other key returns false and
     * is handled normally.
     */
    public boolean onRoomNameSubmit(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            this.createRoomButton.setFocusable(true);
            this.createRoomButton.requestFocus();
            this.createRoomButton.setFocusableInTouchMode(true);
            this.toggleKeyboard(true);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops: map, then room
     * name, then mode, then password. A missing mode also opens the mode dialog. A non-empty
     * password must be exactly 4 characters, so "12" is rejected while "" and "1234" pass. The
     * password is stored with PasswordStore before the environment checks, so it is kept even if a
     * later step stops.
     */
    void validateAndCreate(View v) {
        roomName = this.roomNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(this.mapNameText.getText())) {
            Toast.makeText(this, R.string.select_map_tip, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(roomName)) {
            Toast.makeText(this, R.string.room_name_empty_hint, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(this.mapTypeText.getText())) {
            this.showModeDialog();
            Toast.makeText(this, R.string.map_type_select_tip, Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(this.passwordEdit.getText()) && this.passwordEdit.getText().length() != 4) {
            Toast.makeText(this, R.string.paswd_input_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            PasswordStore.savePassword(this, passwordEdit.getText().toString());
            checkEnvironment();
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state. With hide set, it only flips when the
     * input method manager reports itself active; otherwise it flips unconditionally.
     */
    private void toggleKeyboard(boolean hide) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hide) {
            if (inputMethodManager.isActive())
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills the form from intent extras. mapName and savedMapName both take the same extra, so the
     * passed gameMode survives refreshMapViews whenever the map is found. Checking the box fires
     * the listener set in initViews, which enables the field; the password text is then set
     * afterwards.
     */
    private void registerPush() {
        //从Intent中读取房间名、地图名、游戏模式及密码
        Intent intent = getIntent();
        roomName = intent.getStringExtra("roomName");
        mapName = intent.getStringExtra("mapName");
        gameMode = intent.getIntExtra("gameMode", 0);
        savedMapName = intent.getStringExtra("mapName");
        String psw = intent.getStringExtra("password");
        if (!psw.equals("")) {
            passwordCheckBox.setChecked(true);
            passwordEdit.setText(psw);
        } else {
            passwordCheckBox.setChecked(false);
        }

        // Picking a map needs at least one world; with none, only the labels and mode are
        // refreshed.
        if (mapItems != null && mapItems.size() != 0) {
            selectDefaultMap();
        }
        refreshMapViews();
    }


    /**
     * Load the last create settings and refresh the map data
     */

    private void refreshInviteDialog() {
        if (mapItems != null && mapItems.size() != 0) {
            loadLastCreateSettings();
            selectDefaultMap();
        }

        refreshMapViews();
    }


    /**
     * Select Map,若上次所选存在，默认为上次所选魔客，反之默认为第一个魔客
     */

    private void selectDefaultMap() {

        if (!StringUtils.isEmpty(mapName)) {

            if (!this.selectMapByName()) {
                mapName = mapItems.get(0).getShowName();
                selectedMapItem = mapItems.get(0);
                selectedMapIndex = 0;

                roomNameEdit.setText(mapName);
            } else {
                roomNameEdit.setText(roomName);
            }

        } else {
            mapName = mapItems.get(0).getShowName();
            selectedMapItem = mapItems.get(0);
            selectedMapIndex = 0;
            roomNameEdit.setText(mapName);
        }
        mapNameText.setText(mapName);
    }

    /**
     * Linear search for the first world whose show name equals mapName, compared null-safely. On a
     * match it sets the three selection fields; with no match it leaves them untouched and returns
     * false.
     */
    private boolean selectMapByName() {
        boolean isExist = false;

        for (int i = 0; i < mapItems.size(); i++) {
            if (StringUtils.equals(mapName, mapItems.get(i).getShowName())) {
                isExist = true;
                mapName = mapItems.get(i).getShowName();
                selectedMapItem = mapItems.get(i);
                selectedMapIndex = i;
                break;
            }
        }
        return isExist;
    }

    /**
     * Rebuilds mapNames, substituting a placeholder string when a world has no show name. The
     * dialog label can then differ from the getShowName value used for matching elsewhere.
     */
    private void refreshMapViews() {
        mapNames = new String[mapItems.size()];
        for (int i = 0; i < mapItems.size(); i++) {
            String showName = mapItems.get(i).getShowName();
            if (null == showName) {
                showName = getString(R.string.mc_map_unname);
            }
            mapNames[i] = showName;
        }

        modeNames = getResources().getStringArray(R.array.game_map_type);

        //若没有匹配的房间设置，游戏类型置为0
        //若有保存房间设置，载入房间类型
        if (gameMode < 1 || StringUtils.isEmpty(mapName) || !StringUtils.equals(mapName, savedMapName)) {
            gameMode = 0;
        } else {
            mapTypeText.setText(modeNames[gameMode - 1]);
        }

    }

    /**
     * Looks up the form views and wires their listeners. This must run before registerPush or
     * refreshInviteDialog, which write into these views.
     */
    private void initViews() {
        this.createRoomButton = (Button) this.findViewById(R.id.create_room_btn);
        this.cancelButton = (Button) this.findViewById(R.id.cancel_btn);
        this.roomNameEdit = (EditText) this.findViewById(R.id.game_name_edit);
        this.roomNameEdit.setSelection(roomNameEdit.length());
        this.modeRect = (LinearLayout) this.findViewById(R.id.content_game_mode_rect);
        this.mapTypeText = (TextView) this.findViewById(R.id.map_type_txt);
        this.mapNameText = (TextView) this.findViewById(R.id.map_name_text);

        this.mapRect = (LinearLayout) this.findViewById(R.id.content_game_map_rect);
        this.maxPlayerText = (TextView) this.findViewById(R.id.max_player_text);
        this.playerLimitRect = (LinearLayout) this.findViewById(R.id.content_player_limit_rect);
        this.passwordEdit = (EditText) this.findViewById(R.id.password_edit);
        this.passwordCheckBox = (CheckBox) this.findViewById(R.id.paswd_check_box);
        this.recentCreateButton = (TextView) this.findViewById(R.id.rencent_create_btn);


        bindRoomNameEditor();
        bindCreateButton();
        bindCancelButton();

        this.modeRect.setOnClickListener(new ViewClickListener());
        this.mapRect.setOnClickListener(new ViewClickListener());
        this.playerLimitRect.setOnClickListener(new ViewClickListener());
        this.recentCreateButton.setOnClickListener(new ViewClickListener());


        passwordEdit.setEnabled(false); //密码框默认不可用
        // Keeps the password field's enabled state, hint and checkbox label in step with the
        // checkbox.
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordEnabled(isChecked);
            }
        });

    }

    /**
     * One listener class dispatches by view id. The player-limit area has no case here, so clicks
     * on it do nothing.
     */
    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.content_game_mode_rect:
                    showModeDialog();
                    break;
                case R.id.content_game_map_rect:
                    showMapDialog();
                    break;
                case R.id.rencent_create_btn:
                    // Opens the room history screen on the page selected by "which_page" 0.
                    Intent intent = new Intent(CreateGameActivity.this, HistoryRoomActivity.class);
                    intent.putExtra("which_page", 0);
                    startActivity(intent);
                default:
                    break;

            }
        }
    }


    /**
     * Built on the first call and only re-shown later. The dialog is shown first, and then its
     * window content is replaced with the custom list layout.
     */
    private void showModeDialog() {
        if (modeDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.create_game_mode_layout, null);
            modeDialog = new AlertDialog.Builder(this).create();
            modeDialog.show();
            modeDialog.getWindow().setContentView(view);
            ListView itemList = (ListView) view.findViewById(R.id.item_list);
            TextView title = (TextView) view.findViewById(R.id.title_tip);
            title.setText(R.string.map_type_title_tip);
            RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main);
            final GameTypeAdapter adapter = new GameTypeAdapter(this, modeNames, 2);
            adapter.setSelected(gameMode - 1);
            itemList.setAdapter(adapter);

            //选中一种地图类型
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List position p maps to game mode p + 1, for example the first row gives
                    // mode 1.
                    gameMode = position + 1;
                    mapTypeText.setText(modeNames[position]);
                    adapter.setSelected(position);
                    adapter.notifyDataSetChanged();
                    modeDialog.dismiss();
                }
            });
            // Touching the surrounding layout closes the dialog; returning false lets the touch
            // continue to other handlers.
            mainLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    modeDialog.dismiss();
                    return false;
                }
            });
        } else {
            modeDialog.show();
        }

    }

    /**
     * Shows a toast and returns when there are no worlds. The adapter is built from the mapNames
     * and selectedMapIndex present at the first opening.
     */
    private void showMapDialog() {
        if (mapNames == null || mapNames.length == 0) {
            Toast.makeText(this, R.string.no_map_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mapDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.create_game_item_layout, null);
            mapDialog = new AlertDialog.Builder(this).create();
            mapDialog.show();
            mapDialog.getWindow().setContentView(view);
            ListView itemList = (ListView) view.findViewById(R.id.item_list);
            TextView title = (TextView) view.findViewById(R.id.title_tip);
            title.setText(R.string.map_title_tip);
            RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.main);
            final GameTypeAdapter adapter = new GameTypeAdapter(this, mapNames, 1);
            adapter.setSelected(selectedMapIndex);
            itemList.setAdapter(adapter);
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a map also overwrites the room name with the map name and updates
                    // the selected world and index.
                    mapName = mapNames[position];
                    mapNameText.setText(mapName);
                    roomNameEdit.setText(mapName);
                    selectedMapItem = mapItems.get(position);
                    selectedMapIndex = position;
                    adapter.setSelected(position);
                    adapter.notifyDataSetChanged();
                    mapDialog.dismiss();
                }
            });

            mainLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mapDialog.dismiss();
                    return false;
                }
            });
        } else {
            mapDialog.show();
        }
    }

    /**
     * Each of these three binders attaches a listener produced by a factory that takes this
     * activity.
     */
    private void bindRoomNameEditor() {
        this.roomNameEdit.setOnEditorActionListener(CreateGameEditorListener.create(this));
    }


    private void bindCreateButton() {
        this.createRoomButton.setOnClickListener(CreateGameClickListener.create(this));
    }

    /**
     * Three outcomes. If the game is not installed, a dialog's OK leads to the install help. If
     * there is mobile data without Wi-Fi, a warning's OK continues to checkVersion. Otherwise
     * checkVersion runs directly. In the first two cases nothing proceeds until OK is pressed.
     */
    private void checkEnvironment() {
        if (!LaunchHelper.isMcInstalled(this)) {
            new MessageDialog(this)
                    .setMode(0)
                    .setTitle(getString(R.string.install_game_tip))
                    .setMsg(getString(R.string.download_mc))
                    .setOkText(getString(R.string.go_to_install_game_tip))
                    .setOkListener(CreateGameShowHelpAction.create(this))
                    .show();
        } else if (!NetworkUtil.isWifiConnected(this) && NetworkUtil.isMobileConnected(this)) {    //手机流量模式提示
            new MessageDialog(this)
                    .setMode(0)
                    .setTitle(getString(R.string.reminder_tip))
                    .setMsg(getString(R.string.use_flow_create_room_tip))
                    .setOkText(getString(R.string.go_on_tip))
                    .setOkListener(CreateGameCheckVersionAction.create(this))
                    .show();
        } else {
            checkVersion();
        }
    }

    /**
     * A version with minor 14 and a non-zero beta gets a notice that cannot be cancelled, whose OK
     * continues to createGame. The first such notice uses create_game_ver_illegal_tip2 and later
     * ones use tip1, as decided by consumeFirstCreateFlag. Any other version creates the game at
     * once.
     */
    final void checkVersion() {
        //是否提示创建房间版本非法
        LauncherMcVersion mcVersion = LaunchHelper.getMcVersion();
        if (mcVersion.getMinor() == 14 && mcVersion.getBeta() != 0) {
            String title = getString(R.string.tip);
            String msg = consumeFirstCreateFlag() ? getString(R.string.create_game_ver_illegal_tip2) : (getString(R.string.create_game_ver_illegal_tip1));
            String ok = getString(R.string.i_konw_text);
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.setCancelable(false);
            messageDialog.setMode(1);
            messageDialog.setTitle(title);
            messageDialog.setMsg(msg);
            messageDialog.setOkText(ok);
            messageDialog.setOkListener(CreateGameCreateAction.create(this));
            messageDialog.show();
        } else {
            createGame();
        }
    }

    /**
     * Reads the flag, which defaults to true, and writes false the first time it is true. The
     * first call therefore returns true and every later call returns false. commit writes
     * synchronously.
     */
    private boolean consumeFirstCreateFlag() {
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isFirstCreateRoom = prefs.getBoolean("isFirstCreateRoom", true);
        if (isFirstCreateRoom) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("isFirstCreateRoom", false);
            edit.commit();
        }

        return isFirstCreateRoom;
    }

    /**
     * Settings are saved and GameState.world is set before the request, so even a failed or
     * cancelled attempt becomes the "last" settings. Max players is fixed at 5, and the app
     * version code is added only while UDP transfer is not stopped.
     */
    final void createGame() {
        if (selectedMapItem == null) {
            Toast.makeText(this, R.string.map_not_exist_tip, Toast.LENGTH_SHORT).show();
        } else {
            saveLastCreateSettings();

            AppPrefs.recordCreateRoom(this);

            GameState.world = selectedMapItem;
            final GameConfigParams params = new GameConfigParams();

            params.setName(roomName);
            params.setGameMode(gameMode);
            params.setGameVer(LaunchHelper.getFullVersionString());
            params.setCreatorName(UserSession.getInstance().getUserInfo().getNickName());
            params.setMapSize(selectedMapItem.getSize());
            params.setVersionCode(LaunchHelper.getShortVersionString());
            params.setCreatorIcon(UserSession.getInstance().getUserInfo().getAvatarUrl());
            params.setMaxPlayers(5);
            params.setDescription("");
            params.setPassword(passwordEdit.getText().toString());
            params.setSharePassword(passwordEdit.getText().toString());
            params.setAvailable(0);
            if (!OnlineConfig.getInstance().isUdpTransferStopped()) {
                params.setAppVersionCode(NetworkUtil.getAppVersionCode(this));
            }

            // Disabled to block a second request; it is re-enabled on success, on error, or when
            // the loading dialog's cancel path calls onCreatingDismissed.
            this.createRoomButton.setEnabled(false);

            StatsReporter.reportHostCreateGame("0_create");

            Subscription currentSubscription = ConnectManager.createGame(params,
                    new CreateGameCallback() {
                        @Override
                        public void onGameCreated(int gameId, String udpIp, int udpPort) {
                            StatsReporter.reportHostCreateGame("1_ok");

                            LoadingDialog.dismissDelayed();

                            cacheGameInfo(params, gameId);

                            notifyGameUdp(gameId, udpIp, udpPort);
                            createRoomButton.setEnabled(true);

                            params.setGameId(gameId);
                            Intent intent = new Intent(CreateGameActivity.this, ShareActivity.class);
                            intent.putExtra("mapItem", selectedMapItem);
                            intent.putExtra("gameConfig", params);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String code) {
                            StatsReporter.reportHostCreateGame("2_error:" + code);
                            createRoomButton.setEnabled(true);
                            LoadingDialog.dismissDelayed();


                            if (StringUtils.equals("code_2001", code)) {
                                String message = String.format(getString(R.string.not_create_game_ver_text), LaunchHelper.getFullVersionString());
                                new MessageDialog(CreateGameActivity.this)
                                        .setMode(1)
                                        .setTitle(getString(R.string.tip))
                                        .setMsg(message)
                                        .setOkText(getString(R.string.i_know_text))
                                        .show();
                            } else {
                                Toast.makeText(CreateGameActivity.this, R.string.create_room_failure_hint, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // The loading dialog receives the request's subscription so that cancelling it can
            // abort the request; the subscription is also handed to the base activity's
            // addSubscription.
            LoadingDialog.show(this, R.string.create_game_tip, CreateGameCancelListener.create(this, currentSubscription));

            addSubscription(currentSubscription);
        }
    }

    /**
     * Stores map name, room name and mode under the keys that loadLastCreateSettings reads back.
     */
    private void saveLastCreateSettings() {
        prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastCreateMapName", mapName);
        editor.putString("LastCreateRoomName", roomName);
        editor.putInt("LastCreateGameType", gameMode);
        editor.commit();
    }

    /**
     * savedMapName is read from the same key as mapName, so the stored mode is kept by
     * refreshMapViews whenever that map is still found. Missing keys give "" and 0.
     */
    private void loadLastCreateSettings() {
        prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        mapName = prefs.getString("LastCreateMapName", "");
        gameMode = prefs.getInt("LastCreateGameType", 0);
        roomName = prefs.getString("LastCreateRoomName", "");
        savedMapName = prefs.getString("LastCreateMapName", "");
    }


    private void bindCancelButton() {
        this.cancelButton.setOnClickListener(CreateGameSecondClickListener.create(this));
    }


    /**
     * Opens the game download screen through GameInstallCheckStep.
     */
    final void showHelp() {


        GameInstallCheckStep.launchDownloadActivity(this);

    }

    /**
     * Order matters here: layout, then views, then the world list and a default room name from
     * resources, then the form filling. registerPush or loaded settings may replace that default
     * room name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_config_create_game);

        this.context = this;
        this.initViews();

        if (mapItems == null) {
            mapItems = new ArrayList<WorldItem>();
        }
        mapItems = WorldLoader.getWorldItems(this);
        roomName = getString(R.string.mc_default_room_header);

        //Use the settings passed in the intent, otherwise the last saved ones
        if (getIntent() != null && getIntent().getExtras() != null) {
            registerPush();
        } else {
            this.refreshInviteDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to StatReporter after the superclass call.
        StatReporter.onPause2(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
