/*
 * Covers KLClockActivity's reminder list: adding times through the TimeSelectDialog, refusing a
 * time already saved, deleting by the swipe menu, and the help row. The saved reminders are read
 * back from SharedPreUtils under "timeList", in the order they were kept.
 */
package com.wx.account.koala.ui.home

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import com.common.ui.base.dialog.TimeSelectDialog
import com.wx.account.koala.R
import com.wx.account.koala.service.KLTimeService
import com.wx.account.koala.util.SharedPreUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KLClockActivityTest {

    private fun times() = SharedPreUtils.getInstance().getDataTimeList("timeList").map { it.time }

    private fun add(activity: KLClockActivity, hour: Int, minute: Int) {
        Thread.sleep(600) // tv_add drops a second click within 500 ms
        activity.findViewById<View>(R.id.tv_add).performClick()
        // The dialog shown by tv_add is a TimeSelectDialog; its picker is set directly and
        // confirmed, then the main looper idles so the list update runs.
        val dialog = ShadowDialog.getLatestDialog() as TimeSelectDialog
        dialog.findViewById<TimePicker>(R.id.timepicker).apply { this.hour = hour; this.minute = minute }
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun addsRemindersRefusesATimeTwiceDeletesBySwipeMenuAndLinksTheHelp() {
        val activity = Robolectric.buildActivity(KLClockActivity::class.java).setup().get()
        // tv_text is visible on a fresh page before any reminder is added.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_text).visibility)
        add(activity, 8, 0)
        add(activity, 21, 30)
        add(activity, 8, 0)
        // 08:00 entered twice is kept only once, and times are saved zero-padded as HH:mm.
        assertEquals(listOf("08:00", "21:30"), times())
        // Saving a reminder starts KLTimeService.
        assertEquals(KLTimeService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)

        val list = activity.findViewById<SwipeRecyclerView>(R.id.rv_month_bill)
        // Position 1 holds the first reminder; position 0 is the row that opens KLHowSetActivity.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("08:00", row.findViewById<TextView>(R.id.tv_time).text)
        // The first child of swipe_right is the delete action; it removes 08:00 from storage at
        // once, and after idling the list rebinds so 21:30 moves up to position 1.
        row.findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0).performClick()
        assertEquals(listOf("21:30"), times())
        ShadowLooper.idleMainLooper()
        assertEquals("21:30", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_time).text)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(KLHowSetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
