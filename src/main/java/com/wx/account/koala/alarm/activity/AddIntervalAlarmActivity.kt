/*
 * Creates or edits an interval alarm. start() hands over the alarm and the callback through
 * companion fields before the screen opens. initData fills defaults for a new alarm and loads the
 * pickers and seek bars. Every change writes straight into the shared alarm, and showTip copies
 * the pickers' time into it and refreshes the labels and preview. saveAlarm assigns the id, marks
 * the alarm enabled with type 2, stores it, reports "add_alarm" and closes.
 */
package com.wx.account.koala.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import alarm.AlarmHelper
import alarm.AlarmStore
import app.alarm.ui.list.DatePickerDialog
import app.alarm.ui.list.InputDialog
import app.alarm.ui.list.listener.ResultListener
import app.alarm.ui.list.model.Alarm
import com.shawnlin.numberpicker.NumberPicker
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import java.util.Calendar

/**
 * Screen for creating or editing an interval alarm (type 2): it rings first on the begin date at the
 * picked time, then every month/day/hour/minute interval. The alarm and the callback come in through
 * start(), as in AddNormalAlarmActivity.
 */
class AddIntervalAlarmActivity : BaseActivity() {

    /**
     * Holds the id the alarm will be saved under: its own id when editing, otherwise the next free
     * one.
     */
    private var alarmId = 0

    override fun setLayoutId() = R.layout.activity_add_interval_alarm

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.add_interval_alarm_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<View>(R.id.add_interval_alarm_back).setOnClickListener { finish() }
        // Each time picker change calls showTip, so the alarm's time and the preview follow the
        // pickers.
        picker(R.id.add_interval_alarm_picker_hours).setOnValueChangedListener { _, _, _ -> showTip() }
        picker(R.id.add_interval_alarm_picker_minutes).setOnValueChangedListener { _, _, _ -> showTip() }
        findViewById<View>(R.id.add_interval_alarm_begin_date).setOnClickListener {
            // Opens on the alarm's current begin date. A picked date is stored as given and then
            // shown.
            DatePickerDialog(this, alarm.beginDateYear, alarm.beginDateMonth, alarm.beginDateDay).apply {
                listener = object : DatePickerDialog.DateSelectListener {
                    override fun onDateSelected(year: Int, month: Int, day: Int) {
                        alarm.beginDateYear = year
                        alarm.beginDateMonth = month
                        alarm.beginDateDay = day
                        showTip()
                    }
                }
            }.show()
        }
        findViewById<View>(R.id.add_interval_alarm_name).setOnClickListener {
            InputDialog(this, alarm.label).apply {
                callback = object : InputDialog.Callback {
                    override fun sure(string: String) {
                        // An empty entry keeps the previous label.
                        if (string.isNotEmpty()) alarm.label = string
                        showTip()
                    }
                }
            }.show()
        }
        findViewById<TextView>(R.id.add_interval_alarm_shake_switch).setOnClickListener {
            alarm.isVibrate = !alarm.isVibrate
            showTip()
        }
        findViewById<View>(R.id.add_interval_alarm_add).setOnClickListener { saveAlarm() }
    }

    override fun initData() {
        // Editing keeps the existing id. A new alarm gets 1 when the store holds no alarms,
        // otherwise the stored counter plus 1; a counter of 4, for example, gives 5.
        alarmId = if (alarm.id != 0) alarm.id else if (AlarmStore.loadAlarms().isEmpty()) 1 else AlarmHelper.getAlarmId() + 1
        if (alarm.id == 0) {
            // A new alarm is named from its id, so id 5 becomes "闹钟5".
            alarm.label = "闹钟$alarmId"
            val today = Calendar.getInstance()
            alarm.beginDateYear = today[Calendar.YEAR]
            // Calendar months start at 0, so January is stored as 1. The begin-date text and
            // DatePickerDialog therefore see months 1–12.
            alarm.beginDateMonth = today[Calendar.MONTH] + 1
            alarm.beginDateDay = today[Calendar.DAY_OF_MONTH]
        }
        // Splits the stored minute of day; 510 shows 8 hours and 30 minutes.
        picker(R.id.add_interval_alarm_picker_hours).value = alarm.timeInMinutes / 60
        picker(R.id.add_interval_alarm_picker_minutes).value = alarm.timeInMinutes % 60
        // Each interval gets a bar capped at its unit's range, with a setter writing the bar's
        // value back into the alarm.
        seekBar(R.id.add_interval_alarm_month_seekBar, R.id.add_interval_alarm_month, "月", 12, alarm.delayTimeMonth) { alarm.delayTimeMonth = it }
        seekBar(R.id.add_interval_alarm_day_seekBar, R.id.add_interval_alarm_day, "天", 30, alarm.delayTimeDay) { alarm.delayTimeDay = it }
        seekBar(R.id.add_interval_alarm_hour_seekBar, R.id.add_interval_alarm_hour, "时", 23, alarm.delayTimeHour) { alarm.delayTimeHour = it }
        seekBar(R.id.add_interval_alarm_minute_seekBar, R.id.add_interval_alarm_minute, "分", 59, alarm.delayTimeMinutes) { alarm.delayTimeMinutes = it }
        showTip()
    }

    private fun picker(id: Int) = findViewById<NumberPicker>(id)

    /**
     * Shows value with its unit next to the bar. Every later progress change, whether from the
     * user or from code, is written through set and redrawn.
     */
    private fun seekBar(barId: Int, textId: Int, unit: String, max: Int, value: Int, set: (Int) -> Unit) {
        val bar = findViewById<SeekBar>(barId)
        // max is set before progress so the starting value is checked against this bar's cap.
        bar.max = max
        bar.progress = value
        findViewById<TextView>(textId).text = "$value$unit"
        // The listener is attached after the initial progress, so loading a value does not call
        // set back.
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                set(progress)
                findViewById<TextView>(textId).text = "$progress$unit"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Reads the time pickers into the alarm and shows its label, begin date, vibrate and the wait. */
    private fun showTip() {
        // Recomputed from the pickers on every call, so whatever the pickers show is what gets
        // saved. For example, 8 and 30 give 510.
        alarm.timeInMinutes = picker(R.id.add_interval_alarm_picker_hours).value * 60 + picker(R.id.add_interval_alarm_picker_minutes).value
        // The begin hour and minute always follow the ring time; 510 gives 8:30.
        alarm.beginDateHour = alarm.timeInMinutes / 60
        alarm.beginDateMinute = alarm.timeInMinutes % 60
        findViewById<TextView>(R.id.add_interval_alarm_name).text = alarm.label
        findViewById<TextView>(R.id.add_interval_alarm_begin_date).text = "${alarm.beginDateYear}-${alarm.beginDateMonth}-${alarm.beginDateDay}"
        findViewById<TextView>(R.id.add_interval_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"
        // The preview is computed after the fields above are updated, so it reflects the current
        // choices.
        findViewById<TextView>(R.id.add_interval_alarm_time_tip).text = "提示：距离响铃还有 " + AlarmHelper.previewNextIntervalAlarm(alarm)
    }

    private fun saveAlarm() {
        // Pulls the latest picker values into the alarm before it is stored.
        showTip()
        if (alarm.id == 0) {
            // Only a new alarm advances the stored id counter, so an edit does not use up an id.
            AlarmHelper.saveAlarmId(alarmId)
        }
        alarm.id = alarmId
        // a one-off sentinel as the normal editor sets, so the list's switch can turn it on again
        alarm.days = if (alarm.timeInMinutes > AlarmHelper.getCurrentMinuteOfDay()) -1 else -2
        alarm.isEnabled = true
        alarm.type = 2
        // The alarm is stored under alarmId as an enabled type-2 alarm.
        AlarmStore.upsertAlarm(alarm)
        callback?.onResult("add_alarm")
        finish()
    }

    companion object {
        /**
         * Set only by start(). Opening the screen any other way leaves it uninitialised, and the
         * first read throws.
         */
        private lateinit var alarm: Alarm
        private var callback: ResultListener? = null

        /**
         * Both fields are assigned before the activity is started, so initView and initData see
         * this alarm and callback.
         */
        fun start(activity: Activity, mAlarm: Alarm, mCallBack: ResultListener?) {
            alarm = mAlarm
            callback = mCallBack
            activity.startActivity(Intent(activity, AddIntervalAlarmActivity::class.java))
        }
    }
}
