/*
 * Callback that receives the Alarm a user picked from a list.
 */
package app.alarm.ui.list.listener

import app.alarm.ui.list.model.Alarm

interface AlarmListener {
    fun onAlarmSelected(alarm: Alarm)
}
