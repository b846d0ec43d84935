package com.evvivel.android.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Business hours calculator.
 * <b>NOTE:</b> The business hours are currently hard-coded to 8 AM through
 * 8 PM (20:00) Eastern Time on Monday through Friday.
 */
public class BusinessHours {

    private static final int START_HOUR = 8;
    private static final int FINISH_HOUR = 20;

    /**
     * These match Calendar.DAY_OF_WEEK values, where SUNDAY is 1, FRIDAY is 6 and SATURDAY is 7.
     */
    private static final int FRIDAY = 6;
    private static final int SATURDAY = 7;
    private static final int SUNDAY = 1;
    private static final int MAX_END_DAY_IN_EVENING = FINISH_HOUR;
    private static final int MAX_START_DAY_IN_MORNING = START_HOUR;
    private static final int OUT_OF_BUSINESS_HOURS = -1;

    /**
     * Calculates the number of hours from now until business opens.
     * @param now The current time.
     * @return int number of hours before business is open, 0 if this is currently within
     * business hours on a weekday, or -1 if this is within the weekend closing
     * (Friday after 8 PM, Saturday, or Sunday before 8 AM).
     */
    public static int hoursUntilOpen(Calendar now) {
        // Only whole hours are used, so 7:59 counts as 1 hour until opening. Day and hour come
        // from the Calendar's own time zone.
        int hour = getHourOfDay(now);
        int day = getDayOfWeek(now);

        // Checked first so weekend hours return -1 before the weekday arithmetic below.
        if (isOffHours(day, hour)) {
            return OUT_OF_BUSINESS_HOURS;
        }

        // Sunday is excluded from both weekday branches, so from 8 AM on Sunday the last branch
        // counts hours until Monday 8 AM.
        if ((day != SUNDAY) && (hour < START_HOUR)) {
            return START_HOUR - hour;
        } else if ((day != SUNDAY) && (hour < FINISH_HOUR)) {
            return 0;
        } else {
            // Hours until 8 AM the next day, e.g. hour 21 gives 24 - 21 + 8 = 11, and Sunday at 10
            // gives 22.
            return 24 - hour + START_HOUR;
        }
    }

    /**
     * Indicates whether business hours are currently open.
     * @param now The current time.
     * @return True if currently within business hours, else false.
     */
    public static boolean isBusinessHours(Calendar now) {
        // Friday counts as a weekday here; open for 8 <= hour < 20.
        return !isWeekend(getDayOfWeek(now)) && isWithinBusinessHours(getHourOfDay(now));
    }

    private static int getDayOfWeek(Calendar now) {
        return now.get(Calendar.DAY_OF_WEEK);
    }

    private static int getHourOfDay(Calendar now) {
        return now.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The checks above read the Calendar's own zone, so passing this one gives Eastern Time
     * whatever the device zone is.
     */
    public static Calendar getTorontoCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("America/Toronto"));
    }

    private static boolean isWithinBusinessHours(int hour) {
        return ((hour >= START_HOUR) && (hour < FINISH_HOUR));
    }

    private static boolean isOffHours(int day, int hour) {
        // All of SATURDAY, FRIDAY after the closing hour, or
        // SUNDAY before the opening hour.
        return (day == SATURDAY) ||
            ((day == FRIDAY) && (hour >= MAX_END_DAY_IN_EVENING)) ||
            ((day == SUNDAY) && (hour  < MAX_START_DAY_IN_MORNING));
    }

    private static boolean isWeekend(int day) {
        return (day == SUNDAY) || (day == SATURDAY);
    }

}
