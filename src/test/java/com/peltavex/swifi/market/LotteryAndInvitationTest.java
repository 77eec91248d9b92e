/*
 * Checks the lottery list and its detail screen, then the invitation code text screen, under
 * Robolectric. The first test uses the server's normal reply. The second sets a reply with
 * TestSupport.answer before building each screen and before scrolling for a page, covering an
 * empty body and an empty next page. The loading dialog comes from ShadowDialog.getLatestDialog
 * right after the action that opens it, because that call returns only the most recent dialog.
 */
package com.peltavex.swifi.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.InvitationCodeDescriptionActivity;
import com.peltavex.swifi.activity.LotteryDetailActivity;
import com.peltavex.swifi.activity.LotteryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My lottery list and its detail, and the invitation code text. */
@RunWith(RobolectricTestRunner.class)
public class LotteryAndInvitationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    @Test
    public void lotteryListShowsTheDrawsAndARowOpensItsPrize() {
        LotteryListActivity lotteries = Robolectric.buildActivity(LotteryListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) lotteries.findViewById(R.id.activity_lottery_list)).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 2));
        // Each row shows its entrant count with a fixed suffix, here 128 for the first draw.
        assertEquals("128人参与", TestSupport.text(TestSupport.rows(list).getView(0, null, list), R.id.lottery_person_count));

        // Position 2 is the second draw because one header sits ahead of the rows; the click
        // passes that draw's prizeId, p2, to the detail screen.
        list.performItemClick(null, 2, 1);
        Intent intent = shadowOf(lotteries).getNextStartedActivity();
        assertEquals("p2", intent.getStringExtra("prizeId"));
        // The detail screen is built from the intent the list started, so it loads prize p2.
        LotteryDetailActivity detail = Robolectric.buildActivity(LotteryDetailActivity.class, intent).setup().get();
        TextView prize = detail.findViewById(R.id.lottery_prize);
        assertTrue(TestSupport.waitFor(() -> prize.getText().toString().equals("Headphones for three entrants.")));
        assertEquals("Second prize", TestSupport.text(detail, R.id.lottery_prize_class));
    }

    @Test
    public void lotteryListClosesItsDialogOnAnEmptyReplyAndKeepsItsRowsOnAnEmptyNextPage() {
        // An empty reply body must still close the loading dialog and show the no-data view.
        TestSupport.answer("");
        LotteryListActivity empty = Robolectric.buildActivity(LotteryListActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitFor(() -> empty.findViewById(R.id.no_data_remind).getVisibility() == View.VISIBLE));
        assertFalse(dialog.isShowing());

        // Row template whose two %d fill the id and the prizeId, so the two rows get l1 and p1,
        // then l2 and p2.
        String row = "{\"id\":\"l%d\",\"prizeId\":\"p%d\",\"title\":\"Draw\",\"prizeClass\":\"First prize\",\"personCount\":\"3\"}";
        // myLotteryCount 3 is above the 2 rows returned, so reaching the end of the list asks for
        // a further page.
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"myLotteryList\":[" + String.format(row, 1, 1) + ","
                + String.format(row, 2, 2) + "],\"myLotteryCount\":3}}");
        LotteryListActivity lotteries = Robolectric.buildActivity(LotteryListActivity.class).setup().get();
        PullToRefreshListView ptr = lotteries.findViewById(R.id.activity_lottery_list);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(ptr.getRefreshableView()).getCount() == 2));
        // The next page is empty while the total still says 3, and the two rows already shown must
        // survive it.
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"myLotteryList\":[],\"myLotteryCount\":3}}");
        ShopTestSupport.scrollToEnd(ptr);
        Dialog next = ShadowDialog.getLatestDialog();
        // The page request shows its own loading dialog, which must close on the empty page,
        // leaving the list visible and the no-data view gone.
        assertTrue(next.isShowing());
        assertTrue(TestSupport.waitFor(() -> !next.isShowing()));
        assertEquals(View.VISIBLE, ptr.getVisibility());
        assertEquals(View.GONE, lotteries.findViewById(R.id.no_data_remind).getVisibility());
    }

    @Test
    public void invitationCodeTextShowsUnderTheGivenTitleAndBackCloses() {
        Intent intent = new Intent(app, InvitationCodeDescriptionActivity.class).putExtra("title", "邀请码说明");
        InvitationCodeDescriptionActivity screen =
                Robolectric.buildActivity(InvitationCodeDescriptionActivity.class, intent).setup().get();
        // The title bar shows the title extra as given.
        assertEquals("邀请码说明", TestSupport.text(screen, R.id.tvTitle_titlebar_layout));
        ViewGroup text = screen.findViewById(R.id.llText1_activity_invitation_code_desc);
        // The second child of the first text block holds the invitation code description resource.
        assertEquals(app.getString(R.string.invite_code_desc_content1), ((TextView) text.getChildAt(1)).getText().toString());
        screen.findViewById(R.id.ivBack_titlebar_layout).performClick();
        assertTrue(screen.isFinishing());
    }
}
