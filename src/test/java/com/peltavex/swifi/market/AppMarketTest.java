/*
 * Drives the app market's topic, detail and manager screens under Robolectric against the server
 * at HOST, checking what each screen shows once its reply arrives and which intent each tap
 * starts. Before each test, setUp clears the static singletons of the download utility and both
 * DAOs, so each test rebuilds them on its own application context. The download tests first put a
 * partial apk under HeiKuai on external storage. They then check the final file length, the
 * download log status and the installer intent. Results are polled with TestSupport.waitFor, whose
 * boolean is asserted so that a timeout fails the test.
 */
package com.peltavex.swifi.market;

import static com.peltavex.swifi.TestSupport.rows;
import static com.peltavex.swifi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.AppDetailActivity;
import com.peltavex.swifi.activity.AppManagerActivity;
import com.peltavex.swifi.activity.AppTopicActivity;
import com.peltavex.swifi.db.AppDownLogDao;
import com.peltavex.swifi.db.AppHistoryDao;
import com.peltavex.swifi.model.DownloadAppInfo;
import com.peltavex.swifi.util.AppDownloadUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app market's topic, detail, download and download-manager jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppMarketTest {
    /**
     * Base address for every icon, apk and package url the tests build; the download test also
     * reads a3.apk straight from it to learn the full length.
     */
    private static final String HOST = "http://transferconfig.service.example:8000";
    private Application app;

    @Before
    public void setUp() {
        // the download utility and the DAOs keep the context of their first caller
        AppDownloadUtil.mAppDownloadUtil = null;
        // The resets must run before any getInstance call in the test body, because getInstance
        // hands back whatever instance these static fields still hold from an earlier test.
        AppDownLogDao.mAppDownLogDao = null;
        AppHistoryDao.mAppHistoryDao = null;
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
    }

    /**
     * Topic t1 answers with two apps and a summary; the header shows the summary after a fixed
     * label, and Chess is the first app row.
     */
    @Test
    public void topicShowsItsSummaryAboveItsApps() {
        Intent intent = new Intent(app, AppTopicActivity.class).putExtra("id", "t1").putExtra("title", "Games");
        AppTopicActivity topic = Robolectric.buildActivity(AppTopicActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.listview_app_topic)).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> rows(list).getCount() == 2));
        assertEquals("导语 ：Short games for a short ride.", text(topic, R.id.tv_topic_header));
        assertEquals("Chess", text(rows(list).getView(0, null, list), R.id.tvAppName_fragment_applist_itemlayout));
    }

    @Test
    public void detailShowsInfoScreenshotsAndRecommendations() {
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("id", "a1").putExtra("name", "Notes");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        LinearLayout images = detail.findViewById(R.id.llImage_activity_app_detail);
        // Two screenshot children mean the detail reply has been bound, so author and version can
        // be read without another wait.
        assertTrue(TestSupport.waitFor(() -> images.getChildCount() == 2));
        assertEquals("作者：Notes team", text(detail, R.id.tvAuthor_activity_app_detail));
        assertEquals("版本：1.2", text(detail, R.id.tvVersion_activity_app_detail));

        View info = detail.findViewById(R.id.llAppInfo_activity_app_detail);
        // The label toggles the info block: the first tap hides it and the second shows it again,
        // so the handler flips visibility rather than setting one state.
        detail.findViewById(R.id.tvLabel_activity_app_detail).performClick();
        assertEquals(View.GONE, info.getVisibility());
        detail.findViewById(R.id.tvLabel_activity_app_detail).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());

        GridView grid = detail.findViewById(R.id.grideView_activity_app_detail);
        // Four recommendations; the click at position 1 opens a new detail screen whose id extra
        // is a3, the app at that grid position.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a3", next.getStringExtra("id"));
    }

    @Test
    public void downloadResumesWithRangeInstallsReportsAndMovesToHistory() throws Exception {
        byte[] apk;
        // The whole package is read directly so its length can be compared with the file the app
        // finishes writing.
        try (InputStream in = new URL(HOST + "/apk/a3.apk").openStream()) {
            apk = in.readAllBytes();
        }
        // half of the package is already on disk, as a paused download leaves it
        File file = new File(Environment.getExternalStorageDirectory(), "HeiKuai/a3.apk");
        file.getParentFile().mkdirs();
        // Integer division decides the resume offset, for example a 1001-byte apk leaves 500 bytes
        // on disk and 501 to fetch.
        Files.write(file.toPath(), Arrays.copyOf(apk, apk.length / 2));

        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("id", "a3").putExtra("name", "Chess");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        View down = detail.findViewById(R.id.tvDown_fragment_applist_itemlayout);
        // The download button gets its listener only after the detail reply arrives, so clicking
        // earlier would do nothing.
        assertTrue(TestSupport.waitFor(() -> down.hasOnClickListeners()));
        down.performClick();

        // The next started intent is the installer view for the saved file, which the app starts
        // only after the download completes.
        Intent install = ShopTestSupport.nextStarted(app);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(file), install.getData());
        // only the rest was fetched (Range) and appended to the half on disk
        assertEquals(apk.length, file.length());
        // The finished download keeps its log in the downloads table until the install broadcast
        // moves it.
        DownloadAppInfo log = AppDownLogDao.getInstance(app).getLog("a3");
        assertEquals(AppDownloadUtil.STATUS_FINISH, log.status);

        // the download was reported: the stand-in counts it in the app's download count
        assertTrue(TestSupport.waitFor(() -> "431次下载".equals(downloadsShownBesidePuzzle("Chess"))));

        // once installed, the app leaves the downloads for the history
        PackageInfo chess = new PackageInfo();
        // The broadcast for this package name is what removes the a3 log, so it must match the
        // package the a3 entry holds.
        chess.packageName = "com.example.chess";
        chess.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(chess);
        // Robolectric registers manifest receivers without their data scheme, so the receiver the
        // manifest resolves for the broadcast is handed it directly
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess"));
        // get(0) takes the first receiver resolved for ACTION_PACKAGE_ADDED; it is built with its
        // no-argument constructor and called directly on this thread.
        String receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, added);
        // After the broadcast there is no a3 download log, a3 heads the history, and the apk has
        // been deleted.
        assertNull(AppDownLogDao.getInstance(app).getLog("a3"));
        assertEquals("a3", AppHistoryDao.getInstance(app).getHistoryLog().get(0).id);
        assertFalse(file.exists());
    }

    /**
     * Seeds one paused download, a2, with 1024 bytes on disk, and one history entry, a4, whose
     * package is installed at version code 2 and has a launcher activity.
     */
    @Test
    public void managerListsDownloadsAndHistoryDeletesClearsAndOpens() throws Exception {
        DownloadAppInfo paused = new DownloadAppInfo();
        paused.id = "a2";
        paused.name = "Weather";
        paused.icon = HOST + "/img/a2";
        paused.verCode = "7";
        paused.size = "0.06MB";
        paused.pck = "com.example.weather";
        paused.url = HOST + "/apk/a2.apk";
        paused.saveFile = new File(Environment.getExternalStorageDirectory(), "HeiKuai/a2.apk").getPath();
        paused.status = AppDownloadUtil.STATUS_PAUSE;
        File file = new File(paused.saveFile);
        file.getParentFile().mkdirs();
        // These 1024 zero bytes are the part already fetched; resuming must append from that
        // offset, so the final length equals the server's content length only if they are counted.
        Files.write(file.toPath(), new byte[1024]);
        AppDownLogDao.getInstance(app).saveLog(paused);
        DownloadAppInfo installed = new DownloadAppInfo();
        installed.id = "a4";
        installed.name = "Puzzle";
        installed.icon = HOST + "/img/a4";
        installed.pck = "com.example.puzzle";
        installed.verCode = "2";
        AppHistoryDao.getInstance(app).saveLog(installed);
        PackageInfo puzzle = new PackageInfo();
        puzzle.packageName = "com.example.puzzle";
        puzzle.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(puzzle);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.puzzle");
        // Without this resolve entry the launcher intent for com.example.puzzle finds no activity,
        // and the history row's button has nothing to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve("com.example.puzzle", "Main"));

        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Each list's title carries its entry count in brackets, here one paused download and one
        // history entry.
        assertTrue(TestSupport.waitFor(() -> text(manager, R.id.tvDownloadTitle_activity_app_manager).equals("下载任务（1）")));
        assertEquals("下载历史（1）", text(manager, R.id.tvHistoryTitle_activity_app_manager));
        ListView downloads = manager.findViewById(R.id.lvDownload_activity_app_manager);
        View row = downloads.getAdapter().getView(0, null, downloads);
        assertEquals("已暂停", text(row, R.id.tvSpeed_fragment_applist_itemlayout));
        // resuming fetches the rest after the 1024 bytes on disk and offers it to the installer
        row.findViewById(R.id.tvDown_fragment_applist_itemlayout).performClick();
        assertTrue(TestSupport.waitFor(() -> "已完成".equals(
                text(downloads.getAdapter().getView(0, null, downloads), R.id.tvSpeed_fragment_applist_itemlayout))));
        assertEquals(Uri.fromFile(file), shadowOf(app).getNextStartedActivity().getData());
        // The resumed file ends exactly at the server's content length, so nothing was fetched
        // twice or skipped.
        assertEquals(new URL(paused.url).openConnection().getContentLength(), file.length());

        ListView history = manager.findViewById(R.id.lvHistory_activity_app_manager);
        history.getAdapter().getView(0, null, history).findViewById(R.id.tvDown_fragment_applist_itemlayout).performClick();
        assertEquals("com.example.puzzle", shadowOf(manager).getNextStartedActivity().getComponent().getPackageName());

        // This row view was built before the resume and still deletes a2: the log goes, the file
        // goes and the title count drops to zero.
        row.findViewById(R.id.tvDelete_fragment_applist_itemlayout).performClick();
        assertTrue(TestSupport.waitFor(() -> text(manager, R.id.tvDownloadTitle_activity_app_manager).equals("下载任务（0）")));
        assertFalse(file.exists());
        // Clear all empties the history list, and its title count drops to zero.
        manager.findViewById(R.id.tvClearAll_activity_app_manager).performClick();
        assertTrue(TestSupport.waitFor(() -> text(manager, R.id.tvHistoryTitle_activity_app_manager).equals("下载历史（0）")));
    }

    /**
     * gone.apk does not exist on the server, so the worker fails; it must leave mThreadMap and the
     * log must be left paused rather than removed.
     */
    @Test
    public void aFailedDownloadIsLeftPausedToResumeLater() {
        DownloadAppInfo missing = new DownloadAppInfo();
        missing.id = "gone";
        missing.verCode = "1";
        missing.url = HOST + "/apk/gone.apk";
        missing.saveFile = new File(Environment.getExternalStorageDirectory(), "HeiKuai/gone.apk").getPath();
        missing.status = AppDownloadUtil.STATUS_NORMAL;
        AppDownloadUtil downloads = AppDownloadUtil.getInstance(app);
        downloads.startDownload(missing);
        // An empty mThreadMap shows the worker thread for this download has finished.
        assertTrue(TestSupport.waitFor(() -> downloads.mThreadMap.isEmpty()));
        assertEquals(AppDownloadUtil.STATUS_PAUSE, AppDownLogDao.getInstance(app).getLog("gone").status);
    }

    /** The download count a Puzzle detail screen shows for a recommended app, or null. */
    private String downloadsShownBesidePuzzle(String name) {
        // Puzzle's detail screen is used because its recommendations include Chess, and each call
        // builds a fresh screen so it shows the server's current count.
        Intent intent = new Intent(app, AppDetailActivity.class).putExtra("id", "a4").putExtra("name", "Puzzle");
        GridView grid = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get()
                .findViewById(R.id.grideView_activity_app_detail);
        // The boolean is ignored here: on a timeout the loop finds no cell and the method returns
        // null, and the caller's own waitFor calls this method again.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text(cell, R.id.tvAppName_recommend_app_itemlayout).equals(name)) {
                return text(cell, R.id.tvAppHot_recommend_app_itemlayout);
            }
        }
        return null;
    }

    /**
     * A ResolveInfo naming only a package and an activity class, which is enough for the package
     * manager shadow to resolve the launcher intent.
     */
    private static android.content.pm.ResolveInfo resolve(String pck, String name) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pck;
        info.activityInfo.name = name;
        return info;
    }
}
