/*
 * Tests the four-digit PIN pad against the stub server of AccountSession. The tests cover setting
 * a PIN by typing it twice, unlocking when the pad is the gate, the lockout after wrong tries,
 * cancelling a PIN only once the server agrees, and resetting a forgotten one. serverPin reads
 * privacyPassword from the server's security query, and withPin logs in and stores a PIN there
 * first. open builds the pad with the boolean extras isChecked or isCode, type clicks digit keys,
 * and awaitPin waits until the pad has loaded the PIN.
 */
package com.wx.account.koala.ui.home.setting

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLSetPasswordBean
import com.wx.account.koala.AccountSession
import com.wx.account.koala.clickInLatestDialog
import com.wx.account.koala.shownWhole
import com.wx.account.koala.util.SPUtils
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KLNumberPassActivityTest {

    private val session = AccountSession()

    @After
    fun tearDown() = session.close()

    /**
     * An empty string means the server holds no PIN, as the mismatch case asserts.
     */
    private fun serverPin() = session.call { getQuerySecurity() }.data!!.privacyPassword

    private fun withPin(pin: String) {
        session.login()
        session.call { setPassword(KLSetPasswordBean(pin, pin)) }
    }

    /** The pad as it opens: from the settings (isChecked) or as the gate (isCode). */
    private fun open(vararg extras: Pair<String, Boolean>): KLNumberPassActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), KLNumberPassActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(KLNumberPassActivity::class.java, intent).setup().get()
    }

    private val keys = listOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9)

    private fun KLNumberPassActivity.type(digits: String) {
        // A digit picks its key by index: '7' − '0' = 7 gives R.id.tv_7.
        digits.forEach { findViewById<View>(keys[it - '0']).performClick() }
    }

    private fun KLNumberPassActivity.awaitPin(pin: String) = apply { waitUntil { privacyPassword == pin } }

    @Test
    fun aPinTypedTwiceAlikeIsSetOnTheServer() {
        session.login()
        val activity = open("isChecked" to false)

        activity.type("1357")
        assertEquals("确认4位数字密码", activity.findViewById<TextView>(R.id.tv_top).text.toString())
        // These four digits confirm the 1357 entered first; they differ, so nothing is saved.
        activity.type("2468")
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast())
        assertEquals("", serverPin())

        // Eight digits: 1357 as the entry and 1357 again as the confirmation.
        activity.type("13571357")
        waitUntil { activity.isFinishing }
        assertEquals("1357", serverPin())
    }

    @Test
    fun theRightPinUnlocksAndBackCannotSkipIt() {
        withPin("1234")
        val activity = open("isCode" to true).awaitPin("1234")
        (keys + R.id.iv_delete).forEach { assertTrue(shownWhole(activity.findViewById(it))) }

        // As the gate, back does not close the pad.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.type("1234")
        assertEquals("com.wx.account.koala.ui.MainActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun threeWrongPinsLockThePadForFiveMinutes() {
        withPin("1234")
        val activity = open("isCode" to true).awaitPin("1234")

        // Twelve zeros are three wrong four-digit tries, so the right PIN typed next is still
        // refused.
        activity.type("000000000000")
        activity.type("1234")
        assertEquals("失败次数过多,请五分钟之后再试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // passTime is stored as a millisecond string; 300001 ms back is 1 ms past five minutes, so
        // the lock has run out.
        val fiveMinutesAgo = System.currentTimeMillis() - 300001
        SPUtils.getInstance().put("passTime", fiveMinutesAgo.toString())
        activity.type("1234")
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun theRightPinCancelsItOnlyWhenTheServerDoes() {
        withPin("1234")
        val activity = open("isChecked" to true).awaitPin("1234")
        assertEquals("取消4位数字密码", activity.findViewById<TextView>(R.id.tv_top).text.toString())

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network, the pad refuses with 网络连接失败 and stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.type("1234")
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        activity.findViewById<View>(R.id.iv_delete).performClick()
        // The pad keeps the digits of the failed try: one delete and a 4 submit 1234 again, now
        // online.
        activity.type("4")
        waitUntil { activity.isFinishing }
        assertEquals("", serverPin())
    }

    @Test
    fun aForgottenPinIsResetOnTheServer() {
        withPin("1234")
        val activity = open("isCode" to true).awaitPin("1234")

        activity.findViewById<View>(R.id.tv_forget).performClick()
        clickInLatestDialog(R.id.tv_set)
        waitUntil { ShadowToast.getTextOfLatestToast() == "重置密码消息已发送至您的手机" }
        // The reset changes the server's PIN away from 1234.
        assertNotEquals("1234", serverPin())
    }
}
