/*
 * Robolectric tests that drive the alarm list fragment inside a bare AppCompatActivity. Alarms are
 * added through the normal and interval editors or written straight to AlarmStore. The tests then
 * check the stored alarms, the first list row and the alarm clock that AlarmManager reports.
 * Editors are built by hand from the intent the host recorded, and dialogs are reached through
 * ShadowDialog's latest dialog.
 */
package app.alarm.ui.list

import alarm.AlarmStore
import android.Manifest
import android.app.AlarmManager
import android.media.RingtoneManager
import android.view.View
import android.view.View.MeasureSpec
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.list.model.Alarm
import com.shawnlin.numberpicker.NumberPicker
import com.wx.account.koala.R
import com.wx.account.koala.alarm.activity.AddIntervalAlarmActivity
import com.wx.account.koala.alarm.activity.AddNormalAlarmActivity
import com.wx.account.koala.shownWhole
import com.wx.account.koala.util.MmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** An enabled alarm with id 1, the default sound and a 10-minute delay. */
fun testAlarm(days: Int, timeInMinutes: Int) = Alarm(1, timeInMinutes, days, true, "默认铃声",
    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), "起床", 100, 10)

/** The alarm clock set in AlarmManager, or null. */
fun nextAlarmClock(): AlarmManager.AlarmClockInfo? =
    RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java).nextAlarmClock

/**
 * JUnit makes a new instance, and so a new AlarmClockFragment, for every test method, and each
 * test attaches it once through showList.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmClockFragmentTest {

    private lateinit var host: AppCompatActivity
    private val fragment = AlarmClockFragment()

    /**
     * Sets up a fresh host activity and commits the fragment with commitNow, so the fragment's
     * view exists as soon as this returns. Tests that need stored alarms write them before calling
     * it.
     */
    private fun showList() {
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    /**
     * A RecyclerView creates rows only once it is laid out, so the list is measured and laid out
     * at a fixed 1080x1920 before the first child is taken. Calling this again after a change
     * picks up the rebound row.
     */
    private fun firstRow(): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list)
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.getChildAt(0)
    }

    /**
     * Taps the normal-alarm type icon, then builds and sets up the editor from the intent that tap
     * recorded on the host.
     */
    private fun openNormalEditor(): AddNormalAlarmActivity {
        showList()
        fragment.requireView().findViewById<View>(R.id.iv_normal_alarm_clock_type).performClick()
        return Robolectric.buildActivity(AddNormalAlarmActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Works only if the intended dialog was the last one opened.
     */
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /**
     * Epoch millis at which a ring at this minute of the day is next due: today if that time is
     * still ahead, otherwise tomorrow. Time 0 (midnight) always lands on tomorrow. The value is
     * returned as a Double so that assertEquals can take a delta.
     */
    private fun nextRing(timeInMinutes: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, timeInMinutes / 60)
        set(Calendar.MINUTE, timeInMinutes % 60)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        // <= counts a time equal to now as already passed.
        if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DATE, 1)
    }.timeInMillis.toDouble()

    /**
     * Adds a normal alarm with the editor's defaults and checks the saved alarm, the first row's
     * label and countdown, and the scheduled alarm clock.
     */
    @Test
    fun addedAlarmIsListedWithItsCountdownAndSetAsAlarmClock() {
        val editor = openNormalEditor()
        // shownWhole scrolls the add button into view and needs all of it visible, as a real tap
        // would.
        assertTrue(shownWhole(editor.findViewById(R.id.add_normal_alarm_add)))
        // With storage permission granted, saving is expected to show exactly one dialog, which is
        // then confirmed with btn_sure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        editor.findViewById<View>(R.id.add_normal_alarm_add).performClick()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        dialogView(R.id.btn_sure).performClick()

        // single() also fails unless exactly one alarm was stored.
        val alarm = AlarmStore.loadAlarms().single()
        assertTrue(editor.isFinishing)
        // The first row shows the default label that the editor gives the first alarm.
        assertEquals("闹钟1", firstRow().findViewById<TextView>(R.id.tv_label).text)
        assertTrue(firstRow().findViewById<TextView>(R.id.tv_enable_text).text.endsWith("后响铃"))
        // Both times are computed a moment apart, so they are compared within 1000 ms.
        assertEquals(nextRing(alarm.timeInMinutes), nextAlarmClock()!!.triggerTime.toDouble(), 1000.0)
    }

    @Test
    fun withoutStoragePermissionCancelStillSavesAndAClosedTipIsSkipped() {
        // The close value for this key makes the editor skip its tip.
        MmkvUtil.set("ddnz_alarm_tip_switch", "close")
        val editor = openNormalEditor()
        editor.findViewById<View>(R.id.add_normal_alarm_add).performClick()
        // No permission is granted in this test, so the latest dialog after saving is answered
        // with tv_cancel.
        dialogView(R.id.tv_cancel).performClick()

        assertEquals(1, AlarmStore.loadAlarms().size)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun editingKeepsTheIdAndRelabelsTheRow() {
        MmkvUtil.set("ddnz_alarm_tip_switch", "close")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Vibration is turned off before storing, so the assertion below can show that the edit
        // keeps fields it did not touch.
        AlarmStore.upsertAlarm(testAlarm(127, 8 * 60).apply { isVibrate = false })
        showList()
        firstRow().findViewById<View>(R.id.tv_edit).performClick()
        // The edit button starts the normal editor, which is built from the intent recorded on the
        // host.
        val editor = Robolectric.buildActivity(AddNormalAlarmActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The name row opens an input dialog; the new text is typed into its field and confirmed
        // before saving.
        editor.findViewById<View>(R.id.add_normal_alarm_name).performClick()
        (dialogView(R.id.inputDialogEditText) as TextView).text = "上班"
        dialogView(R.id.inputDialogSure).performClick()
        editor.findViewById<View>(R.id.add_normal_alarm_add).performClick()

        // Id 1 survives and only one alarm exists, so saving an edit updates the stored alarm
        // instead of adding another.
        assertEquals(listOf(Triple(1, "上班", false)), AlarmStore.loadAlarms().map { Triple(it.id, it.label, it.isVibrate) })
        assertEquals("上班", firstRow().findViewById<TextView>(R.id.tv_label).text)
    }

    @Test
    fun switchingOffCancelsTheAlarmClock() {
        AlarmStore.upsertAlarm(testAlarm(127, 8 * 60))
        showList()
        // Tapping the row's checkbox toggles the stored alarm and its system alarm clock.
        firstRow().findViewById<View>(R.id.checkbox).performClick()

        assertFalse(AlarmStore.findAlarm(1)!!.isEnabled)
        assertEquals(null, nextAlarmClock())
    }

    @Test
    fun switchingOnWithoutDaysIsUndoneOnRebind() {
        AlarmStore.upsertAlarm(testAlarm(0, 8 * 60).apply { isEnabled = false })
        showList()
        firstRow().findViewById<View>(R.id.checkbox).performClick()
        // firstRow() lays the list out again, so this reads the rebound row's checkbox, which
        // stays unchecked after the click.
        assertFalse(firstRow().findViewById<CheckBox>(R.id.checkbox).isChecked)
    }

    @Test
    fun deleteAfterConfirmingEmptiesTheList() {
        AlarmStore.upsertAlarm(testAlarm(127, 8 * 60))
        showList()
        // The delete button opens a confirm dialog, and tv_set is its confirm button.
        firstRow().findViewById<View>(R.id.tv_delete).performClick()
        dialogView(R.id.tv_set).performClick()

        assertTrue(AlarmStore.loadAlarms().isEmpty())
        // With no alarms left, the empty placeholder is shown.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.ll_alarm_empty).visibility)
        assertEquals(null, nextAlarmClock())
    }

    @Test
    fun oneOffWhoseTimeHasPassedIsSwitchedOffWhenListed() {
        // Time 0 is midnight, which has always passed by the time the list is shown, so listing
        // the alarm switches it off.
        AlarmStore.upsertAlarm(testAlarm(-1, 0))
        showList()
        assertFalse(AlarmStore.findAlarm(1)!!.isEnabled)
    }

    @Test
    fun intervalAlarmIsScheduledFromItsBeginDate() {
        showList()
        fragment.requireView().findViewById<View>(R.id.iv_interval_alarm_clock_type).performClick()
        val editor = Robolectric.buildActivity(AddIntervalAlarmActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Begin is three days ahead at the current hour and minute with seconds cleared, so the
        // expected trigger falls on a whole minute.
        val begin = Calendar.getInstance().apply { add(Calendar.DATE, 3); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The date dialog's month picker counts from 1 while Calendar.MONTH counts from 0, hence
        // the + 1 below.
        editor.findViewById<View>(R.id.add_interval_alarm_begin_date).performClick()
        (dialogView(R.id.year_picker) as NumberPicker).value = begin[Calendar.YEAR]
        (dialogView(R.id.month_picker) as NumberPicker).value = begin[Calendar.MONTH] + 1
        (dialogView(R.id.day_picker) as NumberPicker).value = begin[Calendar.DAY_OF_MONTH]
        dialogView(R.id.btn_sure).performClick()
        // The hour and minute pickers take begin's clock time.
        editor.findViewById<NumberPicker>(R.id.add_interval_alarm_picker_hours).value = begin[Calendar.HOUR_OF_DAY]
        editor.findViewById<NumberPicker>(R.id.add_interval_alarm_picker_minutes).value = begin[Calendar.MINUTE]
        // Seek bar progress 1 is the interval that the row shows as 间隔1天.
        editor.findViewById<SeekBar>(R.id.add_interval_alarm_day_seekBar).progress = 1
        assertTrue(shownWhole(editor.findViewById(R.id.add_interval_alarm_add)))
        editor.findViewById<View>(R.id.add_interval_alarm_add).performClick()

        assertEquals("间隔1天", firstRow().findViewById<TextView>(R.id.tv_more).text)
        // The first ring is at the begin date and time rather than today.
        assertEquals(begin.timeInMillis.toDouble(), nextAlarmClock()!!.triggerTime.toDouble(), 1000.0)
    }
}
