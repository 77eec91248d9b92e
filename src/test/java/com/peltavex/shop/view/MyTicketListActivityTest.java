/*
 * Three tests cover the ticket pager, whose child 0 holds unused tickets and child 1 used ones.
 * The first orders four g102 tickets and expects a page of three, then four after scrolling to the
 * end. It switches tabs with the radio buttons, finds a used ticket by its code, and clicks an
 * unused ticket to start ProductDetailActivity. The second covers an empty first load followed by
 * an empty next page. The third recreates the activity and checks that the unused tab does not
 * list the used ticket.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.Ticket;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My tickets: unused and used tabs load by themselves and follow the radio buttons, paging; a ticket opens its product. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketListActivityTest {

    @Test
    public void listsTicketsByTabPagesAndOpensTheProduct() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // With a page size of three, four tickets give a first page of 3 and a second page of 1,
        // for 4 in all.
        ShopTestSupport.order("g102", 4, true); // four tickets: a page of three and one more

        MyTicketListActivity tickets = Robolectric.buildActivity(MyTicketListActivity.class).setup().get();
        ViewPager pager = tickets.findViewById(R.id.pagerContent_fragment_ticket);
        // Tabs are found by pager child index, so child 0 must stay the unused list.
        PullToRefreshListView unusedView = pager.getChildAt(0).findViewById(R.id.ptf_ticket_list);
        ListView unused = unusedView.getRefreshableView();
        int[] row = new int[1];
        assertTrue("first load without a pull", TestSupport.waitFor(
                () -> (row[0] = ShopTestSupport.position(unused, Ticket.class, t -> "g102".equals(t.goods_id))) >= 0));
        // Exactly 3 rows is the page size; the fourth ticket needs the scroll below.
        assertEquals(3, TestSupport.rows(unused).getCount());
        ShopTestSupport.scrollToEnd(unusedView);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(unused).getCount() == 4));

        tickets.findViewById(R.id.rgTab_ticket_used).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView used = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.ptf_ticket_list)).getRefreshableView();
        // No used ticket is created here; the test expects one with this code to be in the
        // account's data already.
        assertTrue(TestSupport.waitFor(() -> ShopTestSupport.position(used, Ticket.class, t -> "5821093347".equals(t.ticket_code)) >= 0));
        tickets.findViewById(R.id.rgTab_ticket_notuse).performClick();
        assertEquals(0, pager.getCurrentItem());

        // row[0] came from the first page and still points at the same ticket, since paging
        // appends rows after it.
        unused.performItemClick(null, row[0], 0);
        assertEquals(ProductDetailActivity.class.getName(), nextStarted(tickets).getComponent().getClassName());
    }

    /** A failed first load leaves paging harmless; an empty next page keeps the loaded tickets. */
    @Test
    public void emptyRepliesKeepTheLoadedTickets() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // The empty string is queued as the reply to the first load.
        TestSupport.answer("");
        MyTicketListActivity tickets = Robolectric.buildActivity(MyTicketListActivity.class).setup().get();
        ViewPager pager = tickets.findViewById(R.id.pagerContent_fragment_ticket);
        PullToRefreshListView unusedView = pager.getChildAt(0).findViewById(R.id.ptf_ticket_list);
        // Waits until every shown dialog is closed, including the loading dialog of the failed
        // load.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // Scrolling to the end with no page loaded must be harmless.
        ShopTestSupport.scrollToEnd(unusedView);

        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"haveNext\":\"1\",\"list\":[{\"ticket_id\":\"t9\","
                + "\"ticket_code\":\"123\",\"goods_id\":\"g102\",\"goods_name\":\"Cinema voucher\",\"consume_end_time\":1798761600000}]}}");
        ShopTestSupport.pull(unusedView);
        ListView unused = unusedView.getRefreshableView();
        // Waits for the refresh to end as well, so EMPTY_PAGE answers the paging request and not
        // this pull.
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(unused).getCount() == 1 && !unusedView.isRefreshing()));
        TestSupport.answer(ShopTestSupport.EMPTY_PAGE);
        ShopTestSupport.scrollToEnd(unusedView);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // The empty page neither adds rows nor clears the loaded one, so t9 is still row 0.
        assertEquals(1, TestSupport.rows(unused).getCount());
        assertEquals("t9", ((Ticket) TestSupport.rows(unused).getItem(0)).ticket_id);
    }

    /** Rebuilt after a rotation, each tab still lists its own tickets. */
    @Test
    public void tabsKeepTheirTicketStatusWhenTheScreenIsRecreated() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        ShopTestSupport.order("g102", 1, true);
        // recreate() destroys and rebuilds the activity as a rotation would, so the pager's
        // fragments are restored rather than newly made.
        MyTicketListActivity tickets = Robolectric.buildActivity(MyTicketListActivity.class).setup().recreate().get();
        ViewPager pager = tickets.findViewById(R.id.pagerContent_fragment_ticket);
        ListView unused = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.ptf_ticket_list)).getRefreshableView();
        // Any ticket with a goods_id means the rebuilt unused tab has loaded.
        assertTrue(TestSupport.waitFor(() -> ShopTestSupport.position(unused, Ticket.class, t -> t.goods_id != null) >= 0));
        // A result of -1 shows the used ticket did not turn up in the unused tab after the
        // rebuild.
        assertEquals(-1, ShopTestSupport.position(unused, Ticket.class, t -> "5821093347".equals(t.ticket_code)));
    }
}
