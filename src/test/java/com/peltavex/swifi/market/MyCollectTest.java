/*
 * Exercises the favourites screen and the collect buttons of the web page and the gallery,
 * checking list rows, the local CollectCacheDao table and toasts. The first test saves n1 both on
 * the server, through WebServiceIf.collect, and in the local table. The list then has a row, and
 * the later long-press delete has a server entry to remove. The second test adds one web page and
 * one gallery with their buttons. It then pulls the already open list to show both, and removes
 * the gallery with a second tap.
 */
package com.peltavex.swifi.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltavex.shop.ShopTestSupport;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;
import com.peltavex.swifi.activity.GalleryActivity;
import com.peltavex.swifi.activity.MyCollectActivity;
import com.peltavex.swifi.activity.WebActivity;
import com.peltavex.swifi.db.CollectCacheDao;
import com.peltavex.swifi.model.CollectRequestBody;
import com.peltavex.swifi.network.WebServiceIf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My favourites: the account's saved items; a tap opens one, a long press removes it here and on the server. A news page
 * or a gallery adds or removes itself with its collect button; a pull reads the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectTest {
    @Test
    public void favouritesOpenAndDeleteLocallyAndOnTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        CollectRequestBody add = new CollectRequestBody();
        add.id = "n1";
        // mainType 0 and subType 1 are the same pair the cache row and the gallery intent use for
        // n1.
        add.mainType = "0";
        add.subType = "1";
        add.status = "0";
        // The server side of the favourite is made through the same collect call the app uses.
        ShopTestSupport.reply(callback -> WebServiceIf.collect(app, add, callback));
        CollectCacheDao.insertData(app, "0", "1", "n1", "Station opening", "http://transferconfig.service.example:8000/img/n1");

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) collect.findViewById(R.id.listview_collect_list)).getRefreshableView();
        assertTrue(TestSupport.waitFor(() -> TestSupport.rows(list).getCount() == 1));
        assertEquals("Station opening", TestSupport.text(TestSupport.rows(list).getView(0, null, list), R.id.collect_news_item));

        // Position 1 is the only row, behind the list's one header.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(collect).getNextStartedActivity();
        while (open != null && !GalleryActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(collect).getNextStartedActivity(); // the first visit also opens the guide
        }
        assertEquals("n1", open.getStringExtra("id"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
        TextView page = gallery.findViewById(R.id.tvPage_galleryactivity);
        // The page indicator reads 1/3 once the gallery's three pictures are loaded with the first
        // showing.
        assertTrue(TestSupport.waitFor(() -> page.getText().toString().equals("1/3")));
        assertEquals("Platform", TestSupport.text(gallery, R.id.tvContent_galleryactivity));

        // The long-press listener is called directly, and the confirm button of the dialog it
        // opens performs the removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_collect).performClick();
        // Row and cache entry vanish at once, while the success toast waits for the server's
        // reply, hence the poll.
        assertEquals(0, TestSupport.rows(list).getCount());
        assertEquals(0, CollectCacheDao.getCollect(app).size());
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.remove_collect_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void collectButtonsAddAPageAndAGalleryThatAPullShowsAndRemoveOne() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        String newsUrl = "http://transferconfig.service.example:8000/img/news1.png"; // no "id": the url is the row's id
        Intent news = new Intent(app, WebActivity.class).putExtra("url", newsUrl).putExtra("title", "Timetable")
                .putExtra("mainType", "0").putExtra("subType", "0");
        // The web page's collect button saves the page under its url.
        Robolectric.buildActivity(WebActivity.class, news).setup().get().findViewById(R.id.btnCollect_webactivity).performClick();
        assertTrue(TestSupport.waitFor(() -> CollectCacheDao.queryById(app, newsUrl)));
        assertEquals(app.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());

        // Built before the gallery is collected, so its list can only show the gallery after the
        // pull below.
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        PullToRefreshListView ptr = collect.findViewById(R.id.listview_collect_list);

        // a gallery as a socket message opens it, with no "url": the row keeps its first picture's address
        Intent socket = new Intent(app, GalleryActivity.class).putExtra("id", "n1").putExtra("mainType", "0").putExtra("subType", "1");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, socket).setup().get();
        TextView page = gallery.findViewById(R.id.tvPage_galleryactivity);
        assertTrue(TestSupport.waitFor(() -> page.getText().toString().equals("1/3")));
        View button = gallery.findViewById(R.id.btnCollect_galleryactivity);
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> CollectCacheDao.queryById(app, "n1")));
        // The button background switches to the on drawable once the item is saved.
        assertEquals(R.drawable.btn_collect_on, shadowOf(button.getBackground()).getCreatedFromResId());
        // The saved row for n1 keeps its first picture's address as its url.
        assertEquals("http://transferconfig.service.example:8000/img/n1-1.png", CollectCacheDao.getCollect(app).get(0).url);

        ShopTestSupport.pull(ptr);
        ListView list = ptr.getRefreshableView();
        // The pull reads the list again, now with the web page and the gallery, the gallery first.
        assertEquals(2, TestSupport.rows(list).getCount());
        assertEquals("Station opening", TestSupport.text(TestSupport.rows(list).getView(0, null, list), R.id.collect_news_item));

        // A second tap on the same button removes the gallery, shows the removal toast and
        // switches the background back to the off drawable.
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.remove_collect_success).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(CollectCacheDao.queryById(app, "n1"));
        assertEquals(R.drawable.btn_collect_off, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
