/*
 * Checks DateUtils on calendar-day differences, on comparing unpadded "yyyy-M-d H:m" strings, and
 * on minutes elapsed since such a string.
 */
package com.wx.account.koala.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date

class DateUtilsTest {

    @Test
    fun countsCalendarDaysAcrossMonthEndsAndComparesUnpaddedDateTimes() {
        // The deprecated Date constructor counts years from 1900 and months from 0, so the first
        // pair is 2025-01-31 and 2025-02-01, one day apart. The second pair runs from 2024-03-01
        // back to 2024-01-31, which is -30 days across February's 29.
        assertEquals(1, DateUtils.differentDays(Date(125, 0, 31), Date(125, 1, 1)))
        assertEquals(-30, DateUtils.differentDays(Date(124, 2, 1), Date(124, 0, 31)))
        assertTrue(DateUtils.isBeforeAndEqual("2024-3-7 8:5", "2024-3-7 8:5"))
        assertFalse(DateUtils.isBeforeAndEqual("2024-3-7 8:6", "2024-3-7 8:5"))
        // Formats a time one hour ago in the same unpadded pattern and expects 60 minutes.
        assertEquals(60L, DateUtils.minutesSince(SimpleDateFormat("yyyy-M-d H:m").format(Date(System.currentTimeMillis() - 3600000))))
    }
}
