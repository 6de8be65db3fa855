/*
 * A Robolectric test of the main screen's drawer. It checks that the store name reaches the drawer
 * through the parameters downloaded after start, that the brand container has its entries, and
 * that switching tabs and opening the drawer post the expected Integer events on the default
 * EventBus. The test object registers itself as a subscriber, onEvent collects every Integer
 * event, and the finally block unregisters it, so a failed assertion does not leave it subscribed.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Events received during the test. JUnit makes a new instance for each test, so the list
     * starts empty.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Integer event) {
        events.add(event);
    }

    @Test
    public void drawerShowsTheStoreAndSwitchesTabs() throws Exception {
        Server.start();
        Activity welcome = LoginTest.activate("STORE001");
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
        EventBus.getDefault().register(this);
        try {
            // the saved session lacks the store's name: the parameters downloaded after the start
            // bring it to the drawer
            AppPrefs prefs = AppPrefs.getInstance();
            // Blanks the store name in the saved user info, so a name shown in the drawer can only
            // come from the downloaded parameters.
            prefs.setUserInfo(welcome, prefs.getUserInfo(welcome).replace("Harbour Street Cafe", ""));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView storeName = main.findViewById(R.id.tv_store_name);
            Server.await(() -> "Harbour Street Cafe".equals(storeName.getText().toString()));
            // Five brand entries are expected after the download.
            assertEquals(5, ((android.view.ViewGroup) main.findViewById(R.id.brand_container)).getChildCount());

            main.findViewById(R.id.orders).performClick();
            main.findViewById(R.id.report).performClick();
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
            // Clicking orders and then report posts both clear events at once. The drawer-changed
            // event is awaited because it may arrive later.
            assertTrue(events.contains(MainActivity.EVENT_CLEAR_REFUND_INPUT));
            assertTrue(events.contains(MainActivity.EVENT_CLEAR_COUPON_INPUT));
            Server.await(() -> events.contains(MainActivity.EVENT_DRAWER_CHANGED));
            // The last clicked tab, report, stays selected.
            assertTrue(main.findViewById(R.id.report).isSelected());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
