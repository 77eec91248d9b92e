/*
 * A single Robolectric test checks the account screen end to end. It signs in and waits for both
 * counts to load, then places a paid order and expects the ticket count to grow by one after a
 * pause and resume. It then clicks each of four rows and matches every started intent against the
 * parallel screens array. Finally it builds the receiver list from the last started intent with
 * mTarget set to 1, and checks that tapping a row starts AddressEditActivity.
 */
package com.peltavex.shop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.Receiver;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My account shows the ticket and luck-draw counts, fetched again on each visit, and its rows open the screens; its receiver list edits a tapped row. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Test
    public void showsCountsOnEachVisitAndOpensItsScreens() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        TextView tickets = account.findViewById(R.id.tv_ticket_count);
        TextView luckDraws = account.findViewById(R.id.tv_luck_draw_count);
        // Loading is asynchronous, so the test waits until both counts have some text; parseInt
        // below would throw on an empty TextView.
        assertTrue(TestSupport.waitFor(() -> tickets.length() > 0 && luckDraws.length() > 0));
        int before = Integer.parseInt(tickets.getText().toString());

        // One paid unit of g102 should add exactly one ticket; for example, a "3" before the
        // resume must read "4" after it.
        ShopTestSupport.order("g102", 1, true);
        // The pause and resume cycle is what triggers the refetch; without it the old text stays,
        // waitFor returns false and the assert fails.
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> String.valueOf(before + 1).equals(tickets.getText().toString())));

        // rows and screens are parallel arrays read by the same index i, so a new row needs its
        // screen at the same position.
        int[] rows = { R.id.ll_my_order, R.id.ll_my_ticket, R.id.ll_my_luck_draw, R.id.ll_receiver };
        Class<?>[] screens = { MyOrderListActivity.class, MyTicketListActivity.class, MyLuckDrawListActivity.class,
                ReceiverListActivity.class };
        // Holds the intent of the last row clicked, the receiver row, which is reused to build the
        // receiver list below.
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            started = shadowOf(account).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // after a pick from an order was cancelled, the account's list still edits a tapped receiver
        ReceiverListActivity.mTarget = 1;
        ReceiverListActivity list = Robolectric.buildActivity(ReceiverListActivity.class, started).setup().get();
        ListView receivers = ((PullToRefreshListView) list.findViewById(R.id.pfl_receiver_list)).getRefreshableView();
        // The predicate receiver -> true matches any Receiver, so this waits until the list holds
        // at least one row.
        assertTrue(TestSupport.waitFor(() -> ShopTestSupport.position(receivers, Receiver.class, receiver -> true) >= 0));
        receivers.performItemClick(null, ShopTestSupport.position(receivers, Receiver.class, receiver -> true), 0);
        assertEquals(AddressEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
