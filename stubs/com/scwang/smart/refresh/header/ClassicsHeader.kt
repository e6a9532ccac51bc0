// Stand-in for SmartRefreshLayout's ClassicsHeader (the served 2.x needs the pre-androidx support library): a line
// of text shown at the top of the layout while it refreshes, with the time of the last refresh when enabled.
package com.scwang.smart.refresh.header

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date

class ClassicsHeader(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var showLastTime = true
    private var lastTime: Date? = null

    init {
        visibility = GONE
    }

    /** Shows or hides the time of the last refresh. */
    fun 鱅爩鼕颱鬚鼕(enabled: Boolean): ClassicsHeader {
        showLastTime = enabled
        return this
    }

    fun setEnableLastTime(enabled: Boolean) = 鱅爩鼕颱鬚鼕(enabled)

    internal fun setRefreshing(refreshing: Boolean) {
        visibility = if (refreshing) VISIBLE else GONE
        val last = lastTime
        text = if (showLastTime && last != null) "正在刷新...\n上次更新 " + SimpleDateFormat("MM-dd HH:mm").format(last) else "正在刷新..."
        if (!refreshing) lastTime = Date()
    }
}
