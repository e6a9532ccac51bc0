/*
 * Schedules, previews and cancels app alarms through AlarmManager, and reads and writes alarm
 * settings through MmkvUtil. Repeat days are a seven-bit mask with Monday as bit 0, and weekday
 * indexes are derived as (DAY_OF_WEEK + 5) % 7 so they line up with weekBits and weekDayNames. The
 * schedule and preview functions compute a wait in minutes from now. Scheduling passes that wait
 * to scheduleAlarm as seconds trimmed to the minute boundary, and every path renders it through
 * formatMinutes and formatDuration with plural resources. Each alarm's broadcast PendingIntent is
 * keyed by its id, so scheduleAlarm replaces an earlier trigger for that id and cancelAlarm can
 * rebuild an equal intent to remove it.
 */
package alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.util.Log
import android.widget.Toast

import androidx.core.app.AlarmManagerCompat

import com.google.gson.Gson
import com.wx.account.koala.R
import com.wx.account.koala.alarm.AlarmReceiver
import com.wx.account.koala.app.KLMyApplication
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.util.DateUtils
import com.wx.account.koala.util.MmkvUtil

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.math.pow

import app.alarm.ui.list.model.Alarm

object AlarmHelper {
    /**
     * Entry i is 1 shl i, with Monday at index 0 and Sunday at 6, so the index of a set bit is
     * also its index into weekDayNames.
     */
    @JvmField
    val weekBits = arrayListOf(1, 2, 4, 8, 16, 32, 64)
    @JvmField
    val weekDayNames = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    /**
     * Reads the system's next alarm clock, which may belong to any app, and returns its weekday
     * and time, or an empty string when none is set.
     */
    fun getNextAlarmTimeText(): String {
        val alarmManager =
            KLMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nextAlarmClock = alarmManager.nextAlarmClock
        if (nextAlarmClock != null) {
            val triggerTime = nextAlarmClock.triggerTime

            // 获取应用内时间信息
            val calendar: Calendar = Calendar.getInstance()
            // 判断当前是否处于夏令时，是则加上夏令时偏移
            val isDaylightTime =  TimeZone.getDefault().inDaylightTime( Date() );

            // The offset is the default zone's raw offset, plus DST savings when the current
            // moment is in daylight time, and it is added to the UTC trigger time before
            // formatting.
            val timezoneOffset = calendar.timeZone.rawOffset + if (isDaylightTime) TimeZone.getDefault().dstSavings else 0

            calendar.timeInMillis = triggerTime
            // Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first index: Monday 2
            // gives (2+5)%7 = 0, and Sunday 1 gives 6.
            val dayOfTheWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
            val dayText = weekDayNames[dayOfTheWeek]
            val timeText =
                TimeFormat.instance.formatTime(((triggerTime + timezoneOffset) / 1000).toInt())

            return "$dayText $timeText"
        }
        return ""
    }

    /**
     * Reads the id stored under key alarm_id, or 0 when it is unset; saveAlarmId writes the same
     * key.
     */
    fun getAlarmId(): Int {
        return MmkvUtil.getInt("alarm_id", 0)
    }

    fun updateCommemorationDay(alarm: Alarm, isShowTips: Boolean): String {
        // 纪念日处理（优先按设置的时、分、天、月重复）
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentMinuteOfDay = getCurrentMinuteOfDay()

        // Interval in minutes, with a month counted as 30 days: 1 day and 2 hours gives 1440 + 120
        // = 1560.
        val addDelay =
            alarm.delayTimeMinutes + alarm.delayTimeHour * 60 + alarm.delayTimeDay * 60 * 24 + alarm.delayTimeMonth * 60 * 24 * 30


        // 设置了重复间隔且开始时间已到时，按间隔计算
        val minutes = if (addDelay > 0 && DateUtils.isBeforeAndEqual("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}")) {
            // The value from DateUtils.minutesSince is reduced modulo the interval. The interval
            // minus that remainder is the wait until the next multiple. With an interval of 60 and
            // a remainder of 20, the wait is 40 minutes.
            val remainderTime = DateUtils.minutesSince("${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay} ${alarm.beginDateHour}:${alarm.beginDateMinute}") % addDelay
            (addDelay - remainderTime).toInt()
        } else {
            // 按开始日期与当前时间的差计算
            (alarm.timeInMinutes - currentMinuteOfDay) + DateUtils.differentDays(
                Date(
                    calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(
                        Calendar.DAY_OF_MONTH)
                ), Date(alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay)
            ) * 24 * 60
        }
        Log.e("updateCommemorationDay", minutes.toString())
        // Only a wait of at least 1 minute is scheduled. Any other result schedules nothing and
        // returns "".
        if (1 <= minutes) {
            // Subtracting the current second makes the alarm fire on the minute boundary: a wait
            // of 5 minutes at 10:00:20 gives 300 - 20 = 280 seconds, firing at 10:05:00.
            scheduleAlarm(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
            val minutesStr = formatMinutes(minutes)
            if (isShowTips)
                Toast.makeText(
                    KLMyApplication.CONTEXT, "重复闹钟，${minutesStr}后再次响铃", Toast.LENGTH_LONG
                ).show()
            return minutesStr
        } else {
            return ""
        }
    }


    fun cancelNotification(index: Int) {
        val notificationManager =
            KLMyApplication.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the notification posted with this id and no tag.
        notificationManager.cancel(index)
    }

    fun saveAlarmId(id: Int) {
        MmkvUtil.setInt("alarm_id", id)
    }

    /**
     * Splits a second count into days, hours, minutes and seconds and appends the plural resource
     * text for each nonzero part: 90061 = 86400 + 3600 + 60 + 1 gives one of each.
     */
    fun formatDuration(second: Int): String {
        val d: Int = second / 86400
        val h: Int = second % 86400 / 3600
        val m: Int = second % 3600 / 60
        val s: Int = second % 60
        val strBuffer = StringBuilder()
        if (d > 0) {
            strBuffer.append(
                String.format(
                    KLMyApplication.CONTEXT.resources.getQuantityString(
                        R.plurals.duration_d, d, d
                    )
                )
            )
        }
        if (h > 0) {
            strBuffer.append(
                String.format(
                    KLMyApplication.CONTEXT.resources.getQuantityString(
                        R.plurals.duration_h, h, h
                    )
                )
            )
        }
        if (m > 0) {
            strBuffer.append(
                String.format(
                    KLMyApplication.CONTEXT.resources.getQuantityString(
                        R.plurals.duration_m, m, m
                    )
                )
            )
        }
        if (s > 0) {
            strBuffer.append(
                String.format(
                    KLMyApplication.CONTEXT.resources.getQuantityString(
                        R.plurals.duration_s, s, s
                    )
                )
            )
        }
        // When no part is positive, as for 0 or any negative input, the zero-minutes plural is
        // returned instead of an empty string.
        return if (strBuffer.toString().trim().isEmpty()) {
            String.format(
                KLMyApplication.CONTEXT.resources.getQuantityString(
                    R.plurals.duration_m, 0, 0
                )
            )
        } else strBuffer.toString().trim()
    }

    /**
     * Gson yields null for null or empty input, so a missing or empty stored string gives null
     * here.
     */
    fun loadLastConfig(): Alarm? {
        val alarmString = MmkvUtil.getString("alarm_last_config")
        return Gson().fromJson(
            alarmString, Alarm::class.java
        )
    }

    /**
     * Keeps the bits of a that are not in b, because b lies wholly inside a or b: a = 5 and b = 4
     * give (5 or 4) - 4 = 1.
     */
    fun getExtraBits(a: Int, b: Int): Int {
        return combineBits(a, b) - b
    }

    fun combineBits(a: Int, b: Int) = a or b

    fun saveLastConfig(alarm: Alarm) {
        MmkvUtil.set("alarm_last_config", Gson().toJson(alarm))
    }

    fun getAlarmStyle() = MmkvUtil.getInt("alarm_style", 0)

    fun getEarphoneMode(): Int {
        return MmkvUtil.getInt("alarm_earphone", 0)
    }

    /**
     * Minutes since local midnight, so 13:45 gives 825.
     */
    fun getCurrentMinuteOfDay(): Int {
        val calendar = Calendar.getInstance()

        return calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
    }

    /**
     * Masks of two to seven consecutive days get a range label, for example 31 = 1+2+4+8+16 for
     * Monday to Friday, and 127 means every day. The values -1 and -2 mean no weekly repeat. Any
     * other mask, 0 included, falls through to a list of day names.
     */
    fun describeRepeat(bits: Int): String {
        return when (bits) {
            3 -> "周一到周二"
            6 -> "周二到周三"
            7 -> "周一到周三"
            12 -> "周三到周四"
            14 -> "周二到周四"
            15 -> "周一到周四"
            24 -> "周四到周五"
            28 -> "周三到周五"
            30 -> "周二到周五"
            31 -> "周一到周五"
            48 -> "周五到周六"
            56 -> "周四到周六"
            60 -> "周三到周六"
            62 -> "周二到周六"
            63 -> "周一到周六"
            96 -> "周六到周日"
            112 -> "周五到周日"
            120 -> "周四到周日"
            124 -> "周三到周日"
            126 -> "周二到周日"
            127 -> "每天"
            -1 -> "无重复"
            -2 -> "无重复"
            else -> weekBitsToText(bits)
        }
    }

    /**
     * Joins the names of the set bits in Monday-first order, separated by single spaces: 5 gives
     * the Monday and Wednesday names, and a mask with none of bits 0 to 6 set gives an empty
     * string.
     */
    fun weekBitsToText(bits: Int): String {
        var text = ""
        weekBits.forEachIndexed { index, weekBit ->
            if (weekBit and bits != 0) {
                text += "${weekDayNames[index]} "
            }
        }
        return text.trim().trimEnd(' ')
    }

    fun getWeekDayNames() = weekDayNames

    /**
     * Picks the busy icon for a running alarm and the available icon otherwise.
     */
    fun getAlarmIcon(context: Context, isRunning: Boolean): Drawable {
        return context.resources.getDrawable(
            if (isRunning) R.drawable.ic_event_busy else R.drawable.ic_event_available
        )
    }

    /**
     * Defaults to the next half or full hour: 14:10 gives 870 (14:30), 14:40 gives 900 (15:00),
     * and 23:45 wraps to 0 through the % 1440.
     */
    fun createDefaultConfig(): Alarm {
        // 默认时间取下一个半点或整点
        val seconds: Int = TimeFormat.instance.getLocalEpochSeconds()
        val hourOfDay = (seconds / 3600) % 24
        val rounded = (seconds / 60) % 60 >= 30
        val minuteOfDay = (hourOfDay * 60 + if (rounded) 60 else 30) % 1440

        return Alarm(
            id = 0,
            timeInMinutes = minuteOfDay,
            days = 0,
            isEnabled = true,
            soundTitle = "默认铃声",
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                .toString(),
            label = "",
            volume = 100,
            delayTimeInMinutes = 10,
            isVibrate = true,
            type = 1,
            0, 0, 0, 0
        )
    }

    /**
     * The trigger is the wall-clock time now plus delaySec. The system opens the main-activity
     * intent from its alarm-clock display, while the receiver broadcast is what fires at the
     * trigger.
     */
    fun scheduleAlarm(alarm: Alarm, delaySec: Int) {
        val alarmManager =
            KLMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        AlarmManagerCompat.setAlarmClock(
            alarmManager,
            System.currentTimeMillis() + delaySec * 1000L,
            createMainPendingIntent(),
            createReceiverPendingIntent(alarm)
        )
    }

    /** 打开 MainActivity 并切换到指定标签页 */
    fun createMainPendingIntent(): PendingIntent {
        // The fixed request code makes each call return the same PendingIntent, with its extras
        // refreshed by FLAG_UPDATE_CURRENT.
        val context = KLMyApplication.CONTEXT
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("open_tab", 1)
        }
        return PendingIntent.getActivity(
            context,
            9996,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Computes the same start-date wait as the non-interval branch of updateCommemorationDay. If
     * that wait is not positive, it shows the wait to the same time tomorrow instead: an 08:00
     * alarm at 09:00 gives 480 - 540 + 1440 = 900 minutes.
     */
    fun previewNextIntervalAlarm(alarm: Alarm): String {
        // 按开始日期计算距下次响铃的分钟数
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentMinuteOfDay = getCurrentMinuteOfDay()

        val minutes =
            (alarm.timeInMinutes - currentMinuteOfDay) + DateUtils.differentDays(
                Date(
                    calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                ),
                Date(
                    alarm.beginDateYear - 1900, alarm.beginDateMonth - 1, alarm.beginDateDay
                )
            ) * 24 * 60
        Log.e(
            "previewNextIntervalAlarm",
            minutes.toString()
        )
        if (minutes > 0) {
            return formatMinutes(minutes)
        } else {
            return formatMinutes(
                (alarm.timeInMinutes - currentMinuteOfDay) + 1 * 24 * 60
            )
        }
    }

    /**
     * 预览下次闹钟时间（不调度，仅返回格式化字符串）
     */
    fun previewNextAlarm(alarm: Alarm): String {
        // 重复闹钟显示逻辑
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentMinuteOfDay = getCurrentMinuteOfDay()

        // -1 means today and -2 means tomorrow at timeInMinutes. With -1, a time that has already
        // passed gives a negative wait, which formatDuration renders as zero minutes.
        if (alarm.days == -1) {
            val minutes = alarm.timeInMinutes - currentMinuteOfDay
            return formatMinutes(minutes)
        } else if (alarm.days == -2) {
            val minutes = alarm.timeInMinutes - currentMinuteOfDay + 1 * 24 * 60
            return formatMinutes(minutes)
        }

        // The eight steps cover today through the same weekday next week, and today counts only if
        // its time is still ahead. A Monday-only mask (1) on Monday at 09:00 with an 08:00 alarm
        // matches at i = 7: 480 - 540 + 7*1440 = 10020 minutes.
        for (i in 0..7) {
            val alarmDay = alarm.days
            val weekDay = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
            // 2^weekDay equals weekBits[weekDay], so this tests the mask bit for the weekday that
            // calendar has reached.
            val day = 2.0.pow(weekDay).toInt()

            if (alarmDay and day != 0 && (alarm.timeInMinutes > currentMinuteOfDay || i > 0)) {
                val minutes = alarm.timeInMinutes - currentMinuteOfDay + 1 * 24 * 60 * i
                return formatMinutes(minutes)
            }
            calendar.add(Calendar.DATE, 1)
        }
        // Reached only when days sets none of bits 0 to 6, such as 0.
        return ""
    }

    /**
     * 排程下次普通循环闹钟（调度 AlarmManager + Toast）
     */
    fun scheduleNextNormalAlarm(alarm: Alarm, isShowTips: Boolean): String {
        // 重复闹钟处理
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val currentMinuteOfDay = getCurrentMinuteOfDay()

        if (alarm.days == -1) {
            val minutes = alarm.timeInMinutes - currentMinuteOfDay
            scheduleAlarm(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
            val minutesStr = formatMinutes(minutes)
            if (isShowTips)
                Toast.makeText(
                    KLMyApplication.CONTEXT, "重复闹钟，${minutesStr}后再次响铃", Toast.LENGTH_LONG
                ).show()
            return minutesStr
        } else if (alarm.days == -2) {
            val minutes = alarm.timeInMinutes - currentMinuteOfDay + 1 * 24 * 60
            scheduleAlarm(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
            val minutesStr = formatMinutes(minutes)
            if (isShowTips)
                Toast.makeText(
                    KLMyApplication.CONTEXT, "重复闹钟，${minutesStr}后再次响铃", Toast.LENGTH_LONG
                ).show()
            return minutesStr
        }

        // Runs the same search as previewNextAlarm but also schedules the wait it finds. When no
        // day matches, nothing is scheduled and an empty string is returned.
        for (i in 0..7) {
            Log.e("scheduleNextNormalAlarm", i.toString())
            val alarmDay = alarm.days

            val weekDay = (calendar[Calendar.DAY_OF_WEEK] + 5) % 7
            val day = 2.0.pow(weekDay).toInt()

            if (alarmDay and day != 0 && (alarm.timeInMinutes > currentMinuteOfDay || i > 0)) {
                val minutes = alarm.timeInMinutes - currentMinuteOfDay + 1 * 24 * 60 * i
                scheduleAlarm(alarm, minutes * 60 - calendar.get(Calendar.SECOND))
                val minutesStr = formatMinutes(minutes)
                if (isShowTips)
                    Toast.makeText(
                        KLMyApplication.CONTEXT, "重复闹钟，${minutesStr}后再次响铃", Toast.LENGTH_LONG
                    ).show()
                return minutesStr
            }
            calendar.add(Calendar.DATE, 1)
        }
        return ""
    }

    fun formatMinutes(minutes: Int): String {
        // Converts to seconds and defers to formatDuration, so the seconds part is always zero.
        return formatDuration(minutes * 60)
    }

    /**
     * 取消闹钟
     */
    fun cancelAlarm(alarm: Alarm) {
        // Rebuilds the broadcast PendingIntent for this alarm's id. PendingIntent matching uses
        // the request code and intent target, not extras, so this removes the alarm that
        // scheduleAlarm set for that id.
        val alarmManager = KLMyApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(createReceiverPendingIntent(alarm))
    }

    /**
     * The request code is alarm.id, so alarms with different ids get separate PendingIntents.
     * Rescheduling the same id updates its extras and replaces its pending trigger.
     */
    fun createReceiverPendingIntent(alarm: Alarm): PendingIntent {
        val context = KLMyApplication.CONTEXT
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            putExtra("alarm_id", alarm.id)
        }
        return PendingIntent.getBroadcast(
            context,
            alarm.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

}
