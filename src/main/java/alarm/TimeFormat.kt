package alarm

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object TimeFormat {
    val instance get() = this

    /**
     * 45300 gives 12:35, and 90000 wraps past a day to 01:00.
     */
    fun formatTime(totalLocalSeconds: Int): String {
        // 取余24小时（0-23）
        val hours = (totalLocalSeconds / 3600) % 24
        // 取余60分钟（0-59）
        val minutes = (totalLocalSeconds / 60) % 60

        // 补零处理（确保始终是2位，如9:5变成09:05）
        return String.format("%02d:%02d", hours, minutes)
    }

    /**
     * Returns the current local time in seconds since the epoch (UTC millis plus the zone offset).
     */
    fun getLocalEpochSeconds(): Int {
        val calendar = Calendar.getInstance()
        val isDst = TimeZone.getDefault().inDaylightTime(Date())

        // 获取时区偏移量（包含夏令时调整）
        val timeZone = calendar.timeZone
        var rawOffset = timeZone.rawOffset // 基础时区偏移（毫秒）
        // The raw offset excludes daylight saving, so the savings are added only while it is in
        // effect.
        if (isDst) {
            rawOffset += TimeZone.getDefault().dstSavings
        }

        // 当前UTC毫秒数加上时区偏移，得到本地时间毫秒数
        val localMillis = calendar.timeInMillis + rawOffset

        // 转换为秒
        return (localMillis / 1000).toInt()
    }


}
