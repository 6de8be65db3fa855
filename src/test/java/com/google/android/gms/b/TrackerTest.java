package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerTest {

    @Test
    public void screenViewsAndEventsAreRecorded() {
        Context ctx = RuntimeEnvironment.getApplication();
        l tracker = e_2.n(ctx).s(0);

        tracker.d0("X");
        tracker.a0(new i().a());
        tracker.a0(new f_2().d("Action").c("SCAN").a());

        List<Map<String, String>> hits = tracker.getHits();
        assertEquals(2, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("X", hits.get(0).get("&cd"));
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("Action", hits.get(1).get("&ec"));
        assertEquals("SCAN", hits.get(1).get("&ea"));
    }
}
