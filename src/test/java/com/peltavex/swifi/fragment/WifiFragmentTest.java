/*
 * Exercises the Wi-Fi tab of HomeActivity: the state shown for disabled and connected networks,
 * opening free time behind a full-screen ad, the countdown with its renewal reminder, closing,
 * today's use, ads and their statistics, and the guide and history screens. setUp clears the
 * countdown shared through WifiCountDownTimer, resets the backend through signIn, and seeds
 * preferences so the guide is skipped and three ads are known. connect sets the current network,
 * freeTimeLeft stores a grant that is already running, startHome builds the activity and drains
 * the looper, and watchAd finishes the ad and returns its result to the page. Times show in
 * minutes and are stored in seconds.
 */
package com.peltavex.swifi.fragment;

import static com.peltavex.shop.ShopTestSupport.nextStarted;
import static com.peltavex.swifi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.FullAdvActivity;
import com.peltavex.swifi.activity.HelpActivity;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.activity.OperateGuideActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.activity.WiFiListActivity;
import com.peltavex.swifi.activity.WiFiUseHistoryActivity;
import com.peltavex.swifi.db.FreeWifiUseLogDao;
import com.peltavex.swifi.db.StatisticsDBHelper;
import com.peltavex.swifi.util.DateUtil;
import com.peltavex.swifi.view.CasttoTimeRemindDialog;
import com.peltavex.swifi.view.WifiCountDownTimer;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi tab: WifiFragment in HomeActivity against the stand-in server and its portal page. */
@RunWith(RobolectricTestRunner.class)
public class WifiFragmentTest {
    /**
     * These are ad entries in the form the page reads from adv_data, with every field an array.
     * advId a2 and a3 are the ids later counted in the statistics table, and only they have
     * non-empty jump pages.
     */
    private static final String ADS = "[{\"id\":\"ad0009\",\"adUrl\":[\"http://127.0.0.1:8000/none.png\"],\"jumpUrl\":[\"\"],"
            + "\"advId\":[\"a9\"],\"adName\":[\"full\"],\"type\":[\"0\"]},"
            + "{\"id\":\"ad0002\",\"adUrl\":[\"http://127.0.0.1:8000/none.png\"],\"jumpUrl\":[\"http://127.0.0.1:8000/top\"],"
            + "\"advId\":[\"a2\"],\"adName\":[\"top\"],\"type\":[\"0\"]},"
            + "{\"id\":\"ad0003\",\"adUrl\":[\"http://127.0.0.1:8000/none.png\"],\"jumpUrl\":[\"http://127.0.0.1:8000/bottom\"],"
            + "\"advId\":[\"a3\"],\"adName\":[\"bottom\"],\"type\":[\"0\"]}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh start of the app: the shared countdown is made anew with this test's page.
        Field timer = WifiCountDownTimer.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        timer.set(null, null);
        // signIn resets the backend's store and request queues, so grants and use from one test
        // don't reach the next.
        TestSupport.signIn(app);
        // wifi_guide set to true keeps the guide from opening on start, and guideHelpAndUseHistory
        // sets it false to see the guide open. commit writes synchronously, so the fragment reads
        // these values.
        prefs().edit().putBoolean("wifi_guide", true).putString("adv_data", ADS).commit();
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("swifi", Context.MODE_PRIVATE);
    }

    private void connect(String ssid, boolean withAddress) throws Exception {
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        // Office is given no address and HeiKuai is given one, and the page shows them
        // differently, as the state test asserts.
        if (withAddress) {
            shadowOf(info).setInetAddress(InetAddress.getByName("192.168.10.23"));
        }
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Free time already running, as a grant stored seconds ago leaves it. */
    private void freeTimeLeft(int seconds) {
        // A start time of now with 240 s stored shows as 4 minutes, and 1000 s shows as 17.
        prefs().edit().putLong("free_wifi_start_time", System.currentTimeMillis())
                .putLong("free_wifi_time", seconds * 1000L).commit();
    }

    private ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = TestSupport.startHome();
        home = controller.get();
        // Idling runs the fragment's posted work, so the views hold their first values before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Plays the full-screen ad the page started and hands its result back to the page. */
    private void watchAd(int adType) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FullAdvActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(adType, started.intent.getIntExtra("adType", -1));
        FullAdvActivity ad = Robolectric.buildActivity(FullAdvActivity.class, started.intent).setup().get();
        // Six seconds of looper time let the ad play out and finish with result code 20, which is
        // then passed to the page's onActivityResult with the request code the page used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ad.isFinishing());
        assertEquals(20, shadowOf(ad).getResultCode());
        shadowOf(home).callOnActivityResult(started.requestCode, 20, shadowOf(ad).getResultIntent());
    }

    @Test
    public void showsWifiStateAndOpensSettingsAndWifiList() throws Exception {
        // With Wi-Fi off, the tab shows its disabled text and the open button leads to system
        // settings.
        wifi.setWifiEnabled(false);
        ActivityController<HomeActivity> controller = startHome();
        assertEquals("WiFi功能未打开", text(home, R.id.tvCurrentWifiName_fragment_wifi));
        home.findViewById(R.id.btnOpenWifi_fragment_wifi).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(app).getAction());

        connect("Office", false);
        // Pausing and resuming makes the fragment read the connection again, as returning to the
        // app would.
        controller.pause().resume();
        assertEquals("Office", text(home, R.id.tvCurrentWifiName_fragment_wifi));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vConceal_fragment_wifi).getVisibility());
        assertFalse(home.findViewById(R.id.btnFreeOnOff_fragment_wifi).isEnabled());

        connect("HeiKuai", true);
        controller.pause().resume();
        assertEquals("HeiKuai", text(home, R.id.tvCurrentWifiName_fragment_wifi));
        assertEquals(View.GONE, home.findViewById(R.id.vConceal_fragment_wifi).getVisibility());
        assertTrue(home.findViewById(R.id.btnFreeOnOff_fragment_wifi).isEnabled());
        home.findViewById(R.id.llSwitchWifi_fragment_wifi).performClick();
        Intent list = nextStarted(app);
        assertEquals(WiFiListActivity.class.getName(), list.getComponent().getClassName());
        // Building the list screen checks that it starts from that intent without failing.
        Robolectric.buildActivity(WiFiListActivity.class, list).setup();
    }

    @Test
    public void openingCountsDownLogsUseAndRemindsToRenew() throws Exception {
        connect("HeiKuai", true);
        startHome();
        home.findViewById(R.id.btnFreeOnOff_fragment_wifi).performClick();
        // adType 0 is the opening ad, while renewal asks for type 1.
        watchAd(0);
        // the portal page's addresses, then openFreeWifi's grant of 1800 s
        assertTrue(TestSupport.waitFor(() -> "30".equals(text(home, R.id.tvSurplusTime_fragment_wifi))));
        // 1800 s is 30 minutes, and renewal opens at 300 s left, so the tip reads 25 minutes.
        assertEquals("WiFi已成功连接,25分钟后可续时", text(home, R.id.tvTips_fragment_wifi));
        Field userIp = WifiFragment.class.getDeclaredField("mUserIp");
        userIp.setAccessible(true);
        assertEquals("127.0.0.1", userIp.get(home.getSupportFragmentManager().findFragmentById(R.id.flContainer_home)));

        // the countdown ticks each second; at 300 s left it turns to renewal
        for (int s = 0; s < 1800 && !"您现在可以续时了".equals(text(home, R.id.tvTips_fragment_wifi)); s += 10) {
            // The loop steps 10 s at a time and stops at the first check that finds the renewal
            // tip, after at most 1800 s. Using 1500 s leaves 300 s, shown as 5, and today's use
            // shows as 25.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals("5", text(home, R.id.tvSurplusTime_fragment_wifi));
        assertEquals("25", text(home, R.id.tvTodayUsedTime_fragment_wifi));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reaching the renewal point also shows the reminder dialog.
        assertTrue(dialog instanceof CasttoTimeRemindDialog && dialog.isShowing());
    }

    @Test
    public void unreachablePortalFallsBackToOpeningWithoutAddresses() throws Exception {
        String portal = System.getProperty("swifi.portal.url");
        // Nothing answers on port 1 of localhost, so the portal fetch fails, yet the grant must
        // still arrive and show 30. The property is put back in finally for the tests that follow.
        System.setProperty("swifi.portal.url", "http://127.0.0.1:1/portal");
        try {
            connect("HeiKuai", true);
            startHome();
            home.findViewById(R.id.btnFreeOnOff_fragment_wifi).performClick();
            watchAd(0);
            assertTrue(TestSupport.waitFor(() -> "30".equals(text(home, R.id.tvSurplusTime_fragment_wifi))));
        } finally {
            System.setProperty("swifi.portal.url", portal);
        }
    }

    @Test
    public void renewingAddsTheGrantToTheTimeLeft() throws Exception {
        connect("HeiKuai", true);
        freeTimeLeft(240);
        startHome();
        // 240 s left is 4 minutes.
        assertEquals("4", text(home, R.id.tvSurplusTime_fragment_wifi));
        // the reminder's renew button asks the page for the renewal ad
        CasttoTimeRemindDialog remind = CasttoTimeRemindDialog.getInstance(home);
        remind.show();
        remind.findViewById(R.id.flRenew_dialog_casttotime_remind).performClick();
        // The click posts the request for the ad, and idling delivers it before watchAd looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        watchAd(1);

        // The renewal grant of 1800 s is added to the 240 s left, so 2040 s shows as 34 rather
        // than 30.
        assertTrue(TestSupport.waitFor(() -> "34".equals(text(home, R.id.tvSurplusTime_fragment_wifi))));
    }

    @Test
    public void aSecondStartCountsDownOnItsOwnPage() throws Exception {
        connect("HeiKuai", true);
        freeTimeLeft(240);
        startHome().pause().stop().destroy(); // backing out of the app
        shadowOf(Looper.getMainLooper()).idle();
        startHome(); // opening it again in the same process: the shared countdown stays
        // The timer from the first start keeps ticking for the new page: 240 s less 60 s is 180 s,
        // shown as 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("3", text(home, R.id.tvSurplusTime_fragment_wifi));
    }

    @Test
    public void closingStopsTheCountdown() throws Exception {
        connect("HeiKuai", true);
        freeTimeLeft(1000);
        startHome();
        assertEquals("17", text(home, R.id.tvSurplusTime_fragment_wifi));
        // Clicking the switch while time runs closes free Wi-Fi, and the button is enabled again
        // once closing finishes.
        home.findViewById(R.id.btnFreeOnOff_fragment_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.btnFreeOnOff_fragment_wifi).isEnabled()));
        assertEquals("0", text(home, R.id.tvSurplusTime_fragment_wifi));
        // Closing zeroes the stored start time, and two more minutes of idling show that no tick
        // brings the countdown back.
        assertEquals(0, prefs().getLong("free_wifi_start_time", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("0", text(home, R.id.tvSurplusTime_fragment_wifi));
    }

    @Test
    public void showingThePageAgainFetchesTodaysUse() throws Exception {
        String today = DateUtil.formatTime(new Date(), "yyyy-MM-dd");
        // Today's use is stored in seconds: 600 * 60 is 36000 s, shown as 600 minutes before any
        // fetch.
        FreeWifiUseLogDao.getInstance(app).updateTodayUse(today, 600 * 60);
        startHome();
        assertEquals("600", text(home, R.id.tvTodayUsedTime_fragment_wifi));
        // Switching tabs away and back makes the page fetch today's use again, and the fetched
        // value differs from the stored 600.
        home.findViewById(R.id.ibtnMarket_home).performClick();
        home.findViewById(R.id.ibtnWifi_home).performClick();
        assertTrue(TestSupport.waitFor(() -> !"600".equals(text(home, R.id.tvTodayUsedTime_fragment_wifi))));
        int shown = Integer.parseInt(text(home, R.id.tvTodayUsedTime_fragment_wifi));
        // The fetched minutes are written back to the log in seconds, so the number shown times 60
        // must match.
        assertEquals(shown * 60, (int) FreeWifiUseLogDao.getInstance(app).getLog(today).get("todayUse"));
    }

    @Test
    public void adsOpenTheirPagesAndAreCounted() {
        startHome();
        // Both banner ads show, and clicking the top one opens WebActivity on its jumpUrl.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgBottomAdv_fragment_wifi).getVisibility());
        home.findViewById(R.id.imgTopAdv_fragment_wifi).performClick();
        Intent web = nextStarted(app);
        assertEquals("http://127.0.0.1:8000/top", web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.wv_webactivity);
        assertEquals("http://127.0.0.1:8000/top", shadowOf(webView).getLastLoadedUrl());
        // The top ad is counted as viewed once and clicked once, and the bottom one as viewed
        // once.
        assertEquals(1, count("advView", "a2"));
        assertEquals(1, count("advClick", "a2"));
        assertEquals(1, count("advView", "a3"));
    }

    private int count(String name, String typeId) {
        try (Cursor c = new StatisticsDBHelper(app).getReadableDatabase().rawQuery(
                "select count from statisticsCache where name=? and typeId=?", new String[] { name, typeId })) {
            // A missing row counts as 0, and the count column is read as a string and parsed.
            return c.moveToFirst() ? Integer.parseInt(c.getString(0)) : 0;
        }
    }

    @Test
    public void guideHelpAndUseHistory() {
        prefs().edit().putBoolean("wifi_guide", false).commit();
        // 300 s of stored use gives the history total of 5 minutes.
        FreeWifiUseLogDao.getInstance(app).updateTodayUse("2026-01-02", 300);
        startHome();
        // With wifi_guide false, starting home opens the guide first, which sets the flag true and
        // closes on a tap.
        Intent guide = nextStarted(app);
        assertEquals(OperateGuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity guidePage = Robolectric.buildActivity(OperateGuideActivity.class, guide).setup().get();
        assertTrue(prefs().getBoolean("wifi_guide", false));
        guidePage.findViewById(R.id.ivGuide_operate_guide).performClick();
        assertTrue(guidePage.isFinishing());

        home.findViewById(R.id.ivFreeHelp_fragment_wifi).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        home.findViewById(R.id.llTodayUsedTime_fragment_wifi).performClick();
        Intent history = nextStarted(app);
        assertEquals(WiFiUseHistoryActivity.class.getName(), history.getComponent().getClassName());
        Activity historyPage = Robolectric.buildActivity(WiFiUseHistoryActivity.class, history).setup().get();
        assertEquals("累计使用5分钟", text(historyPage, R.id.tvUseInfo_activity_wifiusehistory));
    }
}
