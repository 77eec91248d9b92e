/*
 * Sends push SDK broadcasts to the app's own package and checks what MyPushMessageReceiver does
 * with each. Notification clicks carry a custom_content JSON whose detailType picks the screen,
 * and its other keys become that screen's extras. Arrivals store the message and rebroadcast an
 * app action. The last test checks that starting HomeActivity starts SocketService and binds push,
 * after which the channel id and account tags are saved. Broadcasts are delivered on the main
 * looper, so the tests idle it or wait before checking effects.
 */
package com.peltavex.swifi.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.peltavex.shop.ShopTestSupport;
import com.peltavex.shop.view.ProductDetailActivity;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.TopicActivity;
import com.peltavex.swifi.db.MessageDao;
import com.peltavex.swifi.service.SocketService;
import com.peltavex.swifi.util.SharedPreferencesInfo;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push broadcasts reach MyPushMessageReceiver through the push SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void clickedTopicPushOpensTopicScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        // Setting the package limits delivery to this app's receivers.
        push.setPackage(app.getPackageName());
        push.putExtra("title", "新专题");
        push.putExtra("custom_content", "{\"detailType\":\"2\",\"id\":\"7\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // detailType 2 leads to TopicActivity, and the JSON's id becomes its id extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
    }

    @Test
    public void clickedSaleActivityPushOfAnUnknownPromotionTypeOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // an intent no activity answers throws, as on a phone
        Intent push = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        push.setPackage(app.getPackageName());
        push.putExtra("custom_content", "{\"detailType\":\"5\",\"promotion_type\":\"3\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // detailType 5 with promotion_type 3 must start no activity at all, since with checking
        // on, an intent that doesn't resolve would have thrown instead of leaving nothing started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void arrivedPlainNotificationIsStoredAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.baidu.android.pushservice.action.notification.ARRIVED");
        push.setPackage(app.getPackageName());
        push.putExtra("title", "系统消息");
        push.putExtra("description", "新版本上线");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The message body is stored under the content column, and try-with-resources closes the
        // cursor before the database is closed.
        try (Cursor stored = MessageDao.getInstance(app).queryMsg()) {
            assertTrue(stored.moveToFirst());
            assertEquals("新版本上线", stored.getString(stored.getColumnIndex("content")));
        }
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only the action of the announcement is checked, not its extras.
            announced |= "peltavex.wifi.push".equals(sent.getAction());
        }
        assertTrue(announced);
        MessageDao.getInstance(app).closeDb();
    }

    @Test
    public void clickedGoodsPushOpensProductDetailFromTheReceiversContext() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        Intent push = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        push.setPackage(app.getPackageName());
        push.putExtra("custom_content", "{\"detailType\":\"4\",\"goods_id\":\"g101\",\"promotion_id\":\"pt1\"}");
        app.sendBroadcast(push);
        Intent started = ShopTestSupport.nextStarted(app);
        assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
        // The goods push maps promotion_id to the ptId extra and starts ProductDetailActivity from
        // the receiver's context rather than from an activity.
        assertEquals("pt1", started.getStringExtra("ptId"));
    }

    @Test
    public void homeStartsSocketServiceAndPushWhoseBindSetsTheAccountsTags() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        TestSupport.startHome();
        boolean socketStarted = false;
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
            socketStarted |= SocketService.class.getName().equals(start.getComponent().getClassName());
        }
        assertTrue(socketStarted);
        // The bind result arrives on the main looper later, so the test waits for flag to turn
        // false before it reads the channel id and tag set that are saved with it.
        assertTrue(TestSupport.waitFor(() -> !SharedPreferencesInfo.getTagBoolean(app, "flag", true)));
        assertTrue(!SharedPreferencesInfo.getTagString(app, "push_channelId").isEmpty());
        assertEquals(new HashSet<String>(Arrays.asList("wifi", "shop")),
                SharedPreferencesInfo.getTagSet(app, "push_tag_list"));
    }
}
