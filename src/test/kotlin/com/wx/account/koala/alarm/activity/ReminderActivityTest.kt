/*
 * Tests the ringing screen twice: once reached through AlarmManager and the receiver, and once
 * started directly with an alarm id. ReminderActivity is built from recorded intents rather than
 * launched. testAlarm and nextAlarmClock come from the alarm list test.
 */
package com.wx.account.koala.alarm.activity

import alarm.AlarmHelper
import alarm.AlarmPlayer
import alarm.AlarmStore
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import app.alarm.ui.list.nextAlarmClock
import app.alarm.ui.list.testAlarm
import com.wx.account.koala.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ReminderActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun soundCanPlay() {
        // ShadowMediaPlayer plays only data sources it knows, so the alarm's sound URI is
        // registered with a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(testAlarm(0, 0).soundUri)), ShadowMediaPlayer.MediaInfo(60000, 0))
    }

    @Test
    fun receiverOpensTheReminderThatShowsTheLabelPlaysVibratesAndSwitchesAOneOffOff() {
        val alarm = testAlarm(-1, 8 * 60)
        AlarmStore.upsertAlarm(alarm)
        AlarmHelper.scheduleAlarm(alarm, 60)
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        // fireAlarm delivers the next scheduled alarm at once. Idling the main looper lets the
        // receiver run and start the reminder.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()
        // The activity the receiver started is read from the application's recorded starts. The
        // second idle runs the work the reminder posts while starting.
        val reminder = Robolectric.buildActivity(ReminderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("起床", reminder.findViewById<TextView>(R.id.tv_content).text)
        assertTrue(AlarmPlayer.getPlayer().isPlaying)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertFalse(AlarmStore.findAlarm(1)!!.isEnabled)
    }

    @Test
    fun weeklyAlarmIsArmedForTomorrowAndLaterRingsAgainAfterItsDelay() {
        // The alarm is due at the current minute, so opening its reminder re-arms it for the same
        // minute tomorrow.
        val now = AlarmHelper.getCurrentMinuteOfDay()
        AlarmStore.upsertAlarm(testAlarm(127, now))
        val reminder = Robolectric.buildActivity(ReminderActivity::class.java, Intent().putExtra("alarm_id", 1)).setup().get()
        val inADay = System.currentTimeMillis() + 24 * 3600000L
        // Dividing both sides by 60000 compares whole minutes.
        assertEquals(inADay / 60000, nextAlarmClock()!!.triggerTime / 60000)

        reminder.findViewById<View>(R.id.tv_delay_time).performClick()
        // The delay button reschedules 10 minutes from now, testAlarm's delay, compared within one
        // second.
        assertEquals(System.currentTimeMillis() + 10 * 60000.0, nextAlarmClock()!!.triggerTime.toDouble(), 1000.0)
        assertTrue(reminder.isFinishing)
    }
}
