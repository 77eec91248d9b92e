/*
 * Checks that usage records saved through StatisticsDao are counted, and that starting the home
 * screen schedules a repeating alarm. Firing that alarm's broadcast must upload the records and
 * leave the local table empty. The sign-in comes first because the upload is a request to the
 * backend.
 */
package com.peltavex.swifi.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.db.StatisticsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Usage statistics: recorded locally, uploaded by the alarm HomeActivity sets, then cleared. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void homeSetsTheAlarmWhoseBroadcastUploadsAndClearsTheRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        StatisticsDao.saveStatistics(app, "appTopicView", "1");
        StatisticsDao.saveStatistics(app, "appTopicView", "1");
        StatisticsDao.saveStatistics(app, "advClick", "ad0006");
        StatisticsDao.saveAppDown(app, "appDown", "1", "a1");
        StatisticsDao.saveAppDown(app, "appDown", "1", "a2");
        // The first row's third column is expected to hold the count "2", as two saves of the same
        // name and value are folded into one row.
        assertEquals("2", StatisticsDao.getStatistics(app).get(0).get(2));

        TestSupport.startHome();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // 300000 ms is the repeat interval, five minutes.
        assertEquals(300000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent by hand stands in for the alarm going off. The upload
        // finishes off the test thread, so the empty table is polled for rather than checked at
        // once.
        alarm.operation.send();
        assertTrue(TestSupport.waitFor(() -> StatisticsDao.getStatistics(app).isEmpty()));
    }
}
