/*
 * Checks two ways of opening WebViewActivity under Robolectric. The first is from the pay result
 * screen's help link, where the caller sets the title and the path and the page comes from the
 * lobby.web.url host. The second uses the vipDetail extra, which shows a buy bar that leads to the
 * VIP packages. The servers start once per class, and each test waits for login first.
 */
package com.duowan.mcbox.mconline.ui.webview;

import static com.duowan.mcbox.zaltalix.Payments.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.duowan.mcbox.mconline.R;
import com.duowan.mcbox.mconline.ui.user.vip.VipPricePackageActivity;
import com.duowan.mcbox.zaltalix.Payments;
import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.mcbox.zaltalix.ui.pay.PayResultActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The web screen: it loads the page its caller names from the web host setting. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    @Before
    public void login() {
        Payments.awaitLogin();
    }

    @Test
    public void helpLinkOfTheResultScreenOpensTheHelpPageFromTheWebHost() {
        // A result screen with status -1 and an order id; its balance-query button is the link
        // that starts the help screen.
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class,
                new Intent().putExtra("status", -1).putExtra("orderId", "C1")).setup().get();
        result.findViewById(com.duowan.mcbox.zaltalix.R.id.bt_query_balance).performClick();
        Intent help = shadowOf(result).getNextStartedActivity();

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
        assertEquals("帮助中心", text(web, R.id.title_text));
        WebView page = (WebView) web.findViewById(R.id.web_view);
        // The caller supplies only the path and the query; the host comes from the lobby.web.url
        // property.
        assertEquals(System.getProperty("lobby.web.url") + "/api/course/detail.do?id=40", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void vipPageOffersBuyingVip() {
        // vipDetail true is what makes the screen show the buy bar and its button.
        Intent intent = new Intent().putExtra("title", "会员").putExtra("rawUrl", "http://portal.example/vip.do")
                .putExtra("vipDetail", true);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.llt_buy_vip).getVisibility());
        assertEquals("立即开通", text(web, R.id.btn_buy_vip));
        web.findViewById(R.id.btn_buy_vip).performClick();
        assertEquals(VipPricePackageActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The web screen finishes itself as it opens the packages.
        assertTrue(web.isFinishing());
    }
}
