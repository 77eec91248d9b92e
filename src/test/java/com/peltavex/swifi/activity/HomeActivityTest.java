/*
 * Starts HomeActivity and checks that it registers with AppManager under its simple name, that the
 * Wi-Fi tab is selected first, and that clicking the market tab moves the selection. It also
 * checks that the registration is removed once the activity is destroyed.
 */
package com.peltavex.swifi.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltavex.swifi.AppManager;
import com.peltavex.swifi.R;
import com.peltavex.swifi.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void startsRegisteredAndSwitchesTabs() {
        ActivityController<HomeActivity> controller = TestSupport.startHome();
        HomeActivity home = controller.get();
        assertTrue(AppManager.getInstance().getActivityMap().containsKey("HomeActivity"));
        assertTrue(home.findViewById(R.id.ibtnWifi_home).isSelected());

        home.findViewById(R.id.ibtnMarket_home).performClick();
        assertTrue(home.findViewById(R.id.ibtnMarket_home).isSelected());
        assertFalse(home.findViewById(R.id.ibtnWifi_home).isSelected());

        // Destroying through the controller runs onDestroy, where the entry must be dropped.
        controller.destroy();
        assertFalse(AppManager.getInstance().getActivityMap().containsKey("HomeActivity"));
    }
}
