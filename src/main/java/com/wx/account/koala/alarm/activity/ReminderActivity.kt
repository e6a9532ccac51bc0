/*
 * Runs when an alarm rings. The alarm is looked up by the "alarm_id" extra, then its time and
 * label are shown, its sound plays, and it vibrates if set. A one-off alarm is switched off; a
 * repeating one has its next ring armed. Both buttons finish the activity, and onDestroy stops the
 * sound and vibration.
 */
package com.wx.account.koala.alarm.activity

import android.media.AudioAttributes
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.TextView
import alarm.AlarmHelper
import alarm.AlarmPlayer
import alarm.AlarmPlayerPreparedListener
import alarm.AlarmStore
import alarm.TimeFormat
import app.alarm.ui.list.model.Alarm
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import java.io.IOException

/**
 * The ringing screen, opened by AlarmReceiver with "alarm_id": plays the alarm's sound at its volume,
 * vibrates when set, and arms its next ring or switches a one-off off; "later" rings it again after
 * delayTimeInMinutes.
 */
class ReminderActivity : BaseActivity() {

    /**
     * Kept so the later button can reschedule it. It stays null if no alarm was found.
     */
    private var alarm: Alarm? = null
    private var vibrator: Vibrator? = null

    override fun setLayoutId() = R.layout.activity_reminder

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.stop).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_delay_time).setOnClickListener {
            // Reschedules with delayTimeInMinutes × 60, so 10 minutes passes 600.
            alarm?.let { AlarmHelper.scheduleAlarm(it, it.delayTimeInMinutes * 60) }
            finish()
        }
    }

    override fun initData() {
        // A missing extra gives -1. If no stored alarm matches, the screen finishes before
        // anything plays.
        val alarm = AlarmStore.findAlarm(intent.getIntExtra("alarm_id", -1)) ?: return finish()
        this.alarm = alarm
        // timeInMinutes is multiplied by 60 before formatting; 510 passes 30600.
        findViewById<TextView>(R.id.tv_time).text = TimeFormat.formatTime(alarm.timeInMinutes * 60)
        findViewById<TextView>(R.id.tv_content).text = alarm.label
        findViewById<TextView>(R.id.tv_delay_time).text = "${alarm.delayTimeInMinutes}分钟后提醒"
        play(alarm)
        if (alarm.isVibrate) {
            // Pattern of 0 delay, 800 on, 800 off, repeating from index 0 until cancel in
            // onDestroy.
            vibrator = (getSystemService(VIBRATOR_SERVICE) as Vibrator).apply { vibrate(longArrayOf(0, 800, 800), 0) }
        }
        // A type-1 alarm repeats when days is positive. Any other type repeats when any interval
        // part is non-zero, so an interval alarm with all zeros is switched off after ringing.
        val repeats = if (alarm.type == 1) alarm.days > 0
            else alarm.delayTimeMonth + alarm.delayTimeDay + alarm.delayTimeHour + alarm.delayTimeMinutes > 0
        if (!repeats) {
            alarm.isEnabled = false
            AlarmStore.updateAlarm(alarm)
        } else if (alarm.type == 1) {
            AlarmHelper.scheduleNextNormalAlarm(alarm, false)
        } else {
            AlarmHelper.updateCommemorationDay(alarm, false)
        }
    }

    /**
     * Plays the alarm's sound on the shared player, looping at the alarm's volume. If the source
     * can't be set, it logs and returns without sound, while vibration and rescheduling still go
     * ahead.
     */
    private fun play(alarm: Alarm) {
        val player = AlarmPlayer.getPlayer()
        // The player is shared, so it is reset before a new source can be set.
        player.reset()
        try {
            player.setDataSource(this, Uri.parse(alarm.soundUri))
        } catch (e: IOException) {
            Log.e("ReminderActivity", "can't play ${alarm.soundUri}", e)
            return
        }
        player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
        player.isLooping = true
        // volume runs 0–100 and is scaled to 0–1, so 80 gives 0.8 on both channels.
        player.setVolume(alarm.volume / 100f, alarm.volume / 100f)
        player.setOnPreparedListener(AlarmPlayerPreparedListener)
        // Flagged as preparing before prepareAsync starts, so the flag is set before the prepared
        // listener can run.
        AlarmPlayer.setPreparing(true)
        player.prepareAsync()
    }

    override fun onDestroy() {
        // Both buttons end here, so sound and vibration stop however the screen closes.
        AlarmPlayer.stopPlayback()
        vibrator?.cancel()
        super.onDestroy()
    }
}
