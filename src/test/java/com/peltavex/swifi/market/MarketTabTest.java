/*
 * Drives the market tab inside HomeActivity under Robolectric: banner ads are saved through
 * AdvDataHelper before home starts, and openMarket switches to the tab and waits for the first
 * channel's first page. The tests then page on, switch channels and tap a row, each banner page
 * and the manager icon. The channel tabs sit in the list row at adapter position 2, so they are
 * taken from that row's view. After each tab click the main looper is advanced 250 ms, so delayed
 * main-thread work up to that long runs before the rows are checked.
 */
package com.peltavex.swifi.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.AppDetailActivity;
import com.peltavex.swifi.activity.AppManagerActivity;
import com.peltavex.swifi.activity.AppTopicActivity;
import com.peltavex.swifi.activity.HomeActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.util.AdvDataHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market tab: channels, first load, paging, the banner, rows and the manager icon. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {
    /**
     * Base address of the banner image urls.
     */
    private static final String IMG = "http://transferconfig.service.example:8000/img/";

    @Test
    public void marketTabLoadsPagesSwitchesChannelsAndOpensDetailTopicAndManager() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // Two ads: a jumpUrl of appList=t1 must open topic t1, and a web address must open
        // WebActivity; each advId becomes the tag the banner view is found by.
        new AdvDataHelper(app, null).saveAdvData("{\"header\":{\"ret\":\"0\"},\"body\":{\"list\":["
                + "{\"id\":\"ad0006\",\"adUrl\":[\"" + IMG + "t1\"],\"jumpUrl\":[\"appList=t1\"],\"advId\":[\"adv61\"],\"adName\":[\"Games\"]},"
                + "{\"id\":\"ad0007\",\"adUrl\":[\"" + IMG + "a1\"],\"jumpUrl\":[\"http://example.org\"],\"advId\":[\"adv71\"],\"adName\":[\"Web\"]}]}}");

        HomeActivity home = TestSupport.startHome().get();
        PullToRefreshListView ptr = openMarket(home);
        ListView list = ptr.getRefreshableView();

        // the last row comes into view: the next page, after the last id, up to the total
        ShopTestSupport.scrollToEnd(ptr);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 4));

        // Position 2 counts the list's header, so this is the row that holds the channel tabs.
        LinearLayout tabs = (LinearLayout) list.getAdapter().getView(2, null, list).findViewById(R.id.llTab_tab_market);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 2));
        // The second channel's reply has two rows, with Reader in the second.
        assertEquals("Reader", TestSupport.text(TestSupport.rows(list).getView(1, null, list), R.id.tvAppName_fragment_applist_itemlayout));

        // The header count is the adapter position of the first row, whose app is a1.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, list.getAdapter().getItemId(first));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("id"));

        ViewPager banner = home.findViewById(R.id.viewPager_xviewpager);
        banner.findViewWithTag("adv61").performClick();
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(AppTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra("id"));
        // Moves the banner one page on before looking up the second ad's view.
        banner.setCurrentItem(banner.getCurrentItem() + 1);
        banner.findViewWithTag("adv71").performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org", web.getStringExtra("url"));

        // The manager icon opens AppManagerActivity.
        home.findViewById(R.id.ivAppManager_white_fragment_app_list).performClick();
        assertEquals(AppManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the market tab and waits for its first channel's first page. */
    private static PullToRefreshListView openMarket(HomeActivity home) {
        home.findViewById(R.id.ibtnMarket_home).performClick();
        // Idling runs the tab switch posted by the click before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView ptr = home.findViewById(R.id.lv_fragment_app_list);
        // The first channel's first page gives 3 rows, which both tests rely on.
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(ptr.getRefreshableView()).getCount() == 3));
        return ptr;
    }

    @Test
    public void channelSwitchDropsTheOldChannelsLateReplyAndKeepsEachChannelsTotal() throws InterruptedException {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        HomeActivity home = TestSupport.startHome().get();
        PullToRefreshListView ptr = openMarket(home);
        ListView list = ptr.getRefreshableView();
        LinearLayout tabs = (LinearLayout) list.getAdapter().getView(2, null, list).findViewById(R.id.llTab_tab_market);

        // the first channel's next page is answered after the second channel was chosen
        ShopTestSupport.scrollToEnd(ptr);
        tabs.getChildAt(1).performClick();
        // The sleep lets the first channel's page reply come back while the second channel is
        // current; after idling, only the second channel's two rows may show.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 2));
        assertEquals("Reader", TestSupport.text(TestSupport.rows(list).getView(1, null, list), R.id.tvAppName_fragment_applist_itemlayout));

        // back on the first channel, its own total still pages to its last app
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Switching back shows the first channel's 3 rows with no wait, and paging still reaches
        // 4, so that channel's total was kept apart from the second's.
        assertEquals(3, TestSupport.rows(list).getCount());
        ShopTestSupport.scrollToEnd(ptr);
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 4));
    }
}
