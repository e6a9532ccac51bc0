package com.wx.account.koala.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Date helpers of the export screen.
 */
object DateUtil {

    /** The days from start to end, both "yyyy-MM-dd" (negative when end comes first). */
    @JvmStatic
    fun getIntervalDays(start: String, end: String): Long {
        // Both dates are parsed in the default time zone.
        val millis = strToDate(end, "yyyy-MM-dd").time - strToDate(start, "yyyy-MM-dd").time
        // Rounded, so that a daylight-saving day of 23 or 25 hours still counts as one day.
        return Math.round(millis / TimeUnit.DAYS.toMillis(1).toDouble())
    }

    /** The date moved by the given number of days. */
    @JvmStatic
    fun appendTime(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Adding across month or year ends rolls over, e.g. 30 Jan + 3 is 2 Feb; negative days
        // move back.
        calendar.add(Calendar.DATE, days)
        return calendar.time
    }

    /**
     * Text that does not match the pattern throws ParseException.
     */
    @JvmStatic
    fun strToDate(text: String, pattern: String): Date = SimpleDateFormat(pattern).parse(text)!!
}
