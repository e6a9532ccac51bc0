/*
 * Checks that a feedback with empty content is refused with a toast and leaves the screen open.
 * Once content and phone are filled in, the feedback reaches the session's server and the screen
 * finishes.
 */
package com.wx.account.koala.ui.mine

import android.view.View
import android.widget.EditText
import com.wx.account.koala.AccountSession
import com.wx.account.koala.R
import com.wx.account.koala.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KLFeedbackActivityTest {

    private val session = AccountSession()
    private val server = session.server

    @After
    fun stopServer() = session.close()

    @Test
    fun feedbackReachesTheServerAndEmptyTextIsNotSent() {
        val activity = Robolectric.buildActivity(KLFeedbackActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "请输入反馈内容" }
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.et_content).setText("闹钟不响")
        activity.findViewById<EditText>(R.id.ed_phone).setText("13800000000")
        activity.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { activity.isFinishing }
        // single() also fails if the empty first tap had sent anything. The type 闹钟问题 is never
        // entered by the test, so it comes from the screen itself.
        assertEquals(mapOf("feedbackType" to "闹钟问题", "content" to "闹钟不响", "phone" to "13800000000"), server.feedbacks().single())
    }
}
