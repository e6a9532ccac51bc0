/*
 * Shows the saved alarms in a list, lets the user add, edit, delete and toggle them, and keeps the
 * system alarms in step with each change. The list is reloaded from AlarmStore on every resume and
 * after each add or delete result; while reloading, alarms whose time has passed are switched off
 * and saved back. Every add, edit, delete or toggle ends in applyAlarm, which either schedules or
 * cancels the alarm. A Handler loop started in onResume and stopped in onStop and onDestroyView
 * redraws the rows once per minute boundary.
 */
package app.alarm.ui.list

import android.annotation.SuppressLint
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.alarm.activity.AddIntervalAlarmActivity
import com.wx.account.koala.alarm.activity.AddNormalAlarmActivity
import com.wx.account.koala.ui.base.BaseFragment
import com.wx.account.koala.util.DateUtils
import com.wx.account.koala.util.StatusBarUtil
import alarm.AlarmHelper
import alarm.AlarmStore
import alarm.TimeFormat
import app.alarm.ui.list.listener.AlarmListener
import app.alarm.ui.list.listener.ResultListener
import app.alarm.ui.list.model.Alarm
import u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15.貜齇蠶癵鼕蠶籲龘
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AlarmClockFragment : BaseFragment(), AlarmListener, ResultListener {


    /**
     * Set just before an add or edit screen opens, or when a delete is confirmed. onResult and
     * openEditSelectedAlarm dereference it with !!, so it must be set before they run.
     */
    private var selectedAlarm: Alarm? = null
    /**
     * Replaced on every refresh. The child click handler indexes it by adapter position, so it has
     * to be the same list that was last handed to the adapter.
     */
    private var alarms = ArrayList<Alarm>()
    private var alarmAdapter: AlarmAdapter? = null

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private val handler = Handler()
    private val refreshIntervalMillis = 1000L
    private var currentSecond = 0

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_alarm_clock_top))
        StatusBarUtil.darkMode(requireActivity(), true)


        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        alarmAdapter = AlarmAdapter(this@AlarmClockFragment)
        requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).adapter =
                alarmAdapter


        timeFormat.format(Date())
        calendar.firstDayOfWeek = Calendar.MONDAY


        // The block given to bt_alarm shows or hides the two type choices, using the visibility of
        // tv_interval_alarm_clock_type as the current state.
        requireView().findViewById<ImageView>(R.id.bt_alarm)
                .貜齇蠶癵鼕蠶籲龘 {
                    closeSwipedRow()
                    if (requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility == View.VISIBLE) {
                        hideTypeIcons()
                    } else {
                        showTypeIcons()
                    }
                }


        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type)
                .貜齇蠶癵鼕蠶籲龘 {
                    // Each new alarm starts from a fresh default config, which onResult later
                    // schedules when the result is "add_alarm".
                    selectedAlarm = AlarmHelper.createDefaultConfig()
                    AddNormalAlarmActivity.start(
                            activity!!,
                            selectedAlarm!!,
                            this@AlarmClockFragment
                    )

                    closeSwipedRow()
                }



        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type)
                .貜齇蠶癵鼕蠶籲龘 {
                    selectedAlarm = AlarmHelper.createDefaultConfig()
                    AddIntervalAlarmActivity.start(
                            activity!!,
                            selectedAlarm!!,
                            this@AlarmClockFragment
                    )
                    closeSwipedRow()
                }


        // register the row's delete and edit buttons for child clicks
        alarmAdapter?.糴蠶竈颱癵籲鼕癵簾(R.id.tv_delete)
        alarmAdapter?.糴蠶竈颱癵籲鼕癵簾(R.id.tv_edit)

        alarmAdapter?.setSwipeListener(object : AlarmAdapter.SwipeListener {
            override fun onSwiped(id: Int?) {
                // The swiped row's key is kept as a string so closeSwipedRow can close that row
                // later; a null Int becomes the text "null", which counts as non-empty.
                swipedRowId = id.toString()
            }
        })


        // Closes the clicked row's swipe state first, then acts on the button that was clicked.
        alarmAdapter?.setOnItemChildClickListener { _, view, position ->
            alarmAdapter!!.swipeHelper.reset(alarms[position].id.toString())

            when (view.id) {
                R.id.tv_delete -> {
                    MobclickAgent.onEvent(requireActivity(), "Delete_Alarm")
                    // Deletion happens only after confirmation: the alarm is removed from the
                    // store, then onResult disables it, reloads the list and cancels it.
                    ConfirmDialog(requireActivity(), "是否删除该闹钟").apply {
                        setConfirmListener(object : ConfirmDialog.Listener {
                            override fun onClick() {
                                selectedAlarm = alarms[position]
                                AlarmStore.instance.removeAlarm(alarms[position])
                                onResult("delete_alarm")
                            }
                        })
                    }.show()
                }
                R.id.tv_edit -> {
                    selectedAlarm = alarms[position]
                    openEditSelectedAlarm()
                }
            }
        }
    }

    private val timeFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * Holds the key of the last swiped row. It is never cleared, so each closeSwipedRow call
     * resets that same row again.
     */
    private var swipedRowId: String? = null
    /**
     * Created once with the fragment. refreshAlarmList reads today's date from it, and no code
     * here updates it, so it keeps the time the fragment was constructed.
     */
    private val calendar: Calendar = Calendar.getInstance()

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_alarm_clock
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the tick loop when the view goes away, so notifyDataSetChanged is not posted after
        // the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // The counter starts from TimeFormat's local epoch seconds and rises by one per tick, so
        // its value modulo 60 decides which ticks fall on a minute boundary.
        currentSecond = TimeFormat.instance.getLocalEpochSeconds()
        refreshAlarmList()
        // Clears any loop still pending before starting a new one, so only one tick chain runs at
        // a time.
        handler.removeCallbacksAndMessages(null)
        scheduleTick()
    }

    override fun onStop() {
        super.onStop()
        // stop the tick loop; onResume starts a new one
        handler.removeCallbacksAndMessages(null)
        // Leaving the screen also closes any open row and collapses the add menu.
        closeSwipedRow()
        hideTypeIcons()
    }

    private fun openEditSelectedAlarm() {
        // Type 1 opens the normal editor. Any other type opens the interval editor.
        if (selectedAlarm!!.type == 1) {
            AddNormalAlarmActivity.start(activity!!, selectedAlarm!!, this)
        } else {
            AddIntervalAlarmActivity.start(activity!!, selectedAlarm!!, this)
        }

    }

    /**
     * With an empty store, the list is hidden and the empty view is shown; the adapter keeps its
     * previous data.
     */
    private fun refreshAlarmList() {
        alarms = AlarmStore.loadAlarms()

        if (alarms.size <= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_alarm_list).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_alarm_empty).visibility = View.GONE
            // Sorts by Alarm's own natural ordering, which the shown code relies on Alarm
            // providing.
            alarms.sort()

            val alarmTime = AlarmHelper.getNextAlarmTimeText()
            // The expired-alarm sweep runs only when AlarmHelper reports no next alarm time.
            if (alarmTime.isEmpty()) {
                alarms.forEach {
                    if (it.type == 1) {
                        //重复方式
                        if (it.days == -1) {
                            // A type 1 alarm with days == -1 whose minute has already come today
                            // is switched off. For example, timeInMinutes 450 with a current
                            // minute of 480 gets disabled and saved.
                            if (it.isEnabled && it.timeInMinutes <= AlarmHelper.getCurrentMinuteOfDay()) {
                                it.isEnabled = false
                                AlarmStore.instance.updateAlarm(it)
                            }
                        }
                    } else if (it.type == 2) {
                        //开始日期
                        val beginDate = Date(it.beginDateYear - 1900, it.beginDateMonth - 1, it.beginDateDay)
                        //当前日期
                        val currentDate = Date(calendar.get(Calendar.YEAR) - 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        //闹钟提醒日期
                        val daysUntilBegin = DateUtils.differentDays(currentDate, beginDate)
                        // Converts the day gap and the time of day into minutes from now. With a
                        // day difference of 2, timeInMinutes 480 and a current minute of 600, the
                        // result is 2*1440+480-600 = 2760. With a difference of 0 the result is
                        // -120.
                        val minutesUntilAlarm = daysUntilBegin * 1440 + it.timeInMinutes - AlarmHelper.getCurrentMinuteOfDay()
                        // Only alarms with no positive delay fields are switched off once their
                        // minute has passed.
                        if (it.delayTimeMonth <= 0 && it.delayTimeDay <= 0 && it.delayTimeHour <= 0 && it.delayTimeMinutes <= 0) {
                            if (it.isEnabled && minutesUntilAlarm <= 0) {
                                it.isEnabled = false
                                AlarmStore.instance.updateAlarm(it)
                            }
                        }
                    }

                }
            }

            // The adapter gets the sorted list, with any disabled flags already applied.
            alarmAdapter?.癵鱅籲糴糴鷙蠶(alarms)
            alarmAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Enabled type 1 alarms schedule their next normal ring, and other enabled types go through
     * updateCommemorationDay. Disabled alarms of any type are cancelled.
     */
    private fun applyAlarm(alarm: Alarm) {
        if (alarm.isEnabled) {
            if (alarm.type == 1) {
                AlarmHelper.scheduleNextNormalAlarm(alarm, false)
            } else {
                AlarmHelper.updateCommemorationDay(alarm, false)
            }
        } else {
            AlarmHelper.cancelAlarm(alarm)
        }
    }

    /**
     * Called back by the add and edit screens, and by the delete confirmation. Status strings
     * other than the two handled here are ignored.
     */
    override fun onResult(status: String) {
        when (status) {
            "add_alarm" -> {
                //change
                refreshAlarmList()
                applyAlarm(selectedAlarm!!)
            }

            "delete_alarm" -> {
                //delete
                selectedAlarm!!.isEnabled = false
                refreshAlarmList()
                applyAlarm(selectedAlarm!!)
            }

        }
    }

    /**
     * Callback for a row's own change, such as a toggle. It saves the alarm, schedules or cancels
     * it, and redraws the rows.
     */
    override fun onAlarmSelected(alarm: Alarm) {
        AlarmStore.instance.updateAlarm(alarm)
        applyAlarm(alarm)
        alarmAdapter?.notifyDataSetChanged()
    }

    private fun scheduleTick() {
        // Redraws only when the counter lands on a multiple of 60. Starting at 125, the first
        // redraw comes 55 ticks later, at 180.
        if ((currentSecond % 60) == 0) {
            alarmAdapter?.notifyDataSetChanged()
        }

        // Each tick posts the next one after refreshIntervalMillis, so the loop runs until its
        // callbacks are removed.
        handler.postDelayed({
            currentSecond += 1
            scheduleTick()
        }, refreshIntervalMillis)
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private fun hideTypeIcons() {
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility =
                View.GONE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility =
                View.GONE

        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility =
                View.GONE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility =
                View.GONE

        requireView().findViewById<ImageView>(R.id.bt_alarm)
                .setImageDrawable(resources.getDrawable(R.mipmap.ic_add_alarm_black_collapsed, null))
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showTypeIcons() {
        requireView().findViewById<TextView>(R.id.tv_normal_alarm_clock_type).visibility =
                View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_normal_alarm_clock_type).visibility =
                View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_interval_alarm_clock_type).visibility =
                View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_interval_alarm_clock_type).visibility =
                View.VISIBLE

        requireView().findViewById<ImageView>(R.id.bt_alarm)
                .setImageDrawable(resources.getDrawable(R.mipmap.ic_add_alarm_black_expanded, null))
    }

    /**
     * Public, so code outside the fragment can also close the open row. It does nothing until a
     * row has been swiped.
     */
    fun closeSwipedRow() {
        if (!TextUtils.isEmpty(swipedRowId)) {
            // 关闭 SwipeLayout
            alarmAdapter?.swipeHelper!!.reset(swipedRowId)
        }
    }


}
