// Stand-in for SmartRefreshLayout (the served 2.x needs the pre-androidx support library): a vertical layout
// around its header and content; a drag down while the content is at its top starts a refresh, a drag up while
// it is at its end starts a load-more, each told to its listener until the caller finishes it.
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), RefreshLayout {

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var refreshing = false
    private var loading = false
    private var downY = 0f
    private val slop = ViewConfiguration.get(context).scaledTouchSlop * 4

    init {
        orientation = VERTICAL
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    /** Ends the refresh. */
    fun 蠶爩竈糴鬚籲鬚() {
        refreshing = false
        header()?.setRefreshing(false)
    }

    /** Ends the load-more. */
    fun 鬚蠶矡糴() {
        loading = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val content = (0 until childCount).map { getChildAt(it) }.lastOrNull { it !is ClassicsHeader }
                val dy = ev.y - downY
                if (dy > slop && content?.canScrollVertically(-1) == false && !refreshing && !loading) {
                    refreshing = true
                    header()?.setRefreshing(true)
                    refreshListener?.onRefresh(this)
                } else if (dy < -slop && content?.canScrollVertically(1) == false && !refreshing && !loading) {
                    loading = true
                    loadMoreListener?.onLoadMore(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun header() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is ClassicsHeader } as ClassicsHeader?
}
