/*
 * Tests the settings screen and the password settings it leads to, with a stub server behind
 * AccountSession. The version row toasts that the app is current or opens an UpdateDialog for a
 * newer version. The privacy-password row needs a login before it opens KLPasswordActivity. On
 * that screen, the secure phone comes from the server, the privacy switch opens the PIN pad in its
 * set mode, and the fingerprint switch turns itself off when no fingerprint and no PIN exist.
 */
package com.wx.account.koala.ui.home.setting

import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.widget.Switch
import android.widget.TextView
import app.common.core.ext.dialog.UpdateDialog
import com.wx.account.koala.R
import com.wx.account.koala.AccountSession
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KLSettingAllActivityTest {

    private val session = AccountSession()

    @After
    fun tearDown() = session.close()

    @Test
    fun theUpdateCheckSaysUpToDateOrOffersTheNewerVersion() {
        val activity = Robolectric.buildActivity(KLSettingAllActivity::class.java).setup().get()
        val version = activity.findViewById<View>(R.id.cl_version)
        // The screen shows 1.0.0 as its version name.
        assertEquals("1.0.0", activity.findViewById<TextView>(R.id.tv_code).text.toString())

        // The server reports the same version, so the app shows a toast and no dialog.
        session.server.setUpdate("1.0.0", "", "", false)
        version.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
        assertNull(ShadowDialog.getLatestDialog())

        // For a newer version with the last argument true, the dialog hides bt_noupdate.
        session.server.setUpdate("1.2.0", "更快的记账", "http://127.0.0.1/app.apk", true)
        Thread.sleep(600) // the row drops a second tap within 500 ms
        version.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_updatedialog_msg).text.contains("1.2.0"))
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.bt_noupdate).visibility)
    }

    @Test
    fun thePrivacyPasswordNeedsALogin() {
        val activity = Robolectric.buildActivity(KLSettingAllActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.cl_pass).performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // Logged out, the row only toasts and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        session.login()
        // Waits out the row's repeat-tap interval before the second tap.
        Thread.sleep(600)
        activity.findViewById<View>(R.id.cl_pass).performClick()
        assertEquals(KLPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun passwordSettingsShowTheSecurePhoneAndOpenThePadToSetAPin() {
        session.login()
        val activity = Robolectric.buildActivity(KLPasswordActivity::class.java).setup().get()
        val phone = activity.findViewById<TextView>(R.id.tv_phone)
        // The phone appears once the server's answer arrives.
        waitUntil { phone.text.toString() == "13800138000" }
        val privacy = activity.findViewById<Switch>(R.id.sw_privacy)
        assertFalse(privacy.isChecked)

        privacy.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pad = shadowOf(activity).nextStartedActivity
        assertEquals(KLNumberPassActivity::class.java.name, pad.component!!.className)
        // The pad opens with isChecked false, the mode in which a new PIN is set.
        assertFalse(pad.getBooleanExtra("isChecked", true))
    }

    @Test
    fun theFingerprintSwitchTurnsOffWithNoFingerprintsAndNoPin() {
        session.login()
        // isHand is preset to true, so the switch starts checked.
        SharedPreUtils.getInstance().setParam("isHand", true)
        val controller = Robolectric.buildActivity(KLPasswordActivity::class.java).setup()
        val activity = controller.get()
        // The hardware is reported present, while no fingerprint is enrolled and no PIN is set.
        Shadow.extract<ShadowFingerprintManager>(activity.getSystemService(FingerprintManager::class.java)).setIsHardwareDetected(true)
        val hand = activity.findViewById<Switch>(R.id.sw_hand)
        waitUntil { hand.isChecked }
        hand.performClick()
        // Turning the switch off writes false back to isHand.
        waitUntil { SharedPreUtils.getInstance().getParam("isHand", true) == false }
        controller.destroy()
    }
}
