package com.belnevik.sdk.kpay.activity;

import static com.duowan.mcbox.zaltalix.Payments.awaitStarted;
import static com.duowan.mcbox.zaltalix.Payments.clickItem;
import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.belnevik.sdk.kpay.KpaySdk;
import com.belnevik.sdk.kpay.R;
import com.belnevik.sdk.kpay.listener.PayResultListener;
import com.belnevik.sdk.kpay.model.CardChannel;
import com.belnevik.sdk.kpay.model.CardPayChannel;
import com.belnevik.sdk.kpay.model.PayChannel;
import com.belnevik.sdk.kpay.model.PayOrder;
import com.belnevik.sdk.kpay.model.Product;
import com.belnevik.sdk.kpay.model.VirtualCurrency;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mconline.core.retrofit.PayApi;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The KPay SDK's screens: cashier, web page, QR code, card and the QQ Wallet callback. */
@RunWith(RobolectricTestRunner.class)
public class KpayScreensTest {
    /**
     * A new list for each test, since JUnit makes a new instance per test method; entries read
     * like "success <orderId>" or "failed <orderId> <code> <message>".
     */
    private final List<String> heard = new ArrayList<>();

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void listen() {
        // Orders can only be created in a logged-in session, so every test first waits for the
        // login.
        Payments.awaitLogin();
        // The listener is set on the SDK-wide pay manager, so it is replaced before each test and
        // cleared after it.
        KpaySdk.getPayManager().setPayResultListener(new PayResultListener() {
            @Override
            public void onPaySuccess(String orderId) {
                heard.add("success " + orderId);
            }

            @Override
            public void onPayFailed(String orderId, int errCode, String errMsg) {
                heard.add("failed " + orderId + " " + errCode + " " + errMsg);
            }

            @Override
            public void onPayPending(String orderId) {
                heard.add("pending " + orderId);
            }

            @Override
            public void onPayCancel(String orderId) {
                heard.add("cancel " + orderId);
            }
        });
    }

    @After
    public void stopListening() {
        // Clears the shared listener so that a callback arriving after the test has ended is not
        // added to that finished test's list.
        KpaySdk.getPayManager().setPayResultListener(null);
    }

    private static String newOrder(int type, double yuan) {
        // Blocks on the single answer and returns its data field, which the tests then use as the
        // order id.
        return PayApi.createOrder(type, yuan, 0, 0, 0).toBlocking().single().data;
    }

    @Test
    public void cashierPaysThroughThePickedChannelAndReportsAPageLeftUnpaid() {
        String orderId = newOrder(PayApi.ORDER_AMOUNT, 10);
        Intent intent = new Intent().putExtra("product", new Product("1000盒币", 10f, null)).putExtra("orderId", orderId);
        ActivityController<PayActivity> cashier = Robolectric.buildActivity(PayActivity.class, intent).setup();
        // The price 10f is shown with two decimals and the currency suffix.
        assertEquals("10.00元", text(cashier.get(), R.id.product_price));
        cashier.get().findViewById(R.id.refresh_pay_channels).performClick();
        RadioGroup channels = cashier.get().findViewById(R.id.pay_channels_radio_group);
        // Refreshing loads the channels asynchronously, so the test polls for up to 10 s until
        // three radio buttons are present.
        StandIns.waitFor("the channels", 10000, () -> channels.getChildCount() == 3);

        // check takes a view id, not a child index.
        channels.check(1);
        cashier.get().findViewById(R.id.pay_button).performClick();
        // Robolectric records started activities without launching them, so the page is built from
        // the intent the cashier started.
        ActivityController<PayWebViewActivity> page = Robolectric.buildActivity(PayWebViewActivity.class,
                awaitStarted(cashier.get(), PayWebViewActivity.class)).setup();
        assertTrue(shadowOf(Payments.findWebView(page.get())).getLastLoadedUrl().endsWith("/kpay/page?orderId=" + orderId));

        page.get().onBackPressed();
        assertTrue(cashier.get().isFinishing());
        assertTrue(heard.isEmpty());
        // The pending outcome arrives only when the cashier is destroyed, not when it finishes:
        // the list is still empty after back and holds exactly one entry after destroy.
        cashier.destroy();
        assertEquals(Arrays.asList("pending " + orderId), heard);
    }

    @Test
    public void qrCodeScreenShowsTheOrdersPayPageAndWaitsUntilTheOrderIsPaid() throws Exception {
        // A plain activity stands in for the game, as pay() only needs an activity to start the
        // next screen from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayOrder order = new PayOrder();
        order.setOrderId(newOrder(PayApi.ORDER_AMOUNT, 12.5));
        order.setAmount(12.5f);
        order.setChannelId("wx_qrcode");
        // With the QR channel type set, pay() is expected to start QRCodeScanActivity, which the
        // next step waits for.
        order.setChannelType(PayChannel.TYPE_QRCODE);
        order.setSubject("1250盒币");
        KpaySdk.getPayManager().pay(host, order);

        ActivityController<QRCodeScanActivity> qr = Robolectric.buildActivity(QRCodeScanActivity.class,
                awaitStarted(host, QRCodeScanActivity.class)).setup();
        // The amount 12.5 is shown as 12.50 with the currency suffix.
        assertEquals("12.50元", text(qr.get(), R.id.amount_textview));
        assertEquals("微信", text(qr.get(), R.id.channel_name));
        assertEquals("使用微信扫码支付", text(qr.get(), R.id.pay_hints));
        ImageView image = qr.get().findViewById(R.id.qrcode_imageview);
        // The image is set later, so the test polls for up to 10 s until it holds a bitmap.
        StandIns.waitFor("the QR code", 10000, () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The reader needs ARGB pixels, copied row by row with the width as the stride.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code, so it does not have to
        // locate the code within a larger scene.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                code.getWidth(), code.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        assertTrue(scanned, scanned.endsWith("/kpay/page?orderId=" + order.getOrderId()));
        // A condition that is never true turns await into a plain 1.5 s wait, long enough to show
        // that the unpaid screen does not close on its own.
        StandIns.await(1500, () -> false);
        assertFalse(qr.get().isFinishing());

        assertTrue(StandIns.api.pay.settle(order.getOrderId()));
        // Advances the main looper's clock so that delayed work posted by the screen gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIns.waitFor("the paid order", 10000, () -> qr.get().isFinishing());
        // Exactly one success, so the payment is reported only once.
        assertEquals(Arrays.asList("success " + order.getOrderId()), heard);
        qr.destroy();
    }

    @Test
    public void cardScreenStaysOpenWhenTheProviderRefusesTheCard() {
        String orderId = newOrder(PayApi.ORDER_CARD, 0);
        ArrayList<CardPayChannel> cards = new ArrayList<>();
        cards.add(new CardChannel("phone_card", "手机充值卡", CardPayChannel.CardType.PHONE_CARD, 80, Arrays.asList(10, 20)));
        Intent intent = new Intent().putExtra("orderId", orderId).putExtra("cardType", CardPayChannel.CardType.PHONE_CARD)
                .putExtra("virtualCurrency", VirtualCurrency.BOXB).putExtra("cardPayChannelList", cards);
        ActivityController<CardPayActivity> card = Robolectric.buildActivity(CardPayActivity.class, intent).setup();
        assertEquals("手机充值卡充值", text(card.get(), R.id.kpay_title_text));
        // Item 1 is the second value, 20, and the channel's 80 multiplies it: 20 × 80 = 1600.
        clickItem(card.get().findViewById(R.id.value_gridview), 1);
        assertEquals("1600", text(card.get(), R.id.virtual_currency_value));
        ((EditText) card.get().findViewById(R.id.card_num_edit)).setText("1234567890");
        card.get().findViewById(R.id.pay_button).performClick();

        // The refusal arrives asynchronously, so the test polls until any toast has been shown.
        StandIns.waitFor("the provider's answer", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("充值失败\n请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        // A refused card leaves the screen open for another try.
        assertFalse(card.get().isFinishing());
        card.destroy();
        // The failure, checked after destroy, carries the provider's code 400 and its message.
        assertEquals(Arrays.asList("failed " + orderId + " 400 请输入卡号和密码"), heard);
    }

    @Test
    public void qqWalletCallbackHandsTheQqAppsAnswerOn() {
        // retCode -1 reports a cancel, 3 a failure with its message, and 0 a success; an intent
        // without a code or serial reports nothing, which is why four callbacks give three
        // entries.
        callback(new Intent().putExtra("qqwallet_retCode", -1).putExtra("qqwallet_serialNumber", "A1"));
        callback(new Intent().putExtra("qqwallet_retCode", 3).putExtra("qqwallet_serialNumber", "A2").putExtra("qqwallet_retMsg", "余额不足"));
        callback(new Intent().putExtra("qqwallet_retCode", 0).putExtra("qqwallet_serialNumber", "A3"));
        callback(new Intent());
        assertEquals(Arrays.asList("cancel A1", "failed A2 3 余额不足", "success A3"), heard);
    }

    private static void callback(Intent intent) {
        // apiName pay is added to every intent, including the empty one, so only the missing
        // result fields keep the last call from reporting.
        intent.putExtra("qqwallet_apiName", "pay");
        // Only create is run, because the activity is expected to finish inside onCreate, before
        // start or resume.
        QQWalletCallbackActivity activity = Robolectric.buildActivity(QQWalletCallbackActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
