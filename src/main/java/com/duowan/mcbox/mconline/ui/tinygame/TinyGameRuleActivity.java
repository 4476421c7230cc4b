/*
 * Shows one tiny game's overview, introduction and rules, and gates creating a room for it behind
 * unlocking. The game type, product id, price and VIP discount fields come from intent extras.
 * showGameInfo fills the texts from TinyGameRegistry, and the create button says "create room"
 * when the game is privileged or not positive in price, and "unlock" otherwise. The button runs
 * createRoom, which checks restriction, login, guest status and BoxDetailLauncher.checkCanCreate
 * in turn. It then creates the room, opens PayActivity, or for VIP types 0 and 2 shows an
 * UnlockGameDialog offering normal payment or the VIP page. After a ConsumeResultEvent with code
 * 200, privilege and price are fetched again and the button label is refreshed.
 */
package com.duowan.mcbox.mconline.ui.tinygame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.dialog.UnlockGameDialog;
import com.duowan.mcbox.zaltalix.ui.pay.PayActivity;
import com.duowan.mcbox.zaltalix.ui.user.LoginActivity;
import com.duowan.mcbox.mconline.ui.user.vip.VipHomeActivity;
import com.duowan.mcbox.serverapi.ServerApi2;
import com.duowan.mcbox.serverapi.netgen.rsp.GetTinyGamesRsp;
import com.duowan.mcbox.mconline.support.GameJoiner;
import com.duowan.mcbox.mconline.utils.BoxDetailLauncher;

import com.duowan.mcbox.mconline.ui.BaseActivity;
import com.duowan.mconline.core.account.AccountManager;
import com.duowan.mconline.core.event.common.ConsumeResultEvent;
import com.duowan.zaltalix.core.probe.LaunchHelper;
import com.duowan.zaltalix.core.probe.EventBusHelper;
import com.duowan.mconline.core.util.ToastUtils;
import com.duowan.zaltalix.core.probe.StatReporter;
import com.duowan.mconline.tinygame.TinyGame;
import com.duowan.mconline.tinygame.TinyGameRegistry;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;

public class TinyGameRuleActivity extends BaseActivity {

    private TextView overviewView;
    private TextView introductionView;
    private TextView ruleContentView;
    private ImageView titleBgView;
    private TextView nameView;
    private Button createButton;
    /**
     * Defaults to -1 when the extra is missing; createRoom reads a negative price as a failed
     * lookup and zero as free.
     */
    private double price;

    private int productId;
    private int gameType;
    private boolean privilege;

    private boolean vipDiscount;
    /**
     * Subtracted from price in createRoom to build the saving text shown in the unlock dialog.
     */
    private int vipPrice;
    /**
     * Defaults to 1, a factor with no discount; createRoom scales it by 1000 to build the discount
     * text.
     */
    private double vipDiscountValue;
    private double priceBeforeDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiny_game_rule);
        EventBusHelper.register(this);
        readIntent();
        bindViews();
        bindListeners();
        showGameInfo();
    }

    private void readIntent() {
        Intent intent = getIntent();
        productId = intent.getIntExtra("product_id", -1);
        gameType = intent.getIntExtra("type", 0);

        price = intent.getDoubleExtra("price", -1);
        privilege = intent.getBooleanExtra("privilege", false);
        vipDiscount = intent.getBooleanExtra("vipDiscount", false);
        vipPrice = intent.getIntExtra("vipPrice", -1);
        vipDiscountValue = intent.getDoubleExtra("vipDiscountValue", 1);
        priceBeforeDiscount = intent.getDoubleExtra("priceBeforeDiscount", -1);
    }

    private void bindViews() {
        titleBgView = (ImageView) findViewById(R.id.title_bg_iv);
        nameView = (TextView) findViewById(R.id.tiny_game_name_tv);
        overviewView = (TextView) findViewById(R.id.tiny_game_overview_tv);
        introductionView = (TextView) findViewById(R.id.tiny_game_introduction_content_tv);
        ruleContentView = (TextView) findViewById(R.id.tiny_game_rule_content_tv);
        createButton = (Button) findViewById(R.id.create_tiny_game_btn);

        // A missing price (-1) also gives the "create room" label here, but createRoom still
        // refuses it with a toast before reaching the free branch.
        if (privilege || price <= 0) {
            createButton.setText(R.string.create_game_room_txt);
        } else {
            createButton.setText(R.string.unlock_game_txt);
        }
    }

    private void bindListeners() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        createButton.setOnClickListener(this::onCreateClick);
    }

    void onBackClick(View v) {
        finish();
    }

    void onCreateClick(View v) {
        createRoom();
    }

    private void showGameInfo() {
        TinyGame item = TinyGameRegistry.getByType(gameType);
        titleBgView.setImageResource(item.getTitleBgRes());
        nameView.setText(item.getTitle());
        overviewView.setText(item.getOverview());
        introductionView.setText(item.getIntroduction());
        ruleContentView.setText(item.getRule());
    }

    private void createRoom() {
        TinyGame item = TinyGameRegistry.getByType(gameType);

        // Only a registered, restricted game is blocked, and only when LaunchHelper.isAllowed
        // returns false; a null item passes this check.
        if (item != null && item.isRestricted() && !LaunchHelper.isAllowed()) {
            BoxDetailLauncher.showRestrictedTip(item.getName());
            return;
        }

        // Users who are not logged in go to LoginActivity and guests get a tip. Both return before
        // any price handling, so neither can reach payment.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            GameJoiner.showTip(this, R.string.create_game_login_tip);
            return;
        }

        if (!BoxDetailLauncher.checkCanCreate(this)) {
            return;
        }
        // The negative check comes first so that the -1 default never falls into the
        // privilege-or-free branch below.
        if (price < 0) {
            ToastUtils.show("获取商品价格失败，请稍后重试！");
        } else if (privilege || price <= 0) {
            BoxDetailLauncher.createTinyGameRoom(this, gameType);
            finish();
        } else {
            // Only VIP types 2 and 0 see the dialog with the VIP option; every other type goes
            // straight to payment at the full price.
            if (AccountManager.getInstance().getUserInfo().getVipType() == 2 || AccountManager.getInstance().getUserInfo().getVipType() == 0) {
                // discount value as tenths, e.g. 0.85 -> 850
                int discount = (int) (vipDiscountValue * 1000);
                String discountText;
                // Worked values: 0.8 gives 800, which divides by 100 and shows 8; 0.85 gives 850,
                // which does not, and shows 85.
                if (discount % 100 == 0) {
                    discountText = String.format(getString(R.string.vip_discounted_value), discount / 100);
                } else {
                    discountText = String.format(getString(R.string.vip_discounted_value), discount / 10);
                }
                // With price 12 and vipPrice 8 the saving reads "4"; a saving of zero or less
                // becomes an empty string through formatPrice.
                String savePrice = formatPrice(price - vipPrice);
                new UnlockGameDialog(this)
                        .withTitle(getString(R.string.unlock_game_txt))
                        .withMessage(String.format(getString(R.string.unlock_game_tip), TinyGameRegistry.getByType(gameType).getName(), formatPrice(price)))
                        .withNormalText(getString(R.string.normal_unlock))
                        .withVipText(getString(R.string.vip_unlock))
                        .withDiscountText(discountText)
                        .withVipDiscount(vipDiscount)
                        .withSavingText(String.format(getString(R.string.save_payment), savePrice))
                        .withNormalListener(this::payNow)
                        .withVipListener(this::openVipPage)
                        .show();
            } else {
                startPayActivity();
            }
        }
    }

    void payNow() {
        startPayActivity();
    }

    void openVipPage() {
        StatReporter.onEvent("click_updatevip_Unlock");
        startActivity(new Intent(TinyGameRuleActivity.this, VipHomeActivity.class).putExtra("buy_vip_from", "click_updatevip_Unlock_done").putExtra("com_from", "房间列表"));
    }

    /**
     * Examples: 0 or less gives "", 12.5 gives "12.5", 12.0 gives "12", and 12.04 gives "12.0"
     * because only one decimal is kept.
     */
    String formatPrice(double price) {
        String priceText;
        if (price <= 0) {
            priceText = "";
        } else if (price > (int) price) {
            priceText = String.format(Locale.getDefault(), "%.1f", price);
        } else {
            priceText = String.format(Locale.getDefault(), "%d", (int) price);
        }
        return priceText;
    }

    private void startPayActivity() {
        // The start of the consumption process is reported before PayActivity opens, tagged with
        // the same "tiny_game_" label the intent carries.
        StatReporter.event("consumption_process")
                .put("tiny_game_" + gameType, "0_start").report();
        String name = TinyGameRegistry.getByType(gameType).getName();
        StatReporter.onEvent(name, "id:" + productId + "," +
                "price:" + price);
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("propsId", productId);
        intent.putExtra("name", name);
        intent.putExtra("count", 1);
        // The payment is the current price field, either the intent value or the one refreshed by
        // applyGameInfo.
        intent.putExtra("payment", price);
        intent.putExtra("label", "tiny_game_" + gameType);
        intent.putExtra("tip_prefix", "解锁游戏");
        intent.putExtra("vipDiscount", vipDiscount);
        intent.putExtra("priceBeforeDiscount", priceBeforeDiscount);
        startActivity(intent);
    }

    /**
     * tinyGameId is looked up as a registry id, not a type. An unknown id returns quietly, and a
     * failed request is dropped by the empty error handler, so the button keeps its old label.
     */
    private void requestTinyGame(int tinyGameId) {
        TinyGame game = TinyGameRegistry.getById(tinyGameId);
        if (game == null) return;
        ServerApi2.getTinyGame(game.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyGameInfo, e -> { });
    }

    /**
     * Only privilege and price are refreshed; the VIP fields keep their intent values for the next
     * createRoom.
     */
    void applyGameInfo(GetTinyGamesRsp body) {
        privilege = body.data.privilege;
        price = body.data.price;
        if (privilege || price <= 0) {
            createButton.setText(R.string.create_game_room_txt);
        } else {
            createButton.setText(R.string.unlock_game_txt);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConsumeResultEvent event) {
        if (event.code == 200) {
            // The event's value is passed on as the tiny game id to fetch.
            requestTinyGame(event.value);
        }
    }
}
