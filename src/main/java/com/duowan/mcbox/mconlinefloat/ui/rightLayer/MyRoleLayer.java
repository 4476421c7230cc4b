/*
 * Shows the player's role skin, name and charm value on one page of a ViewFlipper, and a grid of
 * skins on the other page. On attach it subscribes to the event bus, fills the grid from
 * RoleSkinManager's cached products and shows the selected skin's icon. It also requests the charm
 * value, which arrives later as a CharmValueEvent. Actions from the grid show a description,
 * confirm and exchange a skin for charm, or apply a skin; a successful exchange reloads the
 * products and the charm value. isFront records which flipper page is showing and has to be kept
 * in step with every flip.
 */
package com.duowan.mcbox.mconlinefloat.ui.rightLayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.duowan.mcbox.mconlinefloat.R;
import com.duowan.mcbox.mconlinefloat.adapter.SkinListAdapter;
import com.duowan.mcbox.mconlinefloat.common.GameContext;
import com.duowan.mcbox.mconlinefloat.common.PlayerManager;
import com.duowan.mcbox.mconlinefloat.common.ToastUtil;
import com.duowan.mcbox.mconlinefloat.manager.roleskin.RoleSkinManager;
import com.duowan.mcbox.mconline.ui.dialog.DialogBuilder;
import com.duowan.mcbox.mconline.ui.popup.LoadingDialog;
import com.duowan.mconline.core.event.game.CharmValueEvent;
import com.duowan.mconline.core.event.game.RoleSkinChangedEvent;
import com.duowan.mconline.core.retrofit.CharmApi;
import com.duowan.mconline.core.retrofit.ExchangeApi;
import com.duowan.mconline.core.retrofit.pay.CharmValueExchangeResult;
import com.duowan.mconline.core.retrofit.store.bean.Products;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyRoleLayer extends FrameLayout {

    private View rootView = null;
    private ViewFlipper skinFlipper = null;
    private RelativeLayout skinLayout = null;
    private ImageView skinImage = null;
    private TextView nameText = null;
    private TextView charmText= null;
    private Button skinChangeButton;
    private Button goBackButton;
    private RelativeLayout listLayout = null;
    private GridView skinGrid = null;
    private SkinListAdapter skinAdapter = null;

    /**
     * True while the skin detail page (the flipper's first child) is shown. The change and back
     * handlers only flip when this flag matches, so repeated taps cannot advance the flipper
     * twice.
     */
    private boolean isFront = true;

    public MyRoleLayer(Context context) {
        super(context);
        init();
    }

    public MyRoleLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRoleLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public MyRoleLayer(Context context, AttributeSet attrs, int defStyle, int defStyle0) {
        super(context, attrs, defStyle, defStyle0);
        init();
    }

    /**
     * Views must be inflated before listeners are bound, because bindListeners uses skinAdapter
     * and both buttons.
     */
    private void init() {
        initViews();
        bindListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribed for CharmValueEvent only while attached; see onDetachedFromWindow.
        EventBusHelper.register(this);

        // The product list can be null if it has not been loaded yet; the grid then stays empty
        // and the image keeps its layout default. Only the first product marked isSelected sets
        // the icon.
        List<Products.Product> products = RoleSkinManager.getInstance().getProducts();
        if (products != null) {
            skinAdapter.setProducts(products);
            skinAdapter.notifyDataSetChanged();
            for (final Products.Product p : products) {
                if (p.isSelected) {
                    loadSkinIcon(p.icon);
                    break;
                }
            }
        }

        //请求魅力值
        requestCharmValue();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the view is torn down, so a late CharmValueEvent never updates a
        // detached view.
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated with a null parent, so the XML root's layout params are ignored; the -1, -1
        // params below are MATCH_PARENT in both directions.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.my_role_layer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        addView(rootView, layoutParams);

        skinChangeButton = (Button) findViewById(R.id.role_skin_change_btn);
        goBackButton = (Button) findViewById(R.id.role_skin_go_back_btn);
        skinFlipper = (ViewFlipper) findViewById(R.id.role_skin_vf);
        skinLayout = (RelativeLayout) findViewById(R.id.my_role_skin_lay);
        skinImage = (ImageView) skinLayout.findViewById(R.id.role_skin_img);
        nameText = (TextView) skinLayout.findViewById(R.id.player_name_tv);
        // Prefers the logged-in user's nickname and falls back to GameContext.nickName when there
        // is no user info.
        if (GameContext.userInfo != null) {
            nameText.setText(GameContext.userInfo.getNickName());
        }else {
            nameText.setText(GameContext.nickName);
        }

        charmText = (TextView) skinLayout.findViewById(R.id.charm_value_tv);
        listLayout = (RelativeLayout) findViewById(R.id.list_role_skin_lay);
        skinGrid = (GridView) listLayout.findViewById(R.id.list_role_skin);

        skinAdapter = new SkinListAdapter(getContext());
        skinGrid.setAdapter(skinAdapter);
    }


    private void bindListeners() {
        skinAdapter.setOnSkinActionListener(this::onSkinAction);

        skinChangeButton.setOnClickListener(this::onChangeClick);
        goBackButton.setOnClickListener(this::onGoBackClick);
    }

    /**
     * Any action on a skin that is already selected is ignored. Event 4 shows the skin's
     * description, event 2 asks for confirmation before an exchange, and event 3 applies the skin;
     * other values do nothing.
     */
    void onSkinAction(Products.Product current, Products.Product select, Integer event) {
        if (select.isSelected) {
            return;
        }

        switch (event) {
            case 4:
                ToastUtil.show(select.description);
                break;

            case 2:
                // Builds the confirmation text with colored font tags around the name, the
                // duration and the price. For example, a skin priced at 100 fills %d with 100, and
                // computeDuration() fills the %s inside the parentheses.
                String buy = String.format("兑换 <font color=#53b336>%s(%s天)</font> 需要消耗 " +
                                "<font color=#ec1fdb>%d魅力值</font>, 确认兑换？",
                        select.name, select.computeDuration(), select.charmPrice);

                new DialogBuilder(getContext())
                        .setType(0)
                        .setMessage(buy)
                        .setOnConfirmListener(view -> onSkinSelected(select))
                        .show();
                break;

            case 3:
                // A skin is applied only when it has a non-empty fileUrl; otherwise nothing
                // changes and no stat is reported.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(select.fileUrl)) {
                    selectSkin(select);
                    //更新选中状态
                    current.isSelected = false;
                    select.isSelected = true;
                    skinAdapter.notifyDataSetChanged();

                    StatReporter.event("theme_game_role_skin_use")
                            .put("theme_type", "派对")
                            .put("role_skin_name", select.name)
                            .report();
                }
                break;
        }
    }

    void onSkinSelected(final Products.Product product) {
        exchangeSkin(product);
    }

    void onChangeClick(View btn) {
        if (isFront) {
            flipToNext();
            isFront = false;
        }
    }

    void onGoBackClick(View btn) {
        if (!isFront) {
            flipToPrevious();
            isFront = true;
        }
    }

    /**
     * The loading dialog is dismissed in both the result callback and the error callback.
     * observeOn delivers both on the Android main thread, so they can touch views.
     */
    private void exchangeSkin(final Products.Product product) {
        LoadingDialog.show(getContext(), "", null);
        ExchangeApi
            .exchangeProduct(product.id, 1)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(result -> onExchangeResult(product, result), MyRoleLayer::onExchangeError);
    }

    void onExchangeResult(final Products.Product product, final CharmValueExchangeResult result) {
        LoadingDialog.dismiss();

        // A code of 200 counts as success. Any other code only shows the server message and leaves
        // the current skin unchanged.
        if (result.code == 200) {
            StatReporter.event("theme_game_role_skin_exchange")
                    .put("theme_type", "派对")
                    .put("role_skin_name", product.name)
                    .report();

            // The skin is applied before the list reload, so the detail page shows the new icon at
            // once; the grid is replaced later, when loadProducts emits.
            selectSkin(product);
            //刷新一下魅力值
            requestCharmValue();
            //立即刷新皮肤列表
            RoleSkinManager.getInstance().loadProducts()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(this::setSkinList, Throwable::printStackTrace);

            ToastUtils.show("兑换成功");

        } else {
            ToastUtils.show(result.message);
        }
    }

    /**
     * Replaces the adapter's data with the reloaded products and redraws the grid.
     */
    void setSkinList(List<Products.Product> skins) {
        skinAdapter.setProducts(skins);
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * Static because it only dismisses the shared loading dialog and shows a toast; it uses no
     * view state.
     */
    static void onExchangeError(Throwable e) {
        LoadingDialog.dismiss();
        e.printStackTrace();
        ToastUtils.show("兑换失败");
    }

    /**
     * Stores the skin in RoleSkinManager and shows its icon. It posts RoleSkinChangedEvent only
     * when the game name stored for the room creator equals GameContext.gameName. It always flips
     * back to the detail page and resets isFront.
     */
    private void selectSkin(Products.Product product) {
        RoleSkinManager.getInstance().setCurrentSkin(product);
        loadSkinIcon(product.icon);
        if (PlayerManager.getInstance().getGameName(GameContext.room.creatorId).equals(GameContext.gameName)) {
            EventBusHelper.post(new RoleSkinChangedEvent(product.icon));
        }
        flipToPrevious();//返回上一级
        isFront = true;
    }

    /**
     * Picasso shows the default role drawable until the image at the url loads into skinImage.
     */
    private void loadSkinIcon(final String url) {
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.theme_role_skin_default)
                .into(skinImage);
    }

    /**
     * Slides the flipper forward and cross-fades the buttons over 300 ms. The back button becomes
     * visible as the fade starts, and the change button is set GONE only when its fade ends.
     */
    private void flipToNext() {
        // 设置Next的入场和出场动画
        skinFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
        skinFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        skinFlipper.showNext();

        AlphaAnimation an0 = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation an1 = new AlphaAnimation(0.0f, 1.0f);
        an0.setDuration(300L);
        an1.setDuration(300L);

        an0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 显示返回按钮
                goBackButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏换肤按钮
                skinChangeButton.setVisibility(View.GONE);
            }
        });
        // an0 fades the change button out while an1 fades the back button in; only an0's listener
        // changes visibility.
        skinChangeButton.startAnimation(an0);
        goBackButton.startAnimation(an1);
    }

    /**
     * Mirror of flipToNext. It slides back using the platform's left/right animations and
     * cross-fades the buttons the other way.
     */
    private void flipToPrevious() {

        // 设置Previous的入场和出场动画
        skinFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.slide_in_left));
        skinFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                android.R.anim.slide_out_right));
        skinFlipper.showPrevious();

        AlphaAnimation an0 = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation an1 = new AlphaAnimation(0.0f, 1.0f);
        an0.setDuration(300L);
        an1.setDuration(300L);

        an0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 显示换肤按钮
                skinChangeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏返回按钮
                goBackButton.setVisibility(View.GONE);
            }
        });
        // Here an1 fades the change button in and an0 fades the back button out, so an0's end
        // callback hides the back button.
        skinChangeButton.startAnimation(an1);
        goBackButton.startAnimation(an0);
    }

    // 请求魅力值
    private void requestCharmValue() {
        // Without a logged-in user no request is sent, and the charm text keeps whatever it
        // already shows.
        if (GameContext.userInfo == null) {
            return;
        }
        CharmApi.requestCharmValue(GameContext.userInfo.getUserId());
    }

    // 更新魅力值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CharmValueEvent event) {
        // Runs on the main thread through the event bus and shows the numeric charm value as text.
        charmText.setText(String.valueOf(event.value));
    }

}
