/*
 * Checks the delete button of the bill details screen in three states. Logged out, it opens the
 * phone login screen. Logged in, deleting an unknown id toasts the server's 账单不存在 and the screen
 * stays open. With a stored token the server rejects, it also ends at the login screen.
 */
package com.wx.account.koala.ui.home.bill

import android.content.Intent
import android.view.View
import com.wx.account.koala.R
import com.wx.account.koala.ui.login.KALoginPhoneActivity
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KLBillDetailsActivityTest : BillServerTest() {

    private fun details(billId: Long) = Robolectric.buildActivity(KLBillDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), KLBillDetailsActivity::class.java).putExtra("billId", billId)).setup().get()

    @Test
    fun deleteAsksForLoginAndShowsTheServersRefusal() {
        // No bills are posted in this test, so id 1 only needs to be some id.
        val loggedOut = details(1)
        loggedOut.findViewById<View>(R.id.tv_del).performClick()
        assertEquals(KALoginPhoneActivity::class.java.name, shadowOf(loggedOut).nextStartedActivity.component!!.className)

        logIn()
        val missing = details(12345)
        missing.findViewById<View>(R.id.tv_del).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "账单不存在" }
        assertFalse(missing.isFinishing)

        // Overwrites the token that logIn saved under the "token" key of SPUtils.
        SPUtils.getInstance().put("token", "no-such-token")
        val expired = details(1)
        expired.findViewById<View>(R.id.tv_del).performClick()
        // peekNextStartedActivity leaves the intent in the queue for the nextStartedActivity call
        // that follows.
        waitUntil { shadowOf(expired).peekNextStartedActivity() != null }
        assertEquals(KALoginPhoneActivity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
    }
}
