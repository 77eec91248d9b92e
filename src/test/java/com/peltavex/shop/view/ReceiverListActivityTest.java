/*
 * These tests drive ReceiverListActivity together with AddressEditActivity and the region screen
 * EditAddressActivity. Each child screen's result is handed back to its parent with receiveResult.
 * The main test adds a default receiver, checks the default flag moves off Tester, checks that a
 * merely created list shows cached rows, then deletes both receivers until the no-data view shows.
 * save adds receivers through WebServiceIf.savaReceiver. The other tests cover a default saved
 * after the old default was deleted elsewhere, a refused sixth receiver, and picker mode with
 * mTarget set to 1.
 */
package com.peltavex.shop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peltavex.shop.ShopTestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.DeleteReceiverRequestBody;
import com.peltavex.shop.entity.Receiver;
import com.peltavex.shop.entity.SavaReceiverRequestBody;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.EditAddressActivity;
import com.peltavex.swifi.network.WebServiceIf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Receiver addresses: the cached list, pull to refresh, adding a default one with a region, deleting, the picker. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverListActivityTest {

    /**
     * Runs before each test, so every screen and save call has a signed-in session.
     */
    @Before
    public void signIn() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /**
     * The rows live in the inner ListView of the pull-to-refresh wrapper.
     */
    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pfl_receiver_list)).getRefreshableView();
    }

    /**
     * Matches rows on ship_name and returns a negative position when none has it.
     */
    private static int position(Activity activity, String shipName) {
        return ShopTestSupport.position(list(activity), Receiver.class, receiver -> shipName.equals(receiver.ship_name));
    }

    @Test
    public void addsAReceiverWithARegionThenDeletesIt() throws Exception {
        ReceiverListActivity list = Robolectric.buildActivity(ReceiverListActivity.class).setup().get();
        // Tester is not added by this test; it is expected on the signed-in account from the
        // start.
        assertTrue("first load without a pull", TestSupport.waitFor(() -> position(list, "Tester") >= 0));

        // The title bar's menu icon opens a blank edit screen for a new receiver.
        list.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        ((EditText) edit.findViewById(R.id.edt_name)).setText("Wang");
        ((EditText) edit.findViewById(R.id.edt_phone_num)).setText("13900000000");
        ((EditText) edit.findViewById(R.id.edt_address)).setText("12345");
        click(edit, R.id.btn_save);
        // The first save, with no region chosen yet, is refused with the choise_area toast.
        assertEquals(edit.getString(R.string.choise_area), ShadowToast.getTextOfLatestToast());

        click(edit, R.id.ll_choise_address);
        Intent toRegion = shadowOf(edit).getNextStartedActivity();
        EditAddressActivity region = Robolectric.buildActivity(EditAddressActivity.class, toRegion).setup().get();
        // Opening the province list starts a chain of dialogs, where each item click opens the
        // next level's list.
        region.findViewById(R.id.tvProvince_activity_edit_address).performClick();
        for (String name : new String[] { "广东省", "深圳市", "南山区" }) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            int item = 0;
            // An unbounded search for the item equal to name; it relies on the name being in the
            // dialog's list.
            while (!name.equals(dialog.getListView().getAdapter().getItem(item))) {
                item++;
            }
            shadowOf(dialog).clickOnItem(item);
        }
        // The region screen has finished with RESULT_OK after the district pick.
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        // The result is forwarded to the edit screen by hand, because activities built one by one
        // do not pass results to each other.
        shadowOf(edit).receiveResult(toRegion, Activity.RESULT_OK, shadowOf(region).getResultIntent());
        // The three picked names are joined without separators.
        assertEquals("广东省深圳市南山区", ((EditText) edit.findViewById(R.id.edt_area_store)).getText().toString());

        click(edit, R.id.btn_save);
        // With the region set, the all-digit address "12345" is refused with the
        // address_not_all_num toast.
        assertEquals(edit.getString(R.string.address_not_all_num), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edt_address)).setText("88 Keyuan Road");
        ((CheckBox) edit.findViewById(R.id.cb_is_default)).setChecked(true);
        click(edit, R.id.btn_save);
        // Saving is asynchronous, so the test waits for the edit screen to finish after the reply.
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        // Handing back the edit result is what makes the list reload and show Wang.
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(TestSupport.waitFor(() -> position(list, "Wang") >= 0));
        assertTrue(((Receiver) list(list).getItemAtPosition(position(list, "Wang"))).is_default);
        // Making Wang the default clears Tester's flag in the reloaded list.
        assertFalse(((Receiver) list(list).getItemAtPosition(position(list, "Tester"))).is_default);

        // the next visit shows the list from the SQLite cache before any reply
        ReceiverListActivity cached = Robolectric.buildActivity(ReceiverListActivity.class).create().get();
        // Only create() was called, so any row present here came from the cache rather than from a
        // load.
        assertTrue(position(cached, "Wang") >= 0);

        // an existing address opens with its region's names; deleting the last one leaves the no-data remind
        edit = delete(list, "Wang");
        assertEquals("深圳市南山区", ((EditText) edit.findViewById(R.id.edt_area_store)).getText().toString());
        assertTrue(TestSupport.waitFor(() -> position(list, "Wang") < 0));
        assertEquals("北京市东城区", ((EditText) delete(list, "Tester").findViewById(R.id.edt_area_store)).getText().toString());
        // Once the last receiver is gone, the list shows the ndr_show no-data view.
        assertTrue(TestSupport.waitFor(() -> list.findViewById(R.id.ndr_show).getVisibility() == View.VISIBLE));
        assertEquals(-1, ShopTestSupport.position(list(list), Receiver.class, receiver -> true));
    }

    /** Opens the address from the list, deletes it and hands the edit screen's result back to the list. */
    private static AddressEditActivity delete(ReceiverListActivity list, String shipName) throws InterruptedException {
        // Tapping a row outside picker mode opens the edit screen for that receiver.
        list(list).performItemClick(null, position(list, shipName), 0);
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        click(edit, R.id.btn_delete);
        // Deleting answers asynchronously, so the test waits for the screen to finish before
        // forwarding its result.
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return edit;
    }

    /** Adds a receiver at the stand-in, as another device would. */
    private static void save(String shipName, String isDefault) {
        SavaReceiverRequestBody receiver = new SavaReceiverRequestBody();
        // An empty receiver_id marks a new receiver rather than an update.
        receiver.receiver_id = "";
        receiver.is_default = isDefault;
        receiver.ship_name = shipName;
        receiver.mobile = "13900000000";
        receiver.area_store = "110101";
        receiver.address = "2 Main Street";
        ShopTestSupport.reply(callback -> WebServiceIf.savaReceiver(RuntimeEnvironment.getApplication(), receiver, callback));
    }

    @Test
    public void closesAfterTheOldDefaultIsSavedAndReportsItsFailure() throws Exception {
        // Li is saved with is_default "1", so Li becomes the account's default receiver.
        save("Li", "1");
        ReceiverListActivity list = Robolectric.buildActivity(ReceiverListActivity.class).setup().get();
        // The pull forces a server load, because a cached list may not contain Li yet.
        ShopTestSupport.pull((PullToRefreshListView) list.findViewById(R.id.pfl_receiver_list)); // past any cached list
        assertTrue(TestSupport.waitFor(() -> position(list, "Li") >= 0));
        // the list's default is deleted elsewhere before Tester is made the default here
        DeleteReceiverRequestBody gone = new DeleteReceiverRequestBody();
        // The id comes from the row on screen, so the server removes a receiver the list still
        // shows.
        gone.receiver_id = ((Receiver) list(list).getItemAtPosition(position(list, "Li"))).receiver_id;
        ShopTestSupport.reply(callback -> WebServiceIf.deleteReceiver(RuntimeEnvironment.getApplication(), gone, callback));

        list(list).performItemClick(null, position(list, "Tester"), 0);
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((CheckBox) edit.findViewById(R.id.cb_is_default)).setChecked(true);
        click(edit, R.id.btn_save);
        // Runs the main looper one task at a time until the edit screen finishes or 30000 ms pass,
        // sleeping 20 ms when idle so replies can arrive. The toast and dialog are then checked at
        // the moment of closing.
        ShadowLooper main = shadowOf(Looper.getMainLooper()); // one task at a time, to see the screen as it closes
        for (long end = System.currentTimeMillis() + 30_000; !edit.isFinishing() && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
        }
        assertTrue(edit.isFinishing());
        // The toast carries the server's error, which names the deleted receiver's id.
        assertEquals("No receiver " + gone.receiver_id, ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed even though the save failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusesASixthReceiver() {
        // Saves receivers 2 to 5, four in all, which with Tester makes five.
        for (int i = 2; i <= 5; i++) {
            save("Receiver " + i, null);
        }
        ReceiverListActivity list = Robolectric.buildActivity(ReceiverListActivity.class).setup().get();
        ShopTestSupport.pull((PullToRefreshListView) list.findViewById(R.id.pfl_receiver_list)); // past any cached list
        assertTrue(TestSupport.waitFor(() -> position(list, "Receiver 5") >= 0));

        list.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        // The add is refused with a toast before anything starts, so no activity intent is left.
        assertEquals("收货人信息不能超过5条!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void asAPickerReturnsTheChosenReceiver() {
        // mTarget is static, so picker mode must be set before the screen is built.
        ReceiverListActivity.mTarget = 1;
        ReceiverListActivity list = Robolectric.buildActivity(ReceiverListActivity.class).setup().get();
        ShopTestSupport.pull((PullToRefreshListView) list.findViewById(R.id.pfl_receiver_list)); // past any cached list
        assertTrue(TestSupport.waitFor(() -> position(list, "Tester") >= 0));

        list(list).performItemClick(null, position(list, "Tester"), 0);

        // In picker mode a tap finishes the screen at once, with no wait.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals("1 Main Street", result.getStringExtra("address"));
        assertEquals("13800000001", result.getStringExtra("mobile"));
        // The pick resets mTarget to 0, so a later list opens in normal mode.
        assertEquals(0, ReceiverListActivity.mTarget);
    }
}
