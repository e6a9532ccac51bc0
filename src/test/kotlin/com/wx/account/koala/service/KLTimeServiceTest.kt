/*
 * Starts KLTimeService under Robolectric, then stores a reminder time two minutes ahead while it
 * runs and announces it with an EventBus message. The test advances the main looper's clock to
 * check that there is no notification before that time and exactly one after it.
 */
package com.wx.account.koala.service

import android.app.NotificationManager
import android.content.Context
import com.wx.account.koala.bean.KLClockBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.util.SharedPreUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KLTimeServiceTest {

    @Test
    fun postsTheBookkeepingNotificationAtAReminderAddedWhileRunning() {
        // create and startCommand run the service's lifecycle directly; get keeps the instance for
        // the final onDestroy.
        val service = Robolectric.buildService(KLTimeService::class.java).create().startCommand(0, 1).get()
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        val at = Calendar.getInstance().apply { add(Calendar.MINUTE, 2) }
        // The time is stored as zero-padded HH:mm with the seconds dropped, so at 9:05:40 it is
        // 09:07. That minute starts between one and two minutes after now, so the 30-second check
        // below comes before it.
        val time = "%02d:%02d".format(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
        SharedPreUtils.getInstance().setDataTimeList("timeList", listOf(KLClockBean(time)))
        // The message is posted after the list is saved, so the running service can see the new
        // time.
        EventBus.getDefault().post(KLFromLoginMsg(30))
        // idleMainLooper with a duration moves Robolectric's clock forward and runs every task due
        // within it.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(manager.allNotifications.isEmpty())

        // Three more minutes go well past the reminder minute.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES)
        val notification = manager.allNotifications.single()
        assertEquals("Notifa", notification.channelId)
        assertEquals("记账提醒", notification.extras.getString("android.title"))
        // onDestroy is called directly because no service controller is kept.
        service.onDestroy()
    }
}
