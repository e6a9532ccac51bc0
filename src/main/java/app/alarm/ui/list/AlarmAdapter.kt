/*
 * Binds Alarm items into swipeable list rows and relays user actions outward. Each row shows the
 * time, a repeat or interval description and, for enabled alarms, when the alarm rings next.
 * Checkbox taps change the item's isEnabled, sometimes its days and the stored alarm, and then go
 * to the AlarmListener given to the constructor; swipe callbacks go to the optional SwipeListener.
 * Because rows are recycled, convert sets colours and visibility in every branch and installs
 * fresh listeners that capture the current item.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import app.widget.swipe.SwipeRowHelper
import alarm.AlarmHelper
import alarm.AlarmStore
import app.alarm.ui.list.listener.AlarmListener
import app.alarm.ui.list.model.Alarm

class AlarmAdapter(val toggleAlarmInterface: AlarmListener) :
    BaseQuickAdapter<Alarm, BaseViewHolder>(R.layout.item_alarm_list) {

    val swipeHelper = SwipeRowHelper()
    private var swipeListener: SwipeListener? = null

    init {
        swipeHelper.setEnabled(true)
    }

    override fun convert(holder: BaseViewHolder, item: Alarm) {


        val swipeLayout = holder.getView<SwipeRevealLayout>(R.id.swipe_layout)
        // The alarm id, as a string, is the key this recycled layout is bound under.
        swipeHelper.bind(swipeLayout, item.id.toString())
        holder.setText(R.id.tv_label, item.label)
        // Minutes are turned into seconds and back, and hours wrap at 24: 1505 minutes gives 90300
        // s, then 25 % 24 = 1 and 1505 % 60 = 5, shown as 01:05.
        val currentTimeInSeconds = item.timeInMinutes * 60
        val hours: Int = currentTimeInSeconds / 3600 % 24
        val minutes: Int = (currentTimeInSeconds / 60) % 60
        val timeString = String.format("%02d:%02d", hours, minutes)
        holder.setText(R.id.tv_time, timeString)
        if (item.type == 1) {
            //重复 - 选中
            holder.setText(R.id.tv_more, AlarmHelper.describeRepeat(item.days))
        } else {
            //倒数 - 选中
            if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                holder.setText(R.id.tv_more, "一次闹钟")
            } else {
                // Only positive parts are appended, in month, day, hour, minute order, so 3 days
                // and 30 minutes gives 间隔3天30分.
                var delayItem = "间隔"
                delayItem += if (item.delayTimeMonth <= 0) "" else "${item.delayTimeMonth}月"
                delayItem += if (item.delayTimeDay <= 0) "" else "${item.delayTimeDay}天"
                delayItem += if (item.delayTimeHour <= 0) "" else "${item.delayTimeHour}时"
                delayItem += if (item.delayTimeMinutes <= 0) "" else "${item.delayTimeMinutes}分"
                holder.setText(R.id.tv_more, delayItem)
            }
        }
        if (item.isEnabled) {
            //已开启
            holder.setTextColor(R.id.tv_time, Color.parseColor("#FD9B35"))
            holder.setTextColor(R.id.tv_label, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_more, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_enable_text, Color.parseColor("#999999"))
            holder.setTextColor(R.id.tv_action, Color.parseColor("#999999"))
            holder.setBackgroundResource(R.id.tv_action, R.drawable.flt_r30_gray_border)

            // A type 1 row shows 已经响铃 when a days == -1 alarm's minute of day is not later than
            // now; otherwise it shows the scheduleNextNormalAlarm text with 后响铃 appended.
            if (item.type == 1) {
                //普通闹钟，根据选选择日期后显示
                if (item.days == -1) {
                    //单次闹钟：已过当前时间则显示已经响铃
                    if (item.timeInMinutes <= AlarmHelper.getCurrentMinuteOfDay()) {
                        holder.setVisible(R.id.tv_enable_text, true)
                        holder.setText(R.id.tv_enable_text, "已经响铃")
                    } else {
                        holder.setVisible(R.id.tv_enable_text, true)
                        holder.setText(
                            R.id.tv_enable_text,
                            "${AlarmHelper.scheduleNextNormalAlarm(item, false)}后响铃"
                        )
                    }
                } else {
                    //周一到周日，显示下次响铃时间
                    holder.setVisible(R.id.tv_enable_text, true)
                    holder.setText(
                        R.id.tv_enable_text,
                        "${AlarmHelper.scheduleNextNormalAlarm(item, false)}后响铃"
                    )
                }
            } else {

                // Other types show the updateCommemorationDay countdown only when some interval
                // part is positive; otherwise the hint is hidden.
                if (item.delayTimeMonth <= 0 && item.delayTimeDay <= 0 && item.delayTimeHour <= 0 && item.delayTimeMinutes <= 0) {
                    holder.setVisible(R.id.tv_enable_text, false)
                } else {
                    //纪念日闹钟，显示计算后的下次响铃时间
                    holder.setVisible(R.id.tv_enable_text, true)
                    holder.setText(
                        R.id.tv_enable_text,
                        "${AlarmHelper.updateCommemorationDay(item, false)}后响铃"
                    )
                }
            }

        } else {
            //已关闭
            holder.setTextColor(R.id.tv_time, Color.parseColor("#60FD9B35"))
            // Disabled rows reuse the enabled RGB values with an alpha prefix of 60, and the
            // next-ring hint is hidden.
            holder.setTextColor(R.id.tv_label, Color.parseColor("#60999999"))
            holder.setTextColor(R.id.tv_more, Color.parseColor("#60999999"))
            holder.setVisible(R.id.tv_enable_text, false)
            holder.setTextColor(R.id.tv_action, Color.parseColor("#60999999"))
            holder.setBackgroundResource(R.id.tv_action, R.drawable.flt_r30_cccccc_border)
        }

        val enableToggle = holder.getView<CheckBox>(R.id.checkbox)
        enableToggle.isChecked = item.isEnabled
        enableToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                notifyDataSetChanged()
                item.isEnabled = enableToggle.isChecked
                // Positive days are forwarded unchanged; the branches below handle -1, -2 and any
                // other value of zero or less.
                if (item.days > 0) {
                    //周一到周日展开了,就不需要判断响铃时间了。
                    toggleAlarmInterface.onAlarmSelected(item)
                } else if (item.days == -1) {
                    //单次闹钟
                    if (item.timeInMinutes <= AlarmHelper.getCurrentMinuteOfDay()) {
                        //小于当前时间不响铃
                        item.days = -2
                    }

                    // The item is saved, including any change to days -2 made just above, before
                    // the listener sees it; a later tap on this item then takes the -2 branch.
                    AlarmStore.updateAlarm(item)
                    toggleAlarmInterface.onAlarmSelected(item)
                } else if (item.days == -2) {
                    toggleAlarmInterface.onAlarmSelected(item)

                } else {
                    //普通闹钟,未选中周一到周日
                    if (enableToggle.isChecked) {
                        // For any other days value, checking the box is undone at once and the
                        // listener is not told, while unchecking is forwarded, so days 0 can be
                        // turned off here but not on.
                        enableToggle.isChecked = false
                        item.isEnabled = false
                    } else {
                        toggleAlarmInterface.onAlarmSelected(item)
                    }
                }
            }

        })

        // A new listener is set on each bind, so the callback reports the id of the item now in
        // this row.
        swipeLayout.setSwipeListener(object :
            SwipeRevealLayout.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98 {
            override fun 蠶鱅鼕(view: SwipeRevealLayout?) {

            }

            // Forwards the item id to the SwipeListener set through setSwipeListener, if there is
            // one.
            override fun 糴蠶竈颱癵籲鼕癵簾(view: SwipeRevealLayout?) {
                if (swipeListener != null) {
                    swipeListener?.onSwiped(item.id)
                }
            }

            override fun 鬚鬚鷙貜籲(view: SwipeRevealLayout?, slideOffset: Float) {

            }

        })
    }

    /**
     * Registers the view id with BaseQuickAdapter's child click handling.
     */
    fun 糴蠶竈颱癵籲鼕癵簾(viewId: Int) = addChildClickViewIds(viewId)

    fun 癵鱅籲糴糴鷙蠶(list: Collection<Alarm>?) = setList(list)

    fun setSwipeListener(listener: SwipeListener) {
        this.swipeListener = listener
    }

    interface SwipeListener {
        fun onSwiped(id: Int?)
    }
}
