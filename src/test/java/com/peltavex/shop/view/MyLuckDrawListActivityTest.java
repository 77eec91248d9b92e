/*
 * Two tests cover the luck-draw list. The first joins a draw by submitting a type 2 order for g202
 * through WebServiceIf.submitOrder and keeps the reply's order_sn. It then opens the screen
 * without a pull, waits for that draw's row, checks its state and checks that a click starts
 * LuckResultActivity with the same order_sn. The second queues a one-draw page whose haveNext is
 * "1", answers the scroll to the end with EMPTY_PAGE, and expects the single row to remain.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.MyLuckDraw;
import com.peltavex.shop.entity.SubmitOrderRequestBody;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My luck draws load by themselves, and a draw opens its result. */
@RunWith(RobolectricTestRunner.class)
public class MyLuckDrawListActivityTest {

    @Test
    public void listsMyDrawsAndOpensTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn(context);
        SubmitOrderRequestBody join = new SubmitOrderRequestBody();
        join.goods_id = "g202";
        join.ptId = "pt3";
        join.count = "1";
        join.delivery_number = "1";
        join.phone_num = "13800000001";
        join.type = 2;
        // reply hands the callback to the web call and returns the reply's body, so the order
        // exists before the screen is built.
        String orderSn = ShopTestSupport.reply(callback -> WebServiceIf.submitOrder(context, join, callback))
                .get("order_sn").getAsString();

        MyLuckDrawListActivity draws = Robolectric.buildActivity(MyLuckDrawListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) draws.findViewById(R.id.prf_my_luckdraw)).getRefreshableView();
        // A one-element array, because the lambda may only capture effectively final locals; it
        // carries the found position on to the click below.
        int[] row = new int[1];
        assertTrue("first load without a pull", TestSupport.waitFor(
                () -> (row[0] = ShopTestSupport.position(list, MyLuckDraw.class, d -> orderSn.equals(d.order_sn))) >= 0));
        assertEquals("1", ((MyLuckDraw) list.getItemAtPosition(row[0])).luck_draw_state); // drawn in two hours

        list.performItemClick(null, row[0], 0);
        Intent result = nextStarted(draws);
        assertEquals(LuckResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(orderSn, result.getStringExtra("order_sn"));
    }

    @Test
    public void anEmptyNextPageKeepsTheLoadedDraws() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // A haveNext of "1" is what makes scrolling to the end ask for another page.
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"haveNext\":\"1\",\"list\":[{\"pk_id\":\"d9\","
                + "\"order_sn\":\"o9\",\"goods_id\":\"g202\",\"goods_name\":\"Tablet\",\"luck_draw_state\":\"1\"}]}}");
        MyLuckDrawListActivity draws = Robolectric.buildActivity(MyLuckDrawListActivity.class).setup().get();
        PullToRefreshListView view = draws.findViewById(R.id.prf_my_luckdraw);
        // Waits for the loading dialog to close, so the first page has been consumed before
        // EMPTY_PAGE is queued for the next request.
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        TestSupport.answer(ShopTestSupport.EMPTY_PAGE);
        ShopTestSupport.scrollToEnd(view);
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The empty page must append nothing and clear nothing: the count stays at 1 and row 0 is
        // still d9.
        assertEquals(1, TestSupport.rows(view.getRefreshableView()).getCount());
        assertEquals("d9", ((MyLuckDraw) TestSupport.rows(view.getRefreshableView()).getItem(0)).pk_id);
    }
}
