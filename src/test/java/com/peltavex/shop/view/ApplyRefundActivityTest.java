/*
 * Drives the refund application screen under Robolectric in two ways: from an order detail screen
 * whose action button leads to a refund before shipment, and directly with an OrderDetail extra
 * and isRefund false for after-sales. Each test signs in first, picks a reason from the popup list
 * the screen fills from its reply, then submits. It takes the intent the screen started and checks
 * that it targets ApplyRefundOkActivity with the expected isRefund flag. The after-sales test also
 * checks amount validation against total_product_price and the photo slot flow through
 * SelectionPictureActivity's result.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.click;
import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static com.peltavex.shop.ShopTestSupport.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.shop.entity.OrderDetail;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.SelectionPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;

/** A refund before shipment, and after-sales with an amount and photos, each with a reason from the server. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRefundActivityTest {

    @Before
    public void signIn() {
        // Runs before each test so every request the screens make is made as the signed-in
        // account.
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /** Picks the first reason of the server's list from the screen's popup; it must be the one given. */
    private static void chooseReason(ApplyRefundActivity apply, String first) throws InterruptedException {
        // Tapping the reason box opens a popup, and the shadow application keeps the latest popup
        // window, whose content view holds the reason list.
        click(apply, R.id.rl_refund_reason_box);
        ListView reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.goods_refund_reason_list);
        // The list's adapter is filled after the reply arrives, so wait until it exists and has a
        // row before clicking; performItemClick at position 0 with a null view selects the first
        // reason.
        assertTrue(TestSupport.waitFor(() -> reasons.getAdapter() != null && reasons.getCount() > 0));
        reasons.performItemClick(null, 0, 0);
        // The chosen reason is copied into the reason text view, so comparing it checks both the
        // selection and which reason list the server sent.
        assertEquals(first, TestSupport.text(apply, R.id.tv_refund_reason));
    }

    @Test
    public void refundsAPaidOrderBeforeShipment() throws Exception {
        // The helper places an order for goods g102 and returns its order serial, which the detail
        // screen is opened with.
        String orderSn = order("g102", 1, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("order_sn", orderSn);
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        TextView action = detail.findViewById(R.id.tv_payment);
        // The action button shows the refund label only after the order detail has loaded, so wait
        // for it rather than clicking at once.
        assertTrue(TestSupport.waitFor(() -> "申请退款".equals(action.getText().toString())));
        action.performClick();

        // The refund screen is built from the intent the detail screen fired, so it gets exactly
        // the extras the detail passes.
        ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, nextStarted(detail)).setup().get();
        // Submitting before a reason is chosen must be refused with the reason reminder toast.
        click(apply, R.id.btn_refund_submit);
        assertEquals(apply.getString(R.string.choise_reason_remind), ShadowToast.getTextOfLatestToast());
        chooseReason(apply, "Bought by mistake"); // a reason before shipment
        click(apply, R.id.btn_refund_submit);

        // The refund path passes isRefund true and the same order serial on to the confirmation
        // screen.
        Intent ok = nextStarted(apply);
        assertEquals(ApplyRefundOkActivity.class.getName(), ok.getComponent().getClassName());
        assertTrue(ok.getBooleanExtra("isRefund", false));
        assertEquals(orderSn, ok.getStringExtra("order_sn"));
    }

    @Test
    public void afterSalesTakesAnAmountUpToTheProductTotalAndPhotos() throws Exception {
        // Built by hand rather than from a detail screen so the product total is fixed at 9.90,
        // the number the hint and the error text both show.
        OrderDetail order = new OrderDetail();
        order.order_sn = order("g102", 1, true);
        order.total_product_price = new BigDecimal("9.90");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class)
                .putExtra("order", order).putExtra("isRefund", false);
        ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, intent).setup().get();
        EditText amount = apply.findViewById(R.id.edt_refund_money);
        assertEquals("不能大于9.90元", amount.getHint().toString());
        chooseReason(apply, "Damaged"); // an after-sales reason

        // 10 is above 9.90, so it is refused with the limit message; 1.234 has three decimals and
        // gets the format reminder; 5.50 is under the limit with two decimals and passes.
        amount.setText("10");
        click(apply, R.id.btn_refund_submit);
        assertEquals("退款金额不能大于9.90元", ShadowToast.getTextOfLatestToast());
        amount.setText("1.234");
        click(apply, R.id.btn_refund_submit);
        assertEquals(apply.getString(R.string.input_right_money_remind), ShadowToast.getTextOfLatestToast());
        amount.setText("5.50");

        // A real 40x30 JPEG is written to the cache dir so the path handed back to the screen
        // names an existing image file.
        File photo = new File(apply.getCacheDir(), "damage.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The image container's first child is the row of photo slots; a slot's tag holds a picked
        // file path, or "0" for an empty slot that adds a photo.
        ViewGroup slots = (ViewGroup) ((ViewGroup) apply.findViewById(R.id.refund_imgs_linearl)).getChildAt(0);
        slots.getChildAt(0).performClick();
        slots.getChildAt(0).performClick(); // a double tap opens one picker
        // Taking this intent and then finding no next one proves the two taps started only one
        // picker.
        Intent picker = nextStarted(apply);
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(SelectionPictureActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(apply.getString(R.string.upload_img), picker.getStringExtra("title"));
        // Delivers the picker's result as the system would, with the picked path under "file".
        shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file", photo.getPath()));
        assertEquals(photo.getPath(), slots.getChildAt(0).getTag());
        // Filling slot 0 appends a fresh slot tagged "0".
        assertEquals("0", slots.getChildAt(1).getTag()); // the next slot adds another

        click(apply, R.id.btn_refund_submit);
        Intent ok = nextStarted(apply);
        assertEquals(ApplyRefundOkActivity.class.getName(), ok.getComponent().getClassName());
        // The default passed here is true, so a false result shows the after-sales path set the
        // flag itself.
        assertFalse(ok.getBooleanExtra("isRefund", true));
    }
}
