// Stand-in for Umeng's event counter: it keeps the events in memory and sends nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    val events = mutableListOf<String>()

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        events.add(eventId)
    }
}
