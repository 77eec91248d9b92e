/*
 * Drives a return from its request to its tracking number through the shop screens against the
 * local test backend. The first test files a reship request for a new order and waits for the
 * backend to accept it. It then walks from order detail to RefundInfoActivity, its timeline in
 * RefundDetailsActivity, and RefundLogisticsActivity, where carrier choice and the tracking-number
 * checks run. Each screen is built from the intent the screen before it started, so the steps must
 * run in this order. The second test replaces server replies with a fixed list holding a carrier
 * that has no logo field.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.click;
import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.entity.ApplyRefundRequestBody;
import com.peltavex.shop.entity.DeliveryCorp;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The refund record from the order detail, its timeline, and the return's carrier and tracking number. */
@RunWith(RobolectricTestRunner.class)
public class RefundInfoActivityTest {

    @Test
    public void showsTheRecordAndTimelineAndTakesTheReturnsTrackingNumber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signIn(context);
        ApplyRefundRequestBody reship = new ApplyRefundRequestBody();
        // The order number is what later screens are checked against: the refund code shown is
        // this number with R in front.
        reship.order_sn = ShopTestSupport.order("g102", 1, true);
        reship.reason = "Damaged";
        reship.refund_total = "9.90";
        reship.remark = "";
        ShopTestSupport.reply(callback -> WebServiceIf.applyReship(context, new HashMap<>(), reship, callback));
        Thread.sleep(3100); // the stand-in's seller accepts a return 3 s later

        Intent intent = new Intent(context, MyOrderDetailActivity.class).putExtra("order_sn", reship.order_sn);
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        // The test takes iv_more turning visible as the sign that the detail reply has arrived and
        // been bound, so the status row is clicked only on a loaded screen.
        assertTrue(TestSupport.waitFor(() -> detail.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.ll_order_status).performClick();
        RefundInfoActivity info = Robolectric.buildActivity(RefundInfoActivity.class, nextStarted(detail)).setup().get();
        assertEquals("R" + reship.order_sn, TestSupport.text(info, R.id.rinfo_tv_refund_code));
        assertEquals("卖家确认退款申请", TestSupport.text(info, R.id.tv_refund_status));

        info.findViewById(R.id.rinfo_tv_refund_status).performClick();
        RefundDetailsActivity timeline = Robolectric.buildActivity(RefundDetailsActivity.class, nextStarted(info)).setup().get();
        ExpandableListView states = timeline.findViewById(R.id.refund_expandlist);
        // After the acceptance the timeline holds two states, and group 0, the current one,
        // carries the return address.
        assertEquals(2, states.getExpandableListAdapter().getGroupCount());
        View current = states.getExpandableListAdapter().getGroupView(0, false, null, states);
        assertTrue(TestSupport.text(current, R.id.two_complete_addrs).contains("9 Depot Road"));
        // rows recycled between the states: the earlier one shows no address, the current one is green again
        View earlier = states.getExpandableListAdapter().getGroupView(1, false, current, states);
        assertEquals(View.GONE, earlier.findViewById(R.id.two_complete_addrs).getVisibility());
        View again = states.getExpandableListAdapter().getGroupView(0, false, earlier, states);
        assertEquals(timeline.getColor(R.color.green), ((TextView) again.findViewById(R.id.two_status_name)).getCurrentTextColor());

        info.findViewById(R.id.btn_write_logistics_num).performClick();
        RefundLogisticsActivity logistics = Robolectric.buildActivity(RefundLogisticsActivity.class, nextStarted(info)).setup().get();
        // Submitting before a carrier is picked stops at the carrier check, shown as a toast.
        click(logistics, R.id.btn_refundsub_submit);
        assertEquals("请选择物流商", ShadowToast.getTextOfLatestToast());

        click(logistics, R.id.ll_choise_delis);
        Intent toCarriers = nextStarted(logistics);
        RefundDeliveryActivity carriers = Robolectric.buildActivity(RefundDeliveryActivity.class, toCarriers).setup().get();
        ListView list = ((PullToRefreshListView) carriers.findViewById(R.id.choise_delivery)).getRefreshableView();
        int[] row = new int[1];
        // position stays negative until the loaded list holds a DeliveryCorp with the wanted name,
        // and the one-element array carries that row out of the lambda.
        assertTrue("first load without a pull", TestSupport.waitFor(() -> (row[0] = ShopTestSupport.position(list,
                DeliveryCorp.class, corp -> "Swift Express".equals(corp.delivery_corp_name))) >= 0));
        list.performItemClick(null, row[0], 0);
        // receiveResult hands the picker's result code and intent to the logistics screen as if
        // the picker had returned, which supplies the chosen carrier.
        shadowOf(logistics).receiveResult(toCarriers, shadowOf(carriers).getResultCode(), shadowOf(carriers).getResultIntent());

        EditText number = logistics.findViewById(R.id.editText_deli_osno);
        // The checks run in order: AB-1234567 is 10 characters but fails the letters-or-digits
        // rule for its hyphen, SF123 passes that rule with only 5 characters against a minimum of
        // 10, and SF12345678 has exactly 10 and is sent.
        number.setText("AB-1234567");
        click(logistics, R.id.btn_refundsub_submit);
        assertEquals("物流单号由字母或数字组成", ShadowToast.getTextOfLatestToast());
        number.setText("SF123");
        click(logistics, R.id.btn_refundsub_submit);
        assertEquals("运单号不能少于10位", ShadowToast.getTextOfLatestToast());
        number.setText("SF12345678");
        click(logistics, R.id.btn_refundsub_submit);
        // On success the screen finishes after the server's reply, so the toast is read only once
        // isFinishing holds.
        assertTrue(TestSupport.waitFor(logistics::isFinishing));
        assertEquals("提交物流信息成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsACarrierWithoutALogo() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // answer gives every later request this JSON, encrypted as the server would, and its
        // single carrier has no logo field.
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"list\":[{\"pk_id\":\"c9\",\"delivery_corp_name\":\"By hand\"}]}}");
        RefundDeliveryActivity carriers = Robolectric.buildActivity(RefundDeliveryActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) carriers.findViewById(R.id.choise_delivery)).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 1));
        assertEquals("By hand", TestSupport.text(TestSupport.rows(list).getView(0, null, list), R.id.tv_delivery_corp_name));
    }
}
