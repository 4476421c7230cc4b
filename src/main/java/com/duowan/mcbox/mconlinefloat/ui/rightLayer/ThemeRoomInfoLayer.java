/*
 * Shows the current game's room title, id, theme type, creator name, role skin and charm value,
 * all read from GameContext's game info. Each constructor inflates the layout, binds listeners and
 * registers on the event bus. The first attach fills in the id and theme type. Every attach
 * refetches the charm value and the creator's role skin, and a sticky RoleSkinChangedEvent can
 * replace the skin at any time. Players who are not the host get a send-gift button that opens the
 * gift view aimed at the creator, and any touch on the layer hides it again.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.RoleSkinManager;
import com.duowan.mcbox.mconlinefloat.model.PlayerItem;
import com.duowan.mcbox.mconlinefloat.ui.thememode.ThemeGiveGiftView;
import com.duowan.mconline.core.event.game.RoleSkinChangedEvent;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.retrofit.CharmApi;
import com.duowan.zaltalix.core.retrofit.model.CharmValueInfo;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Room info panel for theme rooms. Each constructor builds the views, binds listeners and
 * registers on the event bus. The layer unregisters on detach and registers again on a later attach.
 */
public class ThemeRoomInfoLayer extends FrameLayout{
    private View layerView = null;
    private TextView roomTitleView = null;
    private TextView roomIdView = null;
    private TextView roomTypeView = null;
    private ImageView roleSkinView = null;
    private TextView presenterNameView = null;
    private TextView charmValueView = null;
    private Button sendGiftButton = null;
    private ThemeGiveGiftView giftView;

    public ThemeRoomInfoLayer(Context context) {
        super(context);
        init();
    }

    public ThemeRoomInfoLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeRoomInfoLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeRoomInfoLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        initViews();
        bindListeners();
        EventBusHelper.register(this);
    }

    /**
     * True until the first attach; it tells the first attach, where init already registered, apart
     * from later ones that must register again after onDetachedFromWindow unregistered.
     */
    boolean firstAttach = true;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (firstAttach) {
            firstAttach = false;
            // The id and theme type are written only on the first attach; later attaches keep
            // whatever text is already shown.
            roomIdView.setText(String.format("房间id：%d", GameContext.getGameInfo().getGameId()));

            updateThemeTypeText();
        } else {
            // Re-registers after a detach. The first attach skips this because the constructor's
            // init already registered.
            EventBusHelper.register(this);
        }

        // These two lookups run on every attach, so charm and skin are refreshed each time the
        // layer returns to a window.
        loadCharmValue();
        // The creator id is mapped to a nickname through PlayerManager, and that nickname, not the
        // id, is the key for the skin lookup.
        String creatorId = PlayerManager.getInstance().getNickName(GameContext.getGameInfo().creatorId);
        RoleSkinManager.getInstance().getRoleSkin(creatorId).subscribe(this::loadRoleSkin);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach so a detached layer gets no further skin events until it is
        // attached again.
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        //创建布局
        layerView = LayoutInflater.from(getContext()).inflate(R.layout.theme_room_info_layer, null);
        addView(layerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //初始化
        roomTitleView = (TextView) findViewById(R.id.room_title_tv);
        // The title and presenter name are read once, at construction, and are not refreshed on
        // later attaches.
        roomTitleView.setText(GameContext.getGameInfo().name);
        roomIdView = (TextView) findViewById(R.id.room_id_tv);
        roomTypeView = (TextView) findViewById(R.id.room_type_tv);
        roleSkinView = (ImageView) findViewById(R.id.role_skin_img);
        presenterNameView = (TextView) findViewById(R.id.presenter_name_tv);
        presenterNameView.setText(GameContext.getGameInfo().creatorName);
        charmValueView = (TextView) findViewById(R.id.charm_value_tv);
        sendGiftButton = (Button) findViewById(R.id.send_gift_btn);

        //我不是主播才显示，
        giftView = (ThemeGiveGiftView) findViewById(R.id.theme_give_gift_view);

        // Host status is read once at construction, so the button's visibility does not follow
        // later changes to it.
        if (!GameContext.isHost()) {
            sendGiftButton.setVisibility(View.VISIBLE);
        } else {
            sendGiftButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        sendGiftButton.setOnClickListener(this::showGiftView);
        // Any touch on the layer hides the gift view; returning false leaves the touch unconsumed,
        // so normal touch handling still runs.
        setOnTouchListener(this::hideGiftView);
    }

    void showGiftView(View view) {
        giftView.setVisibility(View.VISIBLE);

        // A fresh PlayerItem with the creator's id and name is handed to the gift view on every
        // click.
        PlayerItem playerItem = new PlayerItem();
        playerItem.id = GameContext.getGameInfo().creatorId;
        playerItem.nickName = GameContext.getGameInfo().creatorName;
        giftView.setPlayerItem(playerItem);
    }

    boolean hideGiftView(View view, MotionEvent event) {
        giftView.setVisibility(View.GONE);
        return false;
    }

    private void loadRoleSkin(String roleSkinUrl) {
        Picasso.with(getContext()).load(roleSkinUrl).placeholder(R.drawable.theme_role_skin_default).into(roleSkinView);
    }

    private void loadCharmValue() {
        CharmApi.getCharmValue(GameContext.getGameInfo().creatorId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCharmValueLoaded, this::onCharmValueError);
    }

    void onCharmValueLoaded(CharmValueInfo charmValueInfo) {
        // A null response, any code other than 200, or missing data all show "0", the same text as
        // a real zero charm.
        if (charmValueInfo == null || charmValueInfo.code != 200 || charmValueInfo.data == null) {
            charmValueView.setText("0");
        } else {
            charmValueView.setText(String.valueOf(charmValueInfo.data.charm));
        }
    }

    /**
     * A failed request also shows "0", so errors cannot be told apart from a zero value on screen.
     */
    void onCharmValueError(Throwable e) {
        charmValueView.setText("0");
    }

    private void updateThemeTypeText() {
        // Only mode 19, the party theme, sets a label here; any other mode leaves the layout's own
        // text.
        switch (GameContext.getGameInfo().getGameMode()) {
            case 19://派对
                roomTypeView.setText("主题类型：派对");
                break;
        }
    }

    /**
     * Because the subscription is sticky, the last RoleSkinChangedEvent posted before registering
     * is delivered on registration, and it may race with the lookup started in onAttachedToWindow;
     * whichever arrives last sets the image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(RoleSkinChangedEvent event) {
        loadRoleSkin(event.data);
    }
}
