// Stand-in for SmartRefreshLayout (the served 2.x needs the pre-androidx support library): a vertical layout
// around its header, content and footer; a drag down while the content is at its top starts a refresh, a drag up
// while it is at its end starts a load-more, each told to its listener until the caller finishes it. Once header
// or footer heights are set, a drag must reach height x trigger ratio / drag rate.
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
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
    private var enableRefresh = true
    private var enableLoadMore = true
    /**
     * 0 here, so the touch slop applies; SmartRefreshLayout defaults to a 100 dp header and a 60
     * dp footer.
     */
    private var headerHeight = 0f
    private var footerHeight = 0f
    /**
     * 1 here; SmartRefreshLayout's drag rate defaults to 0.5.
     */
    private var headerDragRate = 1f
    private var footerDragRate = 1f
    private var headerTriggerRatio = 1f
    private var footerTriggerRatio = 1f

    init {
        orientation = VERTICAL
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    /**
     * Returns nothing here; SmartRefreshLayout returns the layout for chaining.
     */
    fun finishRefresh() {
        refreshing = false
        header()?.setRefreshing(false)
    }

    fun finishLoadMore() {
        loading = false
        footer()?.setLoading(false)
    }

    /** Ends the refresh. */
    fun 蠶爩竈糴鬚籲鬚() = finishRefresh()

    /** Ends the load-more. */
    fun 鬚蠶矡糴() = finishLoadMore()

    /** This layout never loads more by itself, only on a drag up. */
    fun setEnableAutoLoadMore(enabled: Boolean) {}

    /** Enables pull-down refresh. */
    fun 竈爩癵籲(enabled: Boolean) {
        enableRefresh = enabled
    }

    /** Enables pull-up load-more. */
    fun 颱齇蠶爩貜鬚(enabled: Boolean) {
        enableLoadMore = enabled
    }

    /** Header height, dp. */
    fun 簾籲貜鼕癵(height: Float) {
        headerHeight = height
    }

    /** Footer height, dp. */
    fun 齇籲鱅蠶籲竈鬚颱癵(height: Float) {
        footerHeight = height
    }

    /** Header drag rate: how far the header follows the finger. */
    fun 癵鱅籲糴糴鷙蠶(rate: Float) {
        headerDragRate = rate
    }

    /** Footer drag rate. */
    fun 鬚鷙爩爩鱅(rate: Float) {
        footerDragRate = rate
    }

    /** Header trigger ratio: the multiple of its height a drag must reach. */
    fun 鬚癵鼕蠶(ratio: Float) {
        headerTriggerRatio = ratio
    }

    /** Footer trigger ratio. */
    fun 竈鼕鷙蠶爩癵(ratio: Float) {
        footerTriggerRatio = ratio
    }

    private fun trigger(height: Float, ratio: Float, rate: Float) =
        if (height > 0) height * resources.displayMetrics.density * ratio / rate else slop.toFloat()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val content = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !is ClassicsHeader && it !is ClassicsFooter }
                val dy = ev.y - downY
                if (enableRefresh && dy > trigger(headerHeight, headerTriggerRatio, headerDragRate) &&
                    content?.canScrollVertically(-1) == false && !refreshing && !loading) {
                    refreshing = true
                    header()?.setRefreshing(true)
                    refreshListener?.onRefresh(this)
                } else if (enableLoadMore && -dy > trigger(footerHeight, footerTriggerRatio, footerDragRate) &&
                    atEnd(content) && !refreshing && !loading) {
                    loading = true
                    footer()?.setLoading(true)
                    loadMoreListener?.onLoadMore(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** A RecyclerView's scroll range is an estimate, so its end is where its last row shows whole. */
    private fun atEnd(content: View?): Boolean {
        val list = content as? RecyclerView ?: return content?.canScrollVertically(1) == false
        val last = list.getChildAt(list.childCount - 1) ?: return true
        return list.getChildAdapterPosition(last) == list.adapter!!.itemCount - 1 && last.bottom <= list.height - list.paddingBottom
    }

    private fun header() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is ClassicsHeader } as ClassicsHeader?

    private fun footer() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is ClassicsFooter } as ClassicsFooter?
}
