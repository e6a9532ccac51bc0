// Stand-in for Umeng's event counter: it takes the events and sends nothing.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
    }
}
