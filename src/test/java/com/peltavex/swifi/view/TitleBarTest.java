/*
 * Checks that clicks on TitleBar's back icon reach the listener set on the bar, with the bar as
 * the clicked view. Once setLeftIconClickListener gives the icon its own listener, the clicks come
 * with the icon as the view.
 */
package com.peltavex.swifi.view;

import static org.junit.Assert.assertSame;

import android.view.View;

import com.peltavex.swifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {
    @Test
    public void backIconReachesTheBarsListenerUntilItHasItsOwn() {
        final TitleBar bar = new TitleBar(RuntimeEnvironment.getApplication());
        // Remembers the view the listener was last called with.
        final View[] clicked = new View[1];
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        };
        View back = bar.findViewById(R.id.ivBack_titlebar_layout);

        bar.setOnClickListener(listener);
        back.performClick();
        assertSame(bar, clicked[0]);

        bar.setLeftIconClickListener(listener);
        back.performClick();
        assertSame(back, clicked[0]);
    }
}
