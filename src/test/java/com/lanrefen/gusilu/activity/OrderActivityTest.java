/*
 * Robolectric tests for OrderActivity, the purchase screen for the product whose id is placed in
 * Myapp.orderUrl before the screen opens. open waits for the screen to load from the server
 * AppHost starts or to give up and finish. Tests then read the shown fields, step the month count,
 * and go through the agreement dialog and WeChat pay start. Other cases cover a product with a
 * fractional price, an unknown product, and a token voided while the screen is open.
 */
package com.lanrefen.gusilu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    private static OrderActivity open(String productId) {
        // The screen reads the product id from this shared field when it starts, so it must be set
        // before the build.
        Myapp.getInstance().orderUrl = productId;
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Either end is accepted: the loading layer hides once the product arrives, and the screen
        // finishes for a product that does not exist.
        AppHost.runUntil(() -> order.loadingLayout.getVisibility() == View.GONE || order.isFinishing(), 5000);
        return order;
    }

    private static String text(OrderActivity order, int id) {
        return ((TextView) order.findViewById(id)).getText().toString();
    }

    private static void clickText(Dialog dialog, String label) {
        find(dialog.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; returns null
     * when none matches, and clickText then fails on the null.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Last day of the month that is months after start, so a January start with months 2 gives the
     * last day of March; start must be in ISO form, as the check against LocalDate.now() confirms.
     */
    private static String lastDay(String start, int months) {
        return LocalDate.parse(start).plusMonths(months).with(TemporalAdjusters.lastDayOfMonth()).toString();
    }

    @Test
    public void monthsTotalsAgreementAndWeChatPay() {
        AppHost.signIn("王五", "13800000101", "secret1");
        OrderActivity order = open("1");
        assertEquals("王五", text(order, R.id.user_name));
        assertEquals("直播解盘", text(order, R.id.product_title));
        assertEquals("30.00", text(order, R.id.product_price));
        assertEquals("每个交易日盘中直播", text(order, R.id.intro_text));
        assertEquals("30.00", text(order, R.id.total_price_text));
        String start = text(order, R.id.start_date);
        assertEquals(LocalDate.now().toString(), start);
        assertEquals(lastDay(start, 0), text(order, R.id.end_date));
        assertEquals(View.VISIBLE, order.findViewById(R.id.analyst_layout).getVisibility());

        View plus = order.findViewById(R.id.amount_increase);
        plus.performClick();
        plus.performClick();
        // Three months at 30.00 give "90.0": once changed, the total loses the two-decimal form of
        // the first load.
        assertEquals("90.0", text(order, R.id.total_price_text));
        assertEquals(lastDay(start, 2), text(order, R.id.end_date));
        for (int i = 0; i < 12; i++) {
            plus.performClick();
        }
        // Fourteen clicks stop at 12 months; the end date is then lastDay(start, 11), one less
        // than the count, since the current month is the first.
        assertEquals(12, order.amountView.getAmount());
        assertEquals("360.0", text(order, R.id.total_price_text));
        assertEquals(lastDay(start, 11), text(order, R.id.end_date));
        for (int i = 0; i < 12; i++) {
            order.findViewById(R.id.amount_decrease).performClick();
        }
        // Twelve decreases from 12 stop at 1, and the total returns to its original "30.00" form.
        assertEquals(1, order.amountView.getAmount());
        assertEquals("30.00", text(order, R.id.total_price_text));
        assertEquals(lastDay(start, 0), text(order, R.id.end_date));

        // Paying with the agreement box unchecked shows the agreement dialog first.
        order.findViewById(R.id.pay_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickText(dialog, "暂不同意");
        assertFalse(dialog.isShowing());
        assertFalse(((CheckBox) order.findViewById(R.id.check_box)).isChecked());
        // Declining leaves the box unchecked and creates no order.
        assertEquals(null, order.mApplication.orderId);

        order.findViewById(R.id.pay_button).performClick();
        clickText(ShadowDialog.getLatestDialog(), "我同意");
        assertTrue(((CheckBox) order.findViewById(R.id.check_box)).isChecked());
        // Agreeing checks the box and creates an order; the pay step then stops at the toast, as
        // WeChat is absent.
        assertTrue(AppHost.runUntil(() -> "微信未安装，无法完成支付".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotNull(order.mApplication.orderId);
        assertEquals(View.GONE, order.loadingLayout.getVisibility());

        order.findViewById(R.id.protocol).performClick();
        Intent next = Shadows.shadowOf(order).getNextStartedActivity();
        assertEquals(SencodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UrlConstants.serviceUrl, next.getStringExtra("url"));
    }

    @Test
    public void otherProductUnknownProductAndExpiredToken() throws Exception {
        AppHost.signIn("赵六", "13800000102", "secret1");
        OrderActivity other = open("2");
        assertEquals("策略精选", text(other, R.id.product_title));
        assertEquals(View.GONE, other.findViewById(R.id.analyst_layout).getVisibility());
        AppHost.server.addProduct(3, "短线精选", "19.90", "每日两条短线", "strategy");
        OrderActivity fraction = open("3");
        fraction.findViewById(R.id.amount_increase).performClick();
        // 19.90 × 2 is shown as "39.8".
        assertEquals("39.8", text(fraction, R.id.total_price_text));

        OrderActivity unknown = open("99");
        // An unknown id closes the screen with a toast that the order details do not exist.
        assertTrue(unknown.isFinishing());
        assertEquals("订单信息不存在！", ShadowToast.getTextOfLatestToast());

        // The token expires while the page is open: refreshing it with the server voids the old one.
        OrderActivity order = open("1");
        // The refresh is sent with the screen's own token, leaving the app holding a token the
        // server has voided.
        new OkHttpClient().newCall(new Request.Builder().url(UrlConstants.refreshTokenApiUrl)
                .header("Authorization", "Bearer " + order.mApplication.getLoginUser().getToken())
                .post(new FormBody.Builder().build()).build()).execute().close();
        // The box is ticked first so the pay tap goes straight to the server without the agreement
        // dialog.
        order.findViewById(R.id.check_box).performClick();
        order.findViewById(R.id.pay_button).performClick();
        assertTrue(AppHost.runUntil(() -> Shadows.shadowOf(order).peekNextStartedActivity() != null, 5000));
        assertEquals("订单信息获取失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login1Activity.class.getName(),
                Shadows.shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, order.loadingLayout.getVisibility());
        // A pay result then finds no paid order on the expired token: the screen stays.
        order.onMessageEvent(new TextHolder("0"));
        // The condition never holds, so this waits the full 500 before checking the screen is
        // still open.
        AppHost.runUntil(() -> false, 500);
        assertFalse(order.isFinishing());
    }
}
