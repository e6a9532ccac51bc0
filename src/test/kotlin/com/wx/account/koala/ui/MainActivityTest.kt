/*
 * Drives the app's start in Robolectric: the consent dialog on SplashActivityZs, the move to
 * MainActivity and its bottom tabs, launch extras that pick a tab or the PIN pad, and what a
 * recreated main screen shows. The PIN test uses logIn from the BillServerTest base before it sets
 * the PIN. Each test that builds MainActivity destroys its controller at the end.
 */
package com.wx.account.koala.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.umeng.commonsdk.UMConfigure
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLSetPasswordBean
import com.wx.account.koala.ui.home.KLHomeFragment
import com.wx.account.koala.ui.home.bill.BillServerTest
import com.wx.account.koala.ui.home.setting.KLNumberPassActivity
import com.wx.account.koala.ui.splash.SplashActivityZs
import com.wx.account.koala.waitUntil
import kotlinx.coroutines.runBlocking
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shared.core.data.prefs.agreement.state.AgreementState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BillServerTest() {

    @Test
    fun consentStartsTheSdksAndTheSplashOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // UMConfigure stays uninitialised until the agree button on the consent dialog is clicked;
        // that one click both records the agreement and starts the SDK.
        assertFalse(UMConfigure.isInit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementState.isAgreed())
        assertTrue(UMConfigure.isInit)

        // Advancing the main looper's clock by three seconds lets the splash's delayed work run,
        // after which the started activity can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the exact intent the splash started, so any extras it carries
        // reach the new screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        // Each pair is a bottom tab and a view that shows only when that tab's page is shown; the
        // tabs are visited out of order, ending on ll_two.
        for ((tab, page) in listOf(R.id.ll_one to R.id.rl_diary_top, R.id.ll_three to R.id.rl_find_top,
                R.id.ll_four to R.id.rl_alarm_clock_top, R.id.ll_two to R.id.ll_month_choose)) {
            main.findViewById<View>(tab).performClick()
            // Idling runs the posted fragment work before the selected state and visibility are
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(main.findViewById<View>(tab).isSelected)
            assertTrue(main.findViewById<View>(page).isShown)
        }
        controller.destroy()
    }

    @Test
    fun anAlarmsNotificationOpensTheAlarmTab() {
        // An "open_tab" extra of 1 lands on the page whose header is rl_alarm_clock_top, the page
        // the ll_four tab shows in the first test.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("open_tab", 1)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().findViewById<View>(R.id.rl_alarm_clock_top).isShown)
        controller.destroy()
    }

    @Test
    fun aRecreatedMainScreenShowsOnlyTheHomeTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The ll_three page is showing before recreate, yet afterwards the only visible fragment
        // must be KLHomeFragment.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = controller.get().supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(KLHomeFragment::class.java), shown.map { it.javaClass })
        controller.destroy()
    }

    @Test
    fun laterClosesTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // Cancel on the consent dialog finishes the splash and leaves the agreement unrecorded.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementState.isAgreed())
    }

    @Test
    fun withAPinSetTheStartOpensThePinPad() {
        logIn()
        // The PIN is stored on the server directly, with a matching password and confirmation,
        // before MainActivity starts.
        runBlocking {
            KLRetrofitClient(NEW_URL).service.setPassword(KLSetPasswordBean().apply {
                privacyPassword = "1234"
                confirmPrivacyPassword = "1234"
            })
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("type", 1)).setup()
        // The pad is started asynchronously; peek waits without consuming, so nextStartedActivity
        // below still returns it.
        waitUntil { shadowOf(controller.get()).peekNextStartedActivity() != null }
        assertEquals(KLNumberPassActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        controller.destroy()
    }
}
