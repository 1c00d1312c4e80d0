/*
 * Robolectric tests for Payactivity, always opened the way the app opens it: a link passed to the
 * webViewClient of a SencodActivity page. A pay link (payUrlPrefix plus an order id) loads the
 * order's details. A create-order link (createOrderUrlPrefix plus a product id) goes straight to
 * the Alipay request. post, newOrder and expireToken call the server directly with the app's
 * current token, to set up orders or void that token behind the app's back. Every activity follow
 * builds goes into opened, so tearDown can unregister it from EventBus. The tests set payType by
 * hand to 1, 2 or 3, the values the Alipay-for-order step, the order-detail step and the
 * create-order Alipay request leave, and check which step refreshToken runs again.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayactivityTest {

    /**
     * Every SencodActivity and Payactivity built by follow, in build order, so tearDown can
     * unregister each one.
     */
    private final List<Object> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    /** The screens stay open, so registered on EventBus; keep later tests' events away from these. */
    @After
    public void tearDown() {
        for (Object pay : opened) {
            EventBus.getDefault().unregister(pay);
        }
    }

    /** A link followed in SencodActivity's web page, as the app opens Payactivity. */
    private Payactivity follow(String link) {
        // The article URL only gives the page something to load. The link under test is passed
        // straight to the client below.
        SencodActivity web = Robolectric.buildActivity(SencodActivity.class,
                new Intent().putExtra("url", "http://m.app.example/article/1")).setup().get();
        // Stands in for the page navigating to the link, which makes the client start Payactivity.
        web.webViewClient.shouldOverrideUrlLoading(new WebView(web), link);
        // The started activity must be a Payactivity, or the cast fails.
        Payactivity pay = (Payactivity) AppHost.follow(web, 5000);
        opened.add(web);
        opened.add(pay);
        return pay;
    }

    /** Posts to the server as the app's user with the app's current token. */
    private static String post(String url, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // params are name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // try-with-resources closes the response once string() has read the whole body.
        try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(url)
                .header("Authorization", "Bearer " + Myapp.getInstance().getLoginUser().getToken())
                .post(form.build()).build()).execute()) {
            return reply.body().string();
        }
    }

    /** An unpaid order of the product, as OrderActivity's WeChat pay leaves it. */
    private static String newOrder(String productId) throws Exception {
        // The server's reply is a JSON object whose order_id field names the new unpaid order.
        return JsonParser.parseString(post(UrlConstants.weipayApiUrl, "product_id", productId))
                .getAsJsonObject().get("order_id").getAsString();
    }

    /** The token expires: refreshing it with the server voids the one the app holds. */
    private static void expireToken() throws Exception {
        post(UrlConstants.refreshTokenApiUrl);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls only the latest toast, so a toast shown afterwards hides this one. Returns false if
     * the text never appears within the bound.
     */
    private static boolean toast(String text) {
        return AppHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void payLinkShowsOrderThenWeChatOrAlipay() throws Exception {
        AppHost.signIn("孙七", "13800000201", "secret1");
        // An order for product 1, which the server describes with the title and the 30.00 price
        // asserted below.
        String id = newOrder("1");
        Payactivity pay = follow(UrlConstants.payUrlPrefix + id);
        // The loading overlay goes away only once the order details have been shown.
        assertTrue(AppHost.runUntil(() -> pay.loadingLayout.getVisibility() == View.GONE, 5000));
        assertEquals("确认支付", text(pay, R.id.title));
        assertEquals("直播解盘", text(pay, R.id.product_title));
        assertEquals("30.00", text(pay, R.id.order_price));
        LocalDate today = LocalDate.now();
        assertEquals(today.toString(), text(pay, R.id.start_date));
        // The order period runs from today to the last day of the current month.
        assertEquals(today.with(TemporalAdjusters.lastDayOfMonth()).toString(), text(pay, R.id.end_date));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.analyst_info_layout).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.normal_layout).getVisibility());

        // WeChat pay sends orderUrl, the id that a create-order link leaves.
        pay.mApplication.orderUrl = id;
        // Confirming WeChat pay shows the overlay at once. The not-installed toast then ends the
        // attempt and hides it.
        pay.findViewById(R.id.confirm_pay_layout).performClick();
        assertEquals(View.VISIBLE, pay.loadingLayout.getVisibility());
        assertTrue(toast("微信未安装，无法完成支付"));
        assertEquals(View.GONE, pay.loadingLayout.getVisibility());

        ((TextView) pay.findViewById(R.id.product_title)).setText("");
        pay.findViewById(R.id.cancel_layout).performClick();
        assertTrue(AppHost.runUntil(() -> text(pay, R.id.product_title).equals("直播解盘"), 5000));
        // Reloading the details also records this order's id in the application.
        assertEquals(id, pay.mApplication.orderId);
        // A pay result ("0") shows the overlay while the order's state is asked for, then hides it.
        pay.onMessageEvent(new TextHolder("0"));
        assertEquals(View.VISIBLE, pay.loadingLayout.getVisibility());
        assertTrue(AppHost.runUntil(() -> pay.loadingLayout.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void createOrderLinkGoesToAlipayWhichAnswersUnpaid() {
        AppHost.signIn("周八", "13800000202", "secret1");
        // The create-order link with product 2 requests Alipay at once. The server reports the
        // order unpaid, so the failure toast shows and the screen stays open.
        Payactivity pay = follow(UrlConstants.createOrderUrlPrefix + "2");
        assertTrue(toast("支付失败"));
        assertEquals(View.GONE, pay.loadingLayout.getVisibility());
        assertFalse(pay.isFinishing());
        // WeChat pay then sends the link's id, as the Alipay request does, and gets an answer.
        pay.findViewById(R.id.confirm_pay_layout).performClick();
        assertEquals(View.VISIBLE, pay.loadingLayout.getVisibility());
        assertTrue(AppHost.runUntil(() -> pay.loadingLayout.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void serverRefusalsShowTheirToasts() throws Exception {
        AppHost.signIn("吴九", "13800000203", "secret1");
        // Product 99 does not exist on the server, so its specific refusal toast shows.
        follow(UrlConstants.createOrderUrlPrefix + "99");
        assertTrue(toast("产品不存在，请稍后重试"));
        // This id gets the generic server-failure toast instead.
        follow(UrlConstants.createOrderUrlPrefix + "99999999999");
        assertTrue(toast("请求服务器失败，请稍后重试"));
        Payactivity pay = follow(UrlConstants.createOrderUrlPrefix + "1");
        assertTrue(toast("支付失败"));
        // Replies are fed to the callback directly. Each error_msg goes through string2Unicode so
        // it arrives escaped, as the server would send it.
        PayResultCallback reply = new PayResultCallback(pay);
        reply.onResponse("{\"error_msg\":\"" + Util.string2Unicode("订单不存在") + "\"}", 0);
        assertEquals("订单不存在，请稍后重试", ShadowToast.getTextOfLatestToast());
        reply.onResponse("{\"error_msg\":\"" + Util.string2Unicode("订单已支付") + "\"}", 0);
        assertEquals("订单已支付，请勿重复支付", ShadowToast.getTextOfLatestToast());
        // An error the callback does not recognise falls back to the generic Alipay-order failure
        // toast.
        reply.onResponse("{\"error_msg\":\"x\"}", 0);
        assertEquals("生成支付宝订单失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // An order id the server does not know makes the screen finish with the order-information
        // failure toast.
        Payactivity missing = follow(UrlConstants.payUrlPrefix + "999999");
        assertTrue(AppHost.runUntil(missing::isFinishing, 5000));
        assertEquals("订单信息获取失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenWithFailedRefreshSignsOut() throws Exception {
        AppHost.signIn("郑十", "13800000204", "secret1");
        // The order is created while the token still works. The token is voided only afterwards.
        String id = newOrder("2");
        expireToken();
        Payactivity pay = follow(UrlConstants.payUrlPrefix + id);
        // With the held token void, the order-detail step fails, the token refresh fails too, and
        // the app signs out. payType 2 records which step failed.
        assertTrue(AppHost.runUntil(pay::isFinishing, 5000));
        assertEquals(2, pay.payType);
        assertEquals("用户信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // Signing out stores an empty "user" entry and starts Login1Activity.
        assertEquals("", SharePreferenceUtil.get(pay, "user"));
        assertEquals(Login1Activity.class.getName(),
                Shadows.shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        Payactivity create = follow(UrlConstants.createOrderUrlPrefix + "2");
        assertTrue(AppHost.runUntil(create::isFinishing, 5000));
        // The create-order link goes through the same sign-out, but records payType 3.
        assertEquals(3, create.payType);
    }

    @Test
    public void refreshedTokenIsSavedAndTheStepRunsAgain() throws Exception {
        AppHost.signIn("钱一", "13800000205", "secret1");
        String id = newOrder("1");
        Payactivity pay = follow(UrlConstants.payUrlPrefix + id);
        assertTrue(AppHost.runUntil(() -> pay.loadingLayout.getVisibility() == View.GONE, 5000));
        // payType as the order-detail step sets it on an expired token ("" reply), then the refresh.
        String old = pay.mApplication.getLoginUser().getToken();
        ((TextView) pay.findViewById(R.id.product_title)).setText("");
        pay.payType = 2;
        pay.refreshToken();
        assertTrue(AppHost.runUntil(() -> text(pay, R.id.product_title).equals("直播解盘"), 5000));
        String token = pay.mApplication.getLoginUser().getToken();
        assertNotEquals(old, token);
        // The refreshed token replaces the old one both in memory and in the stored "user" entry.
        assertTrue(SharePreferenceUtil.get(pay, "user").contains(token));
        // The Alipay-for-order step's payType: the refresh runs that step again.
        pay.payType = 1;
        // Clearing orderId proves that the re-run Alipay-for-order step sets it again to this
        // order's id.
        pay.mApplication.orderId = null;
        pay.refreshToken();
        assertTrue(AppHost.runUntil(() -> id.equals(pay.mApplication.orderId), 5000));
        // The Alipay request's payType on a create-order link.
        Payactivity create = follow(UrlConstants.createOrderUrlPrefix + "2");
        assertTrue(toast("支付失败"));
        // Resetting the toasts means the next failure toast can only come from the re-run Alipay
        // request.
        ShadowToast.reset();
        create.payType = 3;
        create.refreshToken();
        assertTrue(toast("支付失败"));
    }
}
