/*
 * Holds one alarm's settings as a mutable data class, ordered by time of day in minutes so that a
 * sorted list runs earliest first. It also has a toString that writes out every field.
 */
package app.alarm.ui.list.model

/**
 * Every property is a var, so changing one after the alarm is stored in a hash-based set or map
 * changes its hashCode.
 */
data class Alarm(
    var id: Int,
    var timeInMinutes: Int,
    var days: Int,
    var isEnabled: Boolean,
    var soundTitle: String,
    var soundUri: String,
    var label: String,
    var volume: Int,
    var delayTimeInMinutes: Int,
    var isVibrate: Boolean = true,
    var type: Int = 1,
    var delayTimeMinutes: Int = 0,
    var delayTimeHour: Int = 0,
    var delayTimeDay: Int = 0,
    var delayTimeMonth: Int = 0,
    var beginDateYear: Int = 0,
    var beginDateMonth: Int = 0,
    var beginDateDay: Int = 0,
    var beginDateHour: Int = 0,
    var beginDateMinute: Int = 0
) : Comparable<Alarm> {
    /**
     * Only timeInMinutes is compared, so 480 against 600 gives a negative result, and two alarms
     * at the same minute compare as 0 even when equals finds them different.
     */
    override fun compareTo(other: Alarm) = timeInMinutes.compareTo(other.timeInMinutes)

    /**
     * Lists every constructor field in declaration order and puts the three string fields in
     * single quotes.
     */
    override fun toString(): String {
        return "Alarm(id=" + id + ", timeInMinutes=" + timeInMinutes + ", days=" + days +
                ", isEnabled=" + isEnabled + ", soundTitle='" + soundTitle + "', soundUri='" + soundUri +
                "', label='" + label + "', volume=" + volume + ", delayTimeInMinutes=" + delayTimeInMinutes +
                ", isVibrate=" + isVibrate + ", type=" + type + ", delayTimeMinutes=" + delayTimeMinutes +
                ", delayTimeHour=" + delayTimeHour + ", delayTimeDay=" + delayTimeDay + ", delayTimeMonth=" +
                delayTimeMonth + ", beginDateYear=" + beginDateYear + ", beginDateMonth=" +
                beginDateMonth + ", beginDateDay=" + beginDateDay + ", beginDateHour=" +
                beginDateHour + ", beginDateMinute=" + beginDateMinute + ")"
    }
}
