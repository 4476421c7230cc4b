/*
 * Acts as a full-size FrameLayout overlay that inflates the main_right_layer layout, looks up its
 * child panels once, and then lets callers show, hide or refresh each panel through small
 * forwarding methods. Construction runs initViews, which inflates the layout, resolves children in
 * findViews and only then builds the settings panel, because that step reads views that findViews
 * stored. The stored layer references are the shared state every public method relies on, and
 * three of them (the player list, invite and friend-request layers) come from the
 * PlayerLayerScrollManager rather than from the layout. hideAllLayers is the common reset that
 * hides every panel at once, and the root view swallows every touch.
 */
package com.duowan.mcbox.mconlinefloat.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.FloatingSkinScrollLayout;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.FriendRequestLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.GameSettingPanel;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.InviteFriendLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.MyRoleLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.PlayerChatLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.PlayerLayerScrollManager;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.PlayerListLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.RoleSkinScrollLayout;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.RoomInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.ScreenShotLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.ThemeRoomInfoLayer;
import com.duowan.mcbox.mconlinefloat.ui.rightLayer.VoiceConfigLayer;
import com.duowan.mcbox.serverapi.netgen.bean.GamePlayerInfo;

import java.util.List;

public class MainRightLayerMgr extends FrameLayout {

    /**
     * Kept from the constructor for the inflater and for building GameSettingPanel.
     */
    private Context context = null;
    private View rootView = null;
    private RoomInfoLayer roomInfoLayer;
    private FrameLayout gameSettingLayer;
    private GameSettingPanel gameSettingPanel;
    private PlayerChatLayer playerChatLayer;
    /**
     * Null until initGameSettingLayer copies it from the scroll manager; updatePlayerList and
     * hasPlayerAt use it directly, so they need initViews to have run.
     */
    private PlayerListLayer playerListLayer = null;
    private PlayerLayerScrollManager playerLayerScrollManager = null;
    private InviteFriendLayer inviteFriendLayer = null;
    private FriendRequestLayer friendRequestLayer = null;
    private ViewGroup gamePortalLayout;
    private GamePortalController gamePortalController;

    private MyRoleLayer myRoleLayer = null;
    private ThemeRoomInfoLayer themeRoomInfoLayer = null;
    private RoleSkinScrollLayout roleSkinScrollLayout = null;
    private FloatingSkinScrollLayout floatingSkinScrollLayout = null;
    private ScreenShotLayer screenShotLayer = null;
    private VoiceConfigLayer voiceConfigLayer;

    public MainRightLayerMgr(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Skips initViews inside a layout editor preview, leaving every layer field null there; the
     * other three constructors always call it.
     */
    public MainRightLayerMgr(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(!isInEditMode()) {
            initViews();
        }
    }

    public MainRightLayerMgr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @TargetApi(21)
    public MainRightLayerMgr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout's own root params are dropped; addView then
        // gives it -1 (MATCH_PARENT) for both width and height.
        rootView = LayoutInflater.from(context).inflate(R.layout.main_right_layer, null);
        addView(rootView, new LinearLayout.LayoutParams(-1, -1));
        // findViews must run first: initGameSettingLayer reads gameSettingLayer and
        // playerLayerScrollManager, which stay null until findViews assigns them.
        findViews();
        initGameSettingLayer();
        // consume all touches on the layer
        rootView.setOnTouchListener((view, event) -> true);
    }

    private void initGameSettingLayer() {
        gameSettingPanel = new GameSettingPanel(context);
        // GameSettingPanel is not a View itself; its view field is what goes inside the
        // game_setting_show frame.
        gameSettingLayer.addView(gameSettingPanel.view);
        // The settings panel stays hidden until showGameSetting runs.
        gameSettingLayer.setVisibility(View.GONE);
        playerListLayer = playerLayerScrollManager.getPlayerLayer();
    }

    private void findViews() {
        roomInfoLayer = (RoomInfoLayer) findViewById(R.id.room_info_layer);
        voiceConfigLayer = (VoiceConfigLayer) findViewById(R.id.voice_config_layer);
        playerChatLayer = (PlayerChatLayer) findViewById(R.id.player_chat_layer);
        gameSettingLayer = (FrameLayout) findViewById(R.id.game_setting_show);
        gamePortalLayout = (ViewGroup) findViewById(R.id.game_portal_layout_id);
        // The controller is built once here around the portal layout and reused by every
        // showGamePortal call.
        gamePortalController = new GamePortalController(gamePortalLayout);
        myRoleLayer = (MyRoleLayer)findViewById(R.id.my_role_layer);
        themeRoomInfoLayer = (ThemeRoomInfoLayer)findViewById(R.id.theme_room_info);
        screenShotLayer = (ScreenShotLayer) findViewById(R.id.screen_shot_layer);
        playerLayerScrollManager = (PlayerLayerScrollManager) findViewById(R.id.player_layer_mgr);
        // The invite and friend-request layers live inside the scroll manager, so they are taken
        // from it instead of being looked up by id.
        inviteFriendLayer = playerLayerScrollManager.getInviteLayout();
        friendRequestLayer = playerLayerScrollManager.getFriendRequestLayer();
        roleSkinScrollLayout = (RoleSkinScrollLayout) findViewById(R.id.role_skin_scroll_layer);
        floatingSkinScrollLayout = (FloatingSkinScrollLayout) findViewById(R.id.floating_skin_scroll_layer);
    }

    /**
     * Calls show2 and then updateDelay on the room info layer; does nothing when that layer was
     * not found.
     */
    public void refreshRoomInfo() {
        if (roomInfoLayer != null) {
            roomInfoLayer.show2();
            roomInfoLayer.updateDelay();
        }
    }

    public void showGamePortal() {
        gamePortalLayout.setVisibility(View.VISIBLE);
        // Reset runs before show on every call, so each opening starts from the controller's reset
        // state.
        gamePortalController.reset();
        gamePortalController.show();
    }

    /**
     * This and the other show methods below only set VISIBLE; hiding goes through hideAllLayers.
     */
    public void showMyRole(){
        myRoleLayer.setVisibility(View.VISIBLE);
    }

    public void showRoleSkinScroll(){
        roleSkinScrollLayout.setVisibility(View.VISIBLE);
    }

    public void showThemeRoomInfo(){
        themeRoomInfoLayer.setVisibility(View.VISIBLE);
    }

    public void showFloatingSkinScroll(){
        floatingSkinScrollLayout.setVisibility(View.VISIBLE);
    }

    public void showPlayerList() {
        playerLayerScrollManager.setVisibility(View.VISIBLE);
    }

    public void showVoiceConfig(){
        voiceConfigLayer.setVisibility(View.VISIBLE);
    }

    public void updateScreenShot() {
        screenShotLayer.show();
    }

    /**
     * Room info, screenshot, voice config and the scroll manager are hidden through their own
     * hide() methods, and the rest by setting GONE; only gameSettingLayer is null-checked. Voice
     * config is shown by setting VISIBLE but hidden through hide().
     */
    public void hideAllLayers() {
        roomInfoLayer.hide();
        screenShotLayer.hide();
        if (gameSettingLayer != null) {
            gameSettingLayer.setVisibility(View.GONE);
        }
        playerChatLayer.setVisibility(View.GONE);
        voiceConfigLayer.hide();
        playerLayerScrollManager.hide();

        gamePortalLayout.setVisibility(View.GONE);

        floatingSkinScrollLayout.setVisibility(View.GONE);
        myRoleLayer.setVisibility(View.GONE);
        themeRoomInfoLayer.setVisibility(View.GONE);
        roleSkinScrollLayout.setVisibility(View.GONE);
    }

    /**
     * The invite layer is skipped when null, while refreshEmptyTip on the friend-request layer
     * always runs.
     */
    public void refreshSocialLayers() {
        if (inviteFriendLayer != null) {
            inviteFriendLayer.refreshTip();
        }
        friendRequestLayer.refreshEmptyTip();
    }

    public void setConnectState(boolean connect) {
        if (roomInfoLayer != null) {
            roomInfoLayer.setConnectState(connect);
        }
    }

    public void updatePlayerList(List<GamePlayerInfo> players) {
        playerListLayer.onPlayersLoaded(players);
    }

    /**
     * Only the final refresh depends on the flag: with false the frame becomes visible and show()
     * runs; with true, refreshState() follows show().
     */
    public void showGameSetting(boolean refreshState) {
        if (gameSettingLayer != null) {
            gameSettingLayer.setVisibility(View.VISIBLE);
            gameSettingPanel.show();
            if (refreshState && gameSettingPanel != null) {
                gameSettingPanel.refreshState();
            }
        }
    }

    /**
     * Reloads the friend-request list, then updates the apply count held by the scroll manager.
     */
    public void resetSocialLayers() {
        friendRequestLayer.refreshList();
        playerLayerScrollManager.updateApplyCount();
    }

    public void showPlayerChat() {
        playerChatLayer.setVisibility(View.VISIBLE);
        playerChatLayer.updateEmptyTip();
    }

    public boolean hasPlayerAt(int position) {
        return playerListLayer.hasFriend(position);
    }

    /**
     * Leaves visibility unchanged; its only effect is scrolling the chat to its bottom.
     */
    public void pausePlayerChat() {
        playerChatLayer.scrollToBottom();
    }

    /**
     * Does not hide the chat layer; it only calls refresh on it.
     */
    public void closePlayerChat() {
        playerChatLayer.refresh();
    }

    /**
     * Returns the same instance stored by findViews, so callers act on the layer that is on
     * screen.
     */
    public PlayerChatLayer getPlayerChatLayer() {
        return playerChatLayer;
    }

}
