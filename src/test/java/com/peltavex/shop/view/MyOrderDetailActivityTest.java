/*
 * These tests open MyOrderDetailActivity for an order_sn and press its buttons by order state. The
 * detail helper blocks until tv_orderState shows the expected text. An unpaid order's button
 * starts OrderPaymentActivity with order_sn and totalPrice, and cancelling closes the order and
 * hides the operation bar. A shipped order refuses an early extension, and shows a deadline 15
 * days later once an extension is made through WebServiceIf.orderOperation. It then confirms
 * receipt and offers after-sales through ApplyRefundActivity. A fresh screen is built whenever the
 * server state changed behind the one already open.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static com.peltavex.shop.ShopTestSupport.order;
import static com.peltavex.shop.ShopTestSupport.reply;
import static com.peltavex.swifi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.peltavex.shop.entity.OrderOperationRequestBody;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The order detail's actions by order state; the detail reloads after each. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

    /**
     * Runs before each test, so every screen it builds has a signed-in session for its requests.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds and sets up the screen for order_sn, then waits until the state text equals status;
     * if it never does, the assert fails here rather than later.
     */
    private static MyOrderDetailActivity detail(String orderSn, String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("order_sn", orderSn);
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> status.equals(text(detail, R.id.tv_orderState))));
        return detail;
    }

    @Test
    public void unpaidOrderIsPaidOnThePaymentScreenOrCancelled() {
        String orderSn = order("g102", 1, false);
        MyOrderDetailActivity detail = detail(orderSn, "待付款");
        assertEquals("付款", text(detail, R.id.tv_payment));
        assertEquals("9.90元", text(detail, R.id.tv_delivery)); // a voucher's order amount in place of its delivery
        detail.findViewById(R.id.tv_payment).performClick();
        Intent payment = nextStarted(detail);
        assertEquals(OrderPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(orderSn, payment.getStringExtra("order_sn"));
        // The 0.001 delta absorbs double rounding; 9.90 is the same amount the screen shows in
        // tv_delivery.
        assertEquals(9.90, payment.getDoubleExtra("totalPrice", 0), 0.001);

        // A fresh screen for the same unpaid order, because the first one has already started the
        // payment screen.
        MyOrderDetailActivity again = detail(orderSn, "待付款");
        again.findViewById(R.id.tv_cancleOrder).performClick();
        assertTrue(TestSupport.waitFor(() -> "交易已关闭".equals(text(again, R.id.tv_orderState))));
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        // A closed order has no actions, so the whole operation bar is GONE rather than showing
        // empty buttons.
        assertEquals(View.GONE, again.findViewById(R.id.ll_operation).getVisibility());
    }

    @Test
    public void shippedOrderIsReceivedThenOffersAfterSales() throws Exception {
        String orderSn = order("g101", 1, true);
        Thread.sleep(3100); // the stand-in's seller ships a paid order 3 s later
        MyOrderDetailActivity detail = detail(orderSn, "待收货");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_delivery_info).getVisibility());
        assertEquals("北京市东城区 1 Main Street", text(detail, R.id.tv_address));

        detail.findViewById(R.id.tv_delay).performClick(); // 15 days left: too early to extend
        assertEquals("时机未到，稍安勿躁", ShadowToast.getTextOfLatestToast());
        // The regex captures the run of non-space characters between 如果您在 and 后, and $1 replaces
        // the whole text with it. If there is no match the text comes back unchanged, and
        // LocalDate.parse then throws.
        String deadline = text(detail, R.id.tv_delay).replaceAll(".*如果您在(\\S+)后.*", "$1");
        OrderOperationRequestBody extend = new OrderOperationRequestBody();
        extend.order_sn = orderSn;
        extend.type = "3"; // as the screen's dialog sends it in the last 3 days
        // Sent straight to the server, because the screen's button has just refused to extend this
        // early.
        reply(callback -> WebServiceIf.orderOperation(RuntimeEnvironment.getApplication(), extend, callback));
        // LocalDate.parse reads ISO yyyy-MM-dd and toString writes the same form, so the contains
        // check compares strings of the same format.
        String later = LocalDate.parse(deadline).plusDays(15).toString(); // the 15 days the screen promises
        // A new detail screen is built, because the one already open has not reloaded since the
        // extension.
        assertTrue(text(detail(orderSn, "待收货"), R.id.tv_delay).contains("如果您在" + later + "后"));

        assertEquals("确认收货", text(detail, R.id.tv_payment));
        detail.findViewById(R.id.tv_payment).performClick();
        // The same screen reloads after the confirmation, so its state and button text change in
        // place.
        assertTrue(TestSupport.waitFor(() -> "已签收".equals(text(detail, R.id.tv_orderState))));
        assertEquals("申请售后", text(detail, R.id.tv_payment));

        detail.findViewById(R.id.tv_payment).performClick();
        Intent afterSales = nextStarted(detail);
        assertEquals(ApplyRefundActivity.class.getName(), afterSales.getComponent().getClassName());
        // The default is true, so an intent missing the extra fails this check instead of passing
        // it.
        assertFalse(afterSales.getBooleanExtra("isRefund", true));
    }
}
