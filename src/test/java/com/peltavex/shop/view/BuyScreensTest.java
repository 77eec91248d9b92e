/*
 * Exercises the shop's buying screens under Robolectric: the sale and lottery lists with paging
 * and countdowns, product detail with specification choice, order confirmation with delivery type,
 * contact phone and quantity, payment through PayTask, and the result and lottery draw screens.
 * Each test signs in first and resets the static PayTask.answer to unpaid afterwards, since that
 * field is shared by all tests. Screens are chained by taking the intent one activity started,
 * with next checking its target class, and building the next activity from it; results are fed
 * back with receiveResult. TestSupport.answer sets a reply for the requests that follow, which
 * lets a test feed empty or failing replies, and waitFor polls until asynchronous replies have
 * updated the views.
 */
package com.peltavex.shop.view;

import static com.peltavex.shop.ShopTestSupport.click;
import static com.peltavex.swifi.TestSupport.rows;
import static com.peltavex.swifi.TestSupport.text;
import static com.peltavex.swifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.db.ReceiverCacheDao;
import com.peltavex.shop.entity.DeleteReceiverRequestBody;
import com.peltavex.shop.entity.GoodsDetail;
import com.peltavex.shop.entity.GoodsDetailRequestBody;
import com.peltavex.shop.entity.GoodsOnSale;
import com.peltavex.shop.entity.LuckDraw;
import com.peltavex.shop.entity.OrderDetailRequestBody;
import com.peltavex.shop.entity.SubmitOrderRequestBody;
import com.peltavex.shop.utils.GoodsUtils;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.network.WebServiceIf;
import com.peltavex.swifi.util.SharedPreferencesInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** The shop's buying screens against the backend stand-in, signed in as its account (group "007"). */
@RunWith(RobolectricTestRunner.class)
public class BuyScreensTest {

    @Before
    public void signIn() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaid() {
        // Puts back the unpaid answer so a test that set PayTask.answer to paid does not change
        // the outcome of later tests.
        PayTask.answer = PayTask.NOT_PAID;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = ShopTestSupport.nextStarted(activity);
        // Checking the target class makes a test fail at the wrong navigation rather than later,
        // when building the activity from the intent.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The detail screen GoodsUtils opens for the goods, as a list row's click opens it. */
    private static ProductDetailActivity detail(String goodsId, String ptId) {
        // A bare Activity serves as host because getGoodsDetail needs an activity to start the
        // detail screen from.
        Activity host = start(Activity.class, null);
        GoodsUtils.getGoodsDetail(new GoodsDetailRequestBody("", goodsId, ptId, "1", "0"), host);
        ProductDetailActivity detail = start(ProductDetailActivity.class, next(host, ProductDetailActivity.class));
        // Waits until the receiver list is cached so order screens opened from this detail find
        // the receivers.
        assertTrue(waitFor(() -> ReceiverCacheDao.getInstance(detail).getReceiverList() != null));
        return detail;
    }

    @Test
    public void goodsOnSaleListShowsSessionsWithCountdownsAndPages() {
        GoodsOnSaleListActivity list = start(GoodsOnSaleListActivity.class, null);
        PullToRefreshListView view = list.findViewById(R.id.pfl_goods_list);
        ListAdapter adapter = rows(view.getRefreshableView());
        // The first page holds three goods.
        assertTrue(waitFor(() -> adapter.getCount() == 3));
        View first = adapter.getView(0, null, view.getRefreshableView());
        assertEquals("【秒杀】Thermos cup", text(first, R.id.id_product_list_item_product_name));
        assertTrue(text(first, R.id.tv_seckill_time).endsWith("正在疯抢..."));
        // The hour field of a running countdown is always two digits, zero-padded.
        assertTrue(text(first, R.id.timedown_hour).matches("\\d\\d"));

        // Scrolling to the end requests the next page, which appends one item, g105, as the fourth
        // row.
        ShopTestSupport.scrollToEnd(view);
        assertTrue(waitFor(() -> adapter.getCount() == 4));
        assertEquals("g105", ((GoodsOnSale) adapter.getItem(3)).goods_id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // two countdown ticks: no session ends, no reload
        // Once the dialog is closed, a count still at 4 shows the ticks did not trigger a reload.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(4, adapter.getCount());
        ShopTestSupport.pull(view); // a pull loads the first page again
        // A pull replaces the list rather than appending, so the count goes back from 4 to 3.
        assertTrue(waitFor(() -> adapter.getCount() == 3));
    }

    /** An empty next page keeps the goods and their countdown, an empty reply closes the dialog, and closing the screen stops the countdown. */
    @Test
    public void goodsOnSaleListKeepsCountingOnEmptyRepliesAndStopsWhenClosed() {
        // The controller is kept so the test can later take the activity through pause, stop and
        // destroy.
        ActivityController<GoodsOnSaleListActivity> controller = Robolectric.buildActivity(GoodsOnSaleListActivity.class).setup();
        PullToRefreshListView view = controller.get().findViewById(R.id.pfl_goods_list);
        ListAdapter adapter = rows(view.getRefreshableView());
        assertTrue(waitFor(() -> adapter.getCount() == 3));
        TestSupport.answer(ShopTestSupport.EMPTY_PAGE);
        ShopTestSupport.scrollToEnd(view);
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        GoodsOnSale first = (GoodsOnSale) adapter.getItem(0);
        assertEquals("g101", first.goods_id);
        // time holds the milliseconds left; one second of main-looper time must lower it by
        // exactly 1000, for example from t to t - 1000, which shows the countdown still ticks
        // after the empty page.
        long left = first.time;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1000, (long) first.time);

        // An empty string is given as the reply to the pull; the screen must still end the refresh
        // and close its dialog.
        TestSupport.answer("");
        ShopTestSupport.pull(view);
        assertTrue(waitFor(() -> !view.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing()));
        // After destroy, three seconds of looper time must leave time unchanged, so the
        // countdown's callbacks were removed.
        controller.pause().stop().destroy();
        long closed = first.time;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(closed, (long) first.time);
    }

    /** A refusal cached today (by the framework's clock, which DateUtils.isToday reads) for this account. */
    @Test
    public void refusedGroupShowsWaitingImageInsteadOfList() {
        // The cached value joins three parts with "&": a status, a time that must fall today, and
        // the account it must match; here the status is the refusing one.
        SharedPreferencesInfo.saveTagString(RuntimeEnvironment.getApplication(), "shop_auth",
                "1&" + ShadowSystem.currentTimeMillis() + "&" + TestSupport.account());
        GoodsOnSaleListActivity list = start(GoodsOnSaleListActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_waiting).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.pfl_goods_list).getVisibility());
    }

    @Test
    public void luckDrawListShowsLotteryGoods() {
        LuckDrawListActivity list = start(LuckDrawListActivity.class, null);
        PullToRefreshListView view = list.findViewById(R.id.prf_luckdraw_list);
        ListAdapter adapter = rows(view.getRefreshableView());
        assertTrue(waitFor(() -> adapter.getCount() == 3));
        assertEquals("g201", ((LuckDraw) adapter.getItem(0)).goods_id);
        View first = adapter.getView(0, null, view.getRefreshableView());
        assertEquals("【抽奖】Tablet lottery", text(first, R.id.tv_goods_name));
        assertTrue(text(first, R.id.tv_join_count).matches("已有\\d+人参与"));
    }

    /** An empty next page keeps the loaded lottery goods; an empty reply to a pull closes the loading dialog. */
    @Test
    public void luckDrawListKeepsItsGoodsOnEmptyReplies() {
        // Status "0" with today's time and this account lets the lottery list load, where the "1"
        // above shows the waiting image.
        SharedPreferencesInfo.saveTagString(RuntimeEnvironment.getApplication(), "shop_auth",
                "0&" + ShadowSystem.currentTimeMillis() + "&" + TestSupport.account());
        // A single item with haveNext "1", so scrolling to the end still asks for another page.
        TestSupport.answer("{\"header\":{\"ret\":\"0\"},\"body\":{\"haveNext\":\"1\",\"list\":[{\"goods_id\":\"g201\","
                + "\"ptId\":\"pt3\",\"goods_name\":\"Tablet lottery\",\"price\":1,\"market_price\":1999,\"store\":1,\"unit\":\"台\"}]}}");
        LuckDrawListActivity list = start(LuckDrawListActivity.class, null);
        PullToRefreshListView view = list.findViewById(R.id.prf_luckdraw_list);
        ListAdapter adapter = rows(view.getRefreshableView());
        // Waiting for the dialog to close as well ensures the later dialog check sees the next
        // page's dialog, not the first load's.
        assertTrue(waitFor(() -> adapter.getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing()));
        TestSupport.answer(ShopTestSupport.EMPTY_PAGE);
        ShopTestSupport.scrollToEnd(view);
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("g201", ((LuckDraw) adapter.getItem(0)).goods_id);

        TestSupport.answer("");
        ShopTestSupport.pull(view);
        assertTrue(waitFor(() -> !view.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void productDetailCountsDownAndRefiltersSpecifications() {
        ProductDetailActivity detail = detail("g103", "pt2");
        assertEquals("【抢购】Power bank", text(detail, R.id.tv_goods_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tdv_goods_detail).getVisibility());
        assertFalse(detail.findViewById(R.id.btn_qianggou).isEnabled());

        ViewGroup specs = detail.findViewById(R.id.ll_goods_specification);
        // g103 has exactly one specification, and it has two values.
        assertEquals(1, specs.getChildCount());
        ViewGroup values = specs.getChildAt(0).findViewById(R.id.frg_show);
        assertEquals(2, values.getChildCount());
        values.getChildAt(1).findViewById(R.id.specification_layout).performClick(); // 黑
        // Choosing a value rebuilds the specification views, so each poll looks up frg_show again
        // rather than reusing values; a chosen value's text turns white.
        assertTrue(waitFor(() -> {
            ViewGroup now = ((ViewGroup) detail.findViewById(R.id.ll_goods_specification)).getChildAt(0).findViewById(R.id.frg_show);
            TextView black = now.getChildAt(1).findViewById(R.id.ItemText);
            return black.getCurrentTextColor() == detail.getResources().getColor(R.color.white);
        }));
        // The price follows the chosen value.
        assertEquals("29.00", text(detail, R.id.tv_price));

        // A second detail screen, for g101, checks that its two service labels are laid out in
        // order.
        ViewGroup labels = detail("g101", "pt1").findViewById(R.id.gv_service_labels);
        assertEquals(2, labels.getChildCount());
        assertEquals("Genuine", text(labels.getChildAt(0), R.id.tv_service_label_txt));
    }

    @Test
    public void buyNeedsEverySpecificationChosen() {
        ProductDetailActivity detail = detail("g105", "pt2");
        // The first specification_layout found is the value chosen by default; one click clears
        // the choice, a second click chooses it again.
        View chosen = detail.findViewById(R.id.frg_show).findViewById(R.id.specification_layout); // 市区, the default
        chosen.performClick(); // unchosen
        detail.findViewById(R.id.btn_qianggou).performClick();
        assertEquals(detail.getString(R.string.choose_specification_warn), ShadowToast.getTextOfLatestToast());
        // With a specification unchosen, the buy button only warns and starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        chosen.performClick();
        detail.findViewById(R.id.btn_qianggou).performClick();
        next(detail, OrderDetermineActivity.class);
    }

    @Test
    public void orderTakesQuantityContactPhoneAndGoesToPayment() throws Exception {
        ProductDetailActivity detail = detail("g101", "pt1"); // seckill: no specifications shown, the default one's price
        detail.findViewById(R.id.btn_qianggou).performClick();
        OrderDetermineActivity order = start(OrderDetermineActivity.class, next(detail, OrderDetermineActivity.class));
        assertEquals("Tester", text(order, R.id.tv_receiver_name)); // the default receiver, by Express
        // One unit of g101 costs 1.00.
        assertEquals("1.00元", text(order, R.id.tv_goods_total_price));

        click(order, R.id.ll_delivery_type);
        Intent deliveryRequest = next(order, DeliveryTypeActivity.class);
        DeliveryTypeActivity delivery = start(DeliveryTypeActivity.class, deliveryRequest);
        ListView types = ((PullToRefreshListView) delivery.findViewById(R.id.lv_delivry_type)).getRefreshableView();
        // Item positions count the header views, so adding 1 picks the second delivery type after
        // them.
        types.performItemClick(null, types.getHeaderViewsCount() + 1, 0); // Pick up: a contact phone instead of the receiver
        // The delivery screen's result intent is fed to the order screen as its activity result.
        shadowOf(order).receiveResult(deliveryRequest, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        assertEquals("Pick up", text(order, R.id.tv_delivery_name));

        click(order, R.id.ll_connect_tel);
        Intent phoneRequest = next(order, ChangePhoneNumActivity.class);
        // The order screen passes the current contact phone, the account's number, under "phone".
        assertEquals("13800000001", phoneRequest.getStringExtra("phone"));
        ChangePhoneNumActivity phone = start(ChangePhoneNumActivity.class, phoneRequest);
        EditText field = ((com.peltavex.swifi.view.LoginInputField) phone.findViewById(R.id.lif_change_phone)).getEditText();
        // A five-digit number is refused with the length reminder and the screen stays open; the
        // eleven-digit one below is accepted and the screen finishes.
        field.setText("12345");
        phone.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        assertEquals(phone.getString(R.string.phone_num_length_remind), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        field.setText("13900000002");
        phone.findViewById(R.id.ivMenu_titlebar_layout).performClick();
        assertTrue(phone.isFinishing());
        shadowOf(order).receiveResult(phoneRequest, Activity.RESULT_OK,
                shadowOf(phone).getResultIntent());
        // The phone screen's result replaces the contact phone shown on the order.
        assertEquals("13900000002", text(order, R.id.tv_contact_tel_content));

        click(order, R.id.btn_add);
        assertEquals("2", text(order, R.id.tv_goods_count));
        // One tap raises the count from 1 to 2, and 2 is g101's limit, so the add button is
        // disabled while reduction is enabled.
        assertFalse(order.findViewById(R.id.btn_add).isEnabled()); // at g101's limit
        assertTrue(order.findViewById(R.id.btn_reduction).isEnabled());
        click(order, R.id.id_order_submit);
        Intent payment = next(order, OrderPaymentActivity.class);
        // count 2 at 1.00 each gives totalPrice 2.0; the payment screen still shows 1.00 rather
        // than the 2.00 total.
        assertEquals(2, payment.getIntExtra("count", 0));
        assertEquals(2.0, payment.getDoubleExtra("totalPrice", 0), 0.001);
        assertNotNull(payment.getStringExtra("order_sn"));
        OrderPaymentActivity pay = start(OrderPaymentActivity.class, payment);
        assertEquals("1.00元", text(pay, R.id.tv_pay_price));
    }

    @Test
    public void orderWithoutAReceiverOffersToSetAnAddress() throws Exception {
        DeleteReceiverRequestBody only = new DeleteReceiverRequestBody();
        only.receiver_id = "r1";
        // Deletes receiver r1 through the web service so the account has no receivers; reply runs
        // the call and returns its reply once the callback fires.
        ShopTestSupport.reply(callback -> WebServiceIf.deleteReceiver(RuntimeEnvironment.getApplication(), only, callback));
        ReceiverCacheDao.getInstance(RuntimeEnvironment.getApplication()).clearCache(); // an earlier test's list: read it afresh
        ProductDetailActivity detail = detail("g101", "pt1");
        detail.findViewById(R.id.btn_qianggou).performClick();
        OrderDetermineActivity order = start(OrderDetermineActivity.class, next(detail, OrderDetermineActivity.class));
        // With no receiver, the contact row prompts for an address and opens the receiver list
        // instead of the phone screen.
        assertEquals("设置收货地址", text(order, R.id.tv_contact_tel_content));
        click(order, R.id.ll_connect_tel);
        next(order, ReceiverListActivity.class);
    }

    @Test
    public void alipayPaymentReachesResultWithTicketCodes() throws Exception {
        // An order placed straight through submitOrder gives a real order serial without going
        // through the order screen.
        SubmitOrderRequestBody body = new SubmitOrderRequestBody();
        body.goods_id = "g105";
        body.ptId = "pt2";
        body.count = "2";
        body.phone_num = "13800000001";
        body.delivery_number = "5";
        body.type = 1;
        String orderSn = ShopTestSupport.reply(callback -> WebServiceIf.submitOrder(RuntimeEnvironment.getApplication(), body, callback))
                .get("order_sn").getAsString();
        GoodsDetail goods = new GoodsDetail();
        goods.goods_name = "Bus day pass";
        goods.promotion_number = 2;
        goods.commodity_type_number = 2;
        goods.intervalPrice = "2.00";
        goods.goods_img_url_list = new ArrayList<>(Arrays.asList(""));
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("goodsDetail", goods);
        // The goods travel inside a Bundle under "bundle", alongside the order serial, count and
        // total.
        Intent intent = new Intent().putExtra("bundle", bundle).putExtra("order_sn", orderSn).putExtra("count", 2)
                .putExtra("totalPrice", 4.0);
        OrderPaymentActivity payment = start(OrderPaymentActivity.class, intent);
        // Waits until the payment options have loaded, exactly one of them.
        assertTrue(waitFor(() -> ((ListView) payment.findViewById(R.id.lv_payment_config)).getCount() == 1));
        // The total shown comes from the totalPrice extra: 4.0 becomes 4.00.
        assertEquals("4.00元", text(payment, R.id.tv_pay_total));

        payment.findViewById(R.id.tv_confirm_submit).performClick(); // the stand-in answers unpaid
        assertTrue(waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        // An unpaid answer shows the unfinished-payment toast and keeps the screen open so the
        // user can pay again.
        assertFalse(payment.isFinishing());

        PayTask.answer = "resultStatus={9000};memo={};result={}"; // paid, set by this test alone
        payment.findViewById(R.id.tv_confirm_submit).performClick();
        Intent result = next(payment, BuyOkActivity.class);
        ArrayList<String> codes = result.getBundleExtra("bundle").getStringArrayList("ticketCode");
        // A paid order of count 2 gives two ticket codes, and the result screen draws one ticket
        // row for each.
        assertEquals(2, codes.size());
        BuyOkActivity ok = start(BuyOkActivity.class, result);
        ViewGroup tickets = ok.findViewById(R.id.ll_ticket);
        assertEquals(2, tickets.getChildCount());
        assertEquals(codes.get(1), text(tickets.getChildAt(1), R.id.tv_ticket_code));
        assertEquals(ok.getString(R.string.buy_ok), text(ok, R.id.tv_buy_ok));

        // Adding refundRemind to the same bundle and starting again shows the other layout: order
        // info hidden and the remind text shown.
        result.getBundleExtra("bundle").putString("refundRemind", "Picked up late: refunded"); // delayed mode
        BuyOkActivity delayed = start(BuyOkActivity.class, result);
        assertEquals(View.GONE, delayed.findViewById(R.id.ll_order_info).getVisibility());
        assertEquals("Picked up late: refunded", text(delayed, R.id.tv_refund_remind));
    }

    @Test
    public void lotteryOrderGoesStraightToResultAndOnToTheDraw() throws Exception {
        ProductDetailActivity detail = detail("g201", "pt3");
        // The detail shows the same joined count as the lottery list row.
        assertEquals("已有41人参与", text(detail.findViewById(R.id.ll_join_count), R.id.tv_service_label_txt)); // as its list row
        detail.findViewById(R.id.btn_qianggou).performClick();
        OrderDetermineActivity order = start(OrderDetermineActivity.class, next(detail, OrderDetermineActivity.class));
        // Lottery goods change the submit button's label.
        assertEquals("确 认 抽 奖", text(order, R.id.id_order_submit));
        assertEquals("Tester", text(order, R.id.tv_receiver_name)); // the default receiver
        click(order, R.id.ll_receiver);
        next(order, ReceiverListActivity.class);
        // mTarget is a static field; 1 means the receiver list was opened to pick a receiver.
        assertEquals(1, ReceiverListActivity.mTarget); // as a picker
        click(order, R.id.id_order_submit);
        // A lottery order skips payment and goes straight to the result, whose first ticket code
        // is the draw number.
        Intent result = next(order, BuyOkActivity.class);
        String number = result.getBundleExtra("bundle").getStringArrayList("ticketCode").get(0);

        BuyOkActivity ok = start(BuyOkActivity.class, result);
        assertEquals(ok.getString(R.string.luck_draw_ok), text(ok, R.id.tv_buy_ok));
        assertEquals(number, text(ok, R.id.tv_attr4));
        ok.findViewById(R.id.btn_see_order_detail).performClick();
        Intent draw = next(ok, LuckResultActivity.class);
        // The draw screen is opened with status "1".
        assertEquals("1", draw.getStringExtra("luckDrawStatus"));

        // Opened without a list screen, as from the account's luck draws: "continue" opens the list.
        GoodsOnSaleListActivity.myInstance = null;
        LuckDrawListActivity.myInstance = null;
        ProductDetailActivity.myInstance = null;
        BuyOkActivity again = start(BuyOkActivity.class, result);
        again.findViewById(R.id.btn_continue_buy).performClick();
        next(again, LuckDrawListActivity.class);

        // Status "1" shows the not-yet-drawn panel with the draw number; the copy with status "2"
        // shows the result panel with the winners' title.
        LuckResultActivity notOpen = start(LuckResultActivity.class, draw);
        assertTrue(waitFor(() -> number.equals(text(notOpen, R.id.tv_luck_num))));
        assertEquals("【抽奖】Tablet lottery", text(notOpen, R.id.tv_product_name));
        assertEquals(View.VISIBLE, notOpen.findViewById(R.id.ll_not_open).getVisibility());
        LuckResultActivity drawn = start(LuckResultActivity.class, new Intent(draw).putExtra("luckDrawStatus", "2"));
        assertTrue(waitFor(() -> drawn.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE));
        assertTrue(text(drawn, R.id.tv_winner_title).endsWith("中奖用户"));
    }

    @Test
    public void waitingScreenShowsItsTitle() {
        WaitingActivity waiting = start(WaitingActivity.class, new Intent().putExtra("title", "敬请期待"));
        // The title extra is shown in the title bar.
        assertEquals("敬请期待", text(waiting, R.id.tvTitle_titlebar_layout));
    }

    /** The stand-in's full goods detail reply, as a screen is given it. */
    private static JsonObject goodsDetailReply(String goodsId, String ptId) {
        // Wraps the body that getGoodsDetail returns in a header with ret "0", the shape screens
        // are given.
        GoodsDetailRequestBody request = new GoodsDetailRequestBody("", goodsId, ptId, "1", "0");
        JsonObject reply = JsonParser.parseString("{\"header\":{\"ret\":\"0\"}}").getAsJsonObject();
        reply.add("body", ShopTestSupport.reply(callback -> WebServiceIf.getGoodsDetail(RuntimeEnvironment.getApplication(), request, callback)));
        return reply;
    }

    @Test
    public void detailReloadedWithoutDefaultSpecsStillTakesAChoice() {
        ProductDetailActivity detail = detail("g105", "pt2");
        JsonObject reply = goodsDetailReply("g105", "pt2");
        // Without defSpeMap the reloaded detail has no default choice, and a value must still be
        // choosable.
        reply.getAsJsonObject("body").remove("defSpeMap");
        TestSupport.answer(reply.toString());
        detail.getGoodsDetail(true); // a full reload, as the countdown's end starts one
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Clears the set reply so the click's requests are not answered with the same detail.
        TestSupport.answer(null);
        ((ViewGroup) detail.findViewById(R.id.frg_show)).getChildAt(1).findViewById(R.id.specification_layout).performClick(); // 全市
        // After the click the second value's text turns white, so it was chosen.
        assertTrue(waitFor(() -> ((TextView) ((ViewGroup) detail.findViewById(R.id.frg_show)).getChildAt(1).findViewById(R.id.ItemText))
                .getCurrentTextColor() == detail.getResources().getColor(R.color.white)));
    }

    @Test
    public void detailIgnoresOtherKeysAndAsksNoChoiceForASpecWithoutValues() {
        JsonObject reply = goodsDetailReply("g105", "pt2");
        // Adds one more specification key whose value list is empty.
        reply.getAsJsonObject("body").getAsJsonObject("goodsDetail").getAsJsonObject("allSpecificationMap").add("颜色", new JsonArray());
        // The detail is opened straight from a responseStr extra, with ptId and flag, without
        // GoodsUtils.
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent().putExtra("responseStr", reply.toString()).putExtra("ptId", "pt2").putExtra("flag", "1"));
        // A volume key must not close the screen.
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_goods_specification)).getChildCount()); // no row for 颜色
        // The key with no values needs no choice, so buying goes on with only the default value
        // chosen.
        detail.findViewById(R.id.btn_qianggou).performClick(); // 区域 has its default
        next(detail, OrderDetermineActivity.class);
    }

    @Test
    public void physicalGoodsByPhoneKeepSpecificationOnRotationAndSendTheContactPhone() throws Exception {
        ProductDetailActivity detail = detail("g105", "pt2"); // delivery 5, contact phone; receiver r1 cached
        detail.findViewById(R.id.btn_qianggou).performClick();
        Intent request = next(detail, OrderDetermineActivity.class);
        ((GoodsDetail) request.getBundleExtra("productInfo").getSerializable("goods")).commodity_type_number = 1;
        ActivityController<OrderDetermineActivity> controller = Robolectric.buildActivity(OrderDetermineActivity.class, request).setup();
        String specification = text(controller.get(), R.id.tv_order_Specifications);
        // recreate() rebuilds the activity as a rotation would; the specification text must
        // survive it.
        OrderDetermineActivity order = controller.recreate().get();
        assertEquals(specification, text(order, R.id.tv_order_Specifications));

        click(order, R.id.ll_connect_tel);
        // A hand-built result carrying "phone" plays the part of the phone screen.
        shadowOf(order).receiveResult(next(order, ChangePhoneNumActivity.class), Activity.RESULT_OK, new Intent().putExtra("phone", "13900000002"));
        click(order, R.id.id_order_submit);
        OrderDetailRequestBody placed = new OrderDetailRequestBody();
        placed.order_sn = next(order, OrderPaymentActivity.class).getStringExtra("order_sn");
        // Reads the placed order back from the server: its mobile is the changed phone, so
        // submitting sent it.
        assertEquals("13900000002", ShopTestSupport.reply(callback -> WebServiceIf.orderDetail(RuntimeEnvironment.getApplication(), placed, callback))
                .getAsJsonObject("orderDetail").get("mobile").getAsString());
    }

    @Test
    public void orderOpensBeforeTheReceiversAreCached() {
        ProductDetailActivity detail = detail("g101", "pt1");
        detail.findViewById(R.id.btn_qianggou).performClick();
        Intent request = next(detail, OrderDetermineActivity.class);
        ReceiverCacheDao.getInstance(detail).clearCache(); // as when the receiver list request failed
        // With the cache cleared the receiver name still appears, taken from the goods detail.
        assertEquals("Tester", text(start(OrderDetermineActivity.class, request), R.id.tv_receiver_name)); // the goods detail's default receiver
    }

    @Test
    public void failedLuckResultIgnoresATapOnTheGoods() {
        // An error reply, ret "1", whose errMsg the screen shows as a toast.
        TestSupport.answer("{\"header\":{\"ret\":\"1\",\"errMsg\":\"No such order\"}}");
        LuckResultActivity result = start(LuckResultActivity.class, new Intent().putExtra("order_sn", "0").putExtra("luckDrawStatus", "2"));
        assertTrue(waitFor(() -> "No such order".equals(ShadowToast.getTextOfLatestToast())));
        result.findViewById(R.id.ll_goods_name).performClick();
        // After the failed load, tapping the goods row starts nothing.
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test
    public void countdownStopsAtZero() {
        Activity host = start(Activity.class, null);
        TimeDownView countdown = new TimeDownView(host);
        host.setContentView(countdown);
        // The count is set to one second; after three seconds of looper time it must rest at zero
        // rather than go below it, and getNeedStop reports true.
        countdown.setTimes(new int[] { 0, 0, 1 });
        // run() starts the ticking; without it the display would not change.
        countdown.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:00", text(countdown, R.id.timedown_hour) + ":" + text(countdown, R.id.timedown_min) + ":"
                + text(countdown, R.id.timedown_second));
        assertTrue(countdown.getNeedStop());
    }

    @Test
    public void detailReloadShowsOnlyTheReloadedSpecsAsChosen() {
        ProductDetailActivity detail = detail("g103", "pt2");
        ((ViewGroup) detail.findViewById(R.id.frg_show)).getChildAt(1).findViewById(R.id.specification_layout).performClick(); // 黑
        // Waits for the request the choice makes to finish before the reload, so the two replies
        // do not overlap.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        detail.getGoodsDetail(true); // the countdown's end: 白 is the default again
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        ViewGroup values = detail.findViewById(R.id.frg_show);
        int white = detail.getResources().getColor(R.color.white);
        // After the reload only the first value, the default again, shows white; the earlier
        // choice is not kept.
        assertEquals(white, ((TextView) values.getChildAt(0).findViewById(R.id.ItemText)).getCurrentTextColor());
        assertFalse(white == ((TextView) values.getChildAt(1).findViewById(R.id.ItemText)).getCurrentTextColor());
    }
}
