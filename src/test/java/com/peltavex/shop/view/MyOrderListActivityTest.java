/*
 * The main test places four orders and cancels each at once, then adds one unpaid order, so the
 * first tab holds more than one page. It then checks the first load, growth on scrolling to the
 * end, and that a pull brings in a newer order. It checks that clicking the second of six tabs
 * moves the pager to a list of "待付款" orders only, and that a row starts MyOrderDetailActivity with
 * its order_sn. The two helpers cancel an order with type "1" through WebServiceIf.orderOperation
 * and find a row by order_sn. The second test drives the screen with queued replies: an empty
 * first load, a one-order page after a pull, then EMPTY_PAGE on paging.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.order;
import static com.peltavex.shop.ShopTestSupport.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.Order;
import com.peltavex.shop.entity.OrderOperationRequestBody;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.view.SlidingPagerTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** My orders, one tab per order type: first page, paging by the last order_sn, pull to refresh, a row opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

    /**
     * reply returns only once the call has answered, so the order is cancelled before the next
     * step runs.
     */
    private static void cancel(String orderSn) {
        Context context = RuntimeEnvironment.getApplication();
        OrderOperationRequestBody cancel = new OrderOperationRequestBody();
        cancel.order_sn = orderSn;
        cancel.type = "1";
        ShopTestSupport.reply(callback -> WebServiceIf.orderOperation(context, cancel, callback));
    }

    /**
     * Returns a negative position when no Order row has this order_sn.
     */
    private static int position(ListView list, String orderSn) {
        return ShopTestSupport.position(list, Order.class, order -> orderSn.equals(order.order_sn));
    }

    @Test
    public void listsOrdersByTypePagesRefreshesAndOpensOne() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) {
            // order returns the new order_sn, which is cancelled right away, so these four end up
            // closed.
            cancel(order("g102", 1, false)); // closed orders, enough for a second page of "all"
        }
        String unpaid = order("g102", 1, false);

        MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.viewPager);
        // getCurItem(0) is the first tab's fragment; its view exists because setup() has already
        // run the activity to resumed.
        MyOrderListActivity.MyOrderListFragmentAdapter adapter = (MyOrderListActivity.MyOrderListFragmentAdapter) pager.getAdapter();
        PullToRefreshListView all = adapter.getCurItem(0).getView().findViewById(R.id.ptf_order_list);
        assertTrue(TestSupport.waitFor(() -> position(all.getRefreshableView(), unpaid) >= 0));
        // A snapshot of the first page's size, which the next page must grow past.
        int firstPage = all.getRefreshableView().getAdapter().getCount();

        ShopTestSupport.scrollToEnd(all);
        assertTrue(TestSupport.waitFor(() -> all.getRefreshableView().getAdapter().getCount() > firstPage));

        // This order is made after the first load, so only a refresh can bring it into the list.
        String newer = order("g102", 1, false);
        ShopTestSupport.pull(all);
        // Also waits for the refresh to end, so the tab switch below does not race a running load.
        assertTrue(TestSupport.waitFor(() -> position(all.getRefreshableView(), newer) >= 0 && !all.isRefreshing()));

        ViewGroup tabs = (ViewGroup) ((SlidingPagerTabStrip) orders.findViewById(R.id.slidingTabs)).getChildAt(0);
        assertEquals(6, tabs.getChildCount());
        tabs.getChildAt(1).performClick(); // 待付款
        assertEquals(1, pager.getCurrentItem());
        ListView toPay = ((PullToRefreshListView) adapter.getCurItem(1).getView().findViewById(R.id.ptf_order_list)).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> position(toPay, unpaid) >= 0));
        // A result of -1 means no row in this tab has any status other than 待付款.
        assertEquals(-1, ShopTestSupport.position(toPay, Order.class, order -> !"待付款".equals(order.order_status)));

        toPay.performItemClick(null, position(toPay, unpaid), 0);
        Intent detail = Shadows.shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid, detail.getStringExtra("order_sn"));
        cancel(unpaid);
        cancel(newer);
    }

    /** An empty reply to the first load closes its dialog and leaves paging harmless; an empty next page keeps the loaded orders. */
    @Test
    public void emptyRepliesKeepTheScreenAndItsOrders() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // The empty string is queued as the reply to the first load.
        TestSupport.answer("");
        MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        ViewPager pager = orders.findViewById(R.id.viewPager);
        PullToRefreshListView all = ((MyOrderListActivity.MyOrderListFragmentAdapter) pager.getAdapter()).getCurItem(0)
                .getView().findViewById(R.id.ptf_order_list);
        // Every dialog shown so far must be closed, which includes the loading dialog left by the
        // empty reply.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // Scrolling to the end with nothing loaded must not fail or leave a dialog open.
        ShopTestSupport.scrollToEnd(all);

        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"haveNext\":\"1\",\"list\":[{\"order_sn\":\"o1\","
                + "\"goods_name\":\"Cup\",\"order_status\":\"待付款\",\"total_product_price\":9.9,\"quantity\":1}]}}");
        ShopTestSupport.pull(all);
        // Waits for both the row and the end of the refresh before queuing the next reply.
        assertTrue(TestSupport.waitFor(() -> position(all.getRefreshableView(), "o1") >= 0 && !all.isRefreshing()));
        TestSupport.answer(ShopTestSupport.EMPTY_PAGE);
        ShopTestSupport.scrollToEnd(all);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // The empty next page keeps the one loaded order and adds none.
        assertEquals(1, TestSupport.rows(all.getRefreshableView()).getCount());
        assertTrue(position(all.getRefreshableView(), "o1") >= 0);
    }
}
