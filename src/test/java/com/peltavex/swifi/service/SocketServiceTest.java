/*
 * Runs SocketService against a scripted socket server that sends one system message (type 9). The
 * service must log in under the signed-in account and acknowledge the message. It must also post a
 * notification titled with the message. Sending that notification's content intent opens
 * MessageCenterActivity, whose list shows the stored message as its first row. The service, the
 * server and the message database are all shut down in a finally block.
 */
package com.peltavex.swifi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.peltavex.stubs.SocketServer;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.MessageCenterActivity;
import com.peltavex.swifi.db.MessageDao;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Socket messages: SocketService logs in and turns a message into a notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    @Test
    public void systemMessageIsStoredAndItsNotificationOpensMessageCenter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        SocketServer server = new SocketServer(19940,
                Arrays.asList("{\"type\":\"9\",\"title\":\"维护通知\",\"content\":\"今晚维护\"}")).start();
        // startCommand(0, 1) passes no flags and start id 1, as the system would for a first
        // start.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create()
                .startCommand(0, 1);
        try {
            // Waits up to 20000 ms for one acknowledgement, so the message has been received
            // before anything is checked.
            assertTrue(server.awaitAcks(1, 20000));
            // Exactly one login is expected, carrying the signed-in account.
            assertEquals(Arrays.asList(TestSupport.account()), server.logins);
            // Runs work the service posted to the main thread, where the notification is built.
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // Other notifications may be present, so the one wanted is picked by its title. If
            // several match, the last one wins.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("维护通知".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    notification = n;
                }
            }
            assertNotNull(notification);
            // Drops activities started earlier, so the next started activity is the one the
            // notification opens.
            shadowOf(app).clearNextStartedActivities();
            notification.contentIntent.send();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MessageCenterActivity.class.getName(), started.getComponent().getClassName());
            MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, started).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.show_pushmessage);
            // Builds the list's first row straight from the adapter, so no layout pass is needed.
            View item = list.getAdapter().getView(0, null, list);
            assertEquals("维护通知", TestSupport.text(item, R.id.title_push));
        } finally {
            // This runs even when an assertion fails, so the service, port 19940 and the database
            // don't stay open for later tests.
            service.destroy();
            server.stop();
            MessageDao.getInstance(app).closeDb();
        }
    }
}
