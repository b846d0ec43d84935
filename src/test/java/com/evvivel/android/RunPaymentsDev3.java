package com.evvivel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evvivel.android.auth.AuthCredentials;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.payments.CardReaderFeatureTourActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RunPaymentsDev3 extends ServerTestBase {
    @Test
    public void tour() throws Exception {
        EvviVelApplication app = (EvviVelApplication) RuntimeEnvironment.getApplication();
        String[] tokens = signIn();
        AuthHelper.addOrUpdateAccount(app, AuthCredentials.createRefresh(app, account.subdomain, server.domainSetting(), OWNER, tokens[0], tokens[1]));
        android.accounts.AccountManager.get(app).setUserData(app.getSession().getAccount(), "staff_id", "1");
        Activity tour = Robolectric.buildActivity(CardReaderFeatureTourActivity.class).setup().get();
        StartApp.print(tour);
        ((android.support.v4.view.ViewPager) tour.findViewById(R.id.feature_tour_view_pager)).setCurrentItem(1);
        StartApp.idle(300);
        StartApp.print(tour);
        tour.findViewById(R.id.view_all_fees_button).performClick();
        System.out.println("FEES " + shadowOf(tour).getNextStartedActivity());
        tour.findViewById(R.id.order_card_reader_button).performClick();
        StartApp.idle(2000);
        System.out.println("ORDER " + shadowOf(tour).getNextStartedActivity() + " / " + shadowOf(app).getNextStartedActivity());
        StartApp.print(tour);
    }
}
