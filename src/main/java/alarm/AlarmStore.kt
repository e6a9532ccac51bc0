/*
 * Stores all alarms as one Gson JSON string under a single MMKV key. Every change loads the whole
 * list, edits it in memory, and writes the whole list back through saveAlarms. Alarms are matched
 * by id, and each call reads storage again, so an edited Alarm object is only kept once it is
 * passed back in.
 */
package alarm

import android.text.TextUtils
import app.alarm.ui.list.model.Alarm
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.account.koala.util.MmkvUtil
import java.lang.reflect.Type

object AlarmStore {
    val instance get() = this

    // 闹钟列表的存储 key
    private const val KEY_ALARMS = "yssm_alarm"

    /**
     * 加载所有保存的闹钟
     */
    @JvmStatic
    fun loadAlarms(): ArrayList<Alarm> {

        val alarmsString = MmkvUtil.getString(KEY_ALARMS)

        // A null or empty stored string gives a new empty list, which matches how saveAlarms
        // writes an empty list.
        return if (TextUtils.isEmpty(alarmsString)) {
            arrayListOf()
        } else {
            // TypeToken keeps the generic element type, so Gson builds Alarm objects instead of
            // maps.
            val type: Type = object : TypeToken<List<Alarm>>() {}.getType()
            Gson().fromJson(alarmsString, type)
        }
    }

    /**
     * 保存闹钟列表到MMKV
     */
    fun saveAlarms(alarms: List<Alarm>) {

        if (alarms.isEmpty()) {
            MmkvUtil.set(KEY_ALARMS, "")
        } else {
            MmkvUtil.set(KEY_ALARMS, Gson().toJson(alarms))
        }

    }

    /**
     * 添加或更新一个闹钟
     */
    fun upsertAlarm(alarm: Alarm) {
        val alarms = loadAlarms()

        // 删除旧的实体（如果存在）
        val iterator = alarms.iterator()
        // Removes every entry with this id, so duplicates end up as one and the saved alarm moves
        // to the end of the list.
        while (iterator.hasNext()) {
            if (iterator.next().id == alarm.id) {
                iterator.remove()
            }
        }

        alarms.add(alarm)
        saveAlarms(alarms)
    }

    /**
     * 按ID更新已有闹钟的各项属性
     */
    fun updateAlarm(newAlarm: Alarm) {

        var alarms = loadAlarms()
        // Copies the fields onto the matching loaded instance. If no id matches, nothing is added
        // and the list is saved unchanged.
        alarms.forEach { oldAlarm ->
            if (oldAlarm.id == newAlarm.id) {

                oldAlarm.timeInMinutes = newAlarm.timeInMinutes
                oldAlarm.days = newAlarm.days
                oldAlarm.isEnabled = newAlarm.isEnabled
                oldAlarm.soundTitle = newAlarm.soundTitle
                oldAlarm.soundUri = newAlarm.soundUri
                oldAlarm.label = newAlarm.label
                oldAlarm.volume = newAlarm.volume
                oldAlarm.delayTimeInMinutes = newAlarm.delayTimeInMinutes
            }
        }

        saveAlarms(alarms)
    }

    /**
     * 删除一个闹钟
     */
    fun removeAlarm(alarm: Alarm) {
        val alarms = loadAlarms()

        val iterator = alarms.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == alarm.id) {
                iterator.remove()
            }
        }

        saveAlarms(alarms)
    }

    /**
     * 根据ID查找闹钟
     */
    fun findAlarm(alarmId: Int): Alarm? {
        // Returns the first alarm with this id, or null if none matches.
        return loadAlarms().find { it.id == alarmId }
    }


}
