package com.utility.android.base.datacontract.shared;

/**
 * This enum holds unit of time that can be used to represent durations (time
 * intervals).
 */
public enum DurationUnit {

    /**
     * The second duration unit, equal to 1000 milliseconds. A single second is,
     * of course, a very short duration; also see {@link #MINUTE},
     * {@link #HOUR}, etc.
     */
    SECOND,

    /**
     * The minute duration unit, equal to 60 seconds (60000 milliseconds). A
     * single minute is a rather short duration; also see {@link #SECOND},
     * {@link #HOUR}, etc.
     */
    MINUTE,

    /**
     * The hour duration unit, equal to 60 minutes (3600000 milliseconds or
     * 3.6e+6 milliseconds). A single hour is a short duration; also see
     * {@link #SECOND}, {@link #MINUTE}, etc.
     */
    HOUR,
    /**
     * The day duration unit, equal to 24 hours (86400000 milliseconds or
     * 8.64e+7 milliseconds). A single day is still a short duration; also see
     * {@link #HOUR}, etc.
     */
    DAY,
    /**
     * The week duration unit, equal to 7 days (604800000 milliseconds or
     * 6.048e+8 milliseconds). A week is still quite a short duration; also see
     * {@link #DAY}, etc.
     */
    WEEK,
    /**
     * The month duration unit, equal to 30 days (2.592e+9 milliseconds). Like
     * the {@link #YEAR} duration unit, this unit has been simplified to a fixed
     * value. In reality, the length of months vary depending on the month and
     * the year. This unit of time should be used judiciously, since its value
     * can and will lead to imprecise values and/or results. Also see
     * {@link #WEEK}, {@link #YEAR}, etc.
     */
    MONTH,
    /**
     * The quarter duration unit, equal to 3 months (7.776e+9 milliseconds). Like
     * the {@link #MONTH} and {@link #YEAR} duration unit, this unit has been
     * simplified to a fixed value. In reality, the length of quarters vary
     * depending on the particular 3 months associated and the year. This unit
     * of time should be used judiciously, since its value can and will lead to
     * imprecise values and/or results. Also see {@link #MONTH}, {@link #YEAR},
     * etc.
     */
    QUARTER,
    /**
     * The year duration unit, equal to 12 months (3.1104e+10 milliseconds). In
     * reality, the length of years vary, namely when incorporating leap years.
     * This unit of time should be used judiciously, since its value can and
     * will yield imprecise values and/or results. Also see {@link #QUARTER},
     * {@link #MONTH}, etc.
     */
    YEAR;

    /**
     * Returns the representative value of this duration unit in milliseconds.
     */
    public long toMilliseconds() {
        // note: these are the number of milliseconds in each respective
        // duration unit
        long result;
        // The conversions are fixed. MONTH is 30 days, QUARTER is 3 such months and YEAR is 12 of
        // them, so a YEAR is 360 days, not 365. For example, 30 * 86400000 = 2592000000 and 12 *
        // 2592000000 = 31104000000.
        switch (this) {
        case SECOND:
            result = 1000;
            break;
        case MINUTE:
            result = 60000;
            break;
        case HOUR:
            result = 3600000;
            break;
        case DAY:
            result = 86400000;
            break;
        case WEEK:
            result = 604800000;
            break;
        // From MONTH onward the value exceeds Integer.MAX_VALUE (2147483647), so these literals
        // need the L suffix. WEEK, at 604800000, still fits an int.
        case MONTH:
            result = 2592000000L;
            break;
        case QUARTER:
            result = 7776000000L;
            break;
        case YEAR:
            result = 31104000000L;
            break;
        // This is never reached while every constant has its own case. A new constant added
        // without a case would convert to 0 milliseconds.
        default:
            result = 0;
            break;
        }
        return result;
    }
}
