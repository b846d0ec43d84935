/*
 * Drives the app by hand and asserts nothing. It seeds an invoice and a payment on the server,
 * then launches LaunchActivity and follows each activity start until one screen remains. Each
 * screen's visible views are then printed as text. print walks the view tree depth-first and
 * prints the latest dialog only once, using shownDialog across calls. With the signin property
 * set, it fills the login form and runs the sync the app requested. It then builds the app anew
 * and prints the screen it ends on.
 */
package com.evvivel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivel.android.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * README's start command (not one of the tests: mvn -o -q test -Dtest=StartApp): starts the
 * stand-in server, launches the manifest's launcher activity and prints what each screen shows.
 * With -Dsignin=1 it signs in on the tour's login page as the stand-in's account, which holds an
 * invoice of 240 USD with 40 paid, which the sync brings to the device.
 */
public class StartApp extends ServerTestBase {

    /**
     * Last dialog printed; it is static so that a dialog still showing under a later screen is not
     * printed twice.
     */
    private static Dialog shownDialog;

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view, or one with both width and height zero, is skipped together with its
        // whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 && view.getHeight() == 0) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // Password fields print one star per character, so a six-character value shows as six
            // stars rather than its text.
            boolean secret = field.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
            System.out.println("[field] " + field.getHint() + ": " + (secret ? field.getText().toString().replaceAll(".", "*") : field.getText()));
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Runs what the screen started, as the system would, until a screen stays.
     */
    static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each screen built with setup() may itself start another, so the loop runs until the
        // newest screen starts nothing and returns that one.
        while (next != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        int invoice = account.add("invoice", "<currency_code>USD</currency_code><status>sent</status>"
                + "<lines><line><unit_cost>120</unit_cost><quantity>2</quantity></line></lines>");
        account.add("payment", "<invoice_id>" + invoice + "</invoice_id><amount>40</amount>");
        System.out.println("stand-in server: server_domain=" + server.domainSetting() + ", account "
                + account.subdomain + ", " + OWNER + " / " + PASSWORD);
        Activity screen = follow(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        print(screen);
        if (System.getProperty("signin") != null) {
            ((TextView) screen.findViewById(R.id.user_domain)).setText(account.subdomain);
            ((TextView) screen.findViewById(R.id.username)).setText(OWNER);
            ((TextView) screen.findViewById(R.id.password)).setText(PASSWORD);
            screen.findViewById(R.id.login_button).performClick();
            // Login finishes in the background, so the main looper is run for three seconds to let
            // its result start the next screen.
            idle(3000);
            print(follow(screen));
            System.out.println("(the requested full sync runs in the sync service, as the system runs it; the app opened again:)");
            // The sync the login requested is run here as the system would run it, and
            // LaunchActivity is then built anew so the screen it leads to shows the synced data.
            runRequestedSync();
            screen = follow(Robolectric.buildActivity(LaunchActivity.class).setup().get());
            idle(2000);
            print(screen);
        }
    }
}
