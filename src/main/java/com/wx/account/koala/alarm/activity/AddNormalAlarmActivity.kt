/*
 * Lets the user create or edit a one-time or weekly repeating alarm and then saves it. start
 * stores the Alarm and a result listener in companion fields before launching, and the handlers
 * read and write that same Alarm object directly. The hour and minute pickers, the weekday toggles
 * and the vibrate switch update the activity's fields and the Alarm, then refresh the time-to-ring
 * hint. Saving passes through a storage-permission check and an optional first-time tip dialog
 * before saveAlarm persists the alarm and its sound settings, reports back and closes the screen.
 */
package com.wx.account.koala.alarm.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.alarm.ui.list.ActionDialog
import app.alarm.ui.list.AlarmTipDialog
import app.alarm.ui.list.InputDialog
import app.alarm.ui.list.listener.ResultListener
import app.alarm.ui.list.model.Alarm
import alarm.AlarmHelper
import alarm.AlarmPlayer
import alarm.AlarmStore
import com.shawnlin.numberpicker.NumberPicker
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.StatusBarUtil
import io.reactivex.functions.Consumer
import kotlin.math.pow

/**
 * Screen for adding or editing a normal alarm. It also acts as a popup dismiss listener, which
 * stops AlarmPlayer playback and closes its dialogs.
 */
class AddNormalAlarmActivity : BaseActivity(), PopupWindow.OnDismissListener {
    /**
     * The id the alarm gets on save: the existing id when editing, or one above the last stored id
     * for a new alarm.
     */
    private var alarmId: Int = 0
    /**
     * The chosen hour and minute. They start from the alarm's timeInMinutes in initView and follow
     * the pickers afterwards.
     */
    private var hours: Int = 0
    private var minutes: Int = 0
    /**
     * When positive, a weekday bitmask where weekday index n has bit value 2^n, so 9 means indexes
     * 0 and 3. With no weekday chosen it holds -1 when the chosen time of day is later than now,
     * and -2 otherwise.
     */
    private var days = 0
    private var label: String = ""
    /**
     * Sound title, uri and volume are copied onto the alarm at save time; this screen never
     * changes them.
     */
    private var soundTitle = ""
    private var soundUri = ""
    private var volume = 0
    /**
     * When this is null or the device has no vibrator, vibration is forced off.
     */
    private var vibrator: Vibrator? = null
    /**
     * Kept so dismissDialogs can close them before another dialog opens or the screen ends.
     */
    private var inputDialog: InputDialog? = null
    private var alarmTipDialog: AlarmTipDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_add_normal_alarm
    }

    /**
     * Fills the pickers and the editable state from the shared alarm. A new alarm (id 0) gets id 1
     * when the store is empty, otherwise AlarmHelper.getAlarmId() + 1. It starts with no days and
     * with the sound settings of the last saved alarm, or the alarm's own settings if none were
     * saved. An existing alarm keeps its id, days, label, sound and vibrate setting.
     */
    override fun initData() {
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours)
            .setValue(alarm.timeInMinutes / 60)
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes)
            .setValue(alarm.timeInMinutes % 60)
        if (alarm.id == 0) {
            alarmId = if (AlarmStore.loadAlarms().size == 0) {
                1
            } else {
                AlarmHelper.getAlarmId() + 1
            }
            label = "闹钟$alarmId"
            //填充上次配置
            days = 0
            val lastAlarms = AlarmHelper.loadLastConfig()
            if (lastAlarms != null) {
                soundTitle = lastAlarms.soundTitle
                soundUri = lastAlarms.soundUri
                volume = lastAlarms.volume
            } else {
                soundTitle = alarm.soundTitle
                soundUri = alarm.soundUri
                volume = alarm.volume
            }
        } else {
            alarmId = alarm.id
            days = alarm.days
            label = alarm.label
            soundTitle = alarm.soundTitle
            soundUri = alarm.soundUri
            volume = alarm.volume
            findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text =
                if (alarm.isVibrate) "开" else "关"
        }
        // Runs after the vibrate text is set for an existing alarm, and may override it to off
        // when there is no vibrator.
        initVibrator()
        // Example: 7:30 is 450 minutes. At 8:00 (480), 450 > 480 fails and days becomes -2; at
        // 7:00 (420) it becomes -1.
        if (days <= 0) {
            // 未选星期：时间晚于当前时分为 -1，否则为 -2
            days = if (hours * 60 + minutes > AlarmHelper.getCurrentMinuteOfDay()) {
                -1
            } else {
                -2
            }
        }
        // The alarm is updated before previewNextAlarm so the hint reflects the current days and
        // time, not the stored ones.
        alarm.days = days
        alarm.timeInMinutes = hours * 60 + minutes
        findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
            "提示：距离响铃还有 " + AlarmHelper.previewNextAlarm(alarm)
        findViewById<TextView>(R.id.add_normal_alarm_name).text = label
        // The toggles are built only after days has its final value, because each toggle's initial
        // checked state reads it.
        addDayViews()
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(
            this,
            findViewById<LinearLayout>(R.id.add_normal_alarm_top)
        )
        StatusBarUtil.darkMode(this, true)
        // hours and minutes come from the alarm here; the sign recalculation of days in initData
        // and in the listeners depends on them.
        hours = alarm.timeInMinutes / 60
        minutes = alarm.timeInMinutes % 60

        // Back leaves without saving. Dialogs are dismissed first so none outlives the activity.
        findViewById<ImageView>(R.id.add_normal_alarm_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Back_Alarm")
                    dismissDialogs()
                    finish()
                }
            })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.add_normal_alarm_explain_tip),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    HelpNotesActivity.start(this@AddNormalAlarmActivity)
                }
            })

        // Any scroll state change rereads both pickers, so a change to one still sees the other's
        // latest value. The days sign is recomputed only while no weekday is set; positive masks
        // are left alone.
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).setOnScrollListener(
            object : NumberPicker.OnScrollListener {
                override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                    hours = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value
                    minutes = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).value
                    if (days <= 0) {
                        days = if (hours * 60 + minutes > AlarmHelper.getCurrentMinuteOfDay()) {
                            -1
                        } else {
                            -2
                        }
                    }
                    alarm.days = days
                    alarm.timeInMinutes = hours * 60 + minutes
                    findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
                        "提示：距离响铃还有 " + AlarmHelper.previewNextAlarm(alarm)
                }
            })
        // Mirrors the hours listener; the two must stay in step.
        findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).setOnScrollListener(
            object : NumberPicker.OnScrollListener {
                override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
                    hours = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_hours).value
                    minutes = findViewById<NumberPicker>(R.id.add_normal_alarm_picker_minutes).value
                    if (days <= 0) {
                        days = if (hours * 60 + minutes > AlarmHelper.getCurrentMinuteOfDay()) {
                            -1
                        } else {
                            -2
                        }
                    }
                    alarm.days = days
                    alarm.timeInMinutes = hours * 60 + minutes
                    findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
                        "提示：距离响铃还有 " + AlarmHelper.previewNextAlarm(alarm)
                }
            })

        // Opens a label editor prefilled with the current label. An empty entry keeps the old
        // label, but the view is still refreshed.
        RxUtils.doubleClick(
            findViewById<TextView>(R.id.add_normal_alarm_name),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Select_Alarm_Label")
                    dismissDialogs()
                    inputDialog = InputDialog(this@AddNormalAlarmActivity, label)
                    inputDialog?.callback = object : InputDialog.Callback {
                        override fun sure(inputStr: String) {
                            if (!TextUtils.isEmpty(inputStr)) {
                                label = inputStr
                            }
                            findViewById<TextView>(R.id.add_normal_alarm_name).text = label
                        }
                    }
                    inputDialog?.show()

                }
            })
        // The displayed text holds the toggle's state: "开" switches it off and any other text
        // switches it on, and alarm.isVibrate is kept in step. Without a vibrator, every tap
        // forces it off.
        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (vibrator == null || !vibrator!!.hasVibrator()) {
                    alarm.isVibrate = false
                    findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
                } else {
                    if (findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text == "开") {
                        alarm.isVibrate = false
                        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
                    } else {
                        alarm.isVibrate = true
                        findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "开"
                    }
                }
            }
        })

        // Saving goes through the storage-permission check first; the action string selects what
        // runs once the permission is resolved.
        RxUtils.doubleClick(findViewById<TextView>(R.id.add_normal_alarm_add),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@AddNormalAlarmActivity, "Add_Alarm")
                    dismissDialogs()
                    // 检查存储权限
                    checkStoragePermission("addAlarm")
                }
            })

        // Tapping the background closes any open dialogs.
        findViewById<LinearLayout>(R.id.ll_add_normal_alarm).setOnClickListener {
            dismissDialogs()
        }
    }

    /**
     * Stops sound playing through the shared AlarmPlayer and cancels vibration when the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        AlarmPlayer.instance.stopPlayback()
        vibrator?.cancel()
    }

    override fun onDismiss() {
        AlarmPlayer.instance.stopPlayback()
        dismissDialogs()
    }

    /**
     * Sound stops whenever the screen leaves the foreground, not only on destroy.
     */
    override fun onPause() {
        super.onPause()
        AlarmPlayer.instance.stopPlayback()
    }

    /**
     * Shows the tip dialog while no value is stored under "ddnz_alarm_tip_switch". Confirming
     * saves; cancelling opens the help notes without saving. Once a value exists, the alarm is
     * saved directly.
     */
    private fun showTipOrSave() {
        if (TextUtils.isEmpty(MmkvUtil.getString("ddnz_alarm_tip_switch"))) {
            alarmTipDialog = AlarmTipDialog(this, label)
            alarmTipDialog?.callback = object : AlarmTipDialog.AlarmTipCallback {
                override fun sure() {
                    saveAlarm()
                }

                override fun cancel() {
                    HelpNotesActivity.start(this@AddNormalAlarmActivity)
                }
            }
            alarmTipDialog?.show()
        } else {
            saveAlarm()
        }
    }

    /**
     * Writes the screen's state into the shared alarm and persists it.
     */
    private fun saveAlarm() {
        // Recomputed here because the clock may have passed the chosen time since the last change,
        // which turns -1 into -2.
        if (days <= 0) {
            days = if (hours * 60 + minutes > AlarmHelper.getCurrentMinuteOfDay()) {
                -1
            } else {
                -2
            }
        }
        // Only a new alarm records its id, so getAlarmId() + 1 gives the next new alarm a higher
        // id. Editing leaves the recorded id untouched.
        if (alarm.id == 0) {
            AlarmHelper.saveAlarmId(alarmId)
        }
        alarm.id = alarmId
        alarm.timeInMinutes = hours * 60 + minutes
        alarm.days = days
        alarm.isEnabled = true
        alarm.label = label
        alarm.soundTitle = soundTitle
        alarm.soundUri = soundUri
        alarm.volume = volume
        alarm.type = 1
        // The last config is saved so that the next new alarm starts with these sound settings, as
        // read in initData.
        AlarmHelper.saveLastConfig(alarm)
        AlarmStore.instance.upsertAlarm(alarm)
        // The listener receives "add_alarm" for both new and edited alarms.
        callback?.onResult("add_alarm")
        finish()
    }

    private fun dismissDialogs() {
        inputDialog?.dismiss()
        alarmTipDialog?.dismiss()
    }

    /**
     * Looks up the vibrator service. Without one, vibration is turned off on the alarm and the
     * switch shows off; otherwise the switch shows the alarm's setting.
     */
    private fun initVibrator() {
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
        if (vibrator == null || !vibrator!!.hasVibrator()) {
            alarm.isVibrate = false
            findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = "关"
        } else {
            findViewById<TextView>(R.id.add_normal_alarm_shake_switch).text = if (alarm.isVibrate) "开" else "关"
        }
    }

    /**
     * Inflates one toggle for each weekday index from 0 to 6, so AlarmHelper.getWeekDayNames()
     * must return at least seven entries.
     */
    private fun addDayViews() {
        val dayNames = AlarmHelper.getWeekDayNames()
        Log.e("alarm day", dayNames.toString())
        for (day in listOf(0, 1, 2, 3, 4, 5, 6)) {
            // The bit for this weekday: index 0 gives 1, index 3 gives 8 and index 6 gives 64.
            val dayBits = 2.0.pow(day.toDouble()).toInt()
            Log.e("alarm pow", dayBits.toString())
            val dayText =
                layoutInflater.inflate(R.layout.item_text_day, (findViewById(R.id.add_normal_alarm_days_holder)),false) as TextView
            Log.e("alarm dayText", dayNames[day])
            dayText.setText(dayNames[day])
            // Negative days (-1 or -2) mean no weekday is set, so no toggle starts checked. Days
            // of 9 checks indexes 0 and 3.
            val check = days > 0 && ((days) and dayBits) != 0
            Log.e("alarm check", check.toString())
            dayText.setBackground(AlarmHelper.getAlarmIcon(this, check))
            dayText.setTextColor(if (check) resources.getColor(R.color.color_title_main_dark) else resources.getColor(R.color.gray))
            dayText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A negative marker is cleared to 0 first, so the bit test and the combine
                    // step work on a plain mask.
                    if (days < 0) days = 0
                    var select = false
                    // select is true when this bit was off, so the tap adds it; otherwise the tap
                    // removes it.
                    if ((days and dayBits) == 0) select = true
                    days = if (select) {
                        AlarmHelper.combineBits(days,dayBits)
                    } else {
                        AlarmHelper.getExtraBits(days,dayBits)
                    }
                    dayText.setBackground(AlarmHelper.getAlarmIcon(this@AddNormalAlarmActivity, select))
                    dayText.setTextColor(if (select) resources.getColor(R.color.color_title_main_dark) else resources.getColor(R.color.gray))
                    // Removing the last weekday leaves 0, which becomes -1 or -2 again based on
                    // the current time.
                    if (days <= 0) {
                        days = if (hours * 60 + minutes > AlarmHelper.getCurrentMinuteOfDay()) {
                            -1
                        } else {
                            -2
                        }
                    }
                    alarm.days = days
                    alarm.timeInMinutes = hours * 60 + minutes
                    findViewById<TextView>(R.id.add_normal_alarm_time_tip).text =
                        "提示：距离响铃还有 " + AlarmHelper.previewNextAlarm(alarm)
                }
            })
            findViewById<LinearLayout>(R.id.add_normal_alarm_days_holder).addView(dayText)
        }
    }

    // 检查存储权限
    @SuppressLint("CheckResult")
    private fun checkStoragePermission(actionType: String) {
        // requestEachCombined emits once for both permissions, granted only when both are.
        RxPermissions(this).requestEachCombined(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe(object : Consumer<Permission> {
            // Receives the single combined result for both permissions.
            override fun accept(permission: Permission) {
                if (permission.granted) {
                    when (actionType) {
                        "addAlarm" -> {
                            showTipOrSave()
                        }
                    }
                } else {
                    // If the permission is denied, cancel still goes on to save. Confirm opens
                    // this app's system settings page and does not save.
                    val actionDialog = ActionDialog(this@AddNormalAlarmActivity, "为确保闹钟正常响铃，需要您授权相应的储存权限！")
                    actionDialog.setListener(object : ActionDialog.Listener {
                        override fun cancel() {
                            when (actionType) {
                                "addAlarm" -> {
                                    showTipOrSave()
                                }
                            }
                        }

                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                        }
                    })
                    actionDialog.show()
                }
            }
        })
    }

    companion object {
        /**
         * Shared between start and the activity instance. start must run before the activity is
         * created, or reading this lateinit field throws. The activity edits this same object in
         * place, so the caller's Alarm sees the changes.
         */
        private lateinit var alarm: Alarm
        private var callback: ResultListener? = null

        /**
         * Stores the alarm and the listener in the companion, replacing any earlier ones, then
         * launches the screen.
         */
        fun start(
            activity: Activity,
            mAlarm: Alarm,
            mCallBack: ResultListener?
        ) {
            alarm = mAlarm
            callback = mCallBack
            activity.startActivity(Intent(activity, AddNormalAlarmActivity::class.java))
        }

    }
}
