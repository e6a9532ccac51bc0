/*
 * Checks KLHowSetActivity's button against the notification setting, which the test toggles
 * through a shadow of the NotificationManager. The button sends the user to the app's notification
 * settings, and the page reads the setting again each time it resumes.
 */
package com.wx.account.koala.ui.home

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import com.wx.account.koala.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KLHowSetActivityTest {

    private val notifications = shadowOf(
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun sendsToTheNotificationSettingsAndRereadsThemOnReturn() {
        notifications.setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(KLHowSetActivity::class.java).setup()
        val button = controller.get().findViewById<TextView>(R.id.tv_go)
        // With notifications off, the button reads "去开启" and is enabled.
        assertEquals("去开启", button.text)
        button.performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult
        // The click starts the app notification settings screen for a result, with request code 1.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.intent.action)
        assertEquals(1, settings.requestCode)

        notifications.setNotificationsEnabled(true)
        // Pausing and resuming makes the page read the setting again; once notifications are on,
        // the button reads "已开启" and is disabled.
        controller.pause().resume()
        assertEquals("已开启", button.text)
        assertFalse(button.isEnabled)

        notifications.setNotificationsEnabled(false)
        // Turning notifications back off restores the first text and enables the button again.
        controller.pause().resume()
        assertEquals("去开启", button.text)
        assertTrue(button.isEnabled)
    }
}
