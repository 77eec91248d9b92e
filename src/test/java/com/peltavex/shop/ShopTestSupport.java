package com.peltavex.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.entity.OrderPayRequestBody;
import com.peltavex.shop.entity.SubmitOrderRequestBody;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Setup and gestures for the account screens' tests: orders made through the app's own WebServiceIf the way the
 * buying screens make them, a user's pull and scroll on a pull-to-refresh list, and clicks that ClickUtils guards.
 */
public final class ShopTestSupport {
    /** A list screen's reply with no rows and no page after it, for TestSupport.answer. */
    public static final String EMPTY_PAGE = "{\"header\":{\"ret\":\"0\"},\"body\":{\"haveNext\":\"0\",\"list\":[]}}";

    private ShopTestSupport() {
    }

    /** Sends one call through WebServiceIf, waits for its reply and returns the reply's body; ret must be "0". */
    public static JsonObject reply(Consumer<WebServiceIf.IResponseCallback> call) {
        String[] reply = new String[1];
        call.accept(new WebServiceIf.IResponseCallback() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                reply[0] = "{\"header\":{\"ret\":\"" + error + "\"}}";
            }
        });
        assertTrue(TestSupport.waitFor(() -> reply[0] != null));
        JsonObject json = JsonParser.parseString(reply[0]).getAsJsonObject();
        assertEquals(reply[0], "0", json.getAsJsonObject("header").get("ret").getAsString());
        return json.has("body") ? json.getAsJsonObject("body") : new JsonObject();
    }

    /** Orders count of goods g101 (express, to receiver r1) or g102 (voucher, to a contact phone), paid or not; returns the order_sn. */
    public static String order(String goodsId, int count, boolean pay) {
        Context context = RuntimeEnvironment.getApplication();
        SubmitOrderRequestBody order = new SubmitOrderRequestBody();
        order.goods_id = goodsId;
        order.ptId = "pt1";
        order.count = String.valueOf(count);
        order.delivery_number = "g101".equals(goodsId) ? "1" : "5";
        order.receiver_id = "g101".equals(goodsId) ? "r1" : "";
        order.phone_num = "13800000001";
        order.type = 1;
        String orderSn = reply(callback -> WebServiceIf.submitOrder(context, order, callback)).get("order_sn").getAsString();
        if (pay) {
            OrderPayRequestBody payment = new OrderPayRequestBody();
            payment.order_sn = orderSn;
            payment.type = "1";
            payment.pay_type = "1";
            reply(callback -> WebServiceIf.orderPay(context, payment, callback));
        }
        return orderSn;
    }

    /** The next activity the screen (or the application) starts, once it has (after a reply, for some). */
    public static Intent nextStarted(Context context) {
        ShadowContextWrapper shadow = Shadow.extract(context);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null));
        return next[0];
    }

    /** The list position of the first item that matches, or -1. */
    @SuppressWarnings("unchecked")
    public static <T> int position(ListView list, Class<T> type, Predicate<T> matches) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (type.isInstance(item) && matches.test((T) item)) {
                return i;
            }
        }
        return -1;
    }

    /** A user's pull down on the list, far enough to refresh. */
    public static void pull(PullToRefreshListView view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 10 + step * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 610, 0));
    }

    /** A user's scroll that comes to rest with the list's last row in view. */
    public static void scrollToEnd(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        view.onScroll(list, 0, list.getCount(), list.getCount());
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Clicks a view that ClickUtils guards: it drops a click within 500 ms of the one before. */
    public static void click(Activity activity, int viewId) throws InterruptedException {
        Thread.sleep(510);
        activity.findViewById(viewId).performClick();
    }
}
