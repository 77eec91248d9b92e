package com.peltavex.swifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void startsRegisteredAndSwitchesTabs() {
        // the Wi-Fi tab reads the scan, which a phone gives as a list (Robolectric's default is null)
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(AppManager.getInstance().getActivityMap().containsKey("HomeActivity"));
        assertTrue(home.findViewById(R.id.ibtnWifi_home).isSelected());

        home.findViewById(R.id.ibtnMarket_home).performClick();
        assertTrue(home.findViewById(R.id.ibtnMarket_home).isSelected());
        assertFalse(home.findViewById(R.id.ibtnWifi_home).isSelected());

        controller.destroy();
        assertFalse(AppManager.getInstance().getActivityMap().containsKey("HomeActivity"));
    }
}
