/*
 * Handles a broadcast that carries alarm_id by opening ReminderActivity with the same id; a
 * broadcast without that extra is only logged.
 */
package com.wx.account.koala.alarm

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.wx.account.koala.alarm.activity.ReminderActivity

class AlarmReceiver : BroadcastReceiver(){

    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("AlarmReceiver", "---------------------")
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("alarm_id")) {
            Log.e("AlarmReceiver", "ALARM_ID")
            // The key is known to be present, so -1 comes back only when its value is not an int.
            val id = intent.getIntExtra("alarm_id", -1)
            val reminderIntent = Intent(context, ReminderActivity::class.java)
            // This flag is needed because the activity is started from a receiver's context, which
            // has no task of its own.
            reminderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reminderIntent.putExtra("alarm_id", id)
            context.startActivity(reminderIntent)
        }
    }
}
