/*
 * Robolectric tests of the user info screen covering three flows: renaming through a dialog,
 * logging out, and the two-step account deletion. Every test logs in through the shared
 * AccountSession, builds the activity and clicks its views. It then waits with waitUntil for the
 * asynchronous outcome. Finally it checks the screen, the activity result, the token kept in
 * SPUtils, and what the session's service answers. tearDown closes the session after each test.
 */
package com.wx.account.koala.ui.home.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.AccountSession
import com.wx.account.koala.clickInLatestDialog
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KAUserInfoActivityTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own session, which
     * tearDown closes.
     */
    private val session = AccountSession()

    @After
    fun tearDown() = session.close()

    @Test
    fun renameIsShownAndReturnedToTheHome() {
        session.login()
        val activity = Robolectric.buildActivity(KAUserInfoActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.tv_name)
        // Before any rename, the name view shows the phone number 13800138000.
        assertEquals("13800138000", name.text.toString())

        name.performClick()
        // Tapping the name opens a dialog; the new name is typed into its et_name field and
        // tv_sure confirms it.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_name).setText("小考拉")
        clickInLatestDialog(R.id.tv_sure)
        // The rename completes asynchronously, and result code 1000 shows the activity has set its
        // result, so the checks below wait for it.
        waitUntil { shadowOf(activity).resultCode == 1000 }

        // The new name is checked in three places: the label, the name extra of the result intent,
        // and the nickname the service returns for the current token.
        assertEquals("小考拉", name.text.toString())
        assertEquals("小考拉", shadowOf(activity).resultIntent.getStringExtra("name"))
        assertEquals("小考拉", session.call { getToken(mutableMapOf()) }.data!!.nickname)
    }

    @Test
    fun exitLoginClearsTheSession() {
        // The returned user keeps the old token and id so they can be compared after logout.
        val user = session.login()
        val activity = Robolectric.buildActivity(KAUserInfoActivity::class.java).setup().get()

        activity.findViewById<TextView>(R.id.tv_exit_login).performClick()
        clickInLatestDialog(R.id.tv_set)
        waitUntil { activity.isFinishing }

        assertFalse(ToastUtils2.isLogin())
        // After logout the stored token no longer matches the old one, and the service answers the
        // old token with 501, the code CommonRulesTest ties to an invalid login.
        assertNotEquals(user.token, SPUtils.getInstance().getString("token", ""))
        assertEquals(501, session.call { getToken(mutableMapOf("token" to user.token)) }.code)
    }

    @Test
    fun deletingTheAccountTakesTheTickedAgreementAndTheConfirm() {
        val user = session.login()
        val step1 = Robolectric.buildActivity(KALogoutAccount1Activity::class.java).setup().get()
        val next = step1.findViewById<TextView>(R.id.tv_next)

        // With the agreement not ticked, next only shows a toast and starts no screen.
        next.performClick()
        assertEquals("请先阅读并同意注销协议", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(step1).nextStartedActivity)

        step1.findViewById<View>(R.id.ll_select_agree).performClick()
        Thread.sleep(600) // the next button drops a second tap within 500 ms
        next.performClick()
        val started = shadowOf(step1).nextStartedActivity
        assertEquals(KALogoutAccount2Activity::class.java.name, started.component!!.className)

        // Step 2 is built from the intent that step 1 started, so it receives whatever extras step
        // 1 put there.
        val step2 = Robolectric.buildActivity(KALogoutAccount2Activity::class.java, started).setup().get()
        step2.findViewById<TextView>(R.id.tv_sure).performClick()
        clickInLatestDialog(R.id.tv_set)
        waitUntil { step2.isFinishing }

        // Confirming deletion sets result 1000 and empties the stored token. Logging in again
        // yields a different user id, so the old account no longer answers.
        assertEquals(1000, shadowOf(step2).resultCode)
        assertEquals("", SPUtils.getInstance().getString("token", ""))
        assertNotEquals(user.id, session.login().id)
        // the result goes back through step 1 to the user info screen, which all close
        shadowOf(step1).receiveResult(started, 1000, Intent())
        assertTrue(step1.isFinishing)
    }
}
