/*
 * Inflates the home layout and reads a string through the generated R constants, checking that the
 * packaged resources resolve under those ids.
 */
package com.peltavex.swifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt packages carry the ids of the app's own R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void layoutAndStringResolveByRJavaIds() {
        View home = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_home, null);
        assertNotNull(home.findViewById(R.id.flContainer_home));
        assertNotNull(home.findViewById(R.id.ibtnMarket_home));
        // A string lookup checks the value table as well as the layout.
        assertEquals("应用市场", RuntimeEnvironment.getApplication().getString(R.string.menuitem_market));
    }
}
