/*
 * Static helpers for the UI layer. shouldShowReaderAnnouncement combines the session, gateway and
 * system settings with a flag in the default shared preferences, and markReaderAnnouncementSeen
 * sets that flag. The other helpers check email text, show or hide the soft keyboard, detect large
 * screens and open a PDF through the FileProvider. Browser links open only after the user confirms
 * in a MessageDialog, whose buttons use OpenUrlListener and DismissListener.
 */
package com.evvivel.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evvivel.android.R;
import com.evvivel.android.auth.AuthHelper;
import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.model.SystemSettings;
import com.evvivel.android.model.Gateway;
import com.evvivel.android.view.MessageDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    private final static String TAG = FreshLog.tagFor(AppUtils.class);

    /**
     * Returns true only when every condition holds: reader supported, announcement not yet seen,
     * card payments on, gateway enabled, US settings and USD currency. The reader check comes
     * first, so unsupported devices skip the preference and content resolver reads.
     */
    public static boolean shouldShowReaderAnnouncement(Context context) {
        if (!EvviVelApplication.getInstance().getSession().isCardReaderSupported()) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean hasSeenAnnouncement = prefs.getBoolean("hasSeenReaderAnnouncement", false);
        boolean cardPaymentsEnabled = EvviVelApplication.getInstance().getSession().isCardPaymentsEnabled();
        boolean gatewayEnabled = Gateway.isEnabled(context.getContentResolver());
        boolean hasUsAddress = SystemSettings.isUnitedStates(context.getContentResolver());
        String defaultCurrencyCode = SystemSettings.load(context.getContentResolver()).getCurrencyCode();
        // A null currency counts as not USD, and the comparison is case-sensitive, so "usd" fails.
        boolean hasUsCurrency = defaultCurrencyCode != null && defaultCurrencyCode.equals("USD");

        return !hasSeenAnnouncement && cardPaymentsEnabled && gatewayEnabled && hasUsAddress && hasUsCurrency;
    }

    /**
     * Stores a flag indicating the user has seen the reader announcement.
     * Records the version code as well.
     */
    public static void markReaderAnnouncementSeen(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor customEditor = prefs.edit();
        customEditor.putBoolean("hasSeenReaderAnnouncement", true);
        // commit writes synchronously, so a following shouldShowReaderAnnouncement already reads
        // the flag as true.
        customEditor.commit();

        recordAppVersion(context);
    }

    /**
     * If the package lookup fails, the exception is logged and no version is written.
     */
    private static void recordAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor customEditor = prefs.edit();

            customEditor.putInt("last_recorded_app_version", versionCode);
            customEditor.commit();
        } catch (PackageManager.NameNotFoundException nf) {
            Log.w(TAG, nf.getMessage());
        }
    }

    public static boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            Pattern p = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(target);
            return matcher.matches();
        }
    }

    /**
     * hideKeyboard runs first and clears focus, so requestFocus must come last for the view to end
     * up focused. The soft keyboard is toggled only when the device reports no hardware keys.
     */
    public static void showKeyboard(Context context, View view) {
        hideKeyboard(context, view);
        if (context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
        view.requestFocus();
    }

    /**
     * Hides the soft keyboard and clears the view's focus.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * @param context Application context
     * @return True if the screen size is large or extra large
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so small and normal layouts return false.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void openPdf(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException for a file outside the provider's paths, which leads to the
            // same toast as having no PDF viewer.
            intent.setDataAndType(FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".fileprovider",
                    file), "application/pdf");
            // NEW_TASK allows starting from a non-activity context, and the read grant lets the
            // viewer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Toast.makeText(context, R.string.no_pdf_viewer_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The browser opens only from the positive button; the negative button just dismisses.
     */
    public static void openInBrowser(Uri uri, Context context) {
        MessageDialog builder = new MessageDialog(context);
        builder.setTitle(R.string.open_browser_dialog_title);
        builder.setMessage(context.getString(R.string.open_browser_dialog));
        builder.setPositiveButton(context.getString(R.string.open_browser), new OpenUrlListener(uri, context));
        builder.setNegativeButton(context.getString(R.string.cancel), new DismissListener());
        builder.show();
    }

    /**
     * Opens a page of the help pages (a path from HelpLinks) on the server's domain.
     */
    public static void openHelpLink(String path, Context context) {
        openInBrowser(Uri.parse("https://" + AuthHelper.getServerDomain(context) + path), context);
    }
}
