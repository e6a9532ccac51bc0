package com.wx.account.koala.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Date-times as the alarms write them, unpadded "yyyy-M-d H:m" (e.g. "2024-3-7 8:5").
 */
object DateUtils {

    /**
     * Parsing also accepts padded fields such as "2024-03-07 08:05". Text that does not match
     * throws.
     */
    private fun millis(dateTime: String) = SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault()).parse(dateTime)!!.time

    /** Whether the date-time has come: it is now or earlier. */
    fun isBeforeAndEqual(dateTime: String) = millis(dateTime) <= System.currentTimeMillis()

    /**
     * True when the two date-times are equal.
     */
    fun isBeforeAndEqual(first: String, second: String) = millis(first) <= millis(second)

    /** Whole minutes from the date-time until now. */
    fun minutesSince(dateTime: String) = (System.currentTimeMillis() - millis(dateTime)) / 60000

    /** Days from the first date to the second (each at midnight); negative when the second is earlier. */
    fun differentDays(from: Date, to: Date) = ((to.time - from.time) / 86400000.0).roundToInt()
}
