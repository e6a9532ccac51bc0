package app.alarm.ui.list.model

/**
 * Mutable record for one alarm; equality and hashCode cover every field, so changing a field while
 * the instance sits in a hash set or map key breaks lookups.
 */
data class Alarm(
    var id: Int,
    var timeInMinutes: Int,
    var days: Int,
    var enabled: Boolean,
    var soundTitle: String,
    var soundUri: String,
    var label: String,
    var volume: Int,
    var delayTimeInMinutes: Int,
    var vibrate: Boolean = true,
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
) {
    /**
     * Reports enabled and vibrate as isEnabled and isVibrate, so log output names differ from the
     * property names.
     */
    override fun toString(): String {
        return "Alarm(id=" + id + ", timeInMinutes=" + timeInMinutes + ", days=" + days +
                ", isEnabled=" + enabled + ", soundTitle='" + soundTitle + "', soundUri='" + soundUri +
                "', label='" + label + "', volume=" + volume + ", delayTimeInMinutes=" + delayTimeInMinutes +
                ", isVibrate=" + vibrate + ", type=" + type + ", delayTimeMinutes=" + delayTimeMinutes +
                ", delayTimeHour=" + delayTimeHour + ", delayTimeDay=" + delayTimeDay + ", delayTimeMonth=" +
                delayTimeMonth + ", beginDateYear=" + beginDateYear + ", beginDateMonth=" +
                beginDateMonth + ", beginDateDay=" + beginDateDay + ", beginDateHour=" +
                beginDateHour + ", beginDateMinute=" + beginDateMinute + ")"
    }
}
