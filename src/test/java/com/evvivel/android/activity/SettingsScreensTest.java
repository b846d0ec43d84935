package com.evvivel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvivel.android.R;
import com.evvivel.android.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The settings, reports and account screens, from the home screen of a signed-in owner.
 */
public class SettingsScreensTest extends ServerTestBase {

    @Before
    public void signedIn() {
        signInOnDevice();
    }

    /** The screen that the activity started, created as the system would. */
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T fromHome(int button) throws Exception {
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(home);
    }

    @Test
    public void theReportLinkIsEmailedToTheOwner() throws Exception {
        ReportsActivity reports = fromHome(R.id.home_reports);
        reports.findViewById(R.id.email_or_create_account_button).performClick();
        Intent[] mail = new Intent[1];
        idleUntil(() -> (mail[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertEquals(OWNER, mail[0].getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains(account.subdomain + "." + server.domainSetting()
                + "/mobileReport?session="));
    }
}
