/*
 * Drives the search screen against the stub server of BillServerTest: it logs in, posts bills,
 * types a query into et_search and reads the rows the activity gathers in listData. The first test
 * checks paging and a query change: 20 matching bills on 20 days give a first page of 30 rows, a
 * drag up on the refresh view adds 10, and a new text shrinks the list to its own result. The
 * second test changes the text twice and destroys the activity while those searches may still be
 * pending, then checks that the first result is still in place.
 */
package com.wx.account.koala.ui.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.wx.account.koala.R
import com.wx.account.koala.ui.home.bill.BillServerTest
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

// A list taller than the screen: a drag up with its last row shown loads the next page
@Config(qualifiers = "w360dp-h720dp")
@RunWith(RobolectricTestRunner::class)
class KLSearchActivityTest : BillServerTest() {

    @Test
    fun findsBillsByNameAndPagesByDay() {
        logIn()
        // Twenty 午餐 bills dated today back to 19 days ago, one per day, plus a 打车 bill of today
        // that the 午餐 query must leave out.
        postBills(*(0L until 20L).map { bill(2, "午餐", "10", LocalDate.now().minusDays(it)) }.toTypedArray(),
            bill(2, "打车", "25"))
        val activity = Robolectric.buildActivity(KLSearchActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_search).setText("午餐")
        // 15 days a page, each a header and its one bill
        waitUntil { activity.listData.size == 30 }
        assert(activity.listData.none { it.userAccountBook?.billName == "打车" })

        val list = activity.findViewById<RecyclerView>(R.id.xrv_bill_data)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Runs the queued layout so the last row is on screen before the drag starts.
        shadowOf(Looper.getMainLooper()).idle()
        val refresh = activity.findViewById<View>(R.id.refresh)
        val time = SystemClock.uptimeMillis()
        // The down at y 400 and the up at y 50, 100 ms later, make one 350-pixel upward drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10f, 50f, 0))
        // 40 is the 30 rows of the first page plus the other 5 days, each a header and one bill.
        waitUntil { activity.listData.size == 40 }

        // A new text searches from its first page again
        activity.findViewById<EditText>(R.id.et_search).setText("打车")
        // 2 is one day header and the single 打车 bill.
        waitUntil { activity.listData.size == 2 }
    }

    @Test
    fun anEarlierSearchStillRunningIsDroppedByANewTextAndOnLeaving() {
        logIn()
        postBills(bill(2, "午餐", "10"), bill(2, "打车", "25"))
        val controller = Robolectric.buildActivity(KLSearchActivity::class.java).setup()
        val search = controller.get().findViewById<EditText>(R.id.et_search)
        search.setText("打车")
        waitUntil { controller.get().listData.size == 2 }
        search.setText("午餐")
        search.setText("打")
        controller.destroy()
        // Fifty rounds of a 20 ms sleep and a main-looper idle give late server replies about a
        // second to arrive and run their callbacks.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // Index 1 is the bill under the day header, so this asserts that neither later text
        // replaced the rows.
        assertEquals("打车", controller.get().listData[1].userAccountBook!!.billName)
    }
}
