/*
 * Keeps one pending Runnable on the main thread's Handler, aimed at the nearest reminder time.
 * When that Runnable fires it posts the notification and then schedules again, which chains the
 * reminders from day to day. Any call to schedule first removes the pending Runnable, so a start
 * command, a KLFromLoginMsg(30) or a fired reminder never leaves two pending at once. onDestroy
 * removes the Runnable and unregisters from EventBus, which ends the chain.
 */
package com.wx.account.koala.service

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.util.SharedPreUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

/**
 * Holds the bookkeeping reminder times (SharedPreUtils "timeList") and posts a notification on the
 * "Notifa" channel at each of them, every day. It reloads them when started and on KLFromLoginMsg(30).
 */
class KLTimeService : Service() {

    /**
     * Main looper, so the Runnable and the EventBus handler (ThreadMode.MAIN) run on one thread
     * and never race over the pending callback.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val remind = Runnable {
        notifyBookkeeping()
        schedule()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Must come before any KLFromLoginMsg(30) can be received; onDestroy undoes it.
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        schedule()
        // Asks the system to recreate the service after it kills it; onStartCommand then schedules
        // again.
        return START_STICKY
    }

    override fun onDestroy() {
        // Without this, a pending reminder would still fire after the service is gone.
        handler.removeCallbacks(remind)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: KLFromLoginMsg) {
        // Other tags are login-state messages and do not touch the reminders.
        if (msg.tag == 30) {
            schedule()
        }
    }

    /**
     * Lists the running services and matches their class names, so it can answer for any service,
     * not only this one.
     */
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /** Waits for the nearest listed time: later today, or else tomorrow. */
    private fun schedule() {
        // Drops the old target first, so the list just saved wins even when it is now empty.
        handler.removeCallbacks(remind)
        val now = Calendar.getInstance()
        val next = SharedPreUtils.getInstance().getDataTimeList("timeList").map {
            // Each entry is "HH:mm"; "21:30" gives hour 21 and minute 30. An entry that is not in
            // this form throws here.
            val (hour, minute) = it.time.split(":").map(String::toInt)
            val at = now.clone() as Calendar
            at.set(Calendar.HOUR_OF_DAY, hour)
            at.set(Calendar.MINUTE, minute)
            at.set(Calendar.SECOND, 0)
            at.set(Calendar.MILLISECOND, 0)
            // A time already past, or exactly now, moves to tomorrow: at 22:00, "21:30" becomes
            // tomorrow 21:30, while "23:00" stays today.
            if (!at.after(now)) {
                at.add(Calendar.DAY_OF_MONTH, 1)
            }
            at.timeInMillis
        }.minOrNull() ?: return
        handler.postDelayed(remind, next - now.timeInMillis)
    }

    private fun notifyBookkeeping() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not add a second one, so calling this on
            // every reminder is harmless.
            manager.createNotificationChannel(NotificationChannel("Notifa", "记账提醒", NotificationManager.IMPORTANCE_HIGH))
        }
        val builder = NotificationCompat.Builder(this, "Notifa")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("记账提醒")
            .setContentText("该记账啦，记下今天的收支吧")
            .setAutoCancel(true)
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        // The fixed id 30 makes each reminder replace the previous one if it is still shown.
        manager.notify(30, builder.build())
    }
}
