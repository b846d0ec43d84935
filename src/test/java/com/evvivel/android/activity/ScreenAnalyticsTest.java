/*
 * Checks the analytics hits of the client edit screen. The first hit after setup carries the
 * screen's name. The last hit, sent after a tap on the add-another-contact view, carries the event
 * category and action.
 */
package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;

import com.evvivel.android.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the screens report to analytics, under the names that res/xml/analytics.xml gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAnalyticsTest {

    @Test
    public void openedScreenAndTappedViewAreReportedByTheirXmlNames() {
        ClientEditActivity edit = Robolectric.buildActivity(ClientEditActivity.class).setup().get();
        edit.findViewById(R.id.add_another_contact).performClick();

        // Hits are read back as key-value maps in the order they were sent, so index 0 is the
        // screen view sent during setup.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(edit).getHits();
        assertEquals("Client Edit", hits.get(0).get("&cd"));
        // The last hit is the one that the tap produced; &ec and &ea hold its category and action.
        Map<String, String> tap = hits.get(hits.size() - 1);
        assertEquals("Action", tap.get("&ec"));
        assertEquals("Add Another Contact", tap.get("&ea"));
    }
}
