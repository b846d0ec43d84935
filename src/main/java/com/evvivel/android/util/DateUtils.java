/*
 * Converts dates to text in fixed patterns through shared static SimpleDateFormat instances that
 * use the default locale and time zone, so the month name in the long format follows the device
 * language. The epoch helpers turn seconds into a Date through toMillis before formatting, and
 * toEpochSeconds goes the other way. formatDuration renders decimal hours as hours and minutes,
 * and showDatePicker opens a dialog whose choice reaches the caller's DateSetListener through
 * DatePickerListener.
 */
package com.evvivel.android.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    static final private String TAG = FreshLog.tagFor(DateUtils.class);

    /** Feb 14, 2012 */
    static private final SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMM dd, yyyy");
    /** 02/14/2012 */
    static private final SimpleDateFormat slashDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    /** 02/14/12 */
    static private final SimpleDateFormat shortYearFormat = new SimpleDateFormat("MM/dd/yy");
    /** 2012-02-14 15:46:15 */
    static private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 2012-02-14 */
    static private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** 20121223_160510 */
    static private final SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Used both to scale hours up to minutes and to split those minutes back into whole hours and
     * a remainder.
     */
    static private final BigDecimal MINUTES_PER_HOUR = new BigDecimal("60");

    /** Feb 14, 2012 */
    static public String formatLongDate(Date date) {
        return monthDayYearFormat.format(date);
    }

    /** 2012-02-14 */
    static public String formatIsoDate(Date date) {
        return isoDateFormat.format(date);
    }

    /** 02/14/2012 */
    static public String formatSlashDate(Date date) {
        return slashDateFormat.format(date);
    }

    /** 02/14/12 */
    static public String formatShortDate(Date date) {
        return shortYearFormat.format(date);
    }

    /** 2012-02-14 15:46:15 */
    static public String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    /** 2012-02-14 15:46:15 */
    static public String formatDateTimeFromEpoch(long epochInSeconds) {
        // Input is seconds, not milliseconds; toDate scales it before formatting.
        Date date = toDate(epochInSeconds);
        return formatDateTime(date);
    }

    /** 02/14/2012 */
    static public String formatSlashDateFromEpoch(long epochInSeconds) {
        Date date = toDate(epochInSeconds);
        return formatSlashDate(date);
    }

    static public Date toDate(long epochInSeconds) {
        return new Date(toMillis(epochInSeconds));
    }

    /** 20121223_160510 */
    static public String formatFileStamp(Date date) {
        return fileStampFormat.format(date);
    }

    /**
     * @param hours
     * @return The given hours represented as a String in the format HH:MM
     */
    static public String formatDuration(BigDecimal hours) {
        // First compute the all the minutes as a decimal
        BigDecimal minutes = hours.multiply(MINUTES_PER_HOUR, MathContext.UNLIMITED);
        // Example: 1.5 hours gives 90.0 minutes, split into 1 and 30.0 and printed as 01:30; 0.999
        // hours gives 59.940 minutes, and toBigInteger below drops the fraction, giving 00:59.
        // Values of 100 hours or more print with more than two hour digits.
        BigDecimal[] minuteAndRem = minutes.divideAndRemainder(MINUTES_PER_HOUR, MathContext.UNLIMITED);
        // Get the number of hours as an integer
        BigInteger wholeHour = minuteAndRem[0].toBigInteger();
        // Get the number of minutes as an integer
        BigInteger wholeMinute = minuteAndRem[1].toBigInteger();
        // Create our result string and return it
        return String.format("%1$02d:%2$02d", wholeHour, wholeMinute);
    }

    public static void showDatePicker(Context context, Date currentDate, DateSetListener listener) {
        DatePickerDialog.OnDateSetListener callback = new DatePickerListener(listener);
        Calendar now = Calendar.getInstance();
        // A null date opens the dialog on today; Calendar months are zero-based, which matches
        // what DatePickerDialog expects, so they are passed through unchanged.
        if (currentDate != null) {
            now.setTime( currentDate);
        }
        int year = now.get(Calendar.YEAR);
        int monthOfYear = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, callback, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    /**
     * @return long Epoch seconds of the given date
     */
    static public long toEpochSeconds(Date date) {
        // Integer division drops the milliseconds, so converting back with toDate loses sub-second
        // precision.
        return date.getTime() / 1000;
    }

    /**
     * Converts from <b>seconds</b> since Epoch to <b>milli</b>seconds since
     * Epoch
     */
    static public long toMillis(long epochSeconds) {
        return epochSeconds * 1000;
    }

    /**
     * Receives the picked date as a Date built by DatePickerListener, together with the picker
     * view.
     */
    public interface DateSetListener {
        void onDateSelected(DatePicker dp, Date date);
    }
}
